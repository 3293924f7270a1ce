package com.vivo.mobilead;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.function.Consumer;

/**
 * Stand-in internals shared by the vivo ad SDK's video ads (video interstitial, rewarded video):
 * a load answers ready, then cached; the loaded video plays once (start, completion).
 */
public abstract class StandInVideoAd {

    protected final AdParams params;
    private MediaListener mediaListener;
    private boolean loaded;

    protected StandInVideoAd(AdParams params) {
        this.params = params;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    protected void loadVideo(String kind, Runnable ready, Consumer<VivoAdError> failed) {
        loaded = false;
        StandInAdNetwork.load(kind, params.getPositionId(), () -> {
            loaded = true;
            ready.run();
            if (mediaListener != null) {
                mediaListener.onVideoCached();
            }
        }, failed);
    }

    /** True once per loaded ad: the show that may play it. */
    protected boolean takeLoaded() {
        boolean was = loaded;
        loaded = false;
        return was;
    }

    /** The video playing to its end. */
    protected Runnable play() {
        final MediaListener media = mediaListener;
        return () -> {
            if (media != null) {
                media.onVideoStart();
                media.onVideoCompletion();
            }
        };
    }
}
