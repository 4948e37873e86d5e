package com.nortatec.app.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nortatec.app.Fragments.FavMosquesFragment;
import com.nortatec.app.Fragments.MosquesFragment;

import java.util.List;

public class PrayerPagerAdapter extends FragmentStatePagerAdapter {

    List<CharSequence> Titles; // This will Store the Titles of the Tabs which are Going to be passed when this adapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when this adapter is created

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public PrayerPagerAdapter(FragmentManager fm,List<CharSequence> mTitles, int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if(position == 0)
        {
            fragment = MosquesFragment.newInstance("nearby");
        }
        else
        {
            fragment = new FavMosquesFragment();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles.get(position);
    }

    // This method return the number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
