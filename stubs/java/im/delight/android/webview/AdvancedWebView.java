package im.delight.android.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

/**
 * Stand-in for the AdvancedWebView library (not served by any registry): a WebView with the
 * lifecycle calls the app forwards to it. It offers no file chooser, so no activity result is
 * ever meant for it.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A null state restores nothing, as the platform's WebView answers it. */
    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }

    public void onDestroy() {
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
