/*
 * Sets up what each id source can read, then waits until AuidManager's chain settles on the
 * expected type. It then starts the game and checks that messages 65 and 105 give the same id.
 */
package com.fenvabex.auid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenvabex.AppActivity;
import com.fenvabex.Wait;
import com.fenvabex.auid.bean.AuidType;
import wj.utils.WJUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages 65/105 (device id from the chain MyApplication starts) and 67/112 (OpenUDID). */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    private static final String ANDROID_ID = "a0b1c2d3e4f50617";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the chain finish (no OAID, no Play services here), then starts the game. */
    private String deviceIdOnceChainEndsAt(AuidType type) throws InterruptedException {
        // The chain runs on other threads, so the game is started only after the chain reaches the
        // expected type.
        Wait.until("id chain", () -> AuidManager.INSTANCE.getUniqueIdInfo().getType() == type);
        Robolectric.buildActivity(AppActivity.class).setup();
        String id = WJUtils.receiveCppMessageAndReturn(65, "");
        assertEquals(id, WJUtils.receiveCppMessageAndReturn(105, ""));
        return id;
    }

    @Test
    public void imeiComesBeforeAndroidId() throws InterruptedException {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // With READ_PHONE_STATE granted, the IMEI wins even though an Android ID is also set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("865123456789012");
        assertEquals("865123456789012", deviceIdOnceChainEndsAt(AuidType.IMEI));
    }

    @Test
    public void androidIdWithoutImeiPermission() throws InterruptedException {
        // The IMEI is set but the permission is not granted, so the chain falls back to the
        // Android ID.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("865123456789012");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        assertEquals(ANDROID_ID, deviceIdOnceChainEndsAt(AuidType.ANDROID_ID));
    }

    @Test
    public void pseudoIdLastAndOpenUdidAnswered() throws InterruptedException {
        // With neither source, the id is UUID-shaped: 8-4-4-4-12 lowercase hex digits.
        String pseudoId = deviceIdOnceChainEndsAt(AuidType.PSEUDO_ID);
        assertTrue(pseudoId, pseudoId.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));

        // OpenUDID is expected as 32 lowercase hex digits, the same for 67 and 112.
        String openUdid = WJUtils.receiveCppMessageAndReturn(67, "");
        assertTrue(openUdid, openUdid.matches("[0-9a-f]{32}"));
        assertEquals(openUdid, WJUtils.receiveCppMessageAndReturn(112, ""));
    }
}
