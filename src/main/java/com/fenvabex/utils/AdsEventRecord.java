package com.fenvabex.utils;

/**
 * Exposure counts and the last exposure time of each ad type ("banner", "interstitial" ...),
 * kept in the app's preferences across launches.
 */
public class AdsEventRecord {

    private static final String SP_NAME = "ads_event_record";
    /**
     * One shared instance; the counts live in the "ads_event_record" preferences file, not in
     * memory.
     */
    private static final AdsEventRecord INSTANCE = new AdsEventRecord();

    public static AdsEventRecord get() {
        return INSTANCE;
    }

    public void recordAdExposureCount(String adType) {
        // Key is "count_" plus the ad type, e.g. "count_banner"; the first exposure stores 1.
        sp().put("count_" + adType, getAdExposureCount(adType) + 1);
    }

    public int getAdExposureCount(String adType) {
        return sp().getInt("count_" + adType, 0);
    }

    public void recordAdLastExposureTime(String adType) {
        // Stored under "time_" plus the ad type; wall-clock time, so it moves with the device
        // clock.
        sp().put("time_" + adType, System.currentTimeMillis());
    }

    /** Milliseconds since the epoch, 0 when never exposed. */
    public long getAdLastExposureTime(String adType) {
        return sp().getLong("time_" + adType, 0L);
    }

    private static SPUtils sp() {
        return SPUtils.getInstance(SP_NAME);
    }
}
