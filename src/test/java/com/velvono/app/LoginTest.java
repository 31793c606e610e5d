/*
 * Exercises the login activity against the stub server: signing in from the splash's options,
 * account syncing, an empty background config, failed logins and password reset. The helpers skip
 * the intro, build the activity in a chosen mode, fill the email and password fields and click
 * login without waiting. Each test then polls for the asynchronous outcome before it checks Hawk,
 * the OneSignal state, toasts, or the devices and settings the server recorded.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import studyportal.StubServer;

public class LoginTest extends AppTestBase {

    /**
     * Builds a LoginActivity in the given mode, such as LOGIN or REGISTER, after skipping the
     * intro and storing an empty remoteConfig in Hawk.
     */
    private LoginActivity openLogin(int mode) {
        pastIntro();
        Hawk.put("remoteConfig", new JSONObject());
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra(LoginActivity.MODE, mode)).setup().get();
    }

    /**
     * Sets both fields and clicks login, then returns at once, so callers must wait for the toast
     * or the started activity themselves.
     */
    private void login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.actLogin).performClick();
    }

    /** The user's way in on a fresh install: the splash's login option, then the login form. */
    private SplashActivity loginFromTheOptions() {
        pastIntro();
        SplashActivity options = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The login option is clicked only after the options container is shown.
        waitFor(() -> options.findViewById(R.id.LoginOptions).isShown());
        options.findViewById(R.id.login).performClick();
        LoginActivity login = startedActivity(options, LoginActivity.class);
        login(login, "demo@studyportal.example", "demo1234");
        // Login starts the splash, and the splash in turn starts the main activity; each hop is
        // awaited by peeking at the next started activity, and the assertion below fixes
        // MainActivity as the end of the path.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        SplashActivity splash = startedActivity(login, SplashActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return splash;
    }

    @Test
    public void loginFromTheOptionsSyncsTheAccountAndReachesTheMainScreen() throws Exception {
        loginFromTheOptions();
        // After login the account name demo, not the typed address, is the OneSignal external id,
        // the saved settings username and the user of the last device the server recorded, and
        // freshLogin is gone from Hawk.
        assertEquals("demo", OneSignal.getExternalUserId());
        assertFalse(Hawk.contains("freshLogin"));
        JSONObject settings = Hawk.get("settings");
        assertEquals("demo", settings.getString("username"));
        assertEquals("true", OneSignal.getTags().getString("notif_general"));
        assertEquals("demo", server.devices.get(server.devices.size() - 1).get("user").getAsString());
    }

    @Test
    public void settingsSavedOnTheServerComeBackWithAFreshLogin() throws Exception {
        // Server-side settings for demo are seeded before login, so the value false for
        // notif_general must replace the default true seen in the previous test, both in the Hawk
        // settings and in the OneSignal tags.
        server.settings.put("demo", com.google.gson.JsonParser.parseString("{\"notif_general\":\"false\",\"date\":\"2026.12.01\"}").getAsJsonObject());
        loginFromTheOptions();
        assertEquals("false", ((JSONObject) Hawk.get("settings")).getString("notif_general"));
        assertEquals("false", OneSignal.getTags().getString("notif_general"));
    }

    @Test
    public void anEmptyListOfBackgroundAnimationsLeavesTheBackgroundPlain() throws Exception {
        pastIntro();
        // loginBg is an empty JSON array, and the only check is that the login button is still
        // shown.
        Hawk.put("remoteConfig", new JSONObject().put("loginBg", new org.json.JSONArray()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra(LoginActivity.MODE, LoginActivity.LOGIN)).setup().get();
        assertTrue(login.findViewById(R.id.actLogin).isShown());
    }

    @Test
    public void aWrongPasswordAndAMissingServerAreReportedAndThePasswordCleared() {
        LoginActivity login = openLogin(LoginActivity.LOGIN);
        // A wrong password brings the server's mismatch toast and clears the password field; after
        // the stub server stops, the same click brings the generic error toast and the field stays
        // empty.
        login(login, "demo", "wrong");
        EditText password = login.findViewById(R.id.editTextPassword);
        waitFor(() -> password.getText().length() == 0);
        assertEquals("Password/Email did not match.", ShadowToast.getTextOfLatestToast());
        StubServer.stop();
        login(login, "demo", "demo1234");
        waitFor(() -> "Error occurred".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, password.getText().length());
    }

    @Test
    public void forgotPasswordConfirmsForAKnownUserAndShowsTheServerErrorOtherwise() {
        LoginActivity login = openLogin(LoginActivity.LOGIN);
        // An unknown name yields a toast containing the server's message, while a known name
        // clears the field and shows the custom dialog fragment.
        login.findViewById(R.id.viewForgotPAssword).performClick();
        EditText email = login.findViewById(R.id.editTextPassEmail);
        email.setText("nobody");
        login.findViewById(R.id.actResetPassword).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("There is no account with that username or email address."));
        email.setText("demo");
        login.findViewById(R.id.actResetPassword).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("customDialogFragment") != null);
        assertEquals(0, email.getText().length());
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("customDialogFragment").getView());
    }
}
