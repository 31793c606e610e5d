package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

    @Test
    public void freshInstallRunsTheChainToTheLoginOptions() {
        pastIntro();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View options = splash.findViewById(R.id.LoginOptions);
        waitFor(() -> options.getVisibility() == View.VISIBLE);
        assertEquals("0", Hawk.get("inst-code"));
        assertTrue(((JSONObject) Hawk.get("remoteConfig")).optBoolean("remoteConfig"));
        assertEquals("StudyPortal Open Campus", ((JSONObject) Hawk.get("instDetailes")).optString("inst-name"));
        assertEquals(1, server.devices.size());
        assertTrue(Hawk.contains("freshLogin"));
    }

    @Test
    public void aCachedConfigIsReusedForSixDaysAndFetchedAgainOnTheSeventh() throws Exception {
        pastIntro();
        Hawk.put("inst-code", "0");
        Hawk.put("remoteConfig", new JSONObject(server.remoteConfig.toString()).put("color_splash", "#EEEEEE"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        long day = 24L * 60 * 60 * 1000;
        Hawk.put("remoteConfig-date", format.format(new Date(System.currentTimeMillis() - 6 * day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> true);
        assertEquals("#EEEEEE", ((JSONObject) Hawk.get("remoteConfig")).optString("color_splash"));
        Hawk.put("remoteConfig-date", format.format(new Date(System.currentTimeMillis() - 7 * day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> "#FFFFFF".equals(((JSONObject) Hawk.get("remoteConfig")).optString("color_splash")));
    }
}
