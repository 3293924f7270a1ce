package com.fenvabex.standin;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server (for https://api.studio.example/v1/gift-code): checks a gift code against
 * stubs/server-data/studio-giftcodes.properties (case-insensitive); a code redeems once per
 * device (deviceId of the request), later tries answer reason "used", unknown codes "invalid".
 */
final class GiftCodeEndpoint implements Endpoint {

    private final Set<String> redeemed = new HashSet<>();

    @Override
    public synchronized String handle(String method, String path, Map<String, String> query, String body) throws Exception {
        JSONObject request = StudioData.request(body);
        String code = request.optString("code").trim().toUpperCase(Locale.ROOT);
        if (code.isEmpty()) {
            throw new IllegalArgumentException("no code");
        }
        String reward = StudioData.load("studio-giftcodes.properties").getProperty(code);
        JSONObject answer = new JSONObject();
        if (reward == null) {
            answer.put("redeemed", false).put("reason", "invalid");
        } else if (!redeemed.add(request.optString("deviceId") + "/" + code)) {
            answer.put("redeemed", false).put("reason", "used");
        } else {
            answer.put("redeemed", true).put("reward", reward);
        }
        return answer.toString();
    }
}
