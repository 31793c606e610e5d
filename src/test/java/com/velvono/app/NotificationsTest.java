/*
 * Covers push notifications end to end: payloads fed through OneSignal.receive and OneSignal.open,
 * rows in the local MyDatabaseHelper store, notifications posted to the system
 * NotificationManager, the notifications tab with its local and online lists, the retry of a
 * failed count, and chat pushes that stay quiet. push builds a payload with a title, a body, a
 * launchURL and a type inside additionalData, and the tests change these fields to reach each
 * case. Assertions read getunreadcount and the shadow NotificationManager, so they check both the
 * store and what the system shows.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.velvono.app.notificationsList.MyDatabaseHelper;
import com.velvono.app.notificationsList.NotifsParentFragment;
import com.velvono.app.notificationsList.notifUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import studyportal.StubServer;

public class NotificationsTest extends AppTestBase {

    /**
     * For a type such as normal the title becomes New normal and the body A normal message, while
     * the launch URL is the same for every type.
     */
    private static JSONObject push(String type) throws Exception {
        return new JSONObject().put("title", "New " + type).put("body", "A " + type + " message")
                .put("launchURL", "https://www.studyportal.example/android/?app=notice")
                .put("additionalData", new JSONObject().put("type", type));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushIsStoredTintedShownAndOpenedOnATap() throws Exception {
        loggedIn();
        // A normal push with a link adds one unread row and posts one notification with the colour
        // checked below; opening it starts AboutActivity with the push title and marks the row
        // read.
        OSNotification received = OneSignal.receive(push("normal"));
        MyDatabaseHelper db = new MyDatabaseHelper(app());
        assertEquals(1, db.getunreadcount());
        assertEquals(0xFF3F51B5, shadowOf(notifications()).getAllNotifications().get(0).color);
        OneSignal.open(received, null);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("New normal", opened.getStringExtra("title"));
        assertEquals(0, db.getunreadcount());
    }

    @Test
    public void aPushWithoutAdditionalDataIsStoredShownAndOpenedInTheForeground() throws Exception {
        loggedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        JSONObject payload = push("normal");
        payload.remove("additionalData");
        OSNotification received = OneSignal.receive(payload);
        assertEquals(1, new MyDatabaseHelper(app()).getunreadcount());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        OneSignal.open(received, null);
        assertEquals(AboutActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new MyDatabaseHelper(app()).getunreadcount());
    }

    @Test
    public void aFailedCountIsAskedAgainOnlyAfterAPause() throws Exception {
        // The stub server stops only after the main activity has set up, so the count requests
        // made from here on fail; the listener counts only requests whose URL contains
        // action=count.
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        StubServer.stop();
        int[] queued = {0}, finished = {0};
        MainApplication.getRequestQueue(app()).addRequestEventListener((request, event) -> {
            if (!request.getUrl().contains("action=count")) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued[0]++;
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished[0]++;
        });
        // One explicit count request is made with a callback that does nothing.
        notifUtils.newOnlineCount(main, count -> { });
        // The main looper runs without its clock moving until the failure is delivered.
        long end = System.currentTimeMillis() + 20_000;
        // Idles the main looper every 20 ms, for at most 20 seconds of wall time, until the failed
        // request finishes; the count of 1 queued request shows that no retry is queued while the
        // looper clock stands still.
        while (finished[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, queued[0]);
        // Advancing the looper clock by 5 seconds queues the second request, which is the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, queued[0]);
    }

    @Test
    public void onlyNormalPushesWithALinkAreStoredAndTheDoneActionMarksRead() throws Exception {
        // Chat and imp pushes and a normal push whose launchURL is null leave no unread rows; a
        // stored normal push opened with the done action is marked read and starts no activity.
        loggedIn();
        OneSignal.receive(push("chat"));
        OneSignal.receive(push("imp"));
        OneSignal.receive(push("normal").put("launchURL", JSONObject.NULL));
        MyDatabaseHelper db = new MyDatabaseHelper(app());
        assertEquals(0, db.getunreadcount());
        OSNotification stored = OneSignal.receive(push("normal"));
        OneSignal.open(stored, "done");
        assertEquals(0, db.getunreadcount());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theNotificationsTabListsBothKindsSuppressesPushesAndDeletes() throws Exception {
        loggedIn();
        // One local push arrives before MainActivity starts, and the test waits until the badge on
        // the notifications item reads 2.
        OneSignal.receive(push("normal"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        waitFor(() -> nav.getBadge(R.id.notifs) != null && nav.getBadge(R.id.notifs).getNumber() == 2);

        nav.setSelectedItemId(R.id.notifs);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Notifications").getView() != null);
        NotifsParentFragment tab = (NotifsParentFragment) main.getSupportFragmentManager().findFragmentByTag("Notifications");
        waitFor(() -> ((ListView) tab.getView().findViewById(R.id.list)).getAdapter() != null);
        ListView general = tab.getView().findViewById(R.id.list);
        // The general list shows the single local row, and its title colour is checked; clicking
        // the row's cover opens a page with the push title and marks the row read.
        assertEquals(1, general.getAdapter().getCount());
        android.widget.TextView title = general.getAdapter().getView(0, null, general).findViewById(R.id.title);
        assertEquals(0xFFE91E63, title.getCurrentTextColor());
        general.getAdapter().getView(0, null, general).findViewById(R.id.item_cover).performClick();
        assertEquals("New normal", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        assertEquals(0, new MyDatabaseHelper(app()).getunreadcount());

        // While the tab is open, a normal push posts no system notification, but a chat push posts
        // one and lights the red dot on the chat action.
        int shown = shadowOf(notifications()).getAllNotifications().size();
        OneSignal.receive(push("normal"));
        assertEquals(shown, shadowOf(notifications()).getAllNotifications().size());
        OneSignal.receive(push("chat"));
        assertEquals(shown + 1, shadowOf(notifications()).getAllNotifications().size());
        waitFor(() -> MainActivity.mainOptionsMenu.findItem(R.id.action_chat).getActionView().findViewById(R.id.view_alert_red_circle).getVisibility() == android.view.View.VISIBLE);

        com.google.android.material.tabs.TabLayout tabs = tab.getView().findViewById(R.id.sliding_tabs);
        // The online sub-tab marks the first server notification status 0; delete-online asks for
        // confirmation in an AlertDialog, and accepting it toasts 2 notifications deleted and
        // empties the server's list for demo.
        tabs.getTabAt(1).select();
        waitFor(() -> server.notifications.get("demo").get(0).getAsJsonObject().get("status").getAsInt() == 0);
        shadowOf(main).clickMenuItem(R.id.action_delete_online_notifs);
        waitFor(() -> true);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2 notifications deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.notifications.get("demo").isEmpty());
        assertNotNull(tab);

        // With the server stopped, clearNotifs(1) must toast an error and hide the loading view
        // again on the page whose mode argument is 1.
        StubServer.stop();
        tab.clearNotifs(1);
        android.view.View loading = tab.getChildFragmentManager().getFragments().stream()
                .filter(page -> page.requireArguments().getInt("mode") == 1).findFirst().get().getView().findViewById(R.id.loading);
        waitFor(() -> "Error occurred while deleting notifications".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> loading.getVisibility() == android.view.View.GONE);
    }

    @Test
    public void theDatabaseCountsMarksAndDeletesByStatus() {
        // On an empty store getlastnotif_id is null, and after three inserts with status 1 it is
        // 3. Setting id 2 to status 0 leaves 2 unread, so status 1 counts as unread.
        // delete_all_filtered with 0 removes that row, leaving 2; deletenotif(3) leaves 1;
        // mark_all_seen then brings the unread count to 0.
        MyDatabaseHelper db = new MyDatabaseHelper(app());
        assertNull(db.getlastnotif_id());
        db.addnotif(1, 5, null, "normal", "A", "a", "https://www.studyportal.example/a");
        db.addnotif(1, 5, null, "normal", "B", "b", "https://www.studyportal.example/b");
        db.addnotif(1, 5, null, "normal", "C", "c", "https://www.studyportal.example/c");
        assertEquals(Long.valueOf(3), db.getlastnotif_id());
        db.updatenotif(2L, 0);
        assertEquals(2, db.getunreadcount());
        db.delete_all_filtered("0");
        assertEquals(2, db.getnotif().getCount());
        db.deletenotif(3);
        db.mark_all_seen();
        assertEquals(0, db.getunreadcount());
        assertEquals(1, db.getnotif().getCount());
    }

    @Test
    public void chatPushesAreQuietWhileTheChatIsOpenAndATapBringsItToTheFront() throws Exception {
        // Finishing the chat page with the chat URL makes a chat push for that same URL post
        // nothing, while a normal push still posts one. Opening the chat push brings the open
        // screen forward with FLAG_ACTIVITY_REORDER_TO_FRONT, and the unread count stays at 1,
        // from the normal push alone.
        loggedIn();
        String chatUrl = "https://www.studyportal.example/android/?app=chat";
        AboutActivity chat = Robolectric.buildActivity(AboutActivity.class, new Intent(app(), AboutActivity.class)
                .putExtra("url", chatUrl).putExtra("title", "Chat").putExtra("mode", 30)).setup().get();
        com.velvono.app.web.sliderWebviewFragment page = (com.velvono.app.web.sliderWebviewFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        shadowOf(page.webView2).getWebViewClient().onPageFinished(page.webView2, chatUrl);
        OSNotification message = OneSignal.receive(push("chat").put("launchURL", chatUrl));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        OneSignal.receive(push("normal"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        OneSignal.open(message, null);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(1, new MyDatabaseHelper(app()).getunreadcount());
    }
}
