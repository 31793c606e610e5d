/*
 * Drives the intro to its last slide and taps done, then checks that Hawk holds false for
 * firstStart and that the splash activity starts next.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.viewpager.widget.ViewPager;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroTest extends AppTestBase {

    @Test
    public void doneOnTheLastSlideStoresTheFirstStartAndOpensTheSplash() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four slides counted above.
        pager.setCurrentItem(3);
        waitFor(() -> true);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertFalse(Hawk.get("firstStart"));
        startedActivity(intro, SplashActivity.class);
    }
}
