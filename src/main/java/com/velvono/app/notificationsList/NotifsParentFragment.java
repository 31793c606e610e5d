package com.velvono.app.notificationsList;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velvono.app.MainActivity;
import com.velvono.app.MainApplication;
import com.velvono.app.R;
import com.velvono.app.others.RemoteData;

public class NotifsParentFragment extends Fragment {
    private NotifsFragmentPagerAdapter pagerAdapter;
    private FragmentActivity activity;
    private SmartRefreshLayout main;
    private Menu menu;
    public static String POSITION = "POSITION";
    TabLayout tabLayout;
    ViewPager viewPager;

    public NotifsParentFragment(Menu mnu) {
        menu = mnu;
    }

    /**
     * The framework recreates the fragment with this one, when it recreates the activity; the
     * host's menu is then taken as a tab is selected.
     */
    public NotifsParentFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            activity =(AppCompatActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifs_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainApplication.activeTab = 0;

        removeMenuBadge();
        Log.d("badge", "removed from onViewCreated");

        CoordinatorLayout coordinatorLayout = activity.findViewById(R.id.contentMain);
        coordinatorLayout.setBackgroundColor(RemoteData.getVariantColor(activity));

        main = view.findViewById(R.id.mainLayout);
        main.setRefreshHeader(new ClassicsHeader(activity).setAccentColor(RemoteData.getLoaderColor(getActivity())).setPrimaryColor(RemoteData.getVariantColor(getActivity())));
        main.setOnRefreshListener(refreshLayout -> {
            main.finishRefresh(500);
            refresh(MainApplication.activeTab);
        });

        viewPager = view.findViewById(R.id.viewpager);
        pagerAdapter = new NotifsFragmentPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(7);
        tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.actionbar_text_color), RemoteData.getLoaderColor(activity));
        tabLayout.setBackgroundColor(RemoteData.getVariantColor(activity));
        tabLayout.setSelectedTabIndicatorColor(RemoteData.getSecondaryColor(activity));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainApplication.activeTab = tab.getPosition();
                menu = MainActivity.mainOptionsMenu;
                if (tab.getPosition() == 0) {
                    menu.setGroupVisible(R.id.notifsOnline, false);
                    menu.setGroupVisible(R.id.notifs, true);
                } else {
                    menu.setGroupVisible(R.id.notifsOnline, true);
                    menu.setGroupVisible(R.id.notifs, false);
                }
                tab.removeBadge();
                refresh(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void removeMenuBadge(){
        BottomNavigationView bottomN = activity.findViewById(R.id.bottom_navigation);
        bottomN.removeBadge(R.id.notifs);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            Log.d("badge", "removed from onHiddenChanged");
            removeMenuBadge();
            refresh(MainApplication.activeTab);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            viewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
        }
    }

    public void refresh(int position) {
        notificationsFragment fragment = (notificationsFragment) pagerAdapter.getFragment(position);
        fragment.refresh();
    }

    public void clearNotifs(int position) {
        notificationsFragment fragment = (notificationsFragment) pagerAdapter.getFragment(position);
        fragment.clear();
    }
}
