/*
 * Checks two start-up facts. The manifest's launcher intent opens SplashActivity, which on a fresh
 * install finishes and starts IntroActivity. Each view-binding class inflates its layout under the
 * app theme and exposes a non-null view through one of its fields.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.velvono.app.databinding.FragmentSliderPosterBinding;
import com.velvono.app.databinding.FragmentWebviewBinding;
import com.velvono.app.databinding.IcChatBinding;
import com.velvono.app.databinding.IcReviewShareBinding;
import com.velvono.app.databinding.LayoutLoginBinding;
import com.velvono.app.databinding.LayoutPasswordBinding;
import com.velvono.app.databinding.LayoutRegisterBinding;
import com.velvono.app.databinding.ListviewItemBinding;
import com.velvono.app.databinding.MoreOptionsItemBinding;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherActivityOpensTheIntroOnAFreshInstall() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull(launcher);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Nothing was put in Hawk beforehand, so the splash hands off to the intro and finishes
        // instead of running its chain.
        assertTrue(splash.isFinishing());
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyBindingBindsItsLayout() {
        // A ContextThemeWrapper with AppTheme lets theme attributes in the layouts resolve during
        // inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app(), R.style.AppTheme));
        // One field per binding is enough to show that the generated class and its layout still
        // agree on that view's id.
        assertNotNull(FragmentSliderPosterBinding.inflate(inflater).webView2);
        assertNotNull(FragmentWebviewBinding.inflate(inflater).shimmer);
        assertNotNull(IcChatBinding.inflate(inflater).viewAlertRedCircle);
        assertNotNull(IcReviewShareBinding.inflate(inflater).animation);
        assertNotNull(LayoutLoginBinding.inflate(inflater).viewForgotPAssword);
        assertNotNull(LayoutPasswordBinding.inflate(inflater).passToLogin);
        assertNotNull(LayoutRegisterBinding.inflate(inflater).regErrorContainer);
        assertNotNull(ListviewItemBinding.inflate(inflater).itemCover);
        assertNotNull(MoreOptionsItemBinding.inflate(inflater).optionText);
    }
}
