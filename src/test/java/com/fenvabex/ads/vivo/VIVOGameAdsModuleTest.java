/*
 * Drives the VIVO ads module through WJUtils the way the game does. send delivers a message with
 * tag 1 and moves the looper clock on, and ask reads an answer. StandInAdNetwork's event log shows
 * the ad calls, and Cocos2dxLuaJavaBridge's list shows what reached the game. The clock moves by
 * idleFor, so long waits cost no real time.
 */
package com.fenvabex.ads.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.libpromo.PromoteInterstitialAd;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.standin.StandInServer;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AdsUtils;
import com.vivo.mobilead.StandInAdNetwork;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import wj.utils.WJUtils;

/** The ads read System.currentTimeMillis: instrumented, it follows the looper clock of the test. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fenvabex.ads.", "com.fenvabex.utils."})
public class VIVOGameAdsModuleTest {

    // Recorded entries start with the Lua function name WJUtils calls and a space, so GAME +
    // "54|1|3" is message 54, tag 1, param 3.
    private static final String GAME = "WJUtils_onJavaMessage ";
    private AppActivity game;

    @Before
    public void setUp() {
        // A fixed start time makes the times the ads compute the same in every run.
        SystemClock.setCurrentTimeMillis(1700000000000L);
        StandInAdNetwork.clear();
        Cocos2dxLuaJavaBridge.clear();
    }

    /** Each test's launch gets fresh modules, as a new process would. */
    @After
    public void tearDown() {
        ModuleProvider.get().recycle();
    }

    private void start() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Lets start-up work that the modules post, such as first ad loads, run.
        runFor(100);
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void send(int msg, String param) {
        // WJUtils keeps tag 1, so replies sent without a tag carry it, as in "54|1|3".
        WJUtils.receiveCppMessage(msg, 1, param);
        runFor(100);
    }

    private static String ask(int msg) {
        // The test thread is Robolectric's main looper thread, so WJUtils answers by a direct call
        // instead of posting and blocking.
        return WJUtils.receiveCppMessageAndReturn(msg, "");
    }

    private static List<String> events(String prefix) {
        return StandInAdNetwork.events().stream().filter(e -> e.startsWith(prefix)).collect(Collectors.toList());
    }

    private static NetworkInfo setNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    // Depth-first search for the first TextView with exactly this text; returns null when none
    // matches.
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The banner's container in the SDK frame. */
    private View banner() {
        // Climbs to the direct child of the SDK frame, the view that carries the RelativeLayout
        // rules.
        View view = find(game.getWindow().getDecorView(), "vivo banner");
        while (view.getParent() != AdsUtils.getSDKViewFrame()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private boolean bannerAt(int rule) {
        View banner = banner();
        // isShown checks every ancestor too; getRule gives RelativeLayout.TRUE only when the rule
        // is set.
        return banner.isShown() && ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(rule) == RelativeLayout.TRUE;
    }

    @Test
    public void bannerShowsAtThePositionAnswersItsStateAndWaitsAfterAClose() {
        start();
        send(12, "top");
        assertTrue(bannerAt(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals("1", ask(36));
        assertEquals("{100,50}", ask(102));

        send(13, "");
        assertEquals("0", ask(57));
        assertEquals("{0,55}", ask(102));

        // Clicking the ad is expected to replace it: one destroy, a second load, and the container
        // still shown.
        find(banner(), "vivo banner").performClick();
        runFor(100);
        assertEquals(2, events("banner banner0001 load").size());
        assertEquals(1, events("banner banner0001 destroy").size());
        assertTrue(banner().isShown());

        // After a close, with a last exposure time recorded, a new request is refused until 45 s
        // of clock time have passed.
        find(banner(), "×").performClick();
        runFor(100);
        assertEquals("0", ask(36));
        assertNotEquals(0, AdsEventRecord.get().getAdLastExposureTime("banner"));
        send(12, "bottom");
        assertEquals("0", ask(36));
        runFor(45000);
        send(12, "bottom");
        assertTrue(bannerAt(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void interstitialSkipsTypes0To2AndGivesThePromotionItsTurn() throws Exception {
        StandInServer.ensureStarted();
        // Each of these fails its first load, so 118 answers "1" only after retries, here within
        // 10 s.
        StandInAdNetwork.failLoads("inter0001", 1);
        StandInAdNetwork.failLoads("inter0002", 1);
        start();
        assertEquals("0", ask(118));
        runFor(100);
        assertEquals("0", ask(118));
        runFor(10000);
        assertEquals("1", ask(118));
        NetworkInfo online = setNetwork(null);
        assertEquals("0", ask(118));
        setNetwork(online);

        // Types 0 to 2 show nothing. Of the two type 3 requests sent together, only one shows, and
        // each request after 4 s more adds one.
        send(135, "0");
        send(135, "1");
        send(135, "2");
        // Taken before the shows so the loop below can poll the promotion's loaded state.
        PromoteInterstitialAd promotion = ReflectionHelpers.getField(ModuleProvider.get().getGameModule(VIVOGameAdsModule.class), "promoInter");
        send(135, "3");
        send(135, "3");
        assertEquals(1, events("interstitial inter0001 show").size());
        runFor(4000);
        send(135, "3");
        runFor(4000);
        send(135, "3");
        assertEquals(3, events("interstitial inter0001 show").size());
        // The promotion loads on a background thread: real sleeps let it answer and short idles
        // deliver the result, for at most about 5 s.
        for (int wait = 0; wait < 100 && !promotion.isLoaded(); wait++) {
            Thread.sleep(50);
            runFor(10);
        }
        runFor(4000);
        // Once loaded, the promotion takes this turn: no fourth inter0001 show, its dialog opens,
        // and Play opens a store page and closes the dialog.
        send(135, "");
        assertEquals(3, events("interstitial inter0001 show").size());
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.promote_name) != null).findFirst().get();
        assertTrue(dialog.isShowing());
        assertNotEquals("", ((TextView) dialog.findViewById(R.id.promote_name)).getText().toString());
        dialog.findViewById(R.id.promote_play).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=com.fenvabex."));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void rewardedAdAnswersReadyAndPlaysOrRewardsAtOnce() {
        start();
        NetworkInfo online = setNetwork(null);
        assertEquals("0", ask(52));
        setNetwork(online);
        assertEquals("1", ask(52));

        // Message 51 brings 54, 53 and 55 to the game in this order with one video shown. With
        // reward-immediately on, the same three arrive and no second video plays.
        send(51, "");
        assertEquals(Arrays.asList(GAME + "54|1|3", GAME + "53|1|3", GAME + "55|1|3"), Cocos2dxLuaJavaBridge.received());
        assertEquals(1, events("rewarded video reward0001 show").size());

        Cocos2dxLuaJavaBridge.clear();
        AdManager.get().getRewardedAdRules().setEnableRewardImmediately(true);
        send(51, "");
        assertEquals(Arrays.asList(GAME + "54|1|3", GAME + "53|1|3", GAME + "55|1|3"), Cocos2dxLuaJavaBridge.received());
        assertEquals(1, events("rewarded video reward0001 show").size());
    }

    @Test
    public void rewardedInterstitialPlaysWhenTheVideoIsNotReady() {
        // With the video's first load failed, the interstitial inter0003 plays in its place.
        StandInAdNetwork.failLoads("reward0001", 1);
        start();
        // Queued after start, so inter0003's first load has already succeeded and only a later
        // load fails.
        StandInAdNetwork.failLoads("inter0003", 1);
        send(51, "");
        assertEquals(1, events("interstitial inter0003 show").size());
        assertEquals(Arrays.asList(GAME + "54|1|3", GAME + "53|1|3", GAME + "55|1|3"), Cocos2dxLuaJavaBridge.received());
        // the reload after the close found no ad
        assertEquals("0", ask(52));
    }

    @Test
    public void adTypeWhosePriorityNamesNoSourceStaysOff() {
        start();
        // An empty priority and one holding only a separator name no source, so both requests do
        // nothing.
        AdManager.get().getBannerRules().setBannerPriority("");
        AdManager.get().getRewardedAdRules().setRewardedPriority("|");
        send(12, "top");
        send(51, "");
        assertEquals("0", ask(36));
        assertEquals(Arrays.asList(), Cocos2dxLuaJavaBridge.received());
    }

    @Test
    public void floatIconShowsWhereTheGameSaysAndReloadsOtherwise() {
        start();
        // With four fields the icon shows; with one field it loads again instead.
        send(153, "0.5|||0.2");
        assertEquals(1, events("float float0001 show at 160,323").size());

        send(153, "0.5");
        assertEquals(2, events("float float0001 load").size());

        // Ends with a destroy followed by a fresh load.
        send(154, "");
        List<String> events = StandInAdNetwork.events();
        assertEquals(Arrays.asList("float float0001 destroy", "float float0001 load"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void failedLoadIsRetriedLaterUntilLoadedOrFiveRetriesFailed() {
        StandInAdNetwork.failLoads("reward0001", 2);
        StandInAdNetwork.failLoads("banner0001", 100);
        start();
        runFor(10000);
        assertEquals(Arrays.asList("rewarded video reward0001 load failed", "rewarded video reward0001 load failed"),
                events("rewarded video reward0001"));
        runFor(20000);
        runFor(600000);
        // The "load" prefix also matches "load failed", so 3 is two failures and a success. The 6
        // banner failures are the first load and five retries, with none after them in 600 s more.
        assertEquals(3, events("rewarded video reward0001 load").size());
        assertEquals(6, events("banner banner0001 load failed").size());
        send(51, "");
        assertEquals(1, events("rewarded video reward0001 show").size());
    }
}
