/*
 * Serves a fixed list of fragments as pager pages, in list order.
 */
package com.jalnetor.qingcheshulu.modules.trips.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list, in list order.
 */
public class TripPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    public TripPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the page's fragment is not yet in the manager,
        // so the list should be complete before the pager first shows it.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
