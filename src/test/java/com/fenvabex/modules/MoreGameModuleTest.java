/*
 * Tests the more-game button and list driven by messages 19, 20 and 25, the 79 and 1107 queries,
 * and the show and click events that reach TrackEndpoint. Each test recycles the module provider
 * and builds a new AppActivity through startGame, because modules outlive Robolectric's per-test
 * application. Most tests wait for PromoteMoreGameAd to load before sending messages. waitFor
 * polls a condition while idling the main looper, so results from other threads can post back and
 * be seen. The audit test shows that the channel in the manifest metadata switches the whole
 * feature off.
 */
package com.fenvabex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteMoreGameAd;
import com.fenvabex.standin.StandInServer;
import com.fenvabex.standin.TrackEndpoint;
import com.fenvabex.utils.ActivityUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class MoreGameModuleTest {

    /**
     * One tracked click on the own-games entry, in the |-joined form that TrackEndpoint records.
     */
    private static final String CLICK = "moregame_entry|click|moregame_butt_game_own|com.fenvabex";
    private AppActivity activity;

    @Before
    public void setUp() {
        // Cleared for every test so recorded() only holds that test's events; the bridge is
        // cleared too, for the empty-bridge check.
        StandInServer.ensureStarted();
        TrackEndpoint.clear();
        Cocos2dxLuaJavaBridge.clear();
    }

    /** Modules outlive Robolectric's per-test Application: start each test with a fresh one. */
    private MoreGameModule startGame() {
        ModuleProvider.get().recycle();
        MoreGameModule module = ModuleProvider.get().getGameModule(MoreGameModule.class);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        return module;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 rounds with a 20 ms sleep each, about five seconds plus idle time, then
        // fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail();
    }

    private static void waitLoaded() throws InterruptedException {
        waitFor(() -> PromoteMoreGameAd.getInstance().isLoaded());
    }

    private void assertButtonAt(float x, float y) {
        View button = activity.findViewById(R.id.more_game_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        DisplayMetrics screen = ActivityUtils.getScreenMetrics();
        assertEquals((int) (x * screen.widthPixels), lp.leftMargin);
        // The y value counts up from the bottom: for y = 0.9 on a 1000-pixel-tall screen the
        // button's bottom edge is 100 pixels from the top, so its top margin is 100 minus its
        // height.
        assertEquals((int) ((1 - y) * screen.heightPixels) - lp.height, lp.topMargin);
    }

    @Test
    public void button19And20AndTheForcedHide() {
        MoreGameModule module = startGame();
        // A parameter without the |-separated position fields adds no button.
        WJUtils.receiveCppMessage(19, 1, "0.3");
        assertNull(activity.findViewById(R.id.more_game_button));

        WJUtils.receiveCppMessage(19, 1, "0.1|||0.9");
        assertButtonAt(0.1f, 0.9f);
        WJUtils.receiveCppMessage(20, 1, "");
        View button = activity.findViewById(R.id.more_game_button);
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(module.moreGameLastTimeIsVisible());

        // A forced hide wins over a later 19: the button stays gone, but the module records that
        // the game wanted it visible, and showMoreGameButton brings it back at the newest
        // position.
        module.hideMoreGameButton();
        WJUtils.receiveCppMessage(19, 1, "0.5|||0.5");
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(module.moreGameLastTimeIsVisible());
        module.showMoreGameButton();
        assertButtonAt(0.5f, 0.5f);
    }

    @Test
    public void page25ListsTheOtherGamesAndTracksEachClickOnce() throws InterruptedException {
        startGame();
        waitLoaded();
        WJUtils.receiveCppMessage(146, 1, "");
        WJUtils.receiveCppMessage(25, 1, "");
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] games = shadowOf(page).getItems();
        assertEquals("[公主换装, 恐龙乐园, 拼图大师]", Arrays.toString(games));

        // Index 1 is the second listed game, so the store intent must carry that game's package.
        shadowOf(page).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvabex.dinosaur", store.getDataString());
        assertFalse(page.isShowing());
        // 68 (shown) and 69 (closed) go to Unity games only; this one is Cocos.
        assertTrue(Cocos2dxLuaJavaBridge.received().isEmpty());

        StringBuilder events = new StringBuilder();
        PromoteMoreGameAd.getInstance().setPromoteAdListener(new IPromoteAdListener.PromoteAdDefaultListener() {
            @Override
            public void onShown() {
                events.append("shown ");
            }

            @Override
            public void onClose() {
                events.append("close");
            }
        });
        // Tracking is posted asynchronously, so the test waits until two entries exist before
        // comparing the whole list.
        WJUtils.receiveCppMessage(25, 1, "");
        waitFor(() -> TrackEndpoint.recorded().size() >= 2);
        assertEquals(Arrays.asList(CLICK, CLICK), TrackEndpoint.recorded());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener was set only before the second opening, so it sees exactly one shown and
        // one close.
        assertEquals("shown close", events.toString());
    }

    @Test
    public void answers79And1107AndShowTracking145() throws InterruptedException {
        startGame();
        waitLoaded();
        assertEquals("1", WJUtils.receiveCppMessageAndReturn(79, ""));
        assertEquals("Y", WJUtils.receiveCppMessageAndReturn(1107, ""));
        WJUtils.receiveCppMessage(145, 1, "");
        // Message 145 records a show event rather than a click.
        waitFor(() -> !TrackEndpoint.recorded().isEmpty());
        assertEquals(Collections.singletonList("moregame_entry|show|moregame_butt_game_own|com.fenvabex"),
                TrackEndpoint.recorded());
    }

    @Test
    public void auditChannelsShowNothingAndAnswerNotLoaded() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Each pass overwrites the channel in the manifest metadata before startGame, so the fresh
        // module sees the new value.
        for (String channel : new String[]{"AUDIT", "AIYOUXI"}) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("FENVABEX_CHANNEL", channel);
            startGame();
            waitLoaded();
            WJUtils.receiveCppMessage(19, 1, "0.1|||0.9");
            WJUtils.receiveCppMessage(25, 1, "");
            assertNull(activity.findViewById(R.id.more_game_button));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("0", WJUtils.receiveCppMessageAndReturn(79, ""));
            assertEquals("N", WJUtils.receiveCppMessageAndReturn(1107, ""));
        }
        // Gives any late tracking call time to arrive before asserting that none was recorded,
        // since waitFor cannot wait for something that should not happen.
        Thread.sleep(300);
        assertTrue(TrackEndpoint.recorded().isEmpty());
    }
}
