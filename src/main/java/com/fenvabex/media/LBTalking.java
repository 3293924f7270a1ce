package com.fenvabex.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.fenvabex.utils.LogUtils;

import java.util.Arrays;

/**
 * "Talking" voice play: listens to the microphone (AudioRecord, 16 kHz mono 16-bit, in 20 ms
 * chunks), cuts the player's voice into a take and plays it back (AudioTrack), and detects blowing.
 * <p>
 * Units: durations in seconds, volumes in dB of the chunk's RMS over one sample step
 * (20 * log10(rms): silence 0, a normal voice 50-70, full scale 90).
 * <ul>
 * <li>A chunk louder than minVolume starts a take; the take ends after volumeInterval of quiet
 * chunks or when it is duration long, and is played back after delay. While a take waits or plays,
 * the microphone is not heard (so the playback is not recorded again); listening goes on after.</li>
 * <li>A blow is sustained loud broadband noise: chunks louder than the volume threshold whose
 * samples cross zero at least {@link #BLOW_CROSSING_RATE} of the time (noise, where a voice crosses
 * far less), for {@link #BLOW_TIME} in a row. It is reported once and the take so far is dropped;
 * the rest of the same blow is ignored until a quiet chunk.</li>
 * <li>With the blow trigger, startRecord reports blows as well as playing takes;
 * startRecordForBlowCheck reports only blows (threshold {@link #BLOW_MIN_VOLUME}).</li>
 * <li>playLastRecord replays the last take, resampled by pitch (2 = twice as fast and an octave
 * higher, 0.5 = half as fast and lower). A new listening session forgets the previous take.</li>
 * </ul>
 * Callbacks arrive on the main thread.
 */
public class LBTalking {

    public interface Callback {
        void onTalkingPlayingStarted();

        void onTalkingPlayingStoped();

        void onTalkingPlayingBlowed();
    }

    static final int SAMPLE_RATE = 16000;
    /**
     * 16000 / 50 = 320 samples, which is 20 ms at 16 kHz, or 640 bytes of 16-bit PCM.
     */
    static final int CHUNK = SAMPLE_RATE / 50;
    static final float BLOW_MIN_VOLUME = 60f;
    /**
     * In a full 320-sample chunk, a blow needs at least 96 sign changes.
     */
    static final float BLOW_CROSSING_RATE = 0.3f;
    /**
     * 0.3 s is 4800 samples: 15 full chunks in a row.
     */
    static final float BLOW_TIME = 0.3f;

    private static LBTalking sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Callback mCallback;
    private Listener mListener;
    private Player mPlayer;
    private Runnable mPendingPlay;
    /**
     * Written under the lock by onTake and listen, and read by playLastRecord.
     */
    private volatile short[] mLastRecord;

    public static synchronized LBTalking getInstance() {
        if (sInstance == null) {
            sInstance = new LBTalking();
        }
        return sInstance;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Listens for takes (and blows with needBlowTrigger); see the class comment. */
    public synchronized void startRecord(float duration, float volumeInterval, float minVolume,
                                         boolean needBlowTrigger, float delay) {
        listen(new Listener(duration, volumeInterval, minVolume, needBlowTrigger, false, delay));
    }

    /** Listens for blows only. */
    public synchronized void startRecordForBlowCheck() {
        listen(new Listener(0, 0, BLOW_MIN_VOLUME, true, true, 0));
    }

    public synchronized void stopRecord() {
        if (mListener != null) {
            mListener.running = false;
            mListener = null;
        }
    }

    /** Plays the last take again at this pitch; without a take, does nothing. */
    public synchronized void playLastRecord(float pitch) {
        short[] take = mLastRecord;
        // pitch must be positive because resample divides by it.
        if (take == null || pitch <= 0) {
            LogUtils.W("playLastRecord: no take or bad pitch " + pitch);
            return;
        }
        // The replaced playback sends no stop callback. Its thread's onPlayed finds mPlayer
        // changed and stays silent.
        stopPlaying(false);
        play(resample(take, pitch));
    }

    /** Stops the playback in progress or waiting; notify reports it as stopped to the callback. */
    public synchronized void stopPlaying(boolean notify) {
        if (mPendingPlay != null) {
            // This keeps a take that is waiting for its delay from starting after the stop. A
            // runnable that has already left the queue is caught by its own identity check.
            mainHandler.removeCallbacks(mPendingPlay);
            mPendingPlay = null;
        }
        if (mPlayer != null) {
            mPlayer.stopped = true;
            mPlayer = null;
            if (notify) {
                post(Callback::onTalkingPlayingStoped);
            }
        }
    }

    private void listen(Listener listener) {
        // The previous Listener sees running == false only after its current blocking read
        // returns.
        stopRecord();
        mLastRecord = null;
        mListener = listener;
        listener.start();
    }

    private synchronized boolean isBusy() {
        return mPendingPlay != null || mPlayer != null;
    }

    private synchronized void onTake(short[] take, float delay) {
        mLastRecord = take;
        stopPlaying(false);
        mPendingPlay = new Runnable() {
            @Override
            public void run() {
                synchronized (LBTalking.this) {
                    // Only the runnable still registered may play. After stopPlaying or a newer
                    // take it does nothing, even if the handler has already dequeued it.
                    if (mPendingPlay == this) {
                        mPendingPlay = null;
                        play(take);
                    }
                }
            }
        };
        // The delay is in seconds and is truncated to milliseconds: 0.5 gives 500 ms, and 0.0004
        // gives 0.
        mainHandler.postDelayed(mPendingPlay, (long) (delay * 1000));
    }

    private void play(short[] samples) {
        mPlayer = new Player(samples);
        mPlayer.start();
    }

    /**
     * Only the current player reports its end. A player dropped by stopPlaying was already
     * reported there (or silently), so there is never a second stop callback.
     */
    private synchronized void onPlayed(Player player) {
        if (mPlayer == player) {
            mPlayer = null;
            post(Callback::onTalkingPlayingStoped);
        }
    }

    private void post(final Event event) {
        mainHandler.post(() -> {
            // The callback is read when the event is delivered on the main thread. A callback
            // cleared in between receives nothing.
            Callback callback = mCallback;
            if (callback != null) {
                event.send(callback);
            }
        });
    }

    private interface Event {
        void send(Callback callback);
    }

    /** Linear-interpolation resampling: step = pitch source samples per output sample. */
    static short[] resample(short[] in, float pitch) {
        int length = (int) (in.length / pitch);
        short[] out = new short[length];
        for (int i = 0; i < length; i++) {
            double pos = i * (double) pitch;
            int index = (int) pos;
            double frac = pos - index;
            // Clamped so the last output never reads past the end. The blend of two shorts always
            // stays within short range.
            int next = Math.min(index + 1, in.length - 1);
            out[i] = (short) Math.round(in[index] * (1 - frac) + in[next] * frac);
        }
        return out;
    }

    /** One listening session on its own thread. */
    private class Listener extends Thread {
        final float duration;
        final float volumeInterval;
        final float minVolume;
        final boolean blowTrigger;
        final boolean blowOnly;
        final float delay;
        volatile boolean running = true;

        /**
         * One second of samples to start with; the buffer doubles when a take outgrows it.
         */
        private short[] take = new short[SAMPLE_RATE];
        private int takeLength;
        private boolean inTake;
        private int quietSamples;
        private int blowSamples;
        private boolean blowing;

        Listener(float duration, float volumeInterval, float minVolume, boolean blowTrigger,
                 boolean blowOnly, float delay) {
            super("LBTalking-record");
            this.duration = duration;
            this.volumeInterval = volumeInterval;
            this.minVolume = minVolume;
            this.blowTrigger = blowTrigger;
            this.blowOnly = blowOnly;
            this.delay = delay;
        }

        @Override
        public void run() {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record;
            try {
                // The constructor can throw on unsupported parameters, and it can also succeed yet
                // leave the record uninitialized, for example without microphone permission. Both
                // cases are handled.
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minBuffer, CHUNK * 2) * 2);
            } catch (RuntimeException e) {
                LogUtils.E("LBTalking: cannot open the microphone: " + e);
                return;
            }
            try {
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    LogUtils.E("LBTalking: the microphone is not available");
                    // The return still passes through finally, so the record is released.
                    return;
                }
                record.startRecording();
                short[] chunk = new short[CHUNK];
                while (running) {
                    int read = record.read(chunk, 0, CHUNK);
                    if (read < 0) {
                        LogUtils.E("LBTalking: read failed " + read);
                        break;
                    }
                    // While a take waits or plays, chunks are still read, so the microphone buffer
                    // drains, but they are thrown away. Any partial take or blow run restarts
                    // afterwards.
                    if (isBusy()) {
                        inTake = false;
                        blowSamples = 0;
                    } else if (read > 0 && running) {
                        hear(chunk, read);
                    }
                }
                record.stop();
            } catch (RuntimeException e) {
                LogUtils.E("LBTalking: recording failed: " + e);
            } finally {
                record.release();
            }
        }

        private void hear(short[] chunk, int n) {
            double sum = 0;
            int crossings = 0;
            for (int i = 0; i < n; i++) {
                // Summed as double: 320 × 32767² is about 3.4e11, beyond int.
                sum += (double) chunk[i] * chunk[i];
                // Zero counts as positive, so only a real sign change is a crossing.
                if (i > 0 && (chunk[i] >= 0) != (chunk[i - 1] >= 0)) {
                    crossings++;
                }
            }
            // 10·log10(mean square) = 20·log10(rms). An rms of 1000 gives 60 dB, and full scale
            // gives about 90.3 dB. Silence gives 0 instead of negative infinity.
            double volume = sum > 0 ? 10 * Math.log10(sum / n) : 0;
            boolean loud = volume > minVolume;
            if (blowTrigger) {
                if (!loud) {
                    blowing = false;
                }
                // The rest of a reported blow is swallowed whole: it feeds neither a new blow nor
                // a take until a quiet chunk.
                if (blowing) {
                    return;
                }
                // Any chunk that is not both loud and noisy resets the run to zero.
                blowSamples = loud && crossings >= BLOW_CROSSING_RATE * n ? blowSamples + n : 0;
                if (blowSamples >= BLOW_TIME * SAMPLE_RATE) {
                    blowSamples = 0;
                    blowing = true;
                    inTake = false;
                    post(Callback::onTalkingPlayingBlowed);
                    return;
                }
            }
            // Quiet chunks before a take are skipped. Quiet chunks inside a take are kept, so the
            // take includes its trailing pause.
            if (blowOnly || (!inTake && !loud)) {
                return;
            }
            if (!inTake) {
                inTake = true;
                takeLength = 0;
                quietSamples = 0;
            }
            // n is at most 320 and take.length at least 16000, so one doubling always makes room.
            if (takeLength + n > take.length) {
                take = Arrays.copyOf(take, take.length * 2);
            }
            System.arraycopy(chunk, 0, take, takeLength, n);
            takeLength += n;
            quietSamples = loud ? 0 : quietSamples + n;
            // volumeInterval 1 ends a take after 16000 quiet samples (50 chunks), and duration 3
            // caps it at 48000 samples. A duration of 0 ends a take after its first chunk.
            if (quietSamples >= volumeInterval * SAMPLE_RATE || takeLength >= duration * SAMPLE_RATE) {
                inTake = false;
                // The take is copied because the buffer is reused for the next one.
                onTake(Arrays.copyOf(take, takeLength), delay);
            }
        }
    }

    /** One playback on its own thread. */
    private class Player extends Thread {
        final short[] samples;
        volatile boolean stopped;

        Player(short[] samples) {
            super("LBTalking-play");
            this.samples = samples;
        }

        @Override
        public void run() {
            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = null;
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK * 2), AudioTrack.MODE_STREAM);
                // 16-bit PCM is little-endian: low byte first.
                byte[] bytes = new byte[samples.length * 2];
                for (int i = 0; i < samples.length; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                track.play();
                post(Callback::onTalkingPlayingStarted);
                for (int offset = 0; offset < bytes.length && !stopped; ) {
                    // At most one chunk per write, so a stop is noticed within about 20 ms of
                    // audio.
                    int written = track.write(bytes, offset, Math.min(CHUNK * 2, bytes.length - offset));
                    if (written <= 0) {
                        LogUtils.E("LBTalking: write failed " + written);
                        break;
                    }
                    offset += written;
                }
                // The playing time plus 1 s: 48000 samples give 3000 + 1000 ms. This bounds the
                // wait if the head position never reaches the end.
                long deadline = System.currentTimeMillis() + samples.length * 1000L / SAMPLE_RATE + 1000;
                // write returns once data is queued, not played. Waiting lets the tail play before
                // stop() cuts it.
                while (!stopped && track.getPlaybackHeadPosition() < samples.length
                        && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                }
                track.stop();
            } catch (RuntimeException | InterruptedException e) {
                LogUtils.E("LBTalking: playback failed: " + e);
            } finally {
                if (track != null) {
                    track.release();
                }
                // This runs in every case, including on errors, so a finished player always clears
                // itself.
                onPlayed(this);
            }
        }
    }
}
