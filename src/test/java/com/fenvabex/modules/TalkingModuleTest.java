/*
 * Robolectric tests that drive the talking module through WJUtils.receiveCppMessage and check two
 * things: what it sends back over Cocos2dxLuaJavaBridge, and how many bytes it writes to
 * AudioTrack. setUp replaces the microphone with a generator that turns the script string into
 * samples. It also registers a listener that keeps the length of every AudioTrack write in
 * written. A test sets script, sends messages, then polls with await until an expected reply
 * arrives, idling the main looper meanwhile. script is written on the test thread and read on the
 * recording thread, so it is volatile.
 */
package com.fenvabex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.media.LBTalking;
import com.fenvabex.utils.permission.PermissionActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import wj.utils.WJUtils;

/** Voice takes, blows and playback, fed through Robolectric's AudioRecord and AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class TalkingModuleTest {

    /** The game whose package name selects blow check alone. */
    public static class CandyActivity extends AppActivity {
        @Override
        public String getPackageName() {
            return "com.fenvabex.candycarnival";
        }
    }

    /**
     * Samples per second of the generated sound; one script char covers RATE / 10 = 1600 samples.
     */
    private static final int RATE = 16000;
    /**
     * A fixed seed makes the blow noise the same on every run.
     */
    private final Random random = new Random(1);
    /**
     * Copy-on-write because AudioTrack writes are reported on the playback thread while the test
     * thread sums and clears the list.
     */
    private final List<Integer> written = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener onWritten = (t, data, f) -> written.add(data.length);
    /**
     * Set when the module builds its AudioRecord; tests poll its recording state from the test
     * thread.
     */
    private volatile AudioRecord record;
    private volatile String script = "";
    /**
     * heard and sample are touched only inside the reader, which restarts the timeline whenever
     * script differs from heard.
     */
    private String heard = "";
    private int sample;

    @Before
    public void setUp() {
        Cocos2dxLuaJavaBridge.clear();
        // Each char of the script is 0.1 s of microphone sound, from the moment it is set: v voice,
        // b blow, s silence (also after it and while none is set).
        ShadowAudioRecord.setSourceProvider(r -> {
            record = r;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                    // A changed script resets sample to 0, so its timeline starts at the first
                    // read after it is set; setting an equal string again does not restart it.
                    if (!script.equals(heard)) {
                        heard = script;
                        sample = 0;
                    }
                    for (int i = 0; i < size; i++, sample++) {
                        // This picks the tenth of a second a sample falls in: sample 1599 gives 0
                        // and sample 1600 gives 1; past the script's end the char is taken as 's'.
                        int at = sample * 10 / RATE;
                        char kind = at < heard.length() ? heard.charAt(at) : 's';
                        // Voice is a 200 Hz sine of amplitude 10000, a blow is uniform noise in
                        // -10000..9999, and silence is 0.
                        buf[off + i] = (short) (kind == 'v' ? 10000 * Math.sin(sample * 2 * Math.PI * 200 / RATE)
                                : kind == 'b' ? random.nextInt(20000) - 10000 : 0);
                    }
                    return size;
                }
            };
        });
        ShadowAudioTrack.addAudioDataListener(onWritten);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Recording and playback are stopped before the source and listener are removed, so the
        // module's threads no longer use them.
        LBTalking.getInstance().stopRecord();
        LBTalking.getInstance().stopPlaying(false);
        ShadowAudioTrack.removeAudioDataListener(onWritten);
        ShadowAudioRecord.clearSource();
        settle(); // lets the threads of this test end
    }

    private Activity start(Class<? extends AppActivity> type) {
        // The permission is granted after setup but before any message, so later start messages
        // find RECORD_AUDIO already held.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return activity;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about 5 s. Idling the main looper each round lets
        // callbacks posted by the module's threads run, and the final assert fails the test on
        // time-out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void settle() throws InterruptedException {
        // Gives late replies and writes 200 ms to arrive, so tests can compare exact lists rather
        // than only the last item.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> awaitReceived(String last) throws InterruptedException {
        await(() -> received().contains(last));
        return received();
    }

    private static List<String> received() {
        List<String> values = new ArrayList<>();
        // Each bridge entry is "function value"; keeping what follows the first space leaves
        // replies such as "-1|7|started".
        for (String call : Cocos2dxLuaJavaBridge.received()) {
            values.add(call.substring(call.indexOf(' ') + 1));
        }
        return values;
    }

    private int bytesWritten() {
        int sum = 0;
        for (int n : written) {
            sum += n;
        }
        return sum;
    }

    @Test
    public void startAsksForTheMicrophoneFirstAndDenialShowsTheToast() throws Exception {
        // Built without start(), so RECORD_AUDIO is not held and message 45 has to ask for it.
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The first round denies and the second grants; each round sends message 45 and expects it
        // to open PermissionActivity.
        for (boolean grant : new boolean[]{false, true}) {
            WJUtils.receiveCppMessage(45, 1, "2,0.3,50,0,0");
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            }
            PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            // Result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
            asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{grant ? 0 : -1});
            shadowOf(Looper.getMainLooper()).idle();
            if (!grant) {
                assertEquals(activity.getString(R.string.failed_record_audio_permission_denied), ShadowToast.getTextOfLatestToast());
            }
        }
        // After the grant in the second round, the module ends up recording.
        await(() -> record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
    }

    /** Starts the game, sends 45 with tag 7 and these values, plays the sound to the microphone. */
    private List<String> hear(Class<? extends AppActivity> game, String values, String sound, String last)
            throws InterruptedException {
        start(game);
        script = sound;
        WJUtils.receiveCppMessage(45, 7, values);
        // awaitReceived stops at the expected last reply; settle then catches anything sent after
        // it, so the caller's equality also proves nothing extra came.
        awaitReceived(last);
        settle();
        return received();
    }

    @Test
    public void aLoudTakeIsPlayedBackWithTheRequestsTag() throws Exception {
        // The leading 0.2 s of silence is not played: 0.8 s × 16000 = 12800 samples, times 2 bytes
        // = 25600.
        assertEquals(List.of("-1|7|started", "-1|7|stoped"), hear(AppActivity.class, "2,0.3,50,0,0", "ssvvvvvsss", "-1|7|stoped"));
        // the take: 0.5 s of voice and 0.3 s of quiet, 16-bit
        assertEquals(RATE * 8 / 10 * 2, bytesWritten());
        assertNull("no module answers a question", WJUtils.receiveCppMessageAndReturn(45, ""));
    }

    @Test
    public void aTakeEndsAtItsDuration() throws Exception {
        // Two seconds of voice are offered, but only RATE * 2 = 32000 bytes, 1 s of 16-bit
        // samples, are played back.
        hear(AppActivity.class, "1,0.3,50,0,0", "vvvvvvvvvvvvvvvvvvvv", "-1|7|stoped");
        assertEquals(RATE * 2, bytesWritten());
    }

    @Test
    public void blowingWithTheBlowTriggerIsReportedInsteadOfPlayed() throws Exception {
        // With the fourth value 1, the blow is answered by haveSound alone, with no started reply,
        // and nothing reaches AudioTrack.
        assertEquals(List.of("-1|7|haveSound"), hear(AppActivity.class, "2,0.3,50,1,0", "bbbbbbsssss", "-1|7|haveSound"));
        assertEquals(0, bytesWritten());
    }

    @Test
    public void candyCarnivalChecksBlowsOnly() throws Exception {
        // With empty values the half second of voice gets no reply; only the blow that follows
        // yields haveSound.
        assertEquals(List.of("-1|7|haveSound"), hear(CandyActivity.class, "", "vvvvvsssssbbbbbsssss", "-1|7|haveSound"));
    }

    @Test
    public void stopListeningThenReplayAtPitchAndStopPlaying() throws Exception {
        start(AppActivity.class);
        // Listening starts while script is still empty, so no take exists when replay message 47
        // arrives.
        WJUtils.receiveCppMessage(45, 4, "2,0.3,50,0,0");
        WJUtils.receiveCppMessage(47, 4, "1");
        settle();
        assertEquals("a take-less replay does nothing", List.of(), received());

        script = "vvvvv";
        awaitReceived("-1|4|stoped");
        // Message 46 with tag 4 stops the recorder; the wait checks the AudioRecord shadow's
        // state.
        WJUtils.receiveCppMessage(46, 4, "");
        await(() -> record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);

        written.clear();
        // Replaying with "2" writes RATE * 8 / 10 = 12800 bytes, half the 25600 that a 0.8 s take
        // holds at 16 bits.
        WJUtils.receiveCppMessage(47, 5, "2");
        awaitReceived("-1|5|stoped");
        assertEquals(RATE * 8 / 10, bytesWritten());

        written.clear();
        CountDownLatch playing = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        // Blocks the playback thread inside its first write until the test has sent message 48, so
        // the stop lands while playback runs. The 5 s limit keeps a missed stop from hanging the
        // thread.
        ShadowAudioTrack.OnAudioDataWrittenListener hold = (t, data, f) -> {
            playing.countDown();
            try {
                stopped.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        };
        ShadowAudioTrack.addAudioDataListener(hold);
        WJUtils.receiveCppMessage(47, 6, "0.5");
        assertTrue(playing.await(5, TimeUnit.SECONDS));
        WJUtils.receiveCppMessage(48, 6, "1");
        stopped.countDown();
        ShadowAudioTrack.removeAudioDataListener(hold);
        awaitReceived("-1|6|stoped");
        settle();
        List<String> got = received();
        // The first four replies come from the take of tag 4 and the replay of tag 5; the stopped
        // replay still yields started, then stoped, for tag 6.
        assertEquals(List.of("-1|6|started", "-1|6|stoped"), got.subList(4, got.size()));
        // 20 ms at 16000 Hz is 320 samples, or 640 bytes, which is all that got through before the
        // stop.
        assertEquals("one 20 ms chunk of the slowed take", 640, bytesWritten());
    }
}
