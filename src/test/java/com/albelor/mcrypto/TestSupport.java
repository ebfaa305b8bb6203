package com.albelor.mcrypto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the tests that run against the backend stand-in share. */
public class TestSupport {
    /** Runs the main looper, while backend calls finish, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException ignored) {
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Condition not reached");
    }

    /** Signs up a new user (name prefix plus a random part) whose balance is coins. */
    public static ParseUser signUp(String prefix, int coins) throws Exception {
        String name = prefix + UUID.randomUUID();
        ParseUser user = new ParseUser();
        user.setUsername(name);
        user.setPassword(name);
        user.signUp();
        master("PUT", "users/" + user.getObjectId(), "{\"Coin\":" + coins + "}");
        return user;
    }

    /** Creates rows of a class with the master key, 50 to a batch request. */
    public static void createAll(String cls, List<JSONObject> rows) throws Exception {
        for (int from = 0; from < rows.size(); from += 50) {
            JSONArray requests = new JSONArray();
            for (JSONObject row : rows.subList(from, Math.min(from + 50, rows.size()))) {
                requests.put(new JSONObject().put("method", "POST").put("path", "/parse/classes/" + cls).put("body", row));
            }
            master("POST", "batch", new JSONObject().put("requests", requests).toString());
        }
    }

    /** A REST call to the backend stand-in with its master key (test setup only); answers the body. */
    public static String master(String method, String path, String body) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
        c.setRequestProperty("X-Parse-Master-Key", System.getProperty("parse.masterKey", "mcrypto-master"));
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() / 100 != 2) throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
