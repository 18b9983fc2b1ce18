/*
 * Stand-in for the app's own backend, on loopback: answers ServerClient's endpoints with JSON
 * whose "code" says how the request went, from the request and the data it keeps (tokens, the
 * installs it was told of, its alerts, the profile site's ids).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's server calls on a loopback server that start shares with the profile site,
 * which it starts first so highquality can point at that site's info URLs. Every path but
 * highquality has its body read as JSON, and the outcome travels in "code" while the HTTP status
 * stays 200; a JSONException gives 400. Tokens and the install count stay in static state for
 * tests to read.
 */
public class Backend {
    static final String kPremium = "com.seldetor.qeek.premium";
    /** {id, message, link, button}, oldest first */
    static final String[][] alerts = {
            {"1", "Zoom in on any profile picture with the new zoom screen.", "https://www.example.com/zoom", "See how"},
    };

    private static final List<String> tokens = new ArrayList<>();
    private static int installs;
    private static String host;

    /** Starts the backend (and the profile site it points to) once per JVM and points the app's server host setting at it. */
    public static synchronized String start() throws IOException {
        ProfileSite.start();
        if (host == null) {
            host = ProfileSite.serve(Backend::handle);
        }
        System.setProperty("qeek.server.host", host);
        return host;
    }

    public static synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    public static synchronized int installs() {
        return installs;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        try {
            JSONObject answer;
            if (endpoint.equals("highquality")) {
                answer = highQuality(exchange.getRequestURI().getQuery());
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = post(endpoint, new JSONObject(body));
            }
            ProfileSite.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            ProfileSite.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static synchronized JSONObject post(String endpoint, JSONObject request) throws JSONException {
        JSONObject data = request.optJSONObject("data");
        switch (endpoint) {
            case "install":
                installs++;
                return new JSONObject().put("code", 200);
            case "token":
                tokens.add(data.getString("token"));
                return new JSONObject().put("code", 200);
            case "alert":
                int version = Integer.parseInt(data.getString("version"));
                JSONObject alert = new JSONObject();
                for (String[] row : alerts) {
                    if (Integer.parseInt(row[0]) > version) {
                        alert.put("id", row[0]);
                        alert.put("message", java.util.Base64.getEncoder().encodeToString(row[1].getBytes(StandardCharsets.UTF_8)));
                        alert.put("link", row[2]);
                        alert.put("button", row[3]);
                    }
                }
                return new JSONObject().put("code", 200).put("data", alert);
            case "purchase":
                JSONObject receipt = new JSONObject(data.getString("receipt"));
                if (!kPremium.equals(receipt.optString("productId")) || !data.getString("payload").equals(receipt.optString("developerPayload"))) {
                    return new JSONObject().put("code", 403);
                }
                JSONObject premium = new JSONObject();
                premium.put("type", "premium");
                premium.put("time_created", receipt.getLong("purchaseTime") / 1000L);
                premium.put("transaction", receipt.getString("orderId"));
                premium.put("payload", receipt.getString("developerPayload"));
                return new JSONObject().put("code", 200).put("data", new JSONArray().put(premium));
            default:
                return new JSONObject().put("code", 404);
        }
    }

    private static JSONObject highQuality(String query) throws JSONException {
        String id = query == null ? "" : query.replace("id=", "");
        for (Map.Entry<String, Object[]> profile : ProfileSite.profiles.entrySet()) {
            if (profile.getValue()[0].equals(id)) {
                return new JSONObject().put("code", 200).put("data", new JSONObject().put("url", ProfileSite.host() + "info/" + profile.getKey()));
            }
        }
        return new JSONObject().put("code", 404);
    }
}
