/*
 * Hosts the bottom-navigation shell. Each tab id maps, through savedUrls, to a title that doubles
 * as the fragment tag and to a URL. Selecting a tab hides the current fragment and shows, or adds
 * the first time, the one for the new tab: a NotifsParentFragment for the notifications tab and a
 * webviewFragment for every other tab. The active field is the shared state that back handling,
 * refresh, clearing notifications and result forwarding all read to find the current fragment by
 * tag. onResume publishes the active tab's URL to MainApplication.actionUrl and starts the
 * WebFeatures watchers, and onPause clears that URL and stops them.
 */
package com.velvono.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velvono.app.fragments.MoreOptionsSheetFragment;
import com.velvono.app.notificationsList.MyDatabaseHelper;
import com.velvono.app.notificationsList.NotifsParentFragment;
import com.velvono.app.notificationsList.notifUtils;
import com.velvono.app.others.Utils;
import com.velvono.app.web.WebFeatures;
import com.velvono.app.web.webviewFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener {

    /**
     * Set in onCreateOptionsMenu and read by onNavigationItemSelected to toggle menu groups, which
     * use the same ids as the bottom navigation items. It stays null until the menu is first
     * created.
     */
    public static Menu mainOptionsMenu;
    /**
     * Set by the first back press on the home tab and cleared by a delayed task 2000 ms later; a
     * second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    LinearProgressIndicator preloaderAnimation;
    /**
     * Id of the selected bottom navigation item. Its initial value is the one the code compares
     * against to know that no tab has been shown yet, so there is no fragment to hide and no URL
     * to publish.
     */
    int active = 787878787;
    public BottomNavigationView mainBottomNavigationView = null;
    public WebFeatures webFeatures;
    private BadgeDrawable chatBadge;
    /**
     * Maps each tab id to a two-element list: index 0 is the title, also used as the fragment tag,
     * and index 1 is the URL published to MainApplication.actionUrl. Every lookup by active or by
     * item id assumes an entry exists for that id.
     */
    private Map<Integer, ArrayList<String>> savedUrls;
    /**
     * Root view used as the parent of the exit Snackbar and handed to the WebFeatures watchers in
     * onResume.
     */
    public View noInternetSnackParent;
    private MyDatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are looked up first because the navigation view is configured just below.
        initViews();  //initialize views
        Utils.setupToolbar(this, true);
        Utils.syncCookies(this);
        db = new MyDatabaseHelper(this);
        webFeatures = new WebFeatures(this);
        Utils.setStatusBarColor(this);
        // Must be loaded before the selection listener runs on the setSelectedItemId call below,
        // because that listener reads the map.
        savedUrls = Utils.bottomNavLinks();

        mainBottomNavigationView.setOnItemSelectedListener(this);
        // This fires `onNavigationItemSelected` right away, so `active` is set before `onResume`
        // runs. The options menu is usually not created yet at this point, so menu group
        // visibility is not applied on this first call. A recreated activity selects the tab that
        // was active, whose restored fragment is the one still shown.
        mainBottomNavigationView.setSelectedItemId(savedInstanceState == null ? R.id.webHome : savedInstanceState.getInt("active")); //to select home first, or the restored tab


        float radius = getResources().getDimension(R.dimen.big_corner_radius);
        // The cast relies on the bar's background being a MaterialShapeDrawable; only the top two
        // corners are rounded.
        MaterialShapeDrawable bottomNavViewBackground = (MaterialShapeDrawable) mainBottomNavigationView.getBackground();
        bottomNavViewBackground.setShapeAppearanceModel(
                bottomNavViewBackground.getShapeAppearanceModel()
                        .toBuilder()
                        .setTopRightCorner(CornerFamily.ROUNDED, radius)
                        .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                        .build());

    }

    private void initViews() {
        preloaderAnimation = findViewById(R.id.preloaderAnimation);
        mainBottomNavigationView = findViewById(R.id.bottom_navigation);
        noInternetSnackParent = findViewById(R.id.contentMain);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can reselect the same tab after the activity is recreated.
        outState.putInt("active", active);
    }

    /**
     * Back goes first to the current web fragment, which reports whether it handled the press. The
     * activity acts only when it did not, or when the notifications tab is open. On the home tab
     * two presses within 2000 ms exit; on any other tab the press switches to home.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(savedUrls.get(active).get(0));
        // Starts true, so when no fragment is found under the active tag the press is consumed and
        // nothing happens.
        boolean isBackHandledByWebView = true;

        if (currentFragment != null) {
            isBackHandledByWebView = false;
            // we can navigate back only, if current fragment is webviewFragment
            if (!(currentFragment instanceof NotifsParentFragment)) {
                // The cast assumes every non-notification tab holds a webviewFragment; goBack's
                // result decides whether the activity still has to act on this press.
                isBackHandledByWebView = ((webviewFragment) currentFragment).goBack();
            }
        }
        if (!isBackHandledByWebView) {
            if (active == R.id.webHome) {
                Snackbar snack = Snackbar.make(noInternetSnackParent, "Please click BACK again to exit.", BaseTransientBottomBar.LENGTH_SHORT)
                        .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE)
                        .setBackgroundTint(PaletteUtils.getSolidColor("424242"))
                        .setAnchorView(mainBottomNavigationView);
                snack.show();
                // The Snackbar has already been shown for this press, so on the second press it is
                // dismissed before the default back handling finishes the activity.
                if (doubleBackToExitPressedOnce) {
                    snack.dismiss();
                    super.onBackPressed();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                // Example: presses 1.5 s apart exit the app; presses 2.5 s apart only show the
                // prompt again, because the flag was cleared in between.
                new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            } else {
                // Goes through the selection listener, so the home fragment, menu groups, title
                // and actionUrl are all switched as for a tap.
                mainBottomNavigationView.setSelectedItemId(R.id.webHome);
            }
        }
    }

    @Override
    protected void onResume() {
        // Republishes the current tab's URL, which onPause cleared, so MainApplication's
        // foreground push handler knows which screen is visible again.
        if (active != 787878787) {
            MainApplication.actionUrl = savedUrls.get(active).get(1);
            Log.d("dhnotif: onResume main", MainApplication.actionUrl);
        }
        webFeatures.startDownloadWatcher(noInternetSnackParent, mainBottomNavigationView);
        webFeatures.doInternetCheck(noInternetSnackParent);
        webFeatures.startNotifWatcher();
        // The "type" extra has the same key that MainApplication uses in its local broadcast for
        // received pushes.
        Intent i = new Intent();
        i.putExtra("type", "imp");
        notifUtils.updateNotifViews(this, i);
        // When the notifications tab is open and MainApplication.activeTab holds a tab index other
        // than -1, the notifications fragment is refreshed at that index.
        if (active == R.id.notifs && MainApplication.activeTab != -1) {
            restart(MainApplication.activeTab);
        }
        Utils.getDownloadCount(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared in the background so that MainApplication displays pushes instead of suppressing
        // them for a screen the user cannot see.
        MainApplication.actionUrl = "";
        Log.d("dhnotif: onPause main", "null " + MainApplication.actionUrl);
        webFeatures.stopNotifWatcher();
        webFeatures.stopDownloadWatcher();
        webFeatures.stopInternetCheck();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a ZXing scan started through IntentIntegrator is handled here; null contents means
        // the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                intent);
        if (result != null) {
            // handle scan result

            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                if (result.getContents() == null) Toasty.error(getBaseContext(), "Cancelled scan",
                        Toast.LENGTH_LONG).show();
                else {
                    // The scanned text becomes the content query parameter of the results page,
                    // which opens in a new tab.
                    Toasty.success(this, "Scanned Successfully.",
                            Toast.LENGTH_SHORT).show();
                    // now show content activity here
                    Utils.openNewTab(this, "https://www.studyportal.example/android/?app=scannerResults&content=" + result.getContents(), "Scan results", -1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, scanner or not, is then forwarded to the current tab's fragment, so it
        // also receives results for requests it started.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(savedUrls.get(active).get(0));
        currentFragment.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept statically so that onNavigationItemSelected, which can run before the menu exists,
        // can toggle groups once it does.
        mainOptionsMenu = menu;
        return true;
    }

    /**
     * Replaces the rate and chat items with custom action views. Such views do not route their
     * clicks to the menu, so each listener calls onOptionsItemSelected with its own item. This
     * runs on every menu preparation, so the views are inflated again each time.
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem rateMenuItem = menu.findItem(R.id.action_rate);
        rateMenuItem.setActionView(R.layout.ic_review_share);

        View rateActionView = rateMenuItem.getActionView();
        rateActionView.setOnClickListener(v -> onOptionsItemSelected(rateMenuItem));

        MenuItem chatMenuItem = menu.findItem(R.id.action_chat);
        chatMenuItem.setActionView(R.layout.ic_chat);

        View chatActionView = chatMenuItem.getActionView();
        chatActionView.setOnClickListener(v -> onOptionsItemSelected(chatMenuItem));

        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_more) {
            MoreOptionsSheetFragment moreOptionsSheet = new MoreOptionsSheetFragment();
            moreOptionsSheet.show(getSupportFragmentManager(), moreOptionsSheet.getTag());

        } else if (id == R.id.action_downloads) {
            startActivity(new Intent(this, DownloadsActivity.class));

        } else if (id == R.id.action_chat) {
            // Hides the red dot inside the chat action view before the chat page opens.
            item.getActionView().findViewById(R.id.view_alert_red_circle).setVisibility(View.GONE);
            Utils.openNewTab(this, "https://www.studyportal.example/android/?app=chat", "Chat", AboutActivity.MODE_SLIDER_NO_REFRESH);

        } else if (id == R.id.action_rate) {
            Utils.showRatingShareDialog(this);

        } else if (id == R.id.action_delete_notifs) {

            // Both delete items ask for confirmation first; this one passes type 0 and the online
            // one passes type 1 to NotifsParentFragment.clearNotifs.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Delete messages")
                    .setMessage("Do you really want to delete all notifications?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> clearNotifications(0))
                    .setNegativeButton(android.R.string.no, null).show();
            return true;
        } else if (id == R.id.action_delete_online_notifs) {

            new MaterialAlertDialogBuilder(this)
                    .setTitle("Delete messages")
                    .setMessage("Do you really want to delete all notifications?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> clearNotifications(1))
                    .setNegativeButton(android.R.string.no, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only when the current tab's fragment is the notifications parent. Any other fragment
     * gets a generic error toast, and nothing happens if no fragment is found.
     */
    private void clearNotifications(int type) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(savedUrls.get(active).get(0));

        if (currentFragment != null) {
            // method is only for notifs Parent Fragment
            if (currentFragment instanceof NotifsParentFragment) {
                NotifsParentFragment parent = (NotifsParentFragment) currentFragment;
                parent.clearNotifs(type);
            } else {
                Toasty.error(this, "Errors occurred", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same lookup and type check as clearNotifications, but asks the notifications fragment to
     * refresh at the given tab index.
     */
    private void restart(int tab) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(savedUrls.get(active).get(0));

        if (currentFragment != null) {
            // method is only for notifs Parent Fragment
            if (currentFragment instanceof NotifsParentFragment) {
                NotifsParentFragment parent = (NotifsParentFragment) currentFragment;
                parent.refresh(tab);
            } else {
                Toasty.error(this, "Errors occurred", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Reselecting the current tab returns true and does nothing. Otherwise one transaction hides
     * the current fragment and either shows the target's existing fragment, found by its title
     * tag, or adds a new one. Fragments are never removed, so each tab keeps its state. The menu
     * groups, action bar title and actionUrl are then switched.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == active) {
            // The item is already active
            return true;
        }
        mainBottomNavigationView.getMenu().findItem(itemId).setChecked(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (active != 787878787) {
            // We hide the current active fragment
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(savedUrls.get(active).get(0));
            // A missing fragment for the previous tab fails here with a NullPointerException
            // instead of being skipped.
            Objects.requireNonNull(currentFragment);
            ft.hide(currentFragment);
        }
        // We try to find the fragment by its tag
        String title = savedUrls.get(itemId).get(0);
        String url = savedUrls.get(itemId).get(1);
        Fragment fragmentToShow = getSupportFragmentManager().findFragmentByTag(title);

        if (fragmentToShow == null) {
            // Fragment doesn't exist yet, create it
            if (itemId == R.id.notifs) {
                // The notifications fragment is given the static menu as it is at this moment,
                // which is null while onCreate makes the first selection.
                ft.add(R.id.mainFragmentContainer, new NotifsParentFragment(mainOptionsMenu), title);
            } else
                ft.add(R.id.mainFragmentContainer, webviewFragment.newInstance(itemId == R.id.webHome, title, url), title);
        } else {
            // Show the fragment
            ft.show(fragmentToShow);
        }
        // commit is asynchronous, so a newly added fragment is not yet findable by its tag when
        // this method returns.
        ft.commit();
        // to set visibility of menu options

        if (mainOptionsMenu != null) {
            // Menu groups share ids with navigation items, so the old tab's group is hidden and
            // the new tab's group is shown. Leaving notifications also hides the notifsOnline
            // group, which has its own id.
            mainOptionsMenu.setGroupVisible(active, false);
            mainOptionsMenu.setGroupVisible(itemId, true);
            if(active == R.id.notifs){
                mainOptionsMenu.setGroupVisible(R.id.notifsOnline, false);
            }
        }

        // Home shows the action bar's home icon with an empty title; other tabs show their title
        // instead.
        if (itemId == R.id.webHome) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
            setTitle("");
        } else {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
            setTitle(title);
        }

        MainApplication.actionUrl = url;
        Log.d("dhnotif: onPause main", "null " + MainApplication.actionUrl);

        // Updated last because the hide step and the group toggle above still need the previous
        // id.
        active = itemId;
        return true;
    }

    /**
     * Public entry point for reloading the current tab. Only a webviewFragment supports it; on the
     * notifications tab an error toast is shown.
     */
    public void refresh() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(savedUrls.get(active).get(0));

        if (currentFragment != null) {
            // we can refresh only, if current fragment is webviewFragment
            if (currentFragment instanceof webviewFragment) {
                ((webviewFragment) currentFragment).refresh();
            } else {
                Toasty.error(this, "Errors occurred", Toast.LENGTH_LONG).show();
            }
        }
    }
}
