/*
 * Stand-in for me.tabak.fragmentswitcher (FragmentArrayPagerAdapter), which no registry here serves. Written
 * from its callers: a pager adapter over the fragments added to it.
 */
package me.tabak.fragmentswitcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public FragmentArrayPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addAll(Collection<? extends Fragment> fragments) {
        mFragments.addAll(fragments);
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
}
