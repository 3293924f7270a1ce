/*
 * Exercises MainModule through WJUtils.receiveCppMessage and receiveCppMessageAndReturn, checking
 * what each message shows on screen, which intents it starts, what it stores and what it answers
 * to the game through Cocos2dxLuaJavaBridge. Setup clears FileProvider's static folder cache,
 * makes every MediaPlayer report a one-second length and collects each player created, clears
 * recorded bridge calls, then builds AppActivity. Helpers send a message and idle the main looper,
 * read replies back as msg|tag|param, and capture the dialog a message opens after resetting
 * ShadowDialog. Permission and camera flows are finished by hand, answering the started intents
 * with receiveResult.
 */
package com.fenvabex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.media.WJMoviePlayer;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.utils.permission.PermissionActivity;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.web.PicWebChromeClient;
import com.umeng.analytics.MobclickAgent;
import wj.utils.WJUtils;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainModuleTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // FileProvider keeps the folders of the first app in a static: each test's app has new ones
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // Every data source reports a 1000 ms duration with no preparation delay, so the video in
        // videoPlaysInFrameAndReportsEnd completes once the looper idles a little past one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects players in creation order: the title sound started with the activity is
        // players.get(0), and a video started later is the last one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Cleared before the activity is built, so calls made while it starts stay recorded.
        Cocos2dxLuaJavaBridge.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always uses tag 1, which is why most replies read msg|1|param; the camera test calls WJUtils
     * directly to use tag 7.
     */
    static void send(int msg, String param) {
        WJUtils.receiveCppMessage(msg, 1, param);
        idle();
    }

    /** What the game received, each as "msg|tag|param". */
    static List<String> received() {
        List<String> got = new ArrayList<>();
        for (String call : Cocos2dxLuaJavaBridge.received()) {
            // Drops the Lua function name and the one separator character after it, leaving
            // msg|tag|param.
            got.add(call.substring(WJUtils.LUA_FUNCTION.length() + 1));
        }
        return got;
    }

    static String last() {
        List<String> got = received();
        // Gives null instead of throwing when nothing was received, so tests can assert that a
        // message sent no reply.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    /** The dialog the message shows, or null. */
    static AlertDialog dialogOf(int msg, String param) {
        // Resetting first means a message that opens no dialog yields null rather than a dialog
        // from an earlier step.
        ShadowDialog.reset();
        send(msg, param);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    @Test
    public void startLaysFrameOverGameWithSplashAndSoundUntil14() {
        // The engine's own view is the first child of the content view; the SDK frame sits inside
        // it at index 1, over the game.
        ViewGroup engine = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup frame = activity.findViewById(R.id.sdk_frame);
        assertSame(engine, frame.getParent());
        assertEquals(1, engine.indexOfChild(frame));
        View copyright = frame.getChildAt(0);
        assertEquals(app.getString(R.string.copyright_text), ((TextView) copyright).getText().toString());
        assertEquals(R.raw.titlesound, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
        send(14, "");
        assertEquals(-1, frame.indexOfChild(copyright));
    }

    @Test
    public void dialogsAnswerTheGame() {
        // Message 3 takes title|message, 7 a single message, and 27 a title, a message and three
        // button texts. Replies use -1 as the message number and N, O or 2 for the negative,
        // positive and neutral buttons.
        press(dialogOf(3, "Title|Sure?"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("-1|1|N", last());
        press(dialogOf(7, "Saved"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("-1|1|O", last());
        press(dialogOf(27, "T|M|A|B|C"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("-1|1|2", last());
        Dialog progress = dialogOf(9, "Loading");
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // A second 9 while a progress dialog is open opens another one, and a single 10 closes
        // both.
        Dialog second = dialogOf(9, "Still loading");
        send(10, "");
        assertFalse(progress.isShowing() || second.isShowing());
    }

    @Test
    public void defaultExitWindowNoStaysYesExits() {
        // a game whose modules ask for no exit dialog of their own (VIVOGameIapModule does)
        ModuleProvider.get().recycle();
        // Registers MainModule alone before the activity is built, so the default exit dialog is
        // the one shown.
        ModuleProvider.get().getGameModule(MainModule.class);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // No leaves the process running and sends nothing; yes replies 16 with an empty param,
        // kills the process and finishes the activity.
        press(dialogOf(16, ""), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(last());
        press(dialogOf(16, ""), AlertDialog.BUTTON_POSITIVE);
        assertEquals("16|1|", last());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()) && activity.isFinishing());
    }

    @Test
    public void rateDialogRules() {
        // Field three is the store URL and the last comma field is the forced flag; the two-field
        // a,b shows nothing at all.
        String rate = "a,b,market://details?id=com.fenvabex,";
        SPUtils sp = SPUtils.getInstance();
        assertNull(dialogOf(22, "a,b"));
        assertNull(dialogOf(22, rate + "0"));                 // first ask: not before a day
        // Moving rate_later 25 hours back passes the one-day wait, since 25 * 3600000 ms is more
        // than 24 hours.
        sp.put("rate_later", System.currentTimeMillis() - 25 * 3600_000L);
        assertNull(dialogOf(22, rate + "0"));                 // second ask: not before the third
        press(dialogOf(22, rate + "0"), AlertDialog.BUTTON_NEUTRAL);  // later
        assertNull(dialogOf(22, rate + "0"));
        press(dialogOf(23, rate + "0"), AlertDialog.BUTTON_POSITIVE); // 23 always; rate now
        assertEquals("market://details?id=com.fenvabex", shadowOf(activity).getNextStartedActivity().getDataString());
        // A rate_later of 1 passes any wait, so the null that follows comes from the rating made
        // through 23.
        sp.put("rate_later", 1L);
        assertNull(dialogOf(22, rate + "0"));                 // rated: never again
        assertNull(dialogOf(22, rate + "1"));                 // forced: not for the rated version
        // is_rated holds the rated version; a different value lets a forced ask through, and
        // declining it stops the next one.
        sp.put("is_rated", "0.9");
        press(dialogOf(22, rate + "1"), AlertDialog.BUTTON_NEGATIVE); // a new version asks; declined
        assertNull(dialogOf(22, rate + "1"));
    }

    private WebView lastWebPage() {
        // Commits pending fragment work so the newest dialog fragment is the last in the list.
        activity.getFragmentManager().executePendingTransactions();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(R.id.wb_web);
    }

    @Test
    public void webPagesOpenBuiltUrlsAnd75ReportsClosing() {
        String lang = Locale.getDefault().getLanguage();
        // Message 29 takes appId|base and appends appId, platform, udid, a fixed MAC and the
        // language as query parameters; 63 joins with & because its base already has a query.
        send(29, "app1|https://web.example/like");
        assertEquals("https://web.example/like?appId=app1&platform=googleplay&likeInfo.udid=" + OpenUDID_manager.getOpenUDID()
                + "&likeInfo.mac=02:00:00:00:00:00&lang=" + lang, shadowOf(lastWebPage()).getLastLoadedUrl());
        send(63, "app1|https://web.example/parents?a=1");
        assertEquals("https://web.example/parents?a=1&appId=app1&devicetype=googleplay&os_lang=" + lang,
                shadowOf(lastWebPage()).getLastLoadedUrl());
        send(75, "https://web.example/story");
        WebView story = lastWebPage();
        assertEquals("https://web.example/story", shadowOf(story).getLastLoadedUrl());
        // Message 75 loads the URL unchanged and sends nothing until the page's back button closes
        // it, which replies 76.
        assertNull(last());
        ((View) story.getParent()).findViewById(R.id.tv_back).performClick();
        idle();
        assertEquals("76|1|", last());
    }

    @Test
    public void webPagePhotoAsksForTheCameraAndHandsOverTheCompressedCopy() throws Exception {
        send(75, "https://web.example/story");
        List<Uri> picked = new ArrayList<>();
        ((PicWebChromeClient) shadowOf(lastWebPage()).getWebChromeClient()).openFileChooser(picked::add, "image/*", "");
        idle();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_pictrue_camera).performClick();
        // the player grants the camera; the storage read permission is never granted from Android 13 on
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records the permission request as a started activity; the requested names
        // are read back so each gets an answer, camera granted and the rest denied.
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = names[i].equals(Manifest.permission.CAMERA) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The grant is also recorded on the application shadow, so later permission checks find
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 64 by 48 JPEG to the output URI that the capture intent named, as a camera app
        // would.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // The chooser receives a file URI to a compress_ copy, not the capture URI itself.
        assertEquals("file", picked.get(0).getScheme());
        assertTrue(new File(picked.get(0).getPath()).getName().startsWith("compress_"));
    }

    private File picture() throws Exception {
        File file = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void mailAndShareStartChooserAndStudioAddressShowsSupport() throws Exception {
        String pic = picture().getPath();
        send(2, "fan@mail.example|Hi|Body|" + pic);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("fan@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("image/*", mail.getType());
        // The picture is shared through this FileProvider authority, which is why setup clears the
        // provider's folder cache.
        assertEquals("com.fenvabex.game.files.provider", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Share takes three |-fields; the text is cut at the first blank line and a fixed line is
        // added after what is kept.
        send(8, "x||Play https://play.google.com/store/apps/x\n\nextra");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play https://play.google.com/store/apps/x\n请打开“软件商店”搜索“Fenvabex Game”。", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());
        ShadowDialog.reset();
        // A mail to this address starts no activity and shows a support dialog instead.
        send(2, "contact@studio.example|Hi|Body");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("客服邮箱：support@studio.example", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // recreated with the dialog open, the dialog has lost its texts and closes
        controller.recreate();
        idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("dialogTag"));
    }

    @Test
    public void savePictureToMediaStoreOrRefuseMissingFile() throws Exception {
        send(6, "/no/such.png");
        send(17, picture().getPath());
        // Saving finishes off the main thread, so this polls up to 100 times, 20 ms apart, idling
        // each round, until a toast appears.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // One toast in all, the success one from 17.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.game_api_picture_save_success), ShadowToast.getTextOfLatestToast());
        try (Cursor saved = app.getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                new String[]{MediaStore.Images.Media.DISPLAY_NAME}, MediaStore.Images.Media.IS_PENDING + "=0", null, null)) {
            assertTrue(saved.moveToFirst());
            // The saved name is the file name with .jpg appended, and the query counts only rows
            // no longer pending.
            assertEquals("shot.png.jpg", saved.getString(0));
        }
    }

    @Test
    public void videoPlaysInFrameAndReportsEnd() {
        ViewGroup frame = activity.findViewById(R.id.sdk_frame);
        // The parameter is path|skip text|box|box, each box as four comma-separated numbers; the
        // second box becomes the player's margins and size.
        send(90, "/sdcard/intro.mp4|Skip|0,0,80,40|10,20,320,180");
        WJMoviePlayer player = (WJMoviePlayer) frame.getChildAt(frame.getChildCount() - 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
        assertEquals("10,20,320,180", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);
        assertEquals(DataSource.toDataSource("/sdcard/intro.mp4"), shadowOf(players.get(players.size() - 1)).getDataSource());
        // Idling 1100 ms passes the 1000 ms length set in setup, so completion fires: the reply
        // has tag 0 and the player leaves the frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("90|0|", last());
        assertEquals(-1, frame.indexOfChild(player));
    }

    @Test
    public void cameraReturnsPicturePathWithRequestTag() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        File file = new File(app.getFilesDir(), "camera.jpg");
        // Sent with tag 7 so the reply can be shown to carry the request's tag.
        WJUtils.receiveCppMessage(30, 7, file.getPath());
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Gives the target file content before the OK result arrives, as a camera app would.
        java.nio.file.Files.write(file.toPath(), new byte[]{1});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertEquals("-1|7|" + file.getPath(), last());
    }

    /** Answers the request that PermissionActivity carries: the system's answer, or a return from settings. */
    private void answerPermission() {
        // Builds PermissionActivity from the intent that the main activity started.
        PermissionActivity carrier = Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(carrier).getLastRequestedPermission();
        // A recorded request means the system was asked, and -1 is PERMISSION_DENIED; otherwise
        // the carrier opened settings and gets a cancelled return.
        if (request != null) {
            carrier.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        } else {
            shadowOf(carrier).receiveResult(shadowOf(carrier).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        idle();
    }

    @Test
    public void permissionRequestAnswers6002() {
        String camera = Manifest.permission.CAMERA;
        // Message 6000 answers synchronously whether the permissions are held: N before any grant.
        assertEquals("N", WJUtils.receiveCppMessageAndReturn(6000, camera));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        // With a rationale to show, 6001 first opens a reason dialog; its positive button leads to
        // the system request, which is denied here, so 6002 replies N.
        press(dialogOf(6001, camera), AlertDialog.BUTTON_POSITIVE);    // the reason, then the system asks
        answerPermission();
        assertEquals("6002|1|N", last());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera, false);
        send(6001, camera);
        answerPermission();                                            // always denied: via settings
        // Presses the positive button of the settings dialog; the grant made next is what the
        // return from settings finds.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        answerPermission();
        assertEquals("6002|1|Y", last());
        // With the permission already held, 6001 replies Y at once, making two Y replies in all.
        send(6001, camera);
        assertEquals(2, Collections.frequency(received(), "6002|1|Y"));
        // Each comma-separated name is checked, and a repeated name still answers Y.
        assertEquals("Y", WJUtils.receiveCppMessageAndReturn(6000, camera + ",android.permission.CAMERA"));
    }

    /** Amplitude of the last one-shot vibration (Robolectric keeps the effect's segments). */
    static class Vibrations extends ShadowVibrator {
        /**
         * The step amplitude is a float from 0 to 1; scaling by 255 and rounding brings it back to
         * the 0 to 255 integer range.
         */
        static int lastAmplitude() {
            return Math.round(((StepSegment) vibrationEffectSegments.get(vibrationEffectSegments.size() - 1)).getAmplitude() * 255);
        }
    }

    @Test
    public void toastVibrateImpactUmengPrivacyAndMemoryMessages() {
        send(4, "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        send(117, "");
        // Message 117 vibrates for 500 ms.
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        String amplitudes = "";
        for (String type : new String[]{"1", "2", "x"}) {
            send(133, type);
            amplitudes += Vibrations.lastAmplitude() + " ";
        }
        // Message 133 maps type 1 to amplitude 100, type 2 to 200 and any other type to 255.
        assertEquals("100 200 255 ", amplitudes);
        send(43, "lvl");
        // Without extra fields the event carries only the model; with them, the extras become
        // event1 and event2 beside device.
        send(43, "lvl,5,win");
        List<String> events = MobclickAgent.events();
        assertEquals(Arrays.asList("lvl " + Build.MODEL, "lvl {device=" + Build.MODEL + ", event1=5, event2=win}"),
                events.subList(events.size() - 2, events.size()));
        // Message 10011 takes JSON with title, message and button text; the button replies 10011
        // with an empty param.
        press(dialogOf(10011, "{\"title\":\"T\",\"message\":\"Low memory\",\"yesBtnText\":\"OK\"}"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("10011|1|", last());
        send(7051, "");
        // Message 7051 stores consent status 1 in the privacy_policy preferences.
        assertEquals(1, app.getSharedPreferences("privacy_policy", 0).getInt("privacy_policy_status", -1));
        // The second item of the 10111 list opens a web page through an intent.
        shadowOf(dialogOf(10111, "")).clickOnItem(1);
        assertEquals("https://www.studio.example/third.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearCacheRevokeConsentAndExitEndTheGame() throws Exception {
        File cached = new File(app.getCacheDir(), "level.dat");
        assertTrue(cached.createNewFile());
        // On 10012, No keeps both the cache and the process; Yes deletes the cache, kills the
        // process, sets fist_time_play and resets consent to 0.
        press(dialogOf(10012, ""), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cached.exists() && !ShadowProcess.wasKilled(Process.myPid()));
        // Consent is set to 1 first, so that its reset to 0 can be seen.
        PPManager.update(app, 1);
        press(dialogOf(10012, ""), AlertDialog.BUTTON_POSITIVE);
        assertTrue(!cached.exists() && ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(SPUtils.getInstance().getBoolean("fist_time_play", false));
        assertEquals(0, SPUtils.getInstance("privacy_policy").getInt("privacy_policy_status", -1));
        // The kill record persists between steps, so it is cleared before the next exit is
        // checked.
        ShadowProcess.clearKilledProcesses();
        PPManager.update(app, 1);
        press(dialogOf(10013, ""), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, SPUtils.getInstance("privacy_policy").getInt("privacy_policy_status", -1));
        ShadowProcess.clearKilledProcesses();
        send(7052, "");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceFactAnswers() throws Exception {
        String release = Build.VERSION.RELEASE;
        // Each pair holds a message number and its expected answer; the number also serves as the
        // assertion message.
        String[][] facts = {{"33", "Android"}, {"72", release}, {"106", "Android " + release}, {"26", Build.MODEL},
                {"107", Build.MANUFACTURER + "|" + Build.MODEL}, {"113", "en_US"}, {"131", "en-US"}, {"73", "com.fenvabex"},
                {"126", "VIVO"}, {"78", "vivo"}, {"18", "1.0.0"}, {"32", "0"}, {"38", "0"}, {"64", "Y"}, {"104", "N"},
                {"111", TimeZone.getDefault().getDisplayName()}, {"80", String.valueOf(SystemClock.elapsedRealtime() / 1000)},
                {"5", app.getExternalFilesDir("game").getPath()}, {"40", app.getExternalFilesDir("game").getPath()}};
        for (String[] fact : facts) {
            assertEquals(fact[0], fact[1], WJUtils.receiveCppMessageAndReturn(Integer.parseInt(fact[0]), ""));
        }
        // With no active network, 64 answers N.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("N", WJUtils.receiveCppMessageAndReturn(64, ""));
        // Message 77 answers the package signature in the same hex form it was built from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.fenvabex").signatures = new Signature[]{new Signature("0a1b")};
        assertEquals("0a1b", WJUtils.receiveCppMessageAndReturn(77, ""));
        // Message 28 takes folder|suffix and lists the matching asset files, each followed by |.
        assertEquals("clock_font.png|progress_font.png|", WJUtils.receiveCppMessageAndReturn(28, "images|font.png"));
        assertEquals("Fenvabex Game", WJUtils.receiveCppMessageAndReturn(114, "app_name"));
        // An unknown string resource name gives null.
        assertNull(WJUtils.receiveCppMessageAndReturn(114, "no_such_string"));
        app.getSharedPreferences("com.fenvabex.v2.playerprefs", 0).edit().putInt("level", 3).putString("name", "A").commit();
        // Message 147 joins the player-pref keys with ##@##; comparing sets ignores their order.
        assertEquals(new HashSet<>(Arrays.asList("level", "name")),
                new HashSet<>(Arrays.asList(WJUtils.receiveCppMessageAndReturn(147, "").split("##@##"))));
    }
}
