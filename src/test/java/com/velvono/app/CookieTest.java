/*
 * Checks that WebkitCookieManagerProxy shares cookies both ways with the web views' CookieManager
 * and adds no header for a host without cookies.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.velvono.app.others.WebkitCookieManagerProxy;

import org.junit.Test;

import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CookieTest extends AppTestBase {

    @Test
    public void aCookieAResponseSetsGoesToTheWebViewsAndBackOnTheNextRequest() throws Exception {
        // A null store is enough because the proxy keeps cookies only in the web views' manager.
        WebkitCookieManagerProxy proxy = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
        URI login = URI.create("https://www.studyportal.example/wp-login.php");
        // The Content-Type header is ignored; only Set-Cookie reaches the web views, and path=/
        // makes it visible under /android/.
        proxy.put(login, Map.of("Set-Cookie", List.of("wordpress_logged_in=abc; path=/"), "Content-Type", List.of("text/html")));
        assertTrue(CookieManager.getInstance().getCookie("https://www.studyportal.example/android/").contains("wordpress_logged_in=abc"));
        // A cookie the web views set directly must come back in the proxy's Cookie header beside
        // the login cookie.
        CookieManager.getInstance().setCookie("https://www.studyportal.example/", "seen=1; path=/");
        String sent = proxy.get(URI.create("https://www.studyportal.example/android/?app=userDetailes"), Collections.emptyMap()).get("Cookie").get(0);
        assertTrue(sent.contains("wordpress_logged_in=abc"));
        assertTrue(sent.contains("seen=1"));
        assertEquals(Collections.emptyMap(), proxy.get(URI.create("https://other.example/"), Collections.emptyMap()));
    }
}
