/*
 * Connects a native game engine to Android features: the engine sends numbered messages through
 * WJUtils, and results go back through WJUtils.sendMessageToCpp. The module framework calls the
 * lifecycle methods. onActivityCreate inserts a RelativeLayout frame into the activity, may show a
 * splash screen, and starts the server, camera and device-id setup. onReceiveCppMessage runs
 * one-way commands such as dialogs, sharing, album saving, video, vibration and permission
 * requests. onReceiveCppMessageAndReturn answers engine queries with strings right away. Shared
 * state includes dialogMap (dialogs keyed by the message number that opened them), a background
 * HandlerThread for media-store writes and the device-id lookup, and a volatile deviceId written
 * from other threads; onActivityCreate must run before any message that touches activity or
 * mRootViewGroup.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvabex.MyApplication;
import com.fenvabex.R;
import com.fenvabex.api.InitializeApi;
import com.fenvabex.auid.AuidManager;
import com.fenvabex.channels.Channels;
import com.fenvabex.dialog.GiftCodeDialogFragment;
import com.fenvabex.dialog.WebDialogFragment;
import com.fenvabex.dialog.XDialog;
import com.fenvabex.libcamera.ICameraToGameCallBack;
import com.fenvabex.libcamera.FenvabexCamera;
import com.fenvabex.libpromo.utils.DownloadUtils;
import com.fenvabex.media.WJMoviePlayer;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.provider.GameFileProvider;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.permission.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;
import com.fenvabex.view.CopyrightView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * Module driven by ModuleProvider lifecycle callbacks; most engine-facing behaviour is the two
 * onReceiveCppMessage switches, which send user choices back as numbered messages.
 */
@ModulePriority(1000)
public class MainModule implements IModule {

    /**
     * Supplies application in the constructor and activity in onActivityCreate; activity is only
     * read from it there, so messages handled earlier see a null activity.
     */
    private ModuleProvider moduleProvider;
    /**
     * Keyed by message number (9, 3, 7, 27, 16, 10012, 10013); a later dialog for the same key
     * replaces the stored one, and onActivityDestroy dismisses every stored dialog and empties the
     * map.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Map<Integer, Dialog> dialogMap;
    private Activity activity;
    private MyApplication application;
    /**
     * Most recent player created by playVideo; stays null until the first video, and the resume,
     * pause and destroy callbacks act only on this one instance.
     */
    private WJMoviePlayer moviePlayer;
    /**
     * Only assigned when showSplashView passes its checks, so hideSplashView null-checks it.
     */
    private CopyrightView mCopyrightView;
    /**
     * Set at the end of onActivityCreate to the frame built there; playVideo adds player views to
     * it and getSdkFrameView casts it back.
     */
    private ViewGroup mRootViewGroup;
    /**
     * Started in the constructor and quit in onActivityDestroy; tasks posted to workHandler after
     * that do not run.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    private boolean isHCGProject;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean needShowSplashPage;
    private InitializeApi initializeApi;
    //设备id
    private volatile String deviceId = "";
    //是否由游戏设置
    private boolean useCustomExitWindow;

    public void setUseCustomExitWindow(boolean useCustomExitWindow) {
        this.useCustomExitWindow = useCustomExitWindow;
    }

    /**
     * The cast holds because onActivityCreate only assigns a RelativeLayout; returns null if
     * called before onActivityCreate.
     */
    public RelativeLayout getSdkFrameView() {
        return (RelativeLayout) mRootViewGroup;
    }

    /**
     * Reads both meta-data flags once and starts the worker thread at construction, so the thread
     * runs from here until onActivityDestroy quits it.
     */
    public MainModule() {
        dialogMap = new HashMap<>();
        moduleProvider = ModuleProvider.get();
        application = moduleProvider.application;
        isHCGProject = MetaDataUtils.getBooleanValue("hcg_project");
        needShowSplashPage = MetaDataUtils.getBooleanValue("needShowSplashPage");
        initializeApi = new InitializeApi();
        workThread = new HandlerThread("GameMainModule-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onActivityCreate() {
        if (GameUtils.isUnityGame()) {
            Log.d("WJUtilsAndroid", "start...for Unity.");
        } else {
            Log.d("WJUtilsAndroid", "start...for Cocos.");
        }
        activity = moduleProvider.activity;
        // Requires the first child of the content view to be a FrameLayout; the cast throws if the
        // layout puts another type there.
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout sdkSuperFrameView = (FrameLayout) root.getChildAt(0);
        RelativeLayout sdkFrameView = new RelativeLayout(activity);
        // 内容布局设置标签
        sdkFrameView.setTag("view_frame");
        // 内容布局设置Id
        sdkFrameView.setId(R.id.sdk_frame);
        // 宽高均填充满父控件
        sdkFrameView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The frame is added with MATCH_PARENT params first; adapterScreen may then replace them
        // with a fixed centred size, so it must run after the frame exists.
        sdkSuperFrameView.addView(sdkFrameView);
        adapterScreen(sdkFrameView);
        // 显示splash页面
        showSplashView(sdkFrameView);
        mRootViewGroup = sdkFrameView;
        DownloadUtils.cleanUpDownloadDic();
        // 向服务器请求应用上架状态
        initializeApi.requestReviewStatus();
        //获取好评奖励信息
        initializeApi.requestPraiseRewardedParam();
        //延迟5秒调用升级检查接口
        application.getMainHandler().postDelayed(() -> {
            initializeApi.checkUpdate();
        }, 5 * 1000);

        // 初始化照相模块
        FenvabexCamera.getInstance().init(activity);

        // 初始化device id
        initDeviceId();
    }

    /**
     * No splash when needShowSplashPage is false, or for a Unity game outside the hcg_project
     * setup. With hcg_project it hides itself after 5000 ms; otherwise a sound plays and the view
     * stays until message 14 calls hideSplashView.
     */
    private void showSplashView(ViewGroup sdkFrameView) {
        if (!needShowSplashPage) {
            return;
        }

        if (GameUtils.isUnityGame() && !isHCGProject) {
            return;
        }

        mCopyrightView = new CopyrightView(activity, sdkFrameView);
        mCopyrightView.show();
        if (isHCGProject) {
            application.getMainHandler().postDelayed(() -> mCopyrightView.hide(), 5000);
        } else {
            playFenvabexSound();
        }
    }

    /**
     * Handles message 14; does nothing when the splash was never created, and calling it again
     * just repeats hide.
     */
    private void hideSplashView() {
        if (mCopyrightView != null) {
            mCopyrightView.hide();
        }
    }

    @Override
    public void onActivityResume() {
        // Keeps video playback in step with the activity; onActivityPause below does the reverse.
        if (moviePlayer != null) {
            moviePlayer.resume();
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityPause() {
        if (moviePlayer != null) {
            moviePlayer.pause();
        }
    }

    /**
     * Teardown order: dismiss every tracked dialog, release the player, drop pending worker tasks
     * and stop the thread, shut down tracking and camera, and finally tell the engine with message
     * 16.
     */
    @Override
    public void onActivityDestroy() {
        for (Dialog dialog : dialogMap.values()) {
            dialog.dismiss();
        }
        dialogMap.clear();
        if (moviePlayer != null) {
            moviePlayer.releasePlayer();
        }
        // Removing callbacks before quit drops queued work such as a pending album save instead of
        // leaving it in the looper.
        workHandler.removeCallbacksAndMessages(null);
        workThread.quit();
        FenvabexTracking.destroy();
        //sdk destroy
        FenvabexCamera.getInstance().destory();
        //game destroy
        WJUtils.sendMessageToCpp(16, 0, "");
    }

    @Override
    public void onTerminate() {

    }

    /**
     * Each message number maps to one command; param is the raw string from the engine and each
     * handler parses it its own way. Unknown numbers are ignored.
     */
    @Override
    public void onReceiveCppMessage(int msg, String param) {
        switch (msg) {
            case 1:
                GameUtils.openUrl(activity, param);
                break;
            // 2 sends mail and 8 shares; both build an ACTION_SEND chooser in sendMessageToApp
            // with different field layouts.
            case 2:
            case 8:
                sendMessageToApp(msg, param);
                break;
            // 3, 7 and 27 are alert dialogs with replies on message -1; 9 is a non-cancelable
            // progress dialog that message 10 closes.
            case 3:
            case 7:
            case 9:
            case 27:
                showDialog(msg, param);
                break;
            case 10:
                dismissDialog(9);
                break;
            case 22:
            case 23:
                // 23 为强制显示，不受渠道限制
                if (msg == 22 && application.currentChannel.equals("GOOGLE_PLAY")) {
                    break;
                }
                showRateDialog(param, msg == 23);
                break;
            // 29, 63 and 75 open a WebDialogFragment; only 75 reports closing, via message 76.
            case 29:
            case 63:
            case 75:
                showWebViewDialog(msg, param);
                break;
            case 90:
                playVideo(param);
                break;
            // 6 and 17 both save the image at param into the shared image collection.
            case 6:
            case 17:
                scanMediaFile(param);
                break;
            case 16:
                // The default window is only used when the game has not called
                // setUseCustomExitWindow(true).
                if (!useCustomExitWindow) {
                    showDefaultExitWindow();
                }
                break;
            case 43:
                sendUmengEvent(param);
                break;
            case 4:
                // Uses the application context, so the toast does not depend on the activity being
                // alive.
                Toast.makeText(application, param, Toast.LENGTH_LONG).show();
                break;
            case 14:
                hideSplashView();
                break;
            case 117:
                vibrateDevice();
                break;

            case 133:
                impactFeedback(param);
                break;
            case 108:
                // The dialog reports status 1 to show the verifying progress dialog through
                // message 9, status 2 to close it and send 109 to the engine, and status 3 to
                // close it without sending anything.
                GiftCodeDialogFragment.show(activity.getFragmentManager(), status -> {
                    if (status == 1) {//verifying gift
                        onReceiveCppMessage(9,
                                application.getString(R.string.game_api_gift_code_verifying));
                    } else if (status == 2) {//verify end
                        onReceiveCppMessage(10, "");
                        WJUtils.sendMessageToCpp(109, "");
                    } else if (status == 3) {//cancel
                        onReceiveCppMessage(10, "");
                    }
                });
                break;
            case 7051:
                PPManager.INSTANCE.update(application, 1);
                break;
            case 7052:
                AppHelper.exitApp();
                break;
            case 30:
                // The tag is captured when the camera opens, so the callback replies with this
                // value even if WJUtils.tag changes before a photo is taken.
                cameraTag = WJUtils.tag;
                FenvabexCamera.getInstance().showCamera(param, mCameraToGameCallBack);
                break;
            case 10011:
                showOutMemoryDialog(param);
                break;
            case 10012:
                showClearCacheDialog();
                break;
            case 6001:
                // An empty list is dropped silently, so the engine gets no 6002 reply for it.
                if (!TextUtils.isEmpty(param)) {
                    requestPermission(param);
                }
                break;
            case 10013:
                showRevokePrivacyAgreementDialog();
                break;
            case 10111:
                showPrivacyListDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Returns a string for each known query and null for any other number; answers are computed on
     * the calling thread at call time.
     */
    @Override
    public String onReceiveCppMessageAndReturn(int msg, String param) {
        switch (msg) {
            case 32:
            // 32 and 38 always answer "0" regardless of param.
            case 38:
                return "0";
            case 33:
                return "Android";
            case 72:
                return Build.VERSION.RELEASE;
            case 65:
            case 105:
                // Stays "" until initDeviceId has stored an id, so early callers must retry.
                return deviceId;
            case 64:
                return NetworkUtils.isInternetConnected() ? "Y" : "N";
            case 131:
                // Replaces underscores with hyphens, e.g. locale en_US gives "en-US"; query 113
                // returns the raw "en_US" form.
                return Locale.getDefault().toString().replaceAll("_", "-");
            case 67:
            case 112:
                // getOpenUDID is called twice; a null result becomes "" so the engine never
                // receives null for this query.
                return OpenUDID_manager.getOpenUDID() != null ? OpenUDID_manager.getOpenUDID() : "";
            case 66:
                // A fixed string is returned here instead of reading any hardware address.
                return "02:00:00:00:00:00";
            case 107:
                return Build.MANUFACTURER + "|" + Build.MODEL;
            case 104:
                return NetworkUtils.isWIFIConnected() ? "Y" : "N";
            case 106:
                return "Android " + Build.VERSION.RELEASE;
            case 111:
                return TimeZone.getDefault().getDisplayName();
            case 5:
            case 40:
                // Points at the "game" subfolder of external app storage; "" when that storage is
                // not available.
                File externalFilesDir = application.getExternalFilesDir("game");
                return externalFilesDir != null ? externalFilesDir.getAbsolutePath() : "";
            case 114:
                return getStringResourceByName(param);
            case 73:
                return application.getPackageName();
            case 148:
                return initializeApi.praiseRewardedParam;
            case 126:
                return application.getCurrentChannel();
            case 77:
                return getApkSignatures();
            case 78:
                return application.getCurrentUmengChannel();
            case 28:
                return getSpecifiedAssetsDirFiles(param);
            case 151:
                return initializeApi.reviewStatus;
            case 113:
                return Locale.getDefault().toString();
            case 80:
                // Whole seconds since boot, truncated; e.g. 125900 ms elapsed gives "125".
                return String.valueOf(SystemClock.elapsedRealtime() / 1000);
            case 147:
                return getGameSPAllKey();
            case 26:
                return Build.MODEL;
            case 18:
                return application.versionName;
            case 6000:
                // param is a comma-separated permission list; "Y" only when PermissionUtils
                // reports them held, and a null param would throw on split.
                return PermissionUtils.hasPermissions(application, param.split(",")) ? "Y" : "N";
            default:
                break;
        }
        return null;
    }

    //----------------------- API Fun/Callback Message impl begin -----------------------//

    private void showDefaultExitWindow() {
        Dialog dialog = dialogMap.get(16);
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        } else {
            dialog = new AlertDialog.Builder(activity)//
                    .setTitle(R.string.game_api_exit_game_title)//
                    .setMessage(R.string.game_api_exit_game_message)//
                    .setPositiveButton(R.string.game_api_yes, (dialog1, which) -> {
                        WJUtils.sendMessageToCpp(16, "");
                        AppHelper.exitApp();
                    })//
                    .setNegativeButton(R.string.game_api_no, (dialog1, which) -> {
                        // 取消退出
                    })//
                    .setCancelable(false)//
                    .create();
            dialogMap.put(16, dialog);
        }
        dialog.show();
        // The window exists only after show(), so the navigation bar is hidden afterwards on each
        // dialog here.
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    //显示内存不够提示框
    private void showOutMemoryDialog(String text) {
        String title = null;
        String message = null;
        String yesBtnText = null;
        LogUtils.D("showOutMemoryDialog:text= " + text);
        try {
            JSONObject object = new JSONObject(text);
            title = object.getString("title");
            message = object.getString("message");
            yesBtnText = object.getString("yesBtnText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (title == null || message == null || yesBtnText == null) {
            return;
        }
        Dialog dialog = new AlertDialog.Builder(activity)//
                .setTitle(title)//
                .setMessage(message)//
                .setPositiveButton(yesBtnText, (dialog1, which) -> WJUtils.sendMessageToCpp(10011, ""))//
                .setCancelable(false)//
                .create();
        dialog.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    //显示撤销隐私政策
    private void showRevokePrivacyAgreementDialog() {
        Dialog dialog = dialogMap.get(10013);
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        } else {
            dialog = new AlertDialog.Builder(activity)//
                    .setTitle(R.string.revoke_privacy_agreement_text_title)
                        .setMessage(R.string.revoke_privacy_agreement_message)//
                    .setPositiveButton(R.string.revoke_privacy_agreement_yes, (dialog1, which) -> {
                        // commit() writes synchronously, so the reset status is on disk before
                        // exitApp ends the process.
                        activity.getApplicationContext().getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().putInt("privacy_policy_status", 0).commit();
                        AppHelper.exitApp();
                    })//
                    .setNegativeButton(R.string.revoke_privacy_agreement_no, (dialog1, which) -> {
                        // 取消退出
                    })//
                    .setCancelable(false)//
                    .create();
            dialogMap.put(10013, dialog);
        }
        dialog.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    /**
     * Cached under key 10012; confirming runs clearCacheApp, which wipes local data and exits,
     * while cancel only closes the dialog.
     */
    private void showClearCacheDialog() {
        Dialog dialog = dialogMap.get(10012);
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        } else {
            dialog = new AlertDialog.Builder(activity)//
                    .setTitle(R.string.logout_and_clear_cache_title)
                    .setMessage(R.string.logout_and_clear_cache_message)//
                    .setPositiveButton(R.string.logout_and_clear_cache_yes, (dialog1, which) -> {
                        clearCacheApp();
                    })//
                    .setNegativeButton(R.string.logout_and_clear_cache_no, (dialog1, which) -> {
                        // 取消
                    })//
                    .setCancelable(false)//
                    .create();
            dialogMap.put(10012, dialog);
        }
        dialog.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    // 请求权限
    private void requestPermission(String permissionsString) {
        PermissionUtils.with(activity)//
                .runtime()
                .permission(permissionsString.split(","))
                .rationale(new RuntimeDefaultRationale())
                .onGranted(permissions -> requestPermissionSuccess())
                .onDenied(permissions -> {
                    if (PermissionUtils.hasAlwaysDeniedPermission(activity, permissions)) {
                        showSettingDialog(activity, permissions);
                    } else {
                        requestPermissionFailed();
                    }
                })
                .start();
    }

    //显示系统设置页面提示框.
    private void showSettingDialog(Activity context, final List<String> permissions) {
        String separator = context.getString(R.string.dialog_rationale_msg2_sep);
        final StringBuilder sb = new StringBuilder();
        final List<String> permissionNames = Permission.transformText(context, permissions);
        for (String permission : permissionNames) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(permission);
        }

        String message = context.getResources().getString(R.string.dialog_rationale_setting_msg2, sb.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)//
                .setCancelable(false)//
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_setting,
                        (dialog, which) -> PermissionUtils.with(context)//
                                .runtime()//
                                .setting()//
                                .onComeback(() -> {
                                    if (PermissionUtils.hasPermissions(context, permissions.toArray(new String[0]))) {
                                        requestPermissionSuccess();
                                    } else {
                                        requestPermissionFailed();
                                    }
                                }) //
                                .start())
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> requestPermissionFailed());

        Dialog dialog = builder.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    //请求权限成功，回调lua
    private void requestPermissionSuccess() {
        WJUtils.sendMessageToCpp(6002, "Y");
    }

    //请求权限失败，回调lua
    private void requestPermissionFailed() {
        WJUtils.sendMessageToCpp(6002, "N");
    }

    /**
     * param is comma-separated; index 2 is the store URL and index 3 is "1" for forced. Fewer than
     * four fields, or a null param, are caught and the dialog is skipped.
     */
    private void showRateDialog(String param, boolean alwaysShow) {
        String rateUrl;
        String versionName;
        boolean forced;
        try {
            String[] data = param.split(",");
            rateUrl = data[2];
            forced = "1".equals(data[3]);
        } catch (Exception e) {
            Log.w("WJUtilsAndroid", "show Rate Dialog  (param parser exception).");
            return;
        }
        versionName = application.versionName;
        // alwaysShow is true only for message 23; it bypasses the rated, declined, counter and
        // delay checks entirely and goes straight to the dialog.
        if (!alwaysShow) {
            String ratedVersion = SPUtils.getInstance().getString("is_rated", null);
            // Forced requests are blocked only if this exact versionName was rated, so a new
            // version can ask again; unforced requests are blocked once any version was rated.
            if ((forced && versionName.equals(ratedVersion)) || (!forced && ratedVersion != null)) {
                Log.w("WJUtilsAndroid", "show Rate Dialog  (already rated).");
                return;
            }
            // 显示拒绝
            if (SPUtils.getInstance().getBoolean("rate_declined", false)) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show declined).");
                return;
            }
            // 累加显示次数
            int count = SPUtils.getInstance().getInt("rate_count", 0) + 1;
            // 3次以后就不在累加
            if (count < 3) {
                SPUtils.getInstance().put("rate_count", count);
            }
            // The first call stores the current time, so the 24-hour gate below also delays the
            // first dialog by at least a day. Example: first call at time T returns, a call at
            // T+25h passes the gate, and it is shown once count reaches 3.
            long remindLaterMillis = SPUtils.getInstance().getLong("rate_later", 0);
            // 设置点击稍后提示时间
            if (remindLaterMillis == 0) {
                remindLaterMillis = System.currentTimeMillis();
                SPUtils.getInstance().put("rate_later", remindLaterMillis);
            }
            // 稍后提醒时间
            if ((System.currentTimeMillis() - remindLaterMillis) < (24 * 60 * 60 * 1000L)) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show later).");
                return;
            }
            // 延迟时间
            if (count < 3) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show next time).");
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.game_api_rate_message)
                .setPositiveButton(R.string.game_api_rate_now, (dialog, whichButton) -> {
                    SPUtils.getInstance().put("is_rated", versionName);
                    GameUtils.openUrl(activity, rateUrl);
                })
                .setNeutralButton(R.string.game_api_rate_later, (dialog, whichButton) -> {
                    SPUtils.getInstance().put("rate_later", System.currentTimeMillis());
                })
                .setNegativeButton(R.string.game_api_rate_no_thanks, (dialog, whichButton) -> {
                    SPUtils.getInstance().put("rate_declined", true);
                });
        Dialog dialog = builder.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    /**
     * Only dismisses; the entry stays in dialogMap so the same id can be checked or reused later.
     */
    private void dismissDialog(int dialogId) {
        Dialog dialog = dialogMap.get(dialogId);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing if the file is missing. On Q and later the copy runs on the worker thread with
     * no permission needed; on older versions it first asks for WRITE_EXTERNAL_STORAGE and then
     * uses the legacy insert.
     */
    private void scanMediaFile(String filePath) {
        File imgFile = new File(filePath);
        if (!imgFile.exists()) {
            Log.w("WJUtilsAndroid", "scan image imageFile failed. imageFile is not exists. " + filePath);
            return;
        }
        ContentResolver contentResolver = application.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            workHandler.post(() -> {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imgFile.getName());
                // The image is re-encoded as JPEG at quality 100 whatever the source format, so
                // the declared MIME type matches the written bytes.
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // While IS_PENDING is 1 other apps do not see the row; it is cleared only after
                // the bytes are written, so a half-written file never appears in the album.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);//写入完成前标记为待定
                Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                if (uri != null) {
                    // Try-with-resources closes the descriptor on both the success path and the
                    // IOException path.
                    try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "w", null)) {
                        if (descriptor != null) {
                            FileDescriptor fd = descriptor.getFileDescriptor();
                            FileOutputStream fos = new FileOutputStream(fd);
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                        } else {
                            Log.w("zys", "scan image imageFile failed. ParcelFileDescriptor is null.");
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Nothing usable was written: the row is dropped and the save reported failed.
                        contentResolver.delete(uri, null, null);
                        Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // values still holds the insert columns, so it is cleared and only
                    // IS_PENDING=0 is sent in the update.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    contentResolver.update(uri, values, null, null);
                    Toast.makeText(application, application.getString(R.string.game_api_picture_save_success), Toast.LENGTH_SHORT).show();
                    Log.d("WJUtilsAndroid", "androidQ save to album complete " + uri);
                }
            });
        } else {
            PermissionUtils.with(application)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .rationale((context, permissions, executor) -> GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)//
                            .setTitle(R.string.permission_rationale_title)
                            .setMessage(R.string.permission_rationale_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.game_api_ok, (dialog, which) -> executor.execute())
                            .setNegativeButton(R.string.game_api_cancel, (dialog, which) -> {
                                executor.cancel();
                                Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                            })
                            .show().getWindow()
                    )).onGranted(permissions -> scanMediaFileLowerApi(imgFile))
                    .onDenied(permissions -> {
                        //永久拒绝或vivo设备拒绝写权限时，引导去设置页
                        if (PermissionUtils.hasAlwaysDeniedPermission(activity, permissions)
                                || (Build.MANUFACTURER.toLowerCase().contains("vivo") && permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                            // Shown for permanent denials and for one manufacturer match on the
                            // write permission; returning from settings rechecks the permission
                            // before saving, otherwise a failed-save toast is shown.
                            GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(activity)//
                                    .setCancelable(false)//
                                    .setTitle(R.string.permission_rationale_title)
                                    .setMessage(R.string.permission_setting_message)
                                    .setPositiveButton(R.string.dialog_button_setting, (dialog, which) -> PermissionUtils.with(application)
                                            .runtime()//
                                            .setting()//
                                            .onComeback(() -> {
                                                if (PermissionUtils.hasPermissions(application, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                                    scanMediaFileLowerApi(imgFile);
                                                } else {
                                                    Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                                }
                                            }) //
                                            .start())
                                    .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show())
                                    .show().getWindow()
                            );
                        }
                    })
                    .start();
        }
    }

    // 低版本保存相册
    private void scanMediaFileLowerApi(File imgFile) {
        ContentResolver contentResolver = application.getContentResolver();
        try {
            // insertImage copies the file into the media store and returns its content URL, or
            // null if the insert did not happen, which is reported as a failed save.
            String url = MediaStore.Images.Media.insertImage(contentResolver, imgFile.getPath(), imgFile.getName(), "game screenshots");
            Toast.makeText(application, url != null ? R.string.game_api_picture_save_success : R.string.save_failed, Toast.LENGTH_SHORT).show();
            Log.d("WJUtilsAndroid", "android lower save to album complete " + url);

        } catch (FileNotFoundException e) {
            Log.w("WJUtilsAndroid", "android lower save to album failed. file not found.");
        } catch (SecurityException e) {
            Log.w("WJUtilsAndroid", "android lower save to album failed. permission denied.");
        }
    }

    /**
     * param fields are '|'-separated. For 2 they are address|subject|text|picturePath; for 8 field
     * 0 is ignored, then picturePath|text. Missing trailing fields are caught and the intent is
     * sent with whatever was parsed, e.g. "a|Hi|Body" mails text with no picture.
     */
    private void sendMessageToApp(int msg, String param) {
        String[] paramArray;
        String chooserTitle = null;
        String address = null;
        String title = null;
        String text = null;
        String picPath = null;

        try {
            paramArray = param.split("\\|");
            if (msg == 2) {// 发送邮件
                chooserTitle = application.getString(R.string.game_api_send_mail_title);
                address = paramArray[0];
                title = paramArray[1];
                text = paramArray[2];
                picPath = paramArray[3];
            } else if (msg == 8) {// 分享
                chooserTitle = application.getString(R.string.game_api_send_mail_title);
                picPath = paramArray[1];
                text = paramArray[2];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w("WJUtilsAndroid", "sending mail waring. IndexOutOfBoundsException. ");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            // On a non-foreign channel, an address containing the listed contact address shows a
            // dialog with a different address and sends no intent.
            if (address.contains("contact@studio.example") && !Channels.isForeignChannel(application.currentChannel)) {
                //这里强制限定国内渠道需要发送其它邮箱
                new XDialog.Builder(activity).setMessage("客服邮箱：support@studio.example")
                        .setPositiveButton("", null)
                        .show();
                return;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!TextUtils.isEmpty(text)) {
            //处理消息体中的谷歌市场链接
            //1.当前包非国外渠道
            //2.消息体存在特征为“https://play.google.com/store” 或 “market://details?”
            //3.消息体存在特征为“\n\n” (代表后面有扩展资源信息)
            //以上同时满足时，截断消息体，改为提示去软件商店搜索
            if (!Channels.isForeignChannel(Channels.getCurrentChannel())) {
                boolean hasUrl = text.contains("https://play.google.com/store") || text.contains("market://details?");
                int carriageReturnIndex = text.indexOf("\n\n");
                if (hasUrl && carriageReturnIndex != -1) {
                    text = text.substring(0, carriageReturnIndex) + "\n请打开“软件商店”搜索“" + AppInfoUtils.getAppName() + "”。";
                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(picPath)) {
            Uri uri;
            // From N on, the file goes through GameFileProvider with authority packageName +
            // ".game.files.provider"; older versions pass a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = GameFileProvider.getUriForFile(application, application.getPackageName() + ".game.files.provider", new File(picPath));
            } else {
                uri = Uri.fromFile(new File(picPath));
            }
            if (uri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // setFlags replaces earlier flags, so the read grant is set first and NEW_TASK is
                // added after it.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            intent.setType("text/plain");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Share uses request code 8 with startActivityForResult; this module's onActivityResult
        // body is empty, so the result is not handled here.
        if (msg == 8) {
            activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), 8);
        } else {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }

    /**
     * data is path|skipButtonName|skipRect|frameRect, with each rect as left,top,width,height.
     * Each call creates a new player and replaces moviePlayer. On completion the engine gets
     * message 90 and the view is removed.
     */
    private void playVideo(final String data) {
        String[] fields = data.split("\\|");
        String path = fields[0];
        final String skipButtonName = fields[1];
        final Rect skipRect = parseRectString(fields[2]);
        Rect frameRect = parseRectString(fields[3]);

        moviePlayer = new WJMoviePlayer(activity);
        mRootViewGroup.addView(moviePlayer);

        // A frame rect with width 0 means full screen; any other width places the player at that
        // rect.
        if (frameRect.width() != 0) {
            moviePlayer.setFrame(frameRect);
        } else {
            moviePlayer.setFullScreen();
        }
        moviePlayer.play(path, player -> {
            WJUtils.sendMessageToCpp(90, 0, ""); // 通知app视频播放结束
            mRootViewGroup.removeView(player);
        });

        // The skip button appears only when it has a name and its rect has positive width.
        if (skipButtonName.length() > 0 && skipRect.width() > 0) {
            moviePlayer.showSkipButtonOnClick(skipButtonName, skipRect);
        }
    }

    /**
     * Turns left,top,width,height into Rect edges, e.g. "10,20,300,100" gives Rect(10, 20, 310,
     * 120).
     */
    private Rect parseRectString(final String rectString) {
        String[] parts = rectString.split(",");
        int left = Integer.parseInt(parts[0]);
        int top = Integer.parseInt(parts[1]);
        int rectWidth = Integer.parseInt(parts[2]);
        int rectHeight = Integer.parseInt(parts[3]);
        return new Rect(left, top, rectWidth + left, rectHeight + top);
    }

    /**
     * param is '|'-separated. One field is the content only; two or more are title, content,
     * positive, neutral and negative labels. Missing trailing labels stay null, e.g. "T|Body|OK"
     * leaves neutral and negative null.
     */
    private void showDialog(int msg, String param) {
        String title = null;
        String content = null;

        String positiveButton = null;
        String neutralButton = null;
        String negativeButton = null;
        String[] paramArray = param.split("\\|");

        boolean hasTitle = paramArray.length > 1;
        try {
            if (hasTitle) {
                title = paramArray[0];
                content = paramArray[1];

                positiveButton = paramArray[2];
                neutralButton = paramArray[3];
                negativeButton = paramArray[4];
            } else {
                content = paramArray[0];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w("WJUtilsAndroid", "show dialog waring. IndexOutOfBoundsException. ");
        }

        // Any existing progress dialog is closed first, so repeated message 9 updates the text
        // without stacking dialogs.
        if (msg == 9) {
            dismissDialog(msg);
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            GameUtils.hideWindowNavigationBar(dialog.getWindow());

            // The earlier progress dialog was dismissed above, so the one tracked is the one shown.
            dialogMap.put(msg, dialog);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title).setMessage(content);

            if (msg == 3) {
                // Message 3 replies "Y" or "N" on message -1; a cancel also counts as "N".
                builder.setPositiveButton(R.string.game_api_yes, (dialog, whichButton) -> WJUtils.sendMessageToCpp(-1, "Y"));
                builder.setNegativeButton(R.string.game_api_no, (dialog, whichButton) -> WJUtils.sendMessageToCpp(-1, "N"));
                builder.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "N"));
            } else if (msg == 7) {
                // Message 7 has one OK button replying "O".
                builder.setPositiveButton(R.string.game_api_ok, (dialog, which) -> WJUtils.sendMessageToCpp(-1, "O"));
                builder.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "O"));
            } else if (msg == 27) {
                // Message 27 replies "1", "2" or "3" by button; neutral and negative appear only
                // when their labels were given.
                builder.setPositiveButton(positiveButton, (dialog, whichButton) -> WJUtils.sendMessageToCpp(-1, "1"));
                if (neutralButton != null) {
                    builder.setNeutralButton(neutralButton, (dialog, whichButton) -> WJUtils.sendMessageToCpp(-1, "2"));
                }
                if (negativeButton != null) {
                    builder.setNegativeButton(negativeButton, (dialog, whichButton) -> WJUtils.sendMessageToCpp(-1, "3"));
                    builder.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "3"));
                }
            }

            // Not cancelable, so the back key and outside taps cannot close these dialogs.
            builder.setCancelable(false);
            AlertDialog dialog = builder.show();
            GameUtils.hideWindowNavigationBar(dialog.getWindow());

            dialogMap.put(msg, dialog);
        }
    }

    /**
     * paramsString is '|'-separated. 29 with one field uses it as the URL; with two, field 1 is
     * the base URL and field 0 the appId, joined with '&' or '?' depending on whether the base
     * already has a query. 63 always needs both fields.
     */
    private void showWebViewDialog(final int functionId, String paramsString) {
        String[] paramsArray = paramsString.split("\\|");
        String title = null;
        String url = null;
        if (functionId == 29) {
            title = application.getString(R.string.game_api_show);
            if (paramsArray.length == 1) {
                url = paramsString;
            } else {
                StringBuilder sb = new StringBuilder(paramsArray[1]);
                // 拼接信息
                if (paramsArray[1].contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                // Example for 29: "A|B" with no '?' in B gives
                // "B?appId=A&platform=googleplay&likeInfo.udid=<udid>&likeInfo.mac=<fixed>&lang=<language>".
                sb.append("appId=").append(paramsArray[0])//
                        .append("&platform=").append("googleplay")//
                        .append("&likeInfo.udid=").append(OpenUDID_manager.getOpenUDID())//
                        .append("&likeInfo.mac=").append("02:00:00:00:00:00")//
                        .append("&lang=").append(Locale.getDefault().getLanguage());
                url = sb.toString();
            }
        } else if (functionId == 63) { // 家长页面
            StringBuilder sb = new StringBuilder(paramsArray[1]);
            // 拼接信息
            if (paramsArray[1].contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("appId=").append(paramsArray[0])//
                    .append("&devicetype=").append("googleplay")//
                    .append("&os_lang=").append(Locale.getDefault().getLanguage());
            url = sb.toString();
            title = application.getString(R.string.game_api_for_parents);
        } else if (functionId == 75) {
            // 75 uses the whole string as the URL and shows a version with a close callback that
            // sends message 76; it returns early so the plain show below is skipped.
            url = paramsString;
            title = application.getString(R.string.game_api_candy_story);

            WebDialogFragment.show(activity.getFragmentManager(), title, url, () -> {
                // 通知游戏关闭弹框结束
                WJUtils.sendMessageToCpp(76, "");
            });
            return;
        }
        WebDialogFragment.show(activity.getFragmentManager(), title, url);
    }

    /**
     * param is comma-separated with the event id first. "e" alone sends Build.MODEL as the label;
     * "e,a,b" sends {device: model, event1: a, event2: b}.
     */
    private void sendUmengEvent(String param) {
        String[] fields = param.split(",");
        String eventId = fields[0];
        String model = Build.MODEL;
        if (fields.length == 1) {
            MobclickAgent.onEvent(application, eventId, model);
        } else {
            Map<String, String> map = new HashMap<>();
            // 添加默认参数
            map.put("device", model);
            for (int i = 1; i < fields.length; i++) {
                map.put("event" + i, fields[i]);
            }
            MobclickAgent.onEvent(application, eventId, map);
        }
    }

    /**
     * param "1", "2" or "3" sets a 40 ms pulse at amplitude 100, 200 or 255 on O and later; any
     * other value keeps type 3, so it also gets 255. Before O the amplitude is ignored. Devices
     * without a vibrator are skipped and vibrate errors are swallowed.
     */
    public void impactFeedback(String param) {
        final int duration = 40;    //ms
        int feedbackType = 3;   //default is 3
        if ("1".equals(param)) {
            feedbackType = 1;       //light
        } else if ("2".equals(param)) {
            feedbackType = 2;       //medium
        } else if ("3".equals(param)) {
            feedbackType = 3;       //heavy
        }
        int amplitude = VibrationEffect.DEFAULT_AMPLITUDE; //默认振幅
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                switch (feedbackType) {
                    case 1:
                        amplitude = 100;
                        break;
                    case 2:
                        amplitude = 200;
                        break;
                    case 3:
                        amplitude = 255;
                        break;
                    default:
                        break;
                }
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
                } else {
                    vibrator.vibrate(duration);
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Fixed 500 ms pulse using the legacy API; unlike impactFeedback there is no hasVibrator check
     * or exception handling.
     */
    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
    }

    //----------------------- API Fun/Callback Message impl end -----------------------//
    private String getStringResourceByName(String resourceName) {
        String packageName = application.getPackageName();
        int resId = application.getResources().getIdentifier(resourceName, "string", packageName);
        return application.getResources().getString(resId);
    }

    /**
     * Concatenates each signer's hex form with no separator, in the order the package manager
     * returns them; "" if the package cannot be found.
     */
    private String getApkSignatures() {
        String signatures = "";
        try {
            Signature[] sigs = application.getPackageManager().getPackageInfo(application.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            StringBuilder sb = new StringBuilder();
            for (Signature sig : sigs) {
                sb.append(sig.toCharsString());
            }
            signatures = sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息时返回空字符串
        }
        return signatures;
    }

    /**
     * param is dir|suffix. Lists that asset folder and keeps names ending in suffix, each followed
     * by '|', e.g. "img|.png" gives "a.png|b.png|". Returns "" when nothing matches or the listing
     * fails.
     */
    private String getSpecifiedAssetsDirFiles(String param) {
        String[] paramArray = param.split("\\|");
        try {
            AssetManager assetManager = application.getAssets();
            String[] files = assetManager.list(paramArray[0]);
            if (files == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (String file : files) {
                if (file.endsWith(paramArray[1])) {
                    sb.append(file).append("|");
                }
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads every key in the packageName + ".v2.playerprefs" preferences and joins them with
     * "##@##", e.g. "k1##@##k2"; order follows the map from getAll and values are not included.
     */
    private String getGameSPAllKey() {
        SharedPreferences sp = application.getSharedPreferences(application.getPackageName()
                + ".v2.playerprefs", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sp.getAll();
        StringBuilder sb = new StringBuilder();
        for (String key : allEntries.keySet()) {
            if (sb.length() > 0) {
                sb.append("##@##");
            }
            sb.append(key);
        }
        return sb.toString();
    }


    /**
     * Applies only to non-Unity games on full-screen devices with needAdapterShapedScreen set. It
     * fixes the long side to 1.77 times the short side and centres the frame. Example: 2400x1080
     * landscape gives 1911x1080, and 1080x2400 portrait gives 1080x1911.
     */
    private void adapterScreen(ViewGroup sdkFrameView) {
        boolean accountForAllScreenDevice = DeviceUtils.isAllScreenDevice() && !GameUtils.isUnityGame() && MetaDataUtils.getBooleanValue("needAdapterShapedScreen");
        if (accountForAllScreenDevice) {
            Log.d("WJUtilsAndroid", "is all screen device.");
            int width;
            int height;
            DisplayMetrics displayMetrics = ActivityUtils.getScreenMetrics();
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                width = (int) (displayMetrics.heightPixels * 1.77f);
                height = displayMetrics.heightPixels;
            } else {
                width = displayMetrics.widthPixels;
                height = (int) (displayMetrics.widthPixels * 1.77f);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            sdkFrameView.setLayoutParams(layoutParams);
        }
    }

    /**
     * OpenUDID is synced first for queries 67 and 112. On GOOGLE_PLAY the id is read on the worker
     * thread; otherwise the AuidManager id is taken now if ready, or when its callback fires.
     */
    private void initDeviceId() {
        OpenUDID_manager.sync(application);
        if ("GOOGLE_PLAY".equals(application.getCurrentChannel())) {
            workHandler.post(() -> {
                deviceId = DeviceUtils.getDeviceIdByGooglePlay(application);
            });
        } else {
            if (AuidManager.INSTANCE.isUniqueIdInitialized()) {
                deviceId = AuidManager.INSTANCE.getUniqueIdInfo().getId();
            } else {
                AuidManager.INSTANCE.setCallback((auidInfo) -> {
                    deviceId = AuidManager.INSTANCE.getUniqueIdInfo().getId();
                });
            }
        }
    }


    //播放开屏音效
    private void playFenvabexSound() {
        try {
            MediaPlayer mp = MediaPlayer.create(application, R.raw.titlesound);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.start();
            // setLooping(false) after start is harmless because looping is off by default; the
            // player is released once the sound ends.
            mp.setLooping(false);
            mp.setOnCompletionListener(MediaPlayer::release);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 初始化相机callback
    private int cameraTag;
    /**
     * A successful capture is sent back on message -1 with cameraTag and the saved file path.
     */
    private ICameraToGameCallBack mCameraToGameCallBack = new ICameraToGameCallBack() {
        @Override
        public void onSuccess(String filePath) {
            WJUtils.sendMessageToCpp(-1, cameraTag, filePath);
        }
    };

    //显示隐私政策清单
    private void showPrivacyListDialog() {
        String[] listStr = new String[]{activity.getString(R.string.privacy_list_item_persion_info), activity.getString(R.string.privacy_list_item_third_info)};
        String[] urls = new String[]{"https://www.studio.example/person.html", "https://www.studio.example/third.html"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.privacy_agreement_text_title));
        builder.setItems(listStr, (dialogInterface, i) -> {
            GameUtils.openWebUrl(activity, urls[i]);
        });
        Dialog dialog = builder.show();
        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    //清除缓存
    private void clearCacheApp() {
        SPUtils.getInstance().put("fist_time_play", true);
        SPUtils.getInstance("privacy_policy").put("privacy_policy_status", 0);
        //内部缓存目录
        File cacheDir = activity.getCacheDir();
        deleteDirectory(cacheDir);
        LogUtils.D("Delete internal cache dir finish.");

        //外部缓存目录
        File externalCacheDir = activity.getExternalCacheDir();
        if (externalCacheDir != null) {
            deleteDirectory(externalCacheDir);
            LogUtils.D("Delete external cache dir finish.");
        }
        //内部files数据路径
        File filesDir = activity.getFilesDir();
        deleteDirectory(filesDir);
        LogUtils.D("Delete file dir cache dir finish.");

        //share_profile数据路径
        File spDir = new File(activity.getApplicationInfo().dataDir, "shared_prefs");
        deleteDirectory(spDir);
        LogUtils.D("Delete shared cache dir finish.");

        //退出游戏
        AppHelper.exitApp();
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete does not remove a
     * non-empty directory. A null listFiles result skips the children, a missing path does
     * nothing, and failed deletes are ignored.
     */
    public static void deleteDirectory(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteDirectory(child);
                    }
                }
            }
            file.delete();
        }
    }

}
