package com.fenvabex.standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Stand-in server (for https://api.studio.example): reads its data files (stubs/server-data) and
 * the requests' JSON bodies.
 */
final class StudioData {

    static Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(StandInServer.dataFile(name), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }

    /** The request's JSON body; a body that is no JSON object is a bad request. */
    static JSONObject request(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            throw new IllegalArgumentException("body is no JSON object");
        }
    }

    private StudioData() {
    }
}
