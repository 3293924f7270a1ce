package com.fenvabex.vivo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvabex.AppActivity;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.privacypolicy.PrivacyPolicyActivity;
import com.fenvabex.standin.EventsEndpoint;
import com.fenvabex.standin.StandInServer;
import com.fenvabex.utils.SPUtils;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class VIVOGameIapModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        Cocos2dxLuaJavaBridge.clear();
    }

    @After
    public void tearDown() {
        VivoUnionSDK.setPaid(false);
        ModuleProvider.get().recycle();
    }

    private ActivityController<AppActivity> launch() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs the clocks and lets the server and vivo threads answer, until done (at most 10 s). */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock 100 ms, so delayed posts fire, and sleeps 20 ms of
        // real time for the other threads; 100 rounds give the 10 s bound.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, the click's result would still sit in the main looper's queue when the
        // test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean gameGot(String msg, String param) {
        for (String value : Cocos2dxLuaJavaBridge.received()) {
            // A match needs both ends: LUA_FUNCTION, a space and "11|" at the start, and
            // "|com.fenvabex.noads" at the end.
            if (value.startsWith(WJUtils.LUA_FUNCTION + " " + msg + "|") && value.endsWith("|" + param)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the studio server took the tracking event ("event|value|..."). */
    private static boolean tracked(String event) {
        return EventsEndpoint.received().contains(event);
    }

    private static int storedOrders() {
        return SPUtils.getInstance().getStringSet("VIVO_IAP_ORDER").size();
    }

    @Test
    public void startTellsVivoOfConsentAndKeepsThePlayerLoggedIn() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online info is kept so the network can be restored after the offline part.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        ActivityController<AppActivity> offline = launch();
        // Launched offline, the activity itself is what the SDK took consent from. The login
        // dialog, titled 登录 ("log in"), offers 退出游戏 ("exit game") as its negative button.
        assertSame(offline.get(), VivoUnionSDK.consentFrom());
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录", shadowOf(login).getTitle());
        assertEquals("退出游戏", login.getButton(BUTTON_NEGATIVE).getText());

        // Offline, the positive button hides the dialog, which shows again once the failed login
        // comes back.
        press(login, BUTTON_POSITIVE);
        assertFalse(login.isShowing());
        waitUntil(login::isShowing);

        // Back online, the same button logs in and the dialog stays hidden until logout shows it
        // at once; its negative button then closes the game.
        network.setActiveNetworkInfo(online);
        press(login, BUTTON_POSITIVE);
        waitUntil(() -> VivoUnionSDK.isLoggedIn(app));
        assertFalse(login.isShowing());
        VivoUnionSDK.logout();
        assertTrue(login.isShowing());
        press(login, BUTTON_NEGATIVE);
        assertTrue(offline.get().isFinishing());

        // After onApplicationCreate the application is the consent source, and a new launch logs
        // in with the old login dialog left hidden.
        ModuleProvider.get().getGameModule(VIVOGameIapModule.class).onApplicationCreate();
        assertSame(app, VivoUnionSDK.consentFrom());
        launch();
        waitUntil(() -> VivoUnionSDK.isLoggedIn(app));
        assertFalse(login.isShowing());
    }

    @Test
    public void productListIsWrittenAsPlistAndAServerErrorKeepsTheOldFile() throws Exception {
        File plist = new File(app.getFilesDir(), "store/productInfo.plist");
        plist.getParentFile().mkdirs();
        Files.write(plist.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        String data = System.getProperty("standin.data", "stubs/server-data");
        System.setProperty("standin.data", "missing-server-data");
        try {
            launch();
            waitUntil(() -> VivoUnionSDK.isLoggedIn(app));
            // Being logged in does not prove the product request is done; the extra half second
            // lets it fail before the file is checked.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("standin.data", data);
        }
        assertEquals("old", new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8));

        launch();
        // A length over the three bytes of "old" means the new list has been written.
        waitUntil(() -> plist.length() > 3);
        String xml = new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8);
        // Each productID key and its string sit on tab-indented lines, and prices carry the yuan
        // sign, as in "￥6.00".
        assertTrue(xml.contains("<key>productID</key>\n\t\t<string>com.fenvabex.noads</string>"));
        assertTrue(xml.contains("<string>￥6.00</string>"));
        assertTrue(xml.contains("<string>￥12.00</string>"));
    }

    @Test
    public void paidPurchaseIsCheckedDeliveredOnceAndReportedComplete() throws Exception {
        launch();
        waitUntil(() -> VivoUnionSDK.isLoggedIn(app));
        // Taken as a baseline so that only this test's completed order is counted.
        int completed = VivoUnionSDK.completedOrders().size();
        // With paid set, the SDK reports payments as made. The coins purchase is sent while the
        // first is still under way, and the toast asks the player to wait.
        VivoUnionSDK.setPaid(true);
        WJUtils.receiveCppMessage(11, 1, "com.fenvabex.noads");
        WJUtils.receiveCppMessage(11, 1, "com.fenvabex.coins");
        assertEquals("支付中，请稍后...", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> gameGot("11", "com.fenvabex.noads"));
        // 购买成功 means "purchase successful".
        assertEquals("购买成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(tracked("payment_success|vivo|com.fenvabex.noads|600|cn"));
        // The stored order is removed once it has been delivered.
        assertEquals(0, storedOrders());
        assertEquals(completed + 1, VivoUnionSDK.completedOrders().size());
        // The overlapping coins purchase was never delivered.
        assertFalse(gameGot("11", "com.fenvabex.coins"));
    }

    @Test
    public void unpaidPurchaseCancelsAndAFailedOrderReportsItsReason() throws Exception {
        launch();
        // paid is false here, so the SDK cancels and the module tracks payment_cancel; after that,
        // an unknown product fails its order check with error code 2.
        WJUtils.receiveCppMessage(11, 1, "com.fenvabex.noads");
        waitUntil(() -> tracked("payment_cancel|vivo|"));
        WJUtils.receiveCppMessage(11, 1, "com.fenvabex.nosuchproduct");
        waitUntil(() -> tracked("payment_failed|vivo|order_check_error|error code :2"));
        assertFalse(gameGot("11", "com.fenvabex.noads"));
    }

    @Test
    public void missedOrderIsDeliveredWithoutTheDialogWhenTheGameComesBack() throws Exception {
        ActivityController<AppActivity> game = launch();
        waitUntil(() -> VivoUnionSDK.isLoggedIn(app));
        int completed = VivoUnionSDK.completedOrders().size();
        // vivo takes the money, but the game is gone before the order reaches it
        VivoUnionSDK.setPaid(true);
        final boolean[] paid = {false};
        // Calling VIVOPay directly with a bare callback leaves the paid order undelivered to the
        // game, so it stays in the stored set.
        VIVOPay.getInstance().getOrder(game.get(), "com.fenvabex.coins", new PayCallback() {
            public void onPaySuccess(String orderInfo, int payType) {
                paid[0] = true;
            }

            public void onPayCancle() {
            }

            public void onPayError(int code, String message) {
            }
        });
        waitUntil(() -> paid[0]);
        assertEquals(1, storedOrders());

        // Pausing and resuming is enough for the module to deliver the stored order without the
        // success dialog; the set then empties and the SDK counts one more completed order.
        game.pause().resume();
        waitUntil(() -> gameGot("11", "com.fenvabex.coins"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, storedOrders());
        assertEquals(completed + 1, VivoUnionSDK.completedOrders().size());
    }

    @Test
    public void exitUsesVivoDialogOnly() {
        AppActivity activity = launch().get();
        WJUtils.receiveCppMessage(16, 1, "");
        // Message 16 shows exactly one dialog; its negative button keeps the game, and the
        // positive button of a second request finishes it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(exit).getTitle());
        press(exit, BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        WJUtils.receiveCppMessage(16, 1, "");
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchFromVivoGameCenterIsAnswered() {
        Intent fromCenter = new Intent(app, PrivacyPolicyActivity.class).putExtra("fromPackage", "com.vivo.game");
        Robolectric.buildActivity(PrivacyPolicyActivity.class, fromCenter).setup();
        // Message 152 answers "1" after a launch whose intent has fromPackage com.vivo.game, and
        // "0" after a later plain launch.
        assertEquals("1", WJUtils.receiveCppMessageAndReturn(152, ""));
        Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        assertEquals("0", WJUtils.receiveCppMessageAndReturn(152, ""));
    }
}
