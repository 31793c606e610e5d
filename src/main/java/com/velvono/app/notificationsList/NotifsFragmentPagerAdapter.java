package com.velvono.app.notificationsList;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

public class NotifsFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[] { "General", "Important" };
    private Context context;
    HashMap<Integer, Fragment> pageReferenceMap = new HashMap<>();


    public NotifsFragmentPagerAdapter(FragmentManager manager, Context context) {
        super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        // Pages restored with the parent come back without getItem; a page's mode is its position.
        for (Fragment page : manager.getFragments()) {
            pageReferenceMap.put(page.requireArguments().getInt(notificationsFragment.MODE), page);
        }
    }

    @Override
    public Fragment getItem(int position) {
        notificationsFragment fragment = notificationsFragment.newInstance(position);
        pageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return tabTitles[position];
    }

    public Fragment getFragment(int key) {
        return pageReferenceMap.get(key);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
