/*
 * Drives the settings screen against the test server in AppTestBase. open() logs in, seeds the
 * "settings" JSON in Hawk so each switch starts in a known state, and builds the activity. The
 * tests then check a toggled switch in Hawk, in the OneSignal tags and, after the save menu item,
 * on the server. They also check that a refused session and a stopped server each give their own
 * toast.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.SwitchPreferenceCompat;

import com.orhanobut.hawk.Hawk;
import com.onesignal.OneSignal;
import com.velvono.app.fragments.SettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import studyportal.StubServer;

public class SettingsTest extends AppTestBase {

    private SettingsActivity open() throws Exception {
        loggedIn();
        // Values are the strings "true" and "false", not booleans, so general starts on and chat
        // off, as the test asserts.
        Hawk.put("settings", new JSONObject().put("notif_general", "true").put("notif_chat", "false").put("date", "2026.01.01"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An always-true condition only lets waitFor run pending looper and network work once.
        waitFor(() -> true);
        return settings;
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aToggledSwitchIsStoredTaggedAndSavedOnTheServer() throws Exception {
        SettingsActivity activity = open();
        SwitchPreferenceCompat general = fragment(activity).findPreference("notif_general");
        SwitchPreferenceCompat chat = fragment(activity).findPreference("notif_chat");
        assertTrue(general.isChecked());
        assertEquals(false, chat.isChecked());
        // The store and the tag are checked before any save, so the click itself must write both.
        general.performClick();
        JSONObject stored = Hawk.get("settings");
        assertEquals("false", stored.getString("notif_general"));
        assertEquals("false", OneSignal.getTags().getString("notif_general"));
        shadowOf(activity).clickMenuItem(R.id.save);
        waitFor(() -> "Settings successfully saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", server.settings.get("demo").get("notif_general").getAsString());
        assertEquals("Arctic Fox 3.2.5", fragment(activity).findPreference("version").getSummary());
    }

    @Test
    public void saveReportsAServerRefusalAndAnUnreachableServer() throws Exception {
        SettingsActivity activity = open();
        // With no sessions the server refuses the logged-in token, which gives the server-end
        // toast; stopping it afterwards gives the unreachable toast instead.
        server.sessions.clear();
        shadowOf(activity).clickMenuItem(R.id.save);
        waitFor(() -> "Error at server end".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.stop();
        shadowOf(activity).clickMenuItem(R.id.save);
        waitFor(() -> "Error while reaching to the server".equals(ShadowToast.getTextOfLatestToast()));
    }
}
