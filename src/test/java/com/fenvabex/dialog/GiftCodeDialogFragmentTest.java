/*
 * Drives the gift-code dialog that message 108 opens: it types codes into the dialog, presses its
 * buttons, and checks the progress dialog, the toasts and the 109 reply to the game. Setup starts
 * StandInServer, builds the activity, clears the recorded bridge calls, sends 108 and runs the
 * main looper. Only then is the fragment tagged gift_code in place for its dialog to be read. Each
 * test enters a code through redeem and reads the game's side through received.
 */
package com.fenvabex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.Wait;
import com.fenvabex.standin.StandInServer;
import wj.utils.WJUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Message 108: gift code entry checked against the studio server. */
@RunWith(RobolectricTestRunner.class)
public class GiftCodeDialogFragmentTest {

    private AppActivity activity;
    private Dialog entry;

    @Before
    public void open() {
        StandInServer.ensureStarted();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Cleared after the activity is built, so only calls that the tests themselves cause are
        // recorded; the cancel test relies on this when it expects an empty string.
        Cocos2dxLuaJavaBridge.clear();
        WJUtils.receiveCppMessage(108, 1, "");
        // Runs the work that message 108 posted to the main thread, so the fragment can be looked
        // up on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        entry = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("gift_code")).getDialog();
    }

    private void redeem(String code) {
        ((EditText) entry.findViewById(R.id.et_gift_code)).setText(code);
        entry.findViewById(R.id.btn_gift_code_redeem).performClick();
    }

    /**
     * Joins every recorded bridge call with commas and gives an empty string when nothing was
     * sent, so contains("109") matches any call whose text holds 109.
     */
    private String received() {
        return String.join(",", Cocos2dxLuaJavaBridge.received());
    }

    @Test
    public void codeShowsProgressWhileCheckingThenSends109() throws InterruptedException {
        // Redeeming does not block: the progress dialog is already showing when the click returns,
        // and the answer arrives asynchronously, which is why Wait.until polls for it.
        redeem(" vivo2024 ");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.game_api_gift_code_verifying), shadowOf(progress).getMessage().toString());

        Wait.until("109", () -> received().contains("109"));
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.studio_gift_code_success, "金币 x500"), ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isShowing());
    }

    @Test
    public void emptyCodeIsRefusedAndCancelClosesQuietly() {
        // A code of only spaces gets the empty-code toast, so surrounding spaces are stripped
        // before the emptiness check, and the entry dialog stays open.
        redeem("  ");
        assertEquals(activity.getString(R.string.studio_gift_code_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isShowing());

        entry.findViewById(R.id.btn_gift_code_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(entry.isShowing());
        // Cancel closes the entry without sending anything to the game.
        assertEquals("", received());
    }

    @Test
    public void unknownCodeIsAnsweredAndEntryStaysOpen() throws InterruptedException {
        redeem("NOSUCHCODE");
        Wait.until("109", () -> received().contains("109"));
        assertEquals(activity.getString(R.string.studio_gift_code_invalid), ShadowToast.getTextOfLatestToast());
        // An unknown code still gets a 109 reply, but unlike a valid code it leaves the entry
        // dialog open.
        assertTrue(entry.isShowing());
    }
}
