/*
 * Feeds a ViewPager through FragmentPagerAdapter: page n is the fragment at index n of the list
 * passed in, and the page count is that list's size.
 */
package com.telteren.myk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public MediaPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
