package com.fenvabex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the studio server's promotion endpoint (api.studio.example/v1/promote/interstitial):
 * POST {"packageName": asking game, ...} answers the next of the studio's games (data file moregames.json,
 * the more-games page's list) in turn, never the asking game itself; "{}" when there is none.
 */
final class PromoteInterstitialEndpoint implements Endpoint {

    private int turn;

    @Override
    public synchronized String handle(String method, String path, Map<String, String> query, String body) throws Exception {
        if (!"POST".equals(method)) {
            throw new IllegalArgumentException("POST expected");
        }
        String asker = new JSONObject(body).optString("packageName");
        JSONArray games = new JSONArray(new String(Files.readAllBytes(StandInServer.dataFile("moregames.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(turn++ % games.length());
            if (!game.optString("package").equals(asker)) {
                return game.toString();
            }
        }
        return "{}";
    }
}
