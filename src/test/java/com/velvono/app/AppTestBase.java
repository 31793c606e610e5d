package com.velvono.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.velvono.app.others.Utils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import studyportal.StubServer;

/**
 * Runs each test against a fresh state of the stand-in server, and plays the parts of Android
 * that Robolectric leaves to the test: the main looper while the network answers, and services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static boolean tlsReady;
    protected StubServer server;
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        if (!tlsReady) {
            // The first TLS handshake of the process is slow; one here keeps it off the app's
            // request timeouts.
            new URL("https://www.studyportal.example/android/?app=userDetailes").openStream().close();
            tlsReady = true;
        }
        // Android creates the manifest's content providers when the app starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.velvono.app.com.squareup.picasso");
    }

    /**
     * The app's process ends with the test: its services and its network requests go with it, so
     * no answer reaches the next test's screens.
     */
    @After
    public void stopServices() {
        services.values().forEach(ServiceController::destroy);
        RequestQueue queue = MainApplication.getRequestQueue(app());
        queue.cancelAll(request -> true);
        queue.stop();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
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

    /** Runs the services the app started, one instance per class, as Android does. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.computeIfAbsent(type, t -> Robolectric.buildService(t, null).create()).withIntent(intent).startCommand(0, services.size());
        }
    }

    /** Whether a view showing this text is on the activity's screen (snackbars included). */
    protected static boolean showsText(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
