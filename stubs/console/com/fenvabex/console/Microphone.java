package com.fenvabex.console;

import android.media.AudioRecord;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's microphone, used by the play console: what each AudioRecord reads
 * (16 kHz, 16-bit mono) through Robolectric's ShadowAudioRecord source. Samples come as fast as
 * the Robolectric clock moves; they are quiet, except while the player speaks (a loud 200 Hz
 * tone) or blows (loud noise).
 */
class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {

    private static final int SAMPLES_PER_MILLI = 16;
    private static final double LOUD = 10000;

    private final Random random = new Random();
    private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new WeakHashMap<>();
    private volatile long soundFrom;
    private volatile long soundUntil;
    private volatile boolean noise;

    /** From now on, for that long, the player speaks (noise false) or blows (noise true). */
    void sound(double seconds, boolean noise) {
        this.noise = noise;
        soundFrom = SystemClock.uptimeMillis();
        soundUntil = soundFrom + Math.round(seconds * 1000);
    }

    /** Asked on each read: one source per recording, which starts hearing when first read. */
    @Override
    public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
        return sources.computeIfAbsent(record, key -> source());
    }

    private ShadowAudioRecord.AudioRecordSource source() {
        final long start = SystemClock.uptimeMillis();
        return new ShadowAudioRecord.AudioRecordSource() {
            private long read;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Blocking is ignored: with fewer than size samples due this returns 0 after 2 ms,
                // unlike a blocking AudioRecord read, which waits for all.
                if ((SystemClock.uptimeMillis() - start) * SAMPLES_PER_MILLI - read < size) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                for (int i = 0; i < size; i++, read++) {
                    buffer[offset + i] = sample(start + read / SAMPLES_PER_MILLI, read);
                }
                return size;
            }
        };
    }

    private short sample(long millis, long index) {
        if (millis < soundFrom || millis >= soundUntil) {
            return 0;
        }
        return (short) (noise ? (random.nextDouble() * 2 - 1) * LOUD
                : LOUD * Math.sin(2 * Math.PI * 200 * index / (SAMPLES_PER_MILLI * 1000.0)));
    }
}
