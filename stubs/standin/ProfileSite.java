/*
 * Stand-in for the public profile site, on loopback: a profile page whose script holds the user
 * JSON, a per-profile info JSON with the sized pictures, and PNG pictures drawn at the size that
 * their URL names, in the profile's own colour. Unknown names get 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Routes by how many path segments there are: pic/<name>/<width>.png draws a square of that width,
 * info/<name> lists 320, 640 and 1080 pixel URLs, and /<name> embeds the user JSON, with an HD URL
 * only when the stored width is above zero. Every URL is built from host, so start must run first.
 * serve binds port 0, so each server it makes gets its own free port.
 */
public class ProfileSite {
    /** name -> {id, colour, width of the HD picture or 0 for none} */
    static final Map<String, Object[]> profiles = new LinkedHashMap<>();
    static {
        profiles.put("alice", new Object[]{"1001", new Color(0xC0392B), 320});
        profiles.put("bob", new Object[]{"1002", new Color(0x27AE60), 0});
        profiles.put("carol", new Object[]{"1003", new Color(0x2980B9), 640});
    }

    private static String host;

    /** Starts the site once per JVM and points the app's profile host setting at it. */
    public static synchronized String start() throws IOException {
        if (host == null) {
            host = serve(ProfileSite::handle);
        }
        System.setProperty("qeek.profile.host", host);
        return host;
    }

    /** Serves the handler on a free loopback port; gives back its URL. */
    public static String serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static String host() {
        return host;
    }

    static String pictureUrl(String name, int width) {
        return host + "pic/" + name + "/" + width + ".png";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        try {
            if (parts.length == 4 && parts[1].equals("pic") && profiles.containsKey(parts[2])) {
                send(exchange, 200, "image/png", picture((Color) profiles.get(parts[2])[1], Integer.parseInt(parts[3].replace(".png", ""))));
            } else if (parts.length == 3 && parts[1].equals("info") && profiles.containsKey(parts[2])) {
                send(exchange, 200, "application/json", info(parts[2]).toString().getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 2 && profiles.containsKey(parts[1])) {
                String page = "<html><head><script type=\"text/javascript\">var data = " + page(parts[1]) + ";</script></head><body></body></html>";
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject page(String name) throws JSONException {
        Object[] profile = profiles.get(name);
        JSONObject user = new JSONObject();
        user.put("id", profile[0]);
        user.put("username", name);
        user.put("profile_pic_url", pictureUrl(name, 150));
        if ((Integer) profile[2] > 0) {
            user.put("profile_pic_url_hd", pictureUrl(name, (Integer) profile[2]));
        }
        return new JSONObject().put("entry_data", new JSONObject().put("ProfilePage",
                new JSONArray().put(new JSONObject().put("graphql", new JSONObject().put("user", user)))));
    }

    private static JSONObject info(String name) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("username", name);
        user.put("profile_pic_url", pictureUrl(name, 150));
        user.put("hd_profile_pic_versions", new JSONArray()
                .put(new JSONObject().put("width", 320).put("url", pictureUrl(name, 320)))
                .put(new JSONObject().put("width", 640).put("url", pictureUrl(name, 640))));
        user.put("hd_profile_pic_url_info", new JSONObject().put("url", pictureUrl(name, 1080)));
        return new JSONObject().put("user", user);
    }

    private static byte[] picture(Color colour, int width) throws IOException {
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
