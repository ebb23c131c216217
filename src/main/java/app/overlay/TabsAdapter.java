/*
 * Supplies the two pages of a pager: a campaign list and a promotion selection fragment. Each page
 * is created with a "state" argument and a listener that writes a count into that tab's title and
 * asks the pager to refresh. The titles live in the shared titles array, which getPageTitle reads.
 */
package app.overlay;

import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Tab adapter for 2 tabs
 */
public class TabsAdapter extends FragmentPagerAdapter {

    public interface TitleCountListener {
        void onCountChanged(int count);
    }

    /**
     * Changed by the count listeners, so getPageTitle returns the latest count suffix.
     */
    public String[] titles = new String[]{"CAMPAIGNS", "TRACKED EVENTS"};

    public TabsAdapter(FragmentManager supportFm) {
        super(supportFm);
    }

    @Override
    public int getCount() {
        // Fixed at two, matching titles. getPageTitle indexes titles directly, so positions are 0 or 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int pos) {
        final Fragment fragment;
        Bundle bundle = new Bundle();
        int state;
        // Any position other than 0 gets the promotion selection page.
        if (pos == 0) {
            fragment = new CampaignListFragment();
            ((CampaignListFragment) fragment).setCountListener(
                    new TitleCountListener() {
                        @Override
                        public void onCountChanged(int count) {
                            // A count of 3 gives "CAMPAIGNS (3)"; a count of 0 drops the suffix.
                            if (count != 0) {
                                titles[0] = "CAMPAIGNS" + " (" + count + ")";
                            } else {
                                titles[0] = "CAMPAIGNS";
                            }
                            // The title is stored before notifyDataSetChanged() is called.
                            notifyDataSetChanged();
                        }
                    });
            state = 2;
        } else {
            fragment = new PromoSelectFragment();
            ((PromoSelectFragment) fragment).setSelectionListener(
                    new TitleCountListener() {
                        @Override
                        public void onCountChanged(int count) {
                            if (count != 0) {
                                titles[1] = "Tracked Events" + " (" + count + ")";
                            } else {
                                titles[1] = "Tracked Events";
                            }
                            notifyDataSetChanged();
                        }
                    });
            state = 4;
        }
        // Each page gets its own value under the key "state": 2 for the campaign list and 4 for
        // the selection page.
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }
}
