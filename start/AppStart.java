import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.app.AppTestBase;
import com.velvono.app.IntroActivity;
import com.velvono.app.R;
import com.velvono.app.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: plays Android's part for a fresh install. It starts the stand-in server, launches the
 * manifest's launcher activity, runs the main looper and the network, and prints each screen it
 * reaches. Where the app waits for the user it goes on as a user would: Done on the intro.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print(splash);
        IntroActivity intro = startedActivity(splash, IntroActivity.class);
        print(intro);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        SplashActivity chain = startedActivity(intro, SplashActivity.class);
        print(chain);
        View options = chain.findViewById(R.id.LoginOptions);
        waitFor(() -> options.isShown());
        print(chain);
    }

    private static void print(Activity activity) {
        waitFor(() -> true);
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"\n");
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void texts(View view, StringBuilder screen) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
