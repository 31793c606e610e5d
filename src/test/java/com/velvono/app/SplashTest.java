package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    private static BottomSheetDialog updateSheet(Object previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog() != previous);
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCriticalUpdateHasNoCloseAndAnOrdinaryOneClosesToTheLoginCheck() {
        pastIntro();
        server.version.addProperty("code", 26);
        server.version.addProperty("imp", "high");
        Robolectric.buildActivity(SplashActivity.class).setup();
        BottomSheetDialog critical = updateSheet(null);
        assertEquals("Critical update required", ((TextView) critical.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, critical.findViewById(R.id.cancel).getVisibility());

        server.version.addProperty("imp", "normal");
        Hawk.delete("appUpdate");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BottomSheetDialog ordinary = updateSheet(critical);
        ordinary.findViewById(R.id.cancel).performClick();
        waitFor(() -> splash.findViewById(R.id.LoginOptions).isShown());
    }

    @Test
    public void theVersionFileIsReusedForADayAndFetchedAgainAfterTwo() throws Exception {
        pastIntro();
        Hawk.put("inst-code", "0");
        Hawk.put("remoteConfig", new JSONObject(server.remoteConfig.toString()));
        Hawk.put("remoteConfig-date", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        Hawk.put("instDetailes", new JSONObject().put("inst-name", "StudyPortal Open Campus"));
        Hawk.put("registeredDevice", true);
        Hawk.put("appUpdate", new JSONObject().put("code", 26).put("imp", "high"));
        long day = 24L * 60 * 60 * 1000;
        Hawk.put("appUpdate-date", new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        updateSheet(null);

        Hawk.put("appUpdate-date", new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - 2 * day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> Hawk.contains("freshLogin"));
        assertEquals(25, ((JSONObject) Hawk.get("appUpdate")).getInt("code"));
    }
}
