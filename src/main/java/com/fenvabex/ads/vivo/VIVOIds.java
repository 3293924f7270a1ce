/*
 * Reads the vivo app id and the ad placement ids from the app's meta-data into static constants
 * when the class is first initialized. The key names exist only inside the static block. Each
 * value is read once, so nothing later changes it for the life of the process.
 */
package com.fenvabex.ads.vivo;

import com.fenvabex.utils.MetaDataUtils;

public class VIVOIds {

    public static final String APPID;
    public static final String SDK_BANNER;
    public static final String SDK_INTER;

    public static final String VIDEO_INTER;
    public static final String REWARDED_SDK_INTER;

    public static final String REWARDED_VIDEO;
    public static final String HOT_SPLASH_ID;

    public static final String SDK_SPLASH;

    public static final String FLOAT_AD_ID;

    static {
        // These are the meta-data key names; a renamed key must match the manifest entry exactly
        // for its id to be read.
        final String APPID_KEY = "appId";
        final String SDK_SPLASH_KEY = "sdkSplashId";
        final String HOT_SPLASH_KEY = "hotSplashId";
        final String SDK_BANNER_KEY = "sdkBannerId";
        final String SDK_INTER_KEY = "sdkInterId";
        final String VIDEO_INTER_KEY = "sdkVideoInterId";
        final String REWARDED_SDK_INTER_KEY = "sdkRewardedInterId";
        final String REWARDED_VIDEO_KEY = "sdkRewardedVideoId";
        final String FLOAT_AD_ID_KEY = "floatAdId";

        // The ad classes check whatever these calls return with Validator.idIsValid before using
        // it.
        APPID = MetaDataUtils.getValueCaseToString(APPID_KEY);
        SDK_SPLASH = MetaDataUtils.getValueCaseToString(SDK_SPLASH_KEY);
        HOT_SPLASH_ID = MetaDataUtils.getValueCaseToString(HOT_SPLASH_KEY);
        SDK_BANNER = MetaDataUtils.getValueCaseToString(SDK_BANNER_KEY);
        SDK_INTER = MetaDataUtils.getValueCaseToString(SDK_INTER_KEY);
        VIDEO_INTER = MetaDataUtils.getValueCaseToString(VIDEO_INTER_KEY);
        REWARDED_SDK_INTER = MetaDataUtils.getValueCaseToString(REWARDED_SDK_INTER_KEY);
        REWARDED_VIDEO = MetaDataUtils.getValueCaseToString(REWARDED_VIDEO_KEY);
        FLOAT_AD_ID = MetaDataUtils.getValueCaseToString(FLOAT_AD_ID_KEY);
    }
}
