package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's API, which can't be reached here: an HTTP server on 127.0.0.1 that
 * answers the calls the app makes from a JSON data file (users, whom each follows, who logs in
 * with what token pair, the page size of id lists, and which endpoints are rate-limited).
 * Sign-in is a plain stand-in: the authorize page hands its verifier to whoever opens it.
 */
public class TwitterStandIn {
    static class Data {
        List<DataUser> users;
        Login login;
        int page_size;
        List<String> rate_limited = new ArrayList<>();
    }

    static class DataUser {
        long id;
        String name, screen_name;
        boolean verified, follow_request_sent;
        List<Long> follows = new ArrayList<>();
    }

    static class Login {
        long id;
        String token, secret;
    }

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;
    private String callback, verifier;
    /** How many API calls (under 1.1/) reached the server. */
    public final AtomicInteger apiCalls = new AtomicInteger();

    public TwitterStandIn(String json, int port) throws IOException {
        data = gson.fromJson(json, Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points twitter4j, through its system properties, at this server. */
    public void pointTwitter4j() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.replaceFirst("^/(1\\.1/)?", "").replace(".json", "");
        if (path.startsWith("/1.1/")) {
            apiCalls.incrementAndGet();
        }
        Map<String, String> p = params(ex);
        DataUser me = user(data.login.id);
        // Rate limiting is a fixed list of endpoint names, so a listed endpoint fails on every
        // call and sends no rate-limit headers, while Twitter counts calls per time window.
        if (data.rate_limited.contains(name)) {
            send(ex, 429, error(88, "Rate limit exceeded"));
        } else if (name.startsWith("img/")) {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            send(ex, 200, Files.readAllBytes(Paths.get("src/main/res/drawable/ic_placeholder.png")));
        } else if (name.equals("oauth/request_token")) {
            callback = p.get("oauth_callback");
            send(ex, 200, "oauth_token=request&oauth_token_secret=request_secret&oauth_callback_confirmed=true");
        } else if (name.equals("oauth/authorize") && callback != null) {
            verifier = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Location",
                    callback + "?oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + verifier);
            send(ex, 302, new byte[0]);
        } else if (name.equals("oauth/access_token")) {
            if (verifier == null || !verifier.equals(p.get("oauth_verifier"))) {
                send(ex, 401, "Invalid verifier");
            } else {
                verifier = null;
                send(ex, 200, "oauth_token=" + data.login.token + "&oauth_token_secret=" + data.login.secret
                        + "&user_id=" + me.id + "&screen_name=" + me.screen_name);
            }
        } else if (!data.login.token.equals(p.get("oauth_token"))) {
            // Only the access token is compared; the consumer key and the OAuth signature are
            // never checked, though Twitter checks both.
            send(ex, 401, error(89, "Invalid or expired token."));
        } else if (name.equals("account/verify_credentials")) {
            // Sends six user fields, far fewer than Twitter's user object.
            send(ex, 200, gson.toJson(json(me)));
        } else if (name.equals("friends/ids") || name.equals("followers/ids")) {
            // Only screen_name picks another owner; Twitter also accepts user_id, which this stub
            // ignores and answers with the logged-in user's ids.
            DataUser owner = p.containsKey("screen_name") ? null : me;
            for (DataUser u : data.users) {
                if (u.screen_name.equals(p.get("screen_name"))) {
                    owner = u;
                }
            }
            if (owner == null) {
                send(ex, 404, error(34, "Sorry, that page does not exist."));
                return;
            }
            List<Long> ids = name.startsWith("friends") ? owner.follows : new ArrayList<Long>();
            if (name.startsWith("followers")) {
                for (DataUser u : data.users) {
                    if (u.follows.contains(owner.id)) {
                        ids.add(u.id);
                    }
                }
            }
            // The cursor is the plain list offset, so next_cursor is the index of the next page's
            // first id, where Twitter's cursors are opaque numbers.
            int from = Math.max(0, Integer.parseInt(p.getOrDefault("cursor", "-1")));
            int to = Math.min(ids.size(), from + data.page_size);
            Map<String, Object> page = new HashMap<>();
            page.put("ids", ids.subList(Math.min(from, to), to));
            page.put("next_cursor", to < ids.size() ? to : 0);
            page.put("previous_cursor", -from);
            send(ex, 200, gson.toJson(page));
        } else if (name.equals("users/lookup")) {
            List<Map<String, Object>> found = new ArrayList<>();
            // Any number of ids is accepted, while Twitter takes at most 100 per lookup.
            for (String id : p.get("user_id").split(",")) {
                DataUser u = user(Long.parseLong(id));
                if (u != null) {
                    found.add(json(u));
                }
            }
            if (found.isEmpty()) {
                // Twitter answers a lookup that matches no user with 404, code 17.
                send(ex, 404, error(17, "No user matches for specified terms."));
            } else {
                send(ex, 200, gson.toJson(found));
            }
        } else {
            send(ex, 404, error(34, "Sorry, that page does not exist."));
        }
    }

    private DataUser user(long id) {
        for (DataUser u : data.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> json(DataUser u) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("screen_name", u.screen_name);
        m.put("verified", u.verified);
        m.put("follow_request_sent", u.follow_request_sent);
        m.put("profile_image_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/img/" + u.id + ".png");
        return m;
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}";
    }

    /** The query, the form body and the OAuth parameters of the Authorization header, in one map. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                p.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = OAUTH_PARAM.matcher(auth == null ? "" : auth);
        while (m.find()) {
            p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
