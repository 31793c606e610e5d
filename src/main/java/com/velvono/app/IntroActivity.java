/*
 * Shows a four-slide onboarding flow with AppIntro2. When Done is pressed, it stores firstStart as
 * false in Hawk and then moves on to SplashActivity.
 */
package com.velvono.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.orhanobut.hawk.Hawk;
import com.velvono.app.fragments.AppIntroSampleSlider;

public class IntroActivity extends AppIntro2 {

    @Override
    public void init(Bundle savedInstanceState) {

        // Slides appear in the order they are added.
        addSlide(AppIntroSampleSlider.newInstance(R.layout.app_intro));
        addSlide(AppIntroSampleSlider.newInstance(R.layout.app_intro1));
        addSlide(AppIntroSampleSlider.newInstance(R.layout.app_intro2));
        addSlide(AppIntroSampleSlider.newInstance(R.layout.app_intro3));

        showStatusBar(false);
        showSkipButton(false);
        setVibrate(true);
        setVibrateIntensity(30);

        setFlowAnimation();

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        Hawk.put("firstStart", false);
        Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
        // Finishing before starting the splash keeps the intro out of the back stack, so back from
        // the splash does not return here.
        IntroActivity.this.finish();
        startActivity(splashIntent);

    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
