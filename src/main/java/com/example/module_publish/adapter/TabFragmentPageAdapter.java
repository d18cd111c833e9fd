/*
 * Backs a ViewPager with fragments and titles taken from a list of TabInfo entries, passing the
 * behavior flag straight to FragmentPagerAdapter.
 */
package com.example.module_publish.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import w5.TabInfo;

public class TabFragmentPageAdapter extends FragmentPagerAdapter {

    public List<TabInfo> fragmentInfos;

    public TabFragmentPageAdapter(@NonNull FragmentManager fm, List<TabInfo> fragmentInfos, int behavior) {
        super(fm, behavior);
        this.fragmentInfos = fragmentInfos;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem and getPageTitle are never asked for a
        // position.
        return fragmentInfos == null ? 0 : fragmentInfos.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored fragment instance rather than a new one; FragmentPagerAdapter asks
        // for it only when the manager has no fragment for that page yet.
        return fragmentInfos.get(position).fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentInfos.get(position).title;
    }
}
