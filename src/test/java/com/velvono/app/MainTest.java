/*
 * Tests the logged-in main activity: bottom-navigation tabs and their fragments, the title and
 * menu items that follow the tab, state kept across recreation, back handling, the more-options
 * sheet, logout, chat, scanning and the rate-and-share dialogs. Each test calls loggedIn() and
 * then builds MainActivity with Robolectric. Menu items are read through the static
 * MainActivity.mainOptionsMenu, which changes when the activity builds a new menu. Dialogs are
 * fetched by the tag customDialogFragment, so each lookup returns whichever dialog holds that tag
 * at that moment.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.orhanobut.hawk.Hawk;
import com.velvono.app.fragments.CustomDialogFragment;
import com.velvono.app.fragments.MoreOptionsSheetFragment;
import com.velvono.app.notificationsList.NotifsParentFragment;
import com.velvono.app.web.webviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

    /**
     * Returns the controller rather than the activity so that a test can recreate it; loggedIn()
     * runs before the build.
     */
    private ActivityController<MainActivity> controller() throws Exception {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        return controller;
    }

    private MainActivity open() throws Exception {
        return controller().get();
    }

    @Test
    public void tabsAreAddedOnceAndThenOnlyHiddenOrShown() throws Exception {
        MainActivity main = open();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("Home");
        assertTrue(home instanceof webviewFragment);
        assertEquals("", main.getTitle().toString());
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getLogo() != null);
        // Selecting notifications adds its fragment, hides Home, sets the title, shows the
        // delete-notifications action and hides the chat action.
        nav.setSelectedItemId(R.id.notifs);
        waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Notifications") instanceof NotifsParentFragment);
        assertTrue(home.isHidden());
        assertEquals("Notifications", main.getTitle().toString());
        assertTrue(MainActivity.mainOptionsMenu.findItem(R.id.action_delete_notifs).isVisible());
        assertFalse(MainActivity.mainOptionsMenu.findItem(R.id.action_chat).isVisible());
        // Going back to Home must find the same fragment instance, now shown, which proves that it
        // was hidden and not replaced.
        nav.setSelectedItemId(R.id.webHome);
        waitFor(() -> true);
        assertEquals(home, main.getSupportFragmentManager().findFragmentByTag("Home"));
        assertFalse(home.isHidden());
    }

    @Test
    public void aRecreatedMainScreenKeepsItsTabItsSubTabsAndAShowingDialog() throws Exception {
        ActivityController<MainActivity> controller = controller();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.notifs);
        waitFor(() -> true);
        com.velvono.app.others.Utils.showRatingShareDialog(controller.get());
        waitFor(() -> true);

        // The old menu reference is kept because recreation replaces the static field; waiting
        // until it differs ensures the new activity has built its menu before anything is read
        // from it.
        android.view.Menu before = MainActivity.mainOptionsMenu;
        MainActivity main = controller.recreate().get();
        waitFor(() -> MainActivity.mainOptionsMenu != before);
        // After recreation the selected tab, the title, the hidden Home, the visible notifications
        // fragment and the Help Us! dialog must all be back.
        assertEquals(R.id.notifs, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertEquals("Notifications", main.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Home").isHidden());
        NotifsParentFragment notifs = (NotifsParentFragment) main.getSupportFragmentManager().findFragmentByTag("Notifications");
        assertFalse(notifs.isHidden());
        CustomDialogFragment help = (CustomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("customDialogFragment");
        assertEquals("Help Us!", ((TextView) help.getView().findViewById(R.id.title)).getText().toString());

        ((com.google.android.material.tabs.TabLayout) notifs.getView().findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        waitFor(() -> server.notifications.get("demo").get(0).getAsJsonObject().get("status").getAsInt() == 0);
        assertTrue(MainActivity.mainOptionsMenu.findItem(R.id.action_delete_online_notifs).isVisible());
        assertFalse(MainActivity.mainOptionsMenu.findItem(R.id.action_delete_notifs).isVisible());
    }

    @Test
    public void backGoesBackInThePageThenHomeAndNeedsTwoPressesToExit() throws Exception {
        MainActivity main = open();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // The back history of the Home web view is controlled through its shadow.
        android.webkit.WebView web = main.getSupportFragmentManager().findFragmentByTag("Home").getView().findViewById(R.id.webView);
        shadowOf(web).setCanGoBack(true);
        // While the page can go back, a back press calls goBack once instead of leaving the
        // screen.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        nav.setSelectedItemId(R.id.webVideos);
        waitFor(() -> true);
        // From another tab a back press returns to Home; on Home the first press does not finish
        // the activity and only the second one does.
        main.onBackPressed();
        assertEquals(R.id.webHome, nav.getSelectedItemId());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the more menu, waits for the bottom sheet, checks that it holds three options and
     * returns the option view at the given position. The row is built fresh from the adapter with
     * a null convertView rather than taken from the displayed children.
     */
    private View moreOption(MainActivity main, int position) {
        shadowOf(main).clickMenuItem(R.id.action_more);
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MoreOptionsSheetFragment));
        MoreOptionsSheetFragment sheet = (MoreOptionsSheetFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MoreOptionsSheetFragment).findFirst().get();
        ListView list = sheet.getView().findViewById(R.id.moreOptions);
        assertEquals(3, list.getAdapter().getCount());
        return list.getAdapter().getView(position, null, list).findViewById(R.id.option);
    }

    @Test
    public void moreOptionsOpenTheSettings() throws Exception {
        MainActivity main = open();
        // Only the text colour of option 2 is checked; clicking option 0 then opens
        // SettingsActivity.
        assertEquals(0xFFF44336, ((TextView) moreOption(main, 2).findViewById(R.id.optionText)).getCurrentTextColor());
        moreOption(main, 0).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheAppsSessionOnlyAndRestartsAtTheSplash() throws Exception {
        // The server holds a session for demo before logout and must still hold exactly that entry
        // afterwards, while userDetailes leaves Hawk and the splash starts next.
        server.sessions.put("device-session", "demo");
        MainActivity main = open();
        com.velvono.app.others.Utils.logOut(main);
        waitFor(() -> !Hawk.contains("userDetailes"));
        assertEquals(java.util.Map.of("device-session", "demo"), server.sessions);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLogoutTakesItsToastDownAndKeepsTheUser() throws Exception {
        MainActivity main = open();
        // With the server down, logout ends on the toast Error in signing out.; the toast shown
        // just before it, second from the end of the list, must be cancelled, and userDetailes
        // stays in Hawk.
        studyportal.StubServer.stop();
        com.velvono.app.others.Utils.logOut(main);
        waitFor(() -> "Error in signing out.".equals(ShadowToast.getTextOfLatestToast()));
        java.util.List<android.widget.Toast> toasts = shadowOf(app()).getShownToasts();
        assertTrue(shadowOf(toasts.get(toasts.size() - 2)).isCancelled());
        assertTrue(Hawk.contains("userDetailes"));
    }

    @Test
    public void chatClearsTheRedDotAndOpensTheChatPage() throws Exception {
        MainActivity main = open();
        // The red dot is forced visible so that the click can be seen hiding it; the same click
        // starts a page titled Chat with mode 30.
        View chat = MainActivity.mainOptionsMenu.findItem(R.id.action_chat).getActionView();
        chat.findViewById(R.id.view_alert_red_circle).setVisibility(View.VISIBLE);
        chat.performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.view_alert_red_circle).getVisibility());
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals("Chat", tab.getStringExtra("title"));
        assertEquals(30, tab.getIntExtra("mode", -1));
    }

    @Test
    public void aScanResultOpensTheResultsPageAndACancelledScanSaysSo() throws Exception {
        MainActivity main = open();
        // Option 1 starts a scan whose intent must resolve through the package manager to the very
        // activity class it names.
        moreOption(main, 1).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(scan.getComponent().getClassName(), main.getPackageManager().resolveActivity(scan, 0).activityInfo.name);
        // Results are fed back through the shadow: a cancel gives the Cancelled scan toast, and a
        // result with SCAN_RESULT ROLL-42 opens Scan results with that content at the end of the
        // url.
        shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled scan", ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ROLL-42"));
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals("Scan results", results.getStringExtra("title"));
        assertTrue(results.getStringExtra("url").endsWith("app=scannerResults&content=ROLL-42"));
    }

    @Test
    public void rateAndShareOffersTheReferPageThePlayStoreAndThanks() throws Exception {
        MainActivity main = open();
        // The rate action opens Help Us!, and its cancel button opens the Refer friends page.
        MainActivity.mainOptionsMenu.findItem(R.id.action_rate).getActionView().performClick();
        waitFor(() -> true);
        CustomDialogFragment help = (CustomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("customDialogFragment");
        assertEquals("Help Us!", ((TextView) help.getView().findViewById(R.id.title)).getText().toString());
        help.getView().findViewById(R.id.cancel).performClick();
        assertEquals("Refer friends", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        MainActivity.mainOptionsMenu.findItem(R.id.action_rate).getActionView().performClick();
        waitFor(() -> true);
        ((CustomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("customDialogFragment")).getView().findViewById(R.id.update).performClick();
        waitFor(() -> true);
        assertEquals("com.android.vending", shadowOf(main).getNextStartedActivity().getPackage());
        CustomDialogFragment proceed = (CustomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("customDialogFragment");
        proceed.getView().findViewById(R.id.cancel).performClick();
        waitFor(() -> true);
        CustomDialogFragment thanks = (CustomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("customDialogFragment");
        assertEquals("Thank you!", ((TextView) thanks.getView().findViewById(R.id.title)).getText().toString());
    }
}
