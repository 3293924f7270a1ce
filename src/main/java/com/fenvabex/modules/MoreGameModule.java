/*
 * Relays native-side messages to the promoted "more games" ad. It shows or hides its button, opens
 * its dialog, tracks button show and click events, and answers ad readiness queries. It also
 * passes the activity lifecycle on to PromoteMoreGameAd. In the AUDIT and AIYOUXI channels, the
 * show, hide and open messages do nothing and readiness queries report not loaded. Its priority of
 * 999 places it before unannotated modules once the provider is sorted.
 */
package com.fenvabex.modules;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteMoreGameAd;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.utils.MetaDataUtils;

import wj.utils.WJUtils;

@ModulePriority(999)
public class MoreGameModule implements IModule {
    /**
     * Parameters from the last show message, reused when showMoreGameButton re-shows the button.
     */
    private String mMoreGameShowParams;
    /**
     * Tracks what the native side last requested, whatever mForceHide says.
     */
    private boolean mLastTimeIsVisible;
    private boolean mForceHide; // This means we should do nothing to more game button if it's true.
    /**
     * Set by the click message so that the following open message does not track the same click
     * twice.
     */
    private boolean MGClickEventSended;
    private boolean auditChannel;

    public MoreGameModule() {
        // The channel is read once at construction, so the metadata must already be available
        // then.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        auditChannel = "AUDIT".equals(channel) || "AIYOUXI".equals(channel);
    }

    public boolean moreGameLastTimeIsVisible() {
        return mLastTimeIsVisible;
    }

    public void showMoreGameButton() {
        // Clearing the flag lets later show messages display the button again; the params are null
        // if no show message has arrived yet.
        mForceHide = false;
        PromoteMoreGameAd.getInstance().showMoreGameButton(mMoreGameShowParams);
    }

    public void hideMoreGameButton() {
        mForceHide = true;
        PromoteMoreGameAd.getInstance().hideMoreGameButton();
    }

    @Override
    public void onReceiveCppMessage(int messageType, String msg) {
        switch (messageType) {
            case 19: // SHOW_MOREGAME_AD
                Log.d("WJUtilsAndroid", "MoreGame button shown.");
                if (auditChannel) {
                    break;
                }
                // Visibility and params are recorded even while force-hidden, so
                // showMoreGameButton can restore the button later.
                mLastTimeIsVisible = true;
                mMoreGameShowParams = msg;
                if (!mForceHide) {
                    PromoteMoreGameAd.getInstance().showMoreGameButton(msg);
                }
                break;
            case 20: // HIDE_MOREGAME_AD
                Log.d("WJUtilsAndroid", "MoreGame button hide.");
                if (auditChannel) {
                    break;
                }
                mLastTimeIsVisible = false;
                PromoteMoreGameAd.getInstance().hideMoreGameButton();
                break;
            case 25: // OPEN_MOREGAME_AD
                Log.d("WJUtilsAndroid", "MoreGame dialog show.");
                if (auditChannel) {
                    break;
                }
                // Example: message 146 tracks the click and sets the flag, then message 25 skips
                // tracking and resets the flag; a 25 without a preceding 146 tracks the click
                // itself.
                if (!MGClickEventSended) {
                    PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_game_own").start();
                }
                PromoteMoreGameAd.getInstance().show();
                MGClickEventSended = false;
                break;
            case 145: // ON_MGBTN_SHOW
                PromoteTracker.trackMoreGameEntry().show().entry("moregame_butt_game_own").start();
                break;
            case 146: // ON_MGBTN_CLICK
                MGClickEventSended = true;
                PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_game_own").start();
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int messageType, String msg) {
        switch (messageType) {
            case 79: // MO_REGAME_ADS_READY
                // Legacy query answered as "1"/"0"; message 1107 gives the same answer as "Y"/"N".
                return auditChannel ? "0" : (PromoteMoreGameAd.getInstance().isLoaded() ? "1" : "0");
            case 1107: // MO_REGAME_ADS_READY_NEW
                return auditChannel ? "N" : (PromoteMoreGameAd.getInstance().isLoaded() ? "Y" : "N");
        }
        // Any other message type yields null.
        return null;
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onActivityCreate() {
        Log.d("WJUtilsAndroid", "MoreGame ad create.");
        // Uses the provider's activity, so it must be set before this lifecycle call.
        PromoteMoreGameAd.initMoreGameAd(ModuleProvider.get().getActivity());
        PromoteMoreGameAd.getInstance().loadAd();
        // Reports the dialog opening and closing back to the native side as messages 68 and 69.
        PromoteMoreGameAd.getInstance().setPromoteAdListener(new IPromoteAdListener.PromoteAdDefaultListener() {
            @Override
            public void onShown() {
                WJUtils.sendMessageToCppOnlyUnity(68, 0, "");
            }

            @Override
            public void onClose() {
                WJUtils.sendMessageToCppOnlyUnity(69, 0, "");
            }
        });
    }

    @Override
    public void onActivityResume() {
        PromoteMoreGameAd.getInstance().onResume();
    }

    @Override
    public void onActivityPause() {
        // Pause is forwarded as the ad's stop.
        PromoteMoreGameAd.getInstance().onStop();
    }

    @Override
    public void onActivityDestroy() {
        PromoteMoreGameAd.getInstance().onDestroy();
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
