/*
 * Serves a fixed list of fragments to a ViewPager and gives each page a title from the tab list at
 * the same index. The page count comes from the fragment list only, so the tab list needs at least
 * as many entries, or getPageTitle throws.
 */
package com.branolin.wtzj.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomePageAdapter extends FragmentPagerAdapter {
    public List<String> tabs;
    public List<Fragment> tabFragments;
    public Context context;

    public HomePageAdapter(Context context, List<Fragment> list, List<String> tabs, FragmentManager fm) {
        super(fm);
        this.tabFragments = list;
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment created beforehand, so the pager never builds a new one.
        return tabFragments.get(position);
    }

    @Override
    public int getCount() {
        return tabFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return tabs.get(position);
    }
}
