/*
 * Supplies a pager with fragments and tab titles from two caller-given collections, matched by
 * index. Item ids follow fragment identity rather than position, and getItemPosition reports a
 * fragment's current index or POSITION_NONE. After updateData followed by the caller's
 * notifyDataSetChanged, moved fragments keep their pages and removed ones are dropped.
 */
package com.welravex.app.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    /**
     * Needs an entry for every fragment index, because getPageTitle reads it by page position.
     */
    private String[] titles;

    public FragmentTabPagerAdapter(@NonNull List<Fragment> fragments, String[] titles, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * Only replaces the references. The pager is not told about the change here.
     */
    public void updateData(@NonNull List<Fragment> fragments, String[] titles) {
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /** A page's fragment keeps its id when the optional tab moves it to another position. */
    @Override
    public long getItemId(int position) {
        // identityHashCode of the same fragment object stays the same wherever that fragment sits
        // in the list.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A fragment that is no longer in the list reports POSITION_NONE, so the pager removes its
        // page.
        return fragments.contains(object) ? fragments.indexOf(object) : POSITION_NONE;
    }
}
