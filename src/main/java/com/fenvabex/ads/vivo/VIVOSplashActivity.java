/*
 * Launch activity that starts the vivo ad SDK, then shows an SDK splash ad or goes straight to the
 * game activity. Init success and failure take the same path after 300 ms: if AdManager allows
 * splash ads, createSplash sets default rules and switches on the priority; if not, the game
 * starts. startGameActivity is gated by three flags. callStartGame records a request, canToGame is
 * true only between onResume and onPause, and isStartGame makes the launch happen once. A request
 * made while paused is replayed in onResume.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.SplashRulesBean;
import com.fenvabex.libraryvivounit.R;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * vivo开屏广告启动页，初始化SDK后展示开屏广告，结束后进入游戏
 */
public class VIVOSplashActivity extends Activity {
    /**
     * Values of the splash priority that createSplash compares against.
     */
    protected static final String NATIVE = "NATIVE";
    protected static final String SDK = "SDK";

    private FrameLayout mContainer; // 开屏广告容器
    private VIVOGenSplashAd sdkSplash; // 开屏广告
    private long SKIP_TIME = 5 * 1000;

    /**
     * Makes sure the launch and finish() run at most once, even when splash dismiss, failure and
     * onResume all ask for it.
     */
    private boolean isStartGame = false;
    private boolean callStartGame = false;
    /**
     * True only while the activity is resumed; set in onResume, cleared in onPause.
     */
    private boolean canToGame = false;

    private void createSplash() {
        // Stores SDK priority with a 5 second countdown as defaults; the priority used below is
        // read back from AdManager.
        SplashRulesBean splashRulesBean = new SplashRulesBean();
        splashRulesBean.setSplashPriority(SDK);
        splashRulesBean.setSplashCountdown(5);
        AdManager.get().setDefaultSplashRules(splashRulesBean);

        String order = AdManager.get().getSplashRules().getSplashPriority();
        LogUtils.D("createSplash:" + order);
        // NATIVE and any unknown value have no splash here, so the game starts at once.
        switch (order) {
            case NATIVE:
                startGameActivity();
                break;
            case SDK:
                createAndShowSDKSplash();
                break;
            default:
                startGameActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide adContainer, the view the splash ad is drawn into.
        setContentView(R.layout.activity_vivo_splash);

        mContainer = findViewById(R.id.adContainer);

        initVivoAdSdk();
    }

    private void initVivoAdSdk() {

        VAdConfig adConfig = new VAdConfig.Builder()
                .setMediaId(VIVOIds.APPID)
                .setDebug(false)
                .setCustomController(new VCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return true;
                    }
                }).build();

        // Both callbacks schedule the same decision, so an init failure still ends in a splash
        // attempt or the game.
        VivoAdManager.getInstance().init(getApplication(), adConfig, new VInitCallback() {
            @Override
            public void suceess() {
                LogUtils.I("vivo sdk init success");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With splash ads disabled the game is started directly.
                        if (AdManager.get().isEnableSplashAd()) {
                            createSplash();
                        } else {
                            startGameActivity();
                        }
                    }
                }, 300);
            }

            @Override
            public void failed(VivoAdError vivoAdError) {
                LogUtils.E("vivo sdk init failed:" + vivoAdError.toString());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AdManager.get().isEnableSplashAd()) {
                            createSplash();
                        } else {
                            startGameActivity();
                        }
                    }
                }, 300);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        hideBottomUIMenu();
    }

    /**
     * 隐藏底部虚拟按钮
     */
    protected void hideBottomUIMenu() {

        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

        }
    }

    private void createAndShowSDKSplash() {
        LogUtils.D("createAndShowSDKSplash");
        // Dismissal and failure both lead to startGameActivity, so the game follows whatever the
        // ad does.
        sdkSplash = new VIVOGenSplashAd(this, mContainer, VIVOIds.SDK_SPLASH, new OnSplashLisenter() {
            @Override
            public void onDismiss() {
                startGameActivity();
            }

            @Override
            public void onFailed() {
                startGameActivity();
            }
        });
    }

    private void startGameActivity() {
        // Set before the gate so that a request refused while paused is kept for onResume.
        callStartGame = true;
        // Example: the splash closes while paused, so callStartGame is true and canToGame false,
        // and this returns; onResume then sets canToGame and calls again, which launches the game.
        if (!canToGame || isStartGame) return;
        isStartGame = true;
        LogUtils.E("start game activity");
        GameUtils.startAppActivity(this);
        // Finishing takes the splash off the back stack once the game activity is started.
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        // Must be set before the replay check, or the replayed call would be refused again.
        canToGame = true;
        if (callStartGame) {
            startGameActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canToGame = false;
    }
}
