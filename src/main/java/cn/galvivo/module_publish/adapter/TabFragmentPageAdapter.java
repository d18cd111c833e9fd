/*
 * Backs a ViewPager by taking each page's fragment and title from the FragmentTarget list given at
 * construction; the behavior flag is passed unchanged to FragmentPagerAdapter.
 */
package cn.galvivo.module_publish.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.media.model.FragmentTarget;

public class TabFragmentPageAdapter extends FragmentPagerAdapter {

    public List<FragmentTarget> tabs;

    public TabFragmentPageAdapter(@NonNull FragmentManager fm, List<FragmentTarget> tabs, int behavior) {
        super(fm, behavior);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        // A null tab list gives zero pages, so getItem and getPageTitle are not asked for any
        // position.
        return tabs == null ? 0 : tabs.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).tag;
    }
}
