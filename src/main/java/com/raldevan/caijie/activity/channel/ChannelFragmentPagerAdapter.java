package com.raldevan.caijie.activity.channel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 频道页面的 Adapter
 *
 * MainActivity refills the same list object before it calls setFragments, so the adapter keeps
 * its own copy: the fragments it handed to the pager are then still known when the list changes.
 */
public class ChannelFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;
    private ArrayList<Fragment> mFragments;

    public ChannelFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragmentManager = fm;
        mFragments = new ArrayList<Fragment>(fragments);
    }

    /**
     * Removes the old channel pages from the FragmentManager (the pager would otherwise find them
     * again by their "android:switcher:" tags and show them for the new positions), then shows the
     * new list. Only the adapter's own pages are removed; other fragments of the activity, such
     * as the left menu, stay.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            // A page the pager never showed was never added.
            if (fragment.getFragmentManager() != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        mFragmentManager.executePendingTransactions();

        mFragments = new ArrayList<Fragment>(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt after setFragments.
        return POSITION_NONE;
    }
}
