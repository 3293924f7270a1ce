package com.fenvabex.standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.Properties;

/**
 * Stand-in server (for https://api.studio.example): the app's start-up facts, by the request's
 * packageName, from stubs/server-data/studio-apps.properties: /v1/review-status,
 * /v1/praise-rewarded and /v1/app-version (newest version and its store page). An unknown
 * package gets 404.
 */
final class StudioAppEndpoint implements Endpoint {

    @Override
    public String handle(String method, String path, Map<String, String> query, String body) throws Exception {
        String packageName = StudioData.request(body).optString("packageName");
        Properties apps = StudioData.load("studio-apps.properties");
        if (apps.getProperty(packageName + ".latestVersion") == null) {
            return null;
        }
        JSONObject answer = new JSONObject();
        switch (path) {
            case "/v1/review-status":
                answer.put("reviewStatus", apps.getProperty(packageName + ".reviewStatus", ""));
                break;
            case "/v1/praise-rewarded":
                answer.put("praiseRewardedParam", apps.getProperty(packageName + ".praiseRewardedParam", ""));
                break;
            default:
                answer.put("versionName", apps.getProperty(packageName + ".latestVersion"));
                answer.put("storeUrl", apps.getProperty(packageName + ".storeUrl", ""));
                break;
        }
        return answer.toString();
    }
}
