package com.fenvabex.channels;

import com.fenvabex.utils.MetaDataUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The build's store channel (manifest meta-data FENVABEX_CHANNEL) and whether a channel sells
 * outside mainland China. Every other channel (VIVO, AUDIT, AIYOUXI ...) is domestic.
 */
public class Channels {

    /**
     * Entries must be upper case: the lookup upper-cases the channel, never the set.
     */
    private static final Set<String> FOREIGN_CHANNELS = new HashSet<>(Arrays.asList("GOOGLE_PLAY", "AMAZON"));

    public static String getCurrentChannel() {
        return MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    }

    /** True for a channel outside mainland China; null counts as domestic. */
    public static boolean isForeignChannel(String channel) {
        // Trimmed and upper-cased first, so " google_play" counts as GOOGLE_PLAY.
        return channel != null && FOREIGN_CHANNELS.contains(channel.trim().toUpperCase());
    }
}
