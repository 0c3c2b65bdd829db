/*
 * Serves a ViewPager from two lists set from outside: getItem and getCount read the fragment list
 * and getPageTitle reads the title list at the same index.
 */
package calnelia.com.yidian.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager视图FragmentPager
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments; // Fragment集合
    private ArrayList<String> titles;// 标题集合

    public PagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // setFragments must be called before the pager asks for pages, or this and getCount
        // dereference null.
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {

        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title list needs at least as many entries as there are fragments, or this throws for
        // the later pages.
        return this.titles.get(position);
    }

    public void setTitles(ArrayList<String> titles) {
        if (this.titles == null) {
            this.titles = new ArrayList<>();
        }
        this.titles = titles;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        // Keeps the caller's list as is; a pager already showing it needs notifyDataSetChanged to
        // see changes.
        this.fragments = fragments;
    }

}
