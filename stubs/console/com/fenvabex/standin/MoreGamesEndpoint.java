package com.fenvabex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the studio server's more-games list (POST https://api.studio.example/v1/moregames,
 * body {"package": the asking game}): the studio's games from server-data/moregames.json, the
 * asking game left out, answered as {"games": [{"package", "name", "store"}...]}.
 */
final class MoreGamesEndpoint implements Endpoint {

    @Override
    public String handle(String method, String path, Map<String, String> query, String body) throws Exception {
        String asking = new JSONObject(body).optString("package");
        if (asking.isEmpty()) {
            throw new IllegalArgumentException("package missing");
        }
        JSONArray all = new JSONArray(new String(Files.readAllBytes(StandInServer.dataFile("moregames.json")),
                StandardCharsets.UTF_8));
        JSONArray games = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!asking.equals(all.getJSONObject(i).getString("package"))) {
                games.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("games", games).toString();
    }
}
