package com.fenvabex.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server (for https://iap-server.example and https://api.studio.example): the endpoints it
 * serves, keyed by host + path (e.g. "api.studio.example/v1/giftcode"). Each later endpoint is a
 * small class of its own, added here with one line.
 */
final class Endpoints {

    static Map<String, Endpoint> all() {
        Map<String, Endpoint> endpoints = new HashMap<>();
        endpoints.put("api.studio.example/v1/moregames", new MoreGamesEndpoint());
        StudioAppEndpoint studioApp = new StudioAppEndpoint();
        endpoints.put("api.studio.example/v1/review-status", studioApp);
        endpoints.put("api.studio.example/v1/praise-rewarded", studioApp);
        endpoints.put("api.studio.example/v1/app-version", studioApp);
        endpoints.put("api.studio.example/v1/gift-code", new GiftCodeEndpoint());
        endpoints.put("api.studio.example/v1/events", new EventsEndpoint());
        endpoints.put("api.studio.example/v1/track", new TrackEndpoint());
        endpoints.put("api.studio.example/v1/promote/interstitial", new PromoteInterstitialEndpoint());
        return endpoints;
    }

    private Endpoints() {
    }
}
