/*
 * Builds a fixed two-page fragment pager whose titles come from the titles array, indexed by page
 * position. Page 0 gets an ItemListFragment with state 6, and page 1 gets an ItemListFragment2
 * with state 7 plus the edit flag passed to the constructor. Each value reaches its fragment
 * through an argument bundle.
 */
package app.overlay;

import androidx.fragment.app.FragmentPagerAdapter;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public class WalkthroughPagerAdapter extends FragmentPagerAdapter {
    public String[] titles = new String[]{"ELEMENTS", "SCREENS"};
    public boolean allowEdit = false;

    public WalkthroughPagerAdapter(FragmentManager fm, boolean allowEdit) {
        super(fm);
        this.allowEdit = allowEdit;
    }

    // page count
    @Override
    public int getCount() {
        // Must stay equal to the titles array length, since getPageTitle indexes that array
        // directly.
        return 2;
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    // fragment for a page
    @Override
    public PowerUserFragment getItem(int position) {
        PowerUserFragment fragment;
        Bundle bundle = new Bundle();
        int state;
        if (position == 0) {
            fragment = new ItemListFragment();
            state = 6;
        } else {
            fragment = new ItemListFragment2();
            // Only the second page receives the edit flag; the first page's bundle carries just
            // its state.
            bundle.putBoolean("isAllowToEdit", this.allowEdit);
            state = 7;
        }

        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }
}
