package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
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
}
