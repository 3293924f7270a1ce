package com.fenvabex.standin;

import java.util.Map;

/**
 * Stand-in server (for https://iap-server.example and https://api.studio.example): one endpoint,
 * registered in {@link Endpoints}. Returns the response body (200), or null for 404; an
 * IllegalArgumentException answers 400 with its message, any other exception 500.
 */
public interface Endpoint {

    String handle(String method, String path, Map<String, String> query, String body) throws Exception;
}
