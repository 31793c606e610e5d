/*
 * Replaces the java.net cookie store with the web views' android.webkit.CookieManager. put copies
 * each Set-Cookie or Set-Cookie2 value of a response into that manager for the response's URL. get
 * returns whatever cookie string the manager holds for a request URL as one Cookie header. The
 * store and policy handed to the constructor are passed on but never consulted by these two
 * methods.
 */
package com.velvono.app.others;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie handler whose cookies live in the web views' android.webkit.CookieManager, so
 * the session that a Volley request receives is the one the web views send, and the reverse.
 */
public class WebkitCookieManagerProxy extends CookieManager {
    private final android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Null input is ignored here, while get rejects it with an exception.
        if (uri == null || responseHeaders == null) return;
        String url = uri.toString();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String name = header.getKey();
            // Header names match in any case; the null key that java.net header maps use for the
            // status line is skipped.
            if (name != null && (name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2"))) {
                for (String cookie : header.getValue()) {
                    webkitCookieManager.setCookie(url, cookie);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        if (uri == null || requestHeaders == null) throw new IllegalArgumentException("Argument is null");
        Map<String, List<String>> cookies = new HashMap<>();
        String cookie = webkitCookieManager.getCookie(uri.toString());
        // With no cookie for the URL the map stays empty, so no Cookie header is added.
        if (cookie != null) cookies.put("Cookie", Collections.singletonList(cookie));
        return cookies;
    }
}
