/*
 * Shows the settings screen from R.xml.preferences, backed by a custom data store instead of
 * shared preferences. Values live in a JSON object kept in Hawk under "settings". Each write
 * updates its key and a "date" stamp, saves the whole object back to Hawk and sends the same key
 * and value to OneSignal as a tag. The other entries open web pages through Utils.openNewTab,
 * start a feedback email or show the version name.
 */
package com.velvono.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;

import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.takisoft.preferencex.PreferenceFragmentCompat;
import com.velvono.app.BuildConfig;
import com.velvono.app.R;
import com.velvono.app.others.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragmentCompat {

    private JSONObject settings;
    /**
     * Computed once when the preferences are created, so every write during one visit gets the
     * same year.month.day stamp.
     */
    private String todayDate;

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        settings = Hawk.get("settings");
        todayDate = new SimpleDateFormat("yyyy.MM.dd").format(Calendar.getInstance().getTime());
        // The data store is installed before the XML is inflated, so the preferences read and
        // write through it from the start.
        getPreferenceManager().setPreferenceDataStore(new DataStore());
        setPreferencesFromResource(R.xml.preferences, rootKey);

        Preference feed = findPreference("feedback");
        feed.setOnPreferenceClickListener(preference -> {
            sendFeedback(getActivity());
            return true;
        });

        linker(findPreference("faq"), "https://www.site.example/contact", "Contact Us");
        linker(findPreference("about"), "https://www.site.example/about", "About Us");
        linker(findPreference("privacy"), "https://www.site.example/privacy", "Privacy Policy");
        linker(findPreference("tnc"), "https://www.site.example/terms", "Terms and conditions");

        Preference ver = findPreference("version");
        ver.setSummary(BuildConfig.VERSION_NAME);
    }

    private void linker(Preference pref, String url, String title) {
        pref.setOnPreferenceClickListener(preference -> {
            Utils.openNewTab(getActivity(), url, title, -1);
            return true;
        });
    }

    public static void sendFeedback(Context context) {
        // If the package lookup throws, body stays null and the email opens with no prefilled
        // text.
        String body = null;
        try {
            body = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Before this line body holds only the version name, which is then embedded in a
            // device report placed after two blank lines.
            body = "\n\n-----------------------------\nPlease don't remove this information" +
                    "\n Device OS: Android \n Device OS version: " +
                    Build.VERSION.RELEASE + "\n App Version: " + body + "\n Device Brand: " +
                    Build.BRAND + "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " +
                    Build.MANUFACTURER;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Query from android app");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser offers the apps that handle message/rfc822, the MIME type used to reach
        // email clients.
        context.startActivity(Intent.createChooser(intent, "Choose email app"));
    }

    public class DataStore extends PreferenceDataStore {
        @Override
        public void putString(String key, String value) {
            try {
                settings.put(key, value);
                settings.put("date", todayDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Hawk.put("settings", settings);
            OneSignal.sendTag(key, value);
        }

        @Override
        public String getString(String key, String defValue) {
            return settings.optString(key, defValue);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            try {
                // Booleans are kept as the strings "true" or "false"; getBoolean still reads them
                // because JSONObject.optBoolean accepts those strings.
                settings.put(key, String.valueOf(value));
                settings.put("date", todayDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Hawk.put("settings", settings);
            OneSignal.sendTag(key, String.valueOf(value));
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return settings.optBoolean(key, defValue);
        }
    }
}
