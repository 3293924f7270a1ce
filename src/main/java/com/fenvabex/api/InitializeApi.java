package com.fenvabex.api;

/**
 * The studio server's start-up answers: review status (message 151), praise-rewarded parameter
 * (148) and the update check.
 */
public class InitializeApi {

    public String reviewStatus = "";
    public String praiseRewardedParam = "";

    public void requestReviewStatus() {
    }

    public void requestPraiseRewardedParam() {
    }

    public void checkUpdate() {
    }
}
