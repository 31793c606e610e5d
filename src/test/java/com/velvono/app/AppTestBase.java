package com.velvono.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velvono.app.others.Utils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import studyportal.StubServer;

/**
 * Runs each test against a fresh state of the stand-in server, and plays the parts of Android
 * that Robolectric leaves to the test: the main looper while the network answers, and services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Android creates the manifest's content providers when the app starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.velvono.app.com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the app started last, created and resumed as Android would. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The state a finished start-up chain leaves for the demo user, logged in on the server
     * through the app's own cookie handling.
     */
    protected void loggedIn() throws Exception {
        pastIntro();
        Hawk.put("inst-code", "0");
        Hawk.put("remoteConfig", new JSONObject(server.remoteConfig.toString()));
        Utils.syncCookies(app());
        HttpURLConnection login = (HttpURLConnection) new URL("https://www.studyportal.example/wp-login.php").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("log=demo&pwd=demo1234".getBytes(StandardCharsets.UTF_8));
        login.getInputStream().readAllBytes();
        Hawk.put("userDetailes", new JSONObject().put("username", "demo"));
    }

    /** Marks the first start as done, as the intro's Done does. */
    protected static void pastIntro() {
        Hawk.put("firstStart", false);
    }

    protected static Service runStartedService(Class<? extends Service> type) {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) throw new AssertionError("no service started");
        return Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
