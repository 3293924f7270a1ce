/*
 * Game ad module for vivo. When the activity is created it installs default banner, interstitial
 * and rewarded rules in AdManager, then builds grouped ad units: a banner, an interstitial group
 * with SDK and video entries, a rewarded group with video and rewarded-interstitial entries, a
 * promote interstitial, and a float icon. The overridden AbstractGameAdsModule hooks check
 * AdManager enable flags, timing rules and network state, then delegate to those groups.
 * Interstitial and rewarded readiness answers are cached for 10 s each. Native-side messages 153
 * and 154 drive the float icon, and promote-ad callbacks are forwarded to the native side. The
 * units exist only after onActivityCreate.
 */
package com.fenvabex.ads.vivo;

import android.app.Activity;

import com.fenvabex.MyApplication;
import com.fenvabex.ads.AbstractGameAdsModule;
import com.fenvabex.ads.BannerMultipleAd;
import com.fenvabex.ads.InterstitialMultipleAd;
import com.fenvabex.ads.RewardedMultipleAd;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;
import com.fenvabex.ads.manager.InterstitialRulesBean;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteInterstitialAd;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NetworkUtils;

import wj.utils.WJUtils;

public class VIVOGameAdsModule extends AbstractGameAdsModule implements IPromoteAdListener {

    private VIVOFloaticonAd floaticonAd;

    private PromoteInterstitialAd promoInter;

    private BannerMultipleAd mBanner;
    private InterstitialMultipleAd mInterstital;
    private RewardedMultipleAd mRewarded;

    private VIVOGenInterAd sdkInterAd;
    private VIVORewardedVideo rewardedVideo;
    private VIVOGenInterAd rewardedSdkInter;

    public static final int _ACTION_VOID_CALLBACK_FLOATICON_SHOW = 153;
    public static final int _ACTION_VOID_CALLBACK_FLOATICON_HIDE = 154;

    private boolean isClickPromo; //判断是否点击大图

    private Activity mActivity;
    /**
     * Used as the modulus in showPromoteInterstitial, so it must be positive.
     */
    private int promoAdShowTime;
    private String callInterLoadType = "UNKNOW";

    private final MyApplication application;

    private long lastTime; //上次调用插屏是否准备好对比，过了一定时间后再次调用该方法获取最新状态；
    private final long CALL_INTERREADY_LIMIT_TIME = 10000; //调用插屏是否准备好判断的时间间隔
    /**
     * The answer returned for calls inside the cache window.
     */
    private boolean lastInterReady = false;

    private long rewardLastTime;
    private final long CALL_REWARDED_LIMIT_TIME = 10000; //调用激励是否准备好判断的时间间隔
    private boolean lastRewardReady = false;

    public VIVOGameAdsModule() {
        application = ModuleProvider.get().getApplication();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();

        // promoAdShowTime is read at the end of this call from AdManager's interstitial rules,
        // after the defaults are installed.
        createDefaltParams(); //设置默认参数

        Activity activity = ModuleProvider.get().getActivity();
        mActivity = activity;

        //create banner
        VIVOGenBnAd sdkBanner = new VIVOGenBnAd(activity, VIVOIds.SDK_BANNER);
        mBanner = new BannerMultipleAd();
        // Element names such as "SDK" and "SDK_VIDEO" are the same tokens that appear in the
        // priority strings set in createDefaltParams.
        mBanner.addAdElement("SDK", sdkBanner);

        //create interstitial
        sdkInterAd = new VIVOGenInterAd(activity, VIVOIds.SDK_INTER);
        VIVOVideoInter videoInter = new VIVOVideoInter(activity, VIVOIds.VIDEO_INTER);
        mInterstital = new InterstitialMultipleAd();
        mInterstital.addAdElement("SDK", sdkInterAd);
        mInterstital.addAdElement("SDK_VIDEO", videoInter);

        //rewarded
        rewardedVideo = new VIVORewardedVideo(activity, VIVOIds.REWARDED_VIDEO);
        rewardedSdkInter = new VIVOGenInterAd(activity, VIVOIds.REWARDED_SDK_INTER);
        // The same interstitial class, flagged as rewarded, fills the "SDK" slot of the rewarded
        // group.
        rewardedSdkInter.setRewarded(true);

        mRewarded = new RewardedMultipleAd();
        mRewarded.addAdElement("SDK_VIDEO", rewardedVideo);
        mRewarded.addAdElement("SDK", rewardedSdkInter);

        //promote ad
        promoInter = new PromoteInterstitialAd(activity);
        promoInter.loadAd();
        promoInter.setClickClose(true);
        promoInter.setPromoteAdListener(this);

        //create float icon
        floaticonAd = new VIVOFloaticonAd(activity, VIVOIds.FLOAT_AD_ID);
    }

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();
        // Activities are named as strings, so these SDK classes need not be present to compile.
        AppHelper.addNeedHideNavigationBarClass(
                "com.vivo.mobilead.video.RewardVideoActivity",
                "com.qq.e.ads.RewardvideoPortraitADActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenVideoActivity",
                "com.qq.e.ads.RewardvideoLandscapeADActivity"
        );
    }

    private void createDefaltParams() {
        BannerRulesBean bannerRulesBean = new BannerRulesBean();
        bannerRulesBean.setEnableBannerClose(false);
        bannerRulesBean.setBannerShowInterval(45);
        bannerRulesBean.setBannerCloseButtonScale(100);
        bannerRulesBean.setBannerRefreshInterval(45);
        bannerRulesBean.setBannerPriority("SDK|NATIVE");
        bannerRulesBean.setEnableBannerClickRefresh(true);

        AdManager.get().setDefaultBannerRules(bannerRulesBean);

        InterstitialRulesBean bean = new InterstitialRulesBean();
        bean.setInterCloseButtonScale(100);
        bean.setInterCloseButtonShowDelay(0);
        bean.setInterCountdown(0);
        bean.setInterShowInterval(4);
        bean.setPromoteAdShowTime(6);
        bean.setInterPriority("NATIVE|SDK");
        bean.setInterPlayDayLimit(200);
        bean.setInterPlaySingleLimit(200);
        // This later call replaces the priority set above, so the default ends as "pro".
        bean.setInterPriority("pro");
        bean.setInterVacancyValue(5);
        bean.setNativeInterProbabilityValue(15);
        bean.setSdkInterProbabilityValue(15);
        AdManager.get().setDefaultInterstitialRules(bean);

        RewardedAdRulesBean rewardedAdRulesBean = new RewardedAdRulesBean();
        rewardedAdRulesBean.setEnableRewardImmediately(false);
        rewardedAdRulesBean.setRewardedInterCloseButtonScale(100);
        rewardedAdRulesBean.setRewardedPriority("SDK_VIDEO|NATIVE|SDK");
        rewardedAdRulesBean.setRewardedInterCountdown(5);
        rewardedAdRulesBean.setRewardedInterCloseButtonShowDelay(0);
        AdManager.get().setDefaultRewardedAdRules(rewardedAdRulesBean);

        promoAdShowTime = AdManager.get().getInterstitialRules().getPromoteAdShowTime();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    protected void showFeedListAd(String position) {
        super.showFeedListAd(position);
    }

    @Override
    protected void hideFeedListAd() {
        super.hideFeedListAd();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        mBanner.destroyBanner();
        mInterstital.destroyInterstitial();
    }

    @Override
    protected void showInterstitial(int type) {
        LogUtils.D("showInterstitial:" + type);
        // types 0, 1 and 2 are not shown here
        if (type == 0) {
        } else if (type == 1 || type == 2) {
        } else {
            super.showInterstitial(type);
        }
    }

    @Override
    protected boolean isInterstitialReady() {

        // When offline this returns false without touching the cache or its timestamp.
        if (!NetworkUtils.isInternetConnected()) return false;

        long currentTimeMillis = System.currentTimeMillis();

        // lastTime starts at 0, so the first call always queries. For example, after a query at t,
        // a call at t+4 s returns the stored answer and a call at t+10 s queries again.
        if (currentTimeMillis - lastTime < CALL_INTERREADY_LIMIT_TIME)
            return lastInterReady;

        lastTime = currentTimeMillis;
        return lastInterReady = mInterstital.isInterstitialReady();
    }

    @Override
    protected void showMonetizeInterstitial(int type) {
        if (!AdManager.get().isEnableInterstitialAd()) {
            LogUtils.D("inter ads unenable.");
            return;
        }

        mInterstital.showInterstitial();
    }


    @Override
    protected boolean showPromoteInterstitial(int type) {
        // Recording first means the count read below already includes this call. With
        // promoAdShowTime 6, the check passes when the stored count is 5, 11, 17 and so on.
        AdsEventRecord.get().recordAdExposureCount("interstitial");

        int adExposureCount = AdsEventRecord.get().getAdExposureCount("interstitial");
        boolean isTime = (adExposureCount + 1) % promoAdShowTime == 0;
        if (isTime) {
            if (promoInter.isLoaded()) {
                promoInter.show();
                return true;
            }

            // If the promote ad is not loaded when its turn comes, a load starts and that turn is
            // skipped, not deferred.
            promoInter.loadAd();
        }

        LogUtils.D("Promote inter isn't time to show.");
        return false;
    }

    @Override
    protected boolean isRewardedAdReady() {

        if (!NetworkUtils.isInternetConnected()) return false;

        boolean enableRewardImmediately = AdManager.get().getRewardedAdRules().isEnableRewardImmediately();
        // With immediate reward enabled, the ad counts as ready without querying the units or the
        // cache.
        if (enableRewardImmediately) return true;

        long currentTimeMillis = System.currentTimeMillis();

        if (currentTimeMillis - rewardLastTime < CALL_REWARDED_LIMIT_TIME)
            return lastRewardReady;

        // A separate timestamp and answer keep the rewarded cache window independent of the
        // interstitial one.
        rewardLastTime = currentTimeMillis;

        return lastRewardReady = mRewarded.isRewardedAdReady();
    }

    @Override
    protected void showRewardedAd() {
        if (!AdManager.get().isEnableRewardedAd()) {
            LogUtils.D("rewarded video unenable.");
            return;
        }

        boolean enableRewardImmediately = AdManager.get().getRewardedAdRules().isEnableRewardImmediately();
        // With immediate reward, no ad is shown and the three native-side messages are sent at
        // once.
        if (enableRewardImmediately) {
            WJUtils.sendMessageToCpp(54, "3");
            WJUtils.sendMessageToCpp(53, "3");
            WJUtils.sendMessageToCpp(55, "3");
        } else {
            LogUtils.D("showRewardedAd");
            mRewarded.showRewardedAd();
        }
    }

    @Override
    public void onReceiveCppMessage(int msg, String info) {
        switch (msg) {
            case _ACTION_VOID_CALLBACK_FLOATICON_SHOW:
                // info is the "x|||y" ratio string that showFloatAd parses, and its boolean result
                // is ignored.
                floaticonAd.showFloatAd(info);
                break;

            case _ACTION_VOID_CALLBACK_FLOATICON_HIDE:
                floaticonAd.hideFloatAd();
                break;
            default:
                super.onReceiveCppMessage(msg, info);
                break;
        }
    }

    @Override
    protected void showBanner(String position) {
        if (!AdManager.get().isEnableBannerAd()) {
            LogUtils.D("banner ads unenable");
            return;
        }

        int bannerShowInterval = AdManager.get().getBannerRules().getBannerShowInterval();

        long adLastExposureTime = AdsEventRecord.get()
                .getAdLastExposureTime("banner");

        // With a 45 s interval and a banner last shown 30 s ago, 30000 < 45000, so the show is
        // skipped.
        long currentTimeMillis = System.currentTimeMillis();

        // The interval is in seconds.
        if (currentTimeMillis - adLastExposureTime < bannerShowInterval * 1000L) {
            LogUtils.D("banner show but current time not support.");
            return;
        }

        mBanner.showBanner(position);
    }

    @Override
    protected void hideBanner() {
        mBanner.hideBanner();
    }

    @Override
    protected boolean bannerIsShown() {
        return mBanner.isBannerShown();
    }

    @Override
    protected String getBannerSize() {
        if (mBanner.isBannerShown()) {
            return mBanner.getBannerSize();
        }
        // When no banner is shown, the size string gets a width of 0 and a height of 55 dp in
        // pixels, for example "{0,110}" at density 2.
        return "{0," + ConvertUtils.dip2px(mActivity, 55) + "}";
    }

    @Override
    public void onShown() {
        //展示
        WJUtils.sendMessageToCppOnlyUnity(119, "2");
    }

    @Override
    public void onClose() {
        //关闭
        WJUtils.sendMessageToCppOnlyUnity(120, "2");
    }

    @Override
    public void onClick() {
        //点击
        isClickPromo = true;
        WJUtils.sendMessageToCppOnlyUnity(122, "2");
    }
}
