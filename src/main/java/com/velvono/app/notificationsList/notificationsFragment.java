/*
 * Shows one tab of notifications, read from the local database when mode is 0 and from the
 * server's notifications endpoint for any other mode. newInstance puts the mode into the
 * arguments. onAttach keeps the host activity, and onCreate builds the database helper with it.
 * onViewCreated binds the views and, only in mode 0, loads the list at once and clears this tab's
 * badge; other modes wait for refresh or clear. Both loaders share the same alert, list and
 * loading views, switching which one is visible.
 */
package com.velvono.app.notificationsList;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.velvono.app.R;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class notificationsFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the mode and onCreate reads it back.
     */
    static final String MODE = "mode";
    private LottieAnimationView lav, loading;
    private MyDatabaseHelper db;
    private RelativeLayout alert;
    private ArrayList<DataModel> dataModels;
    private ListView listView;
    private CustomAdapter adapter;
    /**
     * Stays at its default 0 when the fragment has no arguments. It becomes -1 when arguments
     * exist but lack the key.
     */
    private int mode;
    FragmentActivity activity;
    /**
     * Stores the mode in the argument Bundle so it is restored when the system recreates the
     * fragment.
     */
    public static notificationsFragment newInstance(int mode) {
        notificationsFragment fragment = new notificationsFragment();
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            // The host is cast to AppCompatActivity, so any Activity hosting this fragment must be
            // one.
            activity =(AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already run, because activity is the context the database
        // helper is built with.
        db= new MyDatabaseHelper(activity);
        // A fragment created without arguments keeps mode 0 and so reads from the database.
        if (getArguments() != null) {
            mode = getArguments().getInt(MODE, -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alert = view.findViewById(R.id.noContent);
        lav= view.findViewById(R.id.ncLottie);
        loading=view.findViewById(R.id.loading);
        listView= view.findViewById(R.id.list);
        if(mode==0) {
            loadFromDb();
            // removeBadge uses mode as the tab index in the parent's TabLayout, so mode 0 clears
            // the first tab's badge.
            removeBadge();
        }
    }

    /**
     * Mode 0 deletes local rows and reloads synchronously. Other modes show the spinner and ask
     * the server to delete, then reload in either callback.
     */
    public void clear(){
        if(mode==0 ) {
            db.delete_all_filtered("0");
            refresh();

        }
        else {
            // Hides both the empty state and the list while the request runs, so only the loading
            // animation is visible.
            lav.cancelAnimation();
            alert.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loading.playAnimation();
            loading.setVisibility(View.VISIBLE);
            Utils.GetServerObject(activity,"https://www.studyportal.example/android/?app=notifsApi&action=delete", null, new Utils.ServerObjectListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // The server reports how many rows it removed. For example, 3 gives "3
                    // notifications deleted", 0 gives the none-found toast, and a missing key
                    // (read as -1) or any negative value shows the error toast.
                    int n = response.optInt("deleted", -1);
                    if (n > 0) {
                        Toasty.success(activity, n + " notifications deleted", Toasty.LENGTH_SHORT).show();
                    } else if (n == 0) {
                        Toasty.success(activity, "No notifications found to delete", Toasty.LENGTH_SHORT).show();
                    } else {
                        Toasty.error(activity, "Error occurred while deleting", Toasty.LENGTH_SHORT).show();
                    }
                    // Reloads from the server whatever the outcome, which also brings the spinner
                    // back until the fetch answers.
                    refresh();
                }

                @Override
                public void onError(String error) {
                    Toasty.error(activity, "Error occurred while deleting notifications", Toasty.LENGTH_LONG).show();
                    refresh();
                }
            });
        }
    }
    /**
     * Column indexes 0 to 8 are passed to DataModel in that order, so the query in getnotif must
     * return columns in the same order.
     */
    private void loadFromDb(){
        Cursor allData = db.getnotif();
        if(allData.getCount()==0)
        {
            // An empty table shows the empty-state animation and hides the list. The previous
            // adapter stays attached but is not visible.
            lav.playAnimation();
            alert.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            alert.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Builds a fresh list each time, so a reload replaces the rows rather than appending
            // to them.
            dataModels = new ArrayList<>();
            while (allData.moveToNext()) {
                dataModels.add(new DataModel(allData.getInt(0), allData.getString(1), allData.getInt(2), allData.getString(3), allData.getString(4), allData.getString(5), allData.getString(6), allData.getString(7), allData.getString(8)));
            }
            adapter = new CustomAdapter(dataModels, activity, mode);
            listView.setAdapter(adapter);
        }
        // The cursor is closed on both branches before the rows are marked seen.
        allData.close();
        // Runs after every load, so rows count as seen as soon as this tab has read them.
        db.mark_all_seen();
    }
    /**
     * Hides the list and empty state and shows the spinner, then fills the list from the JSON
     * array the server returns.
     */
    private void loadFromServer(){

            lav.cancelAnimation();
            alert.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loading.playAnimation();
            loading.setVisibility(View.VISIBLE);
            Utils.GetServerString(activity,"https://www.studyportal.example/android/?app=notifsApi&action=get", null, new Utils.ServerStringListener() {
                @Override
                public void onResponse(String response) {

                    try {
                        // A response that is not a JSON array throws here and falls through to the
                        // retry snackbar.
                        JSONArray arr = new JSONArray(response);
                        // The list was hidden before the request, so an empty array leaves only
                        // the empty-state view showing.
                        if(arr.length()==0){
                            lav.playAnimation();
                            alert.setVisibility(View.VISIBLE);
                        }
                        else {
                            dataModels=new ArrayList<>();
                            JSONObject object;
                            for (int i = 0; i < arr.length(); i++) {
                                object = (JSONObject) arr.get(i);
                                // The array index becomes the row id, and the third and fifth
                                // fields are fixed at 5 and "imp". Missing keys come through as 0
                                // or empty strings, and the status integer is passed as a string.
                                dataModels.add(new DataModel(i, String.valueOf(object.optInt("status")), 5, object.optString("pic"), "imp", object.optString("title"), object.optString("message"), object.optString("action_destination"), object.optString("date")));
                            }

                            adapter=new CustomAdapter(dataModels, activity, mode);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The indefinite snackbar stays until the user taps RETRY, which runs this
                        // whole load again. It is anchored to the bottom navigation view so it
                        // sits above it.
                        Snackbar.make(listView, "Error fetching notifications", Snackbar.LENGTH_INDEFINITE)
                                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE).setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                                .setAction("RETRY", view -> loadFromServer()).setAnchorView(R.id.bottom_navigation).show();
                    }
                    // Runs after both the success and parse-failure paths, so the spinner never
                    // stays up after a response.
                    loading.cancelAnimation();
                    loading.setVisibility(View.GONE);
                }
                @Override
                public void onError(String error) {
                    loading.cancelAnimation();
                    loading.setVisibility(View.GONE);
                    Snackbar.make(listView, "Error fetching notifications", Snackbar.LENGTH_INDEFINITE)
                            .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE).setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                            .setAction("RETRY", view -> loadFromServer()).setAnchorView(R.id.bottom_navigation).show();
                    loading.cancelAnimation();
                    loading.setVisibility(View.GONE);
                }
            });
    }
    /**
     * Chooses the source the same way clear does: local database for mode 0, server otherwise.
     */
    public void refresh(){
        if(mode==0)
            loadFromDb();
        else
            loadFromServer();
    }
    /**
     * The parent fragment must be a NotifsParentFragment whose tabLayout has a tab at index mode.
     */
    public void removeBadge(){
        Log.d("badge","removed from "+mode);
        ((NotifsParentFragment)this.getParentFragment()).tabLayout.getTabAt(mode).removeBadge();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference so the detached fragment no longer holds the host.
        activity = null;
    }
}
