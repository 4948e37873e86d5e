package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.nortatec.app.Fragments.TopContributorsFragment;
import com.nortatec.app.Fragments.TopLocalContributorsFragment;
import com.nortatec.app.Libraries.Mosque;

import java.util.List;

public class TopContributorsAdapter extends FragmentStatePagerAdapter {
    List<CharSequence> Titles;
    int NumbOfTabs, selectedTab;

    List<Mosque> mosqueList;


    Context context;

    public TopContributorsAdapter(FragmentManager fm, List<CharSequence> mTitles, int mNumbOfTabs) {
        super(fm);
        Titles = mTitles;

        NumbOfTabs = mNumbOfTabs;

    }


    @Override
    public Fragment getItem(int position) {
        if (position == 0) // if the position is 0 we are returning the First tab
        {
            return TopContributorsFragment.newInstance("global");
        } else             // As we are having 2 tabs if the position is not 0 it must be 1 so we are returning second tab
        {
            return TopLocalContributorsFragment.newInstance("local");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return Titles.get(position);
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        selectedTab = position; // the page shown; getItem also runs for the page made ahead
    }

    public int getSelectedTab() {
        return selectedTab;
    }
}
