package calnelia.com.yidian.adapter;

import java.util.ArrayList;

/**
 * Pages through a supplied list of fragments, with titles taken from a parallel list. setFragments
 * and setTitles must both be called before the pager asks for the count or a title.
 */
public class TabPagerAdapter  extends android.support.v4.app.FragmentPagerAdapter {
    private ArrayList<android.support.v4.app.Fragment> fragments;
    private ArrayList<String> titles;

    public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Throws if setFragments was never called.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry for every fragment index.
        return titles.get(position);
    }

    public void setTitles(ArrayList<String> titles) {
        if (this.titles == null) {
            this.titles = new ArrayList<String>();
        }
        // The list created above is replaced at once by the argument, so the field ends up holding
        // whatever was passed.
        this.titles = titles;
    }

    public void setFragments(ArrayList<android.support.v4.app.Fragment> fragments) {
        this.fragments = fragments;
    }

}
