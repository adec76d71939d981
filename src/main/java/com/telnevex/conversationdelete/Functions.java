package com.telnevex.conversationdelete;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Stored strings and the signed-in session's requests to the site.
 */
public class Functions {
    Context context;
    SharedPreferences preferences;

    public Functions(Context context) {
        this.context = context;
        // Every instance opens the same "data" file, so a value written through one is read by
        // all.
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Answers the string "null" for a key that was never written.
     */
    public String read(String key) {
        return preferences.getString(key, "null");
    }

    public void write(String key, String value) {
        // apply writes to disk later, but a read right after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The session that the web view's sign-in left in its cookies.
     */
    public User getCookie() {
        // Either value stays null when its cookie is absent, e.g. before sign-in.
        String c_user = null, xs = null;
        String cookies = CookieManager.getInstance().getCookie("https://www.facebook.com");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // This splits at the first '=' only, so cookie values that contain '=' stay whole.
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length < 2) continue;
                if (pair[0].equals("c_user")) c_user = pair[1];
                if (pair[0].equals("xs")) xs = pair[1];
            }
        }
        return new User(c_user, xs);
    }

    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }

    Connection connect(String url) {
        User user = getCookie();
        // ignoreContentType lets non-HTML replies through, which Jsoup otherwise rejects.
        // String.valueOf sends a missing cookie as the text "null".
        return Jsoup.connect(url).userAgent(getUserAgent()).ignoreContentType(true)
                .cookie("c_user", String.valueOf(user.c_user)).cookie("xs", String.valueOf(user.xs));
    }

    /**
     * The page's markup as the server sent it, or "" when the request fails.
     */
    public String getSourceCode(String url) {
        try {
            return connect(url).execute().body();
        } catch (Exception e) {
            Log.i("getSourceCode", url + " : " + e);
            return "";
        }
    }

    public Document page(String url) {
        // A failed fetch parses as an empty document, so selectors find nothing instead of
        // throwing.
        return Jsoup.parse(getSourceCode(url), url);
    }

    /**
     * The form token that the site's POST requests carry, read from a page of the session.
     */
    public String getFbDtsg() {
        // This answers "" when the page has no such input, including after a failed fetch.
        return page("https://mbasic.facebook.com/").select("input[name=fb_dtsg]").attr("value");
    }

    /**
     * Sends a graph query for the signed-in user and answers the response body, or "" on failure.
     */
    public String getPostData(String query) {
        try {
            // The token is fetched afresh for every query, at the cost of one extra request.
            return connect("https://www.facebook.com/api/graphql/").data("q", query).data("fb_dtsg", getFbDtsg())
                    .method(Connection.Method.POST).execute().body();
        } catch (Exception e) {
            Log.i("getPostData", e.toString());
            return "";
        }
    }

    /**
     * Logs text longer than one log line can hold in pieces.
     */
    public void printBigData(String tag, String data) {
        // Text goes out in 4000-character chunks, e.g. 9000 characters log as 4000, 4000 and 1000.
        // Empty text logs nothing.
        for (int i = 0; i < data.length(); i += 4000) {
            Log.i(tag, data.substring(i, Math.min(data.length(), i + 4000)));
        }
    }
}
