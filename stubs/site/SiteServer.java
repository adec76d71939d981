// Stand-in for the social site's servers (www., m. and mbasic.facebook.com), which can't be had here: a small HTTPS
// server on 127.0.0.1:443 that holds one account and its threads, loaded from the JSON file named by the setting
// site.data (default stubs/site-data.json), and answers, from what it holds, only what the app asks.
// The runs point the site's host names here with a hosts file and a key store (see README).
package site;

import android.util.Base64;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
    static final int PAGE_SIZE = 3;
    static HttpsServer server;
    static String userId, xs, dtsg;
    static JSONObject people;
    static List<JSONObject> threads;

    /**
     * Loads the data afresh and starts the server, once.
     */
    public static synchronized void start() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("site.data", "stubs/site-data.json"))), StandardCharsets.UTF_8));
        userId = data.getJSONObject("account").getString("id");
        xs = data.getJSONObject("account").getString("xs");
        dtsg = "AQ" + Integer.toHexString((userId + ":" + xs).hashCode());
        people = data.getJSONObject("people");
        threads = new ArrayList<>();
        JSONArray array = data.getJSONArray("threads");
        for (int i = 0; i < array.length(); i++) threads.add(array.getJSONObject(i));
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/", SiteServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    /**
     * Signs the app in as the web view would: the account's session cookies for the site.
     */
    public static void signIn() {
        CookieManager.getInstance().setCookie("https://www.facebook.com", "c_user=" + userId);
        CookieManager.getInstance().setCookie("https://www.facebook.com", "xs=" + xs);
    }

    public static synchronized boolean holds(String threadKey) throws JSONException {
        for (JSONObject thread : threads) if (key(thread).equals(threadKey)) return true;
        return false;
    }

    /** One-to-one threads are known by the other party's id, the others by their own id. */
    static String key(JSONObject thread) throws JSONException {
        if (!thread.getString("type").equals("ONE_TO_ONE")) return thread.getString("id");
        JSONArray participants = thread.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            if (!participants.getString(i).equals(userId)) return participants.getString(i);
        }
        return userId;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) return values;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> cookies = new HashMap<>();
        String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2) cookies.put(kv[0], kv[1]);
            }
        }
        int status = 200;
        String type = "text/html; charset=utf-8", answer;
        try {
            synchronized (SiteServer.class) {
                boolean session = userId.equals(cookies.get("c_user")) && xs.equals(cookies.get("xs"));
                boolean post = exchange.getRequestMethod().equals("POST");
                if (!session || (post && !dtsg.equals(body.get("fb_dtsg")))) {
                    status = 403;
                    answer = "<html><body>Log in to continue.</body></html>";
                } else if (path.equals("/")) {
                    answer = "<html><body><form method=\"post\"><input type=\"hidden\" name=\"fb_dtsg\" value=\"" + dtsg
                            + "\"></form></body></html>";
                } else if (post && path.equals("/api/graphql/") && body.getOrDefault("q", "").contains("message_threads")) {
                    type = "application/json";
                    answer = messageThreads();
                } else if (path.equals("/messages/") && query.containsKey("folder")) {
                    answer = folderPage(query.get("folder"), Integer.parseInt(query.getOrDefault("page", "1")));
                } else if (post && path.equals("/ajax/mercury/delete_thread.php")) {
                    type = "text/plain";
                    answer = delete(body);
                } else {
                    status = 404;
                    answer = "<html><body>Not found.</body></html>";
                }
            }
        } catch (JSONException e) {
            status = 500;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject actor(String id) throws JSONException {
        return new JSONObject().put("messaging_actor", new JSONObject().put("id", id).put("name", people.getString(id))
                .put("profile_picture", new JSONObject().put("uri", "https://www.facebook.com/photo/" + id + ".jpg")));
    }

    /** The inbox, unread threads included, as the graph query asks for it. */
    static String messageThreads() throws JSONException {
        JSONArray nodes = new JSONArray();
        for (JSONObject thread : threads) {
            String folder = thread.getString("folder");
            if (!folder.equals("inbox") && !folder.equals("unread")) continue;
            JSONArray participants = thread.getJSONArray("participants"), actors = new JSONArray();
            boolean oneToOne = thread.getString("type").equals("ONE_TO_ONE");
            for (int i = 0; i < participants.length(); i++) {
                if (!oneToOne || !participants.getString(i).equals(userId)) actors.put(actor(participants.getString(i)));
            }
            // A one-to-one thread lists the other party first and the signed-in user second.
            if (oneToOne && actors.length() < participants.length()) actors.put(actor(userId));
            nodes.put(new JSONObject().put("thread_type", thread.getString("type"))
                    .put("name", thread.optString("name", null))
                    .put("messages_count", thread.getInt("messages"))
                    .put("id", Base64.encodeToString(("MessageThread:" + key(thread)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                    .put("all_participants", new JSONObject().put("nodes", actors)));
        }
        return new JSONObject().put("viewer", new JSONObject().put("message_threads",
                new JSONObject().put("count", nodes.length()).put("nodes", nodes))).toString();
    }

    /** One page of a folder in the mbasic markup, with a see_older_threads link while more remain. */
    static String folderPage(String folder, int page) throws JSONException {
        List<JSONObject> inFolder = new ArrayList<>();
        for (JSONObject thread : threads) {
            if (thread.getString("folder").equals(folder.replace("action:", ""))) inFolder.add(thread);
        }
        StringBuilder html = new StringBuilder("<html><body><div>Search for messages</div><table>");
        int end = Math.min(inFolder.size(), page * PAGE_SIZE);
        for (int i = (page - 1) * PAGE_SIZE; i < end; i++) {
            JSONObject thread = inFolder.get(i);
            boolean oneToOne = thread.getString("type").equals("ONE_TO_ONE");
            String tid = oneToOne ? "cid.c." + userId + "%3A" + key(thread) : "cid.g." + key(thread);
            String name = oneToOne ? people.getString(key(thread)) : thread.getString("name");
            html.append("<tr><td class=\"t\"><a href=\"/messages/read/?tid=").append(tid).append("&amp;refid=11\">")
                    .append(name).append("</a></td></tr>");
        }
        html.append("</table>");
        if (end < inFolder.size()) {
            html.append("<div id=\"see_older_threads\"><a href=\"/messages/?folder=")
                    .append(URLEncoder.encode(folder, StandardCharsets.UTF_8)).append("&amp;page=").append(page + 1)
                    .append("\">See older messages</a></div>");
        }
        return html.append("<div>MORE OPTIONS</div></body></html>").toString();
    }

    static String delete(Map<String, String> body) throws JSONException {
        int deleted = 0;
        for (int i = 0; body.containsKey("ids[" + i + "]"); i++) {
            for (JSONObject thread : new ArrayList<>(threads)) {
                if (key(thread).equals(body.get("ids[" + i + "]")) && threads.remove(thread)) deleted++;
            }
        }
        return new JSONObject().put("payload", new JSONObject().put("deleted", deleted)).toString();
    }
}
