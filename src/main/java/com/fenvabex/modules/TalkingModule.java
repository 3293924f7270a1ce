/*
 * Turns native-side messages into voice recording and playback calls on the LBTalking singleton.
 * It starts recording, stops it, plays the last recording at a given value, and stops playback.
 * Starting a recording first ensures RECORD_AUDIO is granted, then sets a callback that reports
 * playback events to the native side. The activity is captured in onActivityCreate, which must run
 * before any start-record message.
 */
package com.fenvabex.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.fenvabex.R;
import com.fenvabex.media.LBTalking;
import com.fenvabex.utils.ToastUtils;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;

import wj.utils.WJUtils;

public class TalkingModule implements IModule {
    /**
     * Set in onActivityCreate and used for the permission request and the package-name check.
     */
    private Activity mActivity;

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onActivityCreate() {
        mActivity = ModuleProvider.get().getActivity();
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy() {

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

    @Override
    public void onReceiveCppMessage(int messageType, String msg) {
        switch (messageType) {
            case 45: // START_RECORD
                talkingStartRecord(msg);
                break;
            case 46: // STOP_RECORD
                LBTalking.getInstance().stopRecord();
                break;
            case 47: // PlayAudio
                // The message must parse as a float, or NumberFormatException is thrown.
                LBTalking.getInstance().playLastRecord(Float.parseFloat(msg));
                break;
            case 48: // Stop
                // Any message other than "0" passes true.
                LBTalking.getInstance().stopPlaying(!msg.equals("0"));
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int messageType, String msg) {
        // This module answers no query messages.
        return null;
    }

    private void talkingStartRecord(String msg) {
        // Without the permission, a request is started and the method returns; on grant it runs
        // again with the same message, and on denial it shows a toast and no recording starts.
        if (!PermissionUtils.hasPermissions(mActivity, Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.with(mActivity).runtime().permission(Manifest.permission.RECORD_AUDIO)
                    .rationale(new RuntimeDefaultRationale())
                    .onDenied(data -> ToastUtils.show(R.string.failed_record_audio_permission_denied))
                    .onGranted(data -> talkingStartRecord(msg)).start();
            return;
        }

        // Replaces any earlier callback; each playback event reaches the native side as message
        // type -1 with a text tag.
        LBTalking.getInstance().setCallback(new LBTalking.Callback() {
            @Override
            public void onTalkingPlayingStarted() {
                WJUtils.sendMessageToCpp(-1, "started");
            }

            @Override
            public void onTalkingPlayingStoped() {
                WJUtils.sendMessageToCpp(-1, "stoped");
            }

            @Override
            public void onTalkingPlayingBlowed() {
                WJUtils.sendMessageToCpp(-1, "haveSound");
            }
        });

        // Apps whose package name contains this string use blow detection, and the message is
        // ignored.
        if (mActivity.getPackageName().contains("com.fenvabex.candycarnival")) {
            LBTalking.getInstance().startRecordForBlowCheck();
        } else {
            String[] args = msg.split(",");
            // Five comma-separated values are expected.
            if (args.length > 4) {
                float duration = Float.parseFloat(args[0]);
                float volumeInterval = Float.parseFloat(args[1]);
                float minVolume = Float.parseFloat(args[2]);
                // Only exactly "1" enables the trigger.
                boolean needBlowTrigger = args[3].equals("1");
                float delay = Float.parseFloat(args[4]);
                LBTalking.getInstance().startRecord(duration, volumeInterval, minVolume, needBlowTrigger, delay);
            }
        }
    }
}
