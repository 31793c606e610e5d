/*
 * Runs SplashActivity's start-up chain against the test server and checks what it leaves in Hawk.
 * That covers the institute code, the remote config and its date, the institute details, device
 * registration and the "freshLogin" marker set when the chain reaches the login options. Cached
 * values are seeded with dates counted back from now, so each test lands on one side of a cache's
 * age limit. Fields of the server's config and version file are changed to steer the intro, the
 * update sheets and forced refreshes.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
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
        // With no install referrer the institute code is "0".
        assertEquals("0", Hawk.get("inst-code"));
        assertTrue(((JSONObject) Hawk.get("remoteConfig")).optBoolean("remoteConfig"));
        assertEquals("StudyPortal Open Campus", ((JSONObject) Hawk.get("instDetailes")).optString("inst-name"));
        // The chain registers the device with the server exactly once.
        assertEquals(1, server.devices.size());
        assertTrue(Hawk.contains("freshLogin"));
    }

    @Test
    public void withoutAnIntroAnimationTheLogoShowsAndTheChainGoesOn() {
        pastIntro();
        // Without the intro key in the server's config the chain must still reach the login
        // options.
        server.remoteConfig.remove("intro");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.LoginOptions).isShown());
    }

    @Test
    public void aCachedConfigIsReusedForSixDaysAndFetchedAgainOnTheSeventh() throws Exception {
        pastIntro();
        Hawk.put("inst-code", "0");
        // The cached config carries a colour unlike the server's, so Hawk shows which copy won:
        // "#EEEEEE" means the cache was kept, the server's "#FFFFFF" means it was fetched again.
        Hawk.put("remoteConfig", new JSONObject(server.remoteConfig.toString()).put("color_splash", "#EEEEEE"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        long day = 24L * 60 * 60 * 1000;
        // The date is written in yyyy.MM.dd, so only whole days count: six days back keeps the
        // cache, seven days back replaces it.
        Hawk.put("remoteConfig-date", format.format(new Date(System.currentTimeMillis() - 6 * day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing changes on this run, so the always-true wait only drains pending work before the
        // check.
        waitFor(() -> true);
        assertEquals("#EEEEEE", ((JSONObject) Hawk.get("remoteConfig")).optString("color_splash"));
        Hawk.put("remoteConfig-date", format.format(new Date(System.currentTimeMillis() - 7 * day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> "#FFFFFF".equals(((JSONObject) Hawk.get("remoteConfig")).optString("color_splash")));
    }

    private static BottomSheetDialog updateSheet(Object previous) {
        // The latest dialog from an earlier activity would satisfy the wait at once, so the sheet
        // must also differ from the one already seen; pass null for the first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog() != previous);
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCriticalUpdateHasNoCloseAndAnOrdinaryOneClosesToTheLoginCheck() {
        pastIntro();
        // Code 26 with "imp" "high" in the server's version file brings up the critical sheet,
        // whose cancel button is gone.
        server.version.addProperty("code", 26);
        server.version.addProperty("imp", "high");
        Robolectric.buildActivity(SplashActivity.class).setup();
        BottomSheetDialog critical = updateSheet(null);
        assertEquals("Critical update required", ((TextView) critical.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, critical.findViewById(R.id.cancel).getVisibility());

        server.version.addProperty("imp", "normal");
        // The first run cached the version file under "appUpdate"; deleting it makes this run
        // fetch it again and see "normal".
        Hawk.delete("appUpdate");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BottomSheetDialog ordinary = updateSheet(critical);
        // Closing an ordinary update lets the chain go on to the login options.
        ordinary.findViewById(R.id.cancel).performClick();
        waitFor(() -> splash.findViewById(R.id.LoginOptions).isShown());
    }

    @Test
    public void theVersionFileIsReusedForADayAndFetchedAgainAfterTwo() throws Exception {
        pastIntro();
        // Every earlier step is seeded as already done today, so only the cached version file
        // decides what this run does.
        Hawk.put("inst-code", "0");
        Hawk.put("remoteConfig", new JSONObject(server.remoteConfig.toString()));
        Hawk.put("remoteConfig-date", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        Hawk.put("instDetailes", new JSONObject().put("inst-name", "StudyPortal Open Campus"));
        Hawk.put("registeredDevice", true);
        Hawk.put("appUpdate", new JSONObject().put("code", 26).put("imp", "high"));
        long day = 24L * 60 * 60 * 1000;
        // A day-old cached critical version is reused, so the sheet shows without the server's
        // file being changed.
        Hawk.put("appUpdate-date", new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        updateSheet(null);

        // Two days old, the cache is fetched again; the server's file holds code 25 and brings no
        // sheet, so the chain runs on to "freshLogin".
        Hawk.put("appUpdate-date", new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - 2 * day)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> Hawk.contains("freshLogin"));
        assertEquals(25, ((JSONObject) Hawk.get("appUpdate")).getInt("code"));
    }

    @Test
    public void aPlayStoreReferrerStoresTheCodesAndTheInstitute() throws Exception {
        pastIntro();
        // Installs a package for Google Play's referrer service and resolves the bind intent to
        // it, so the app's referrer client finds the service and binds to the in-process Stub
        // below. Both the installed PackageInfo and the ResolveInfo for the bind intent are
        // registered.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = service.getPackageName();
        serviceInfo.name = service.getClassName();
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        serviceInfo.applicationInfo = store.applicationInfo;
        store.services = new ServiceInfo[]{serviceInfo};
        shadowOf(app().getPackageManager()).installPackage(store);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = serviceInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(bind, resolved);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle referrer = new Bundle();
                referrer.putString("install_referrer", "inst_code=12&ref_code=ab&inst_icon=https%3A%2F%2Fwww.studyportal.example%2Fmedia%2Finst_avatar.png&inst_short=RA&inst_full=Riverside%20Academy");
                return referrer;
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.LoginOptions).isShown());
        assertEquals("12", Hawk.get("inst-code"));
        assertEquals("ab", Hawk.get("ref-code"));
        assertEquals("Riverside Academy", ((JSONObject) Hawk.get("instDetailes")).getString("inst-name"));
        // The referral code also goes to the server with the device registration.
        assertEquals("ab", server.devices.get(0).get("ref").getAsString());
    }

    @Test
    public void refreshConfigFromTheVersionFileRunsOnlyOnce() throws Exception {
        pastIntro();
        // refreshConfig in the version file forces a config fetch although the cached config is
        // dated today.
        server.version.addProperty("refreshConfig", true);
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        Hawk.put("inst-code", "0");
        Hawk.put("instDetailes", new JSONObject().put("inst-name", "StudyPortal Open Campus"));
        Hawk.put("registeredDevice", true);
        Hawk.put("remoteConfig", new JSONObject(server.remoteConfig.toString()).put("color_splash", "#EEEEEE"));
        Hawk.put("remoteConfig-date", today);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> "#FFFFFF".equals(((JSONObject) Hawk.get("remoteConfig")).optString("color_splash")) && Hawk.contains("freshLogin"));
        // The version code 25 is stored once the forced refresh is done.
        assertEquals(25, (int) Hawk.get("lastUpdatedVir"));

        // Clearing the marker gives the second run something to wait for. The reseeded "#EEEEEE"
        // config then survives, so the refresh does not repeat for the same version file.
        Hawk.delete("freshLogin");
        Hawk.put("remoteConfig", new JSONObject(server.remoteConfig.toString()).put("color_splash", "#EEEEEE"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> Hawk.contains("freshLogin"));
        assertEquals("#EEEEEE", ((JSONObject) Hawk.get("remoteConfig")).optString("color_splash"));
    }
}
