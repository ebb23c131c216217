/*
 * Builds the screen in code: a FrameLayout with the shared fragment-container id and, for state 5,
 * state 2 and the default, a vertical layout holding a tabbed pager or a campaign list. Every
 * pick, whether from the list, the SIMULATE button or the listener callbacks, goes through choose.
 * choose sets the chosen flag, dispatches the key and its Bundle on the EventBus, and finishes.
 * onDestroy reads that flag. page looks fragments up by class in the fragment manager, and this is
 * how the SIMULATE button reads the pager's selections.
 */
package abbi.io.abbisdk.powermode.ui.testcampaigns;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.Promotion;
import app.overlay.AppInfoFragment;
import app.overlay.CampaignListAdapter2;
import app.overlay.CampaignListFragment;
import app.overlay.CampaignRepository2;
import app.overlay.EventBus;
import app.overlay.EventInfo;
import app.overlay.PromoSelectFragment;
import app.overlay.TabsAdapter;
import app.overlay.ViewIds;
import app.overlay.WalkthroughPagerAdapter;

/**
 * The power-mode screen that power mode starts with the extras "activity_state" and
 * "is_allow_to_edit". It holds the fragment container the SDK's fragments are put in, and its
 * title bar names the page shown. State 1 lists the campaigns to preview one, 2 the campaigns and
 * tracked events to simulate (TabsAdapter's tabs), 3 shows App Info and 5 the captured elements
 * and screens (WalkthroughPagerAdapter's tabs). What the user picks goes to the power-mode
 * presenter on the bus; leaving without a pick sends BUS_KEY_PROMOTION_ACTIVITY_GONE.
 */
public class WMPromotionsActivity extends AppCompatActivity implements CampaignListFragment.CampaignListener {

    /**
     * Set only by choose; it is not saved in the instance state, so a recreated activity starts
     * with it false.
     */
    private boolean chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);

        // A missing extra, or any state other than 2, 3 and 5, falls through to the preview list
        // of the final branch.
        int state = getIntent().getIntExtra("activity_state", 1);
        if (state == 3) {
            // After recreation the fragment manager restores the AppInfoFragment itself, so adding
            // it again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, new AppInfoFragment()).commit();
            }
        } else if (state == 5) {
            setToolbarTitle("Captured Items");
            addPager(addListsLayout(container), new WalkthroughPagerAdapter(getSupportFragmentManager(), getIntent().getBooleanExtra("is_allow_to_edit", false)));
        } else if (state == 2) {
            setToolbarTitle("Simulate");
            LinearLayout lists = addListsLayout(container);
            addPager(lists, new TabsAdapter(getSupportFragmentManager()));
            Button simulate = new Button(this);
            simulate.setText("SIMULATE");
            simulate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends state 2 with the selected campaign ids and goal ids, read from the
                    // pager's pages at the moment of the click.
                    Bundle data = new Bundle();
                    data.putInt("state", 2);
                    data.putStringArray("promotions", ((CampaignListFragment) page(CampaignListFragment.class)).getSelectedIds());
                    data.putLongArray("goals", ((PromoSelectFragment) page(PromoSelectFragment.class)).getSelectedIds());
                    choose("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", data);
                }
            });
            // Added after the pager, so the button sits below it while the pager's weight gives
            // the pager the remaining height.
            lists.addView(simulate);
        } else {
            setToolbarTitle("Preview");
            LinearLayout lists = addListsLayout(container);
            // Copies the repository's list into a new ArrayList for the adapter; a null list
            // becomes an empty one.
            ArrayList campaigns = CampaignRepository2.getInstance().getCampaigns() != null
                    ? new ArrayList(CampaignRepository2.getInstance().getCampaigns()) : new ArrayList();
            final CampaignListAdapter2 adapter = new CampaignListAdapter2(this, campaigns, 1, new HashMap());
            ListView listView = new ListView(this);
            listView.setAdapter(adapter);
            // Height 0 with weight 1 lets the list fill the vertical layout.
            lists.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle data = new Bundle();
                    // A preview always carries exactly one promotion id, the one at the tapped
                    // position, together with state 1.
                    data.putInt("state", 1);
                    data.putStringArray("promotions", new String[]{((Promotion) adapter.getItem(position)).getPromotionId()});
                    choose("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", data);
                }
            });
        }
    }

    private LinearLayout addListsLayout(FrameLayout container) {
        LinearLayout lists = new LinearLayout(this);
        lists.setOrientation(LinearLayout.VERTICAL);
        container.addView(lists, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return lists;
    }

    /** The pages of the adapter in a pager whose tabs on top show their titles. */
    private void addPager(LinearLayout lists, PagerAdapter pages) {
        ViewPager pager = new ViewPager(this);
        pager.setId(ViewIds.pager);
        // The tab strip is a child of the pager itself, which treats it as a decor view and keeps
        // it at the gravity's edge, here the top, above the pages.
        ViewPager.LayoutParams tabsParams = new ViewPager.LayoutParams();
        tabsParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
        tabsParams.gravity = Gravity.TOP;
        pager.addView(new PagerTabStrip(this), tabsParams);
        pager.setAdapter(pages);
        lists.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** The pager's page of the given class. */
    private Fragment page(Class type) {
        // Returns the first fragment of that class that the manager holds, or null when none is
        // added.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private void choose(String key, Bundle data) {
        // Set before finish, so onDestroy, which follows the finish, sees the pick and sends no
        // gone event.
        chosen = true;
        EventBus.getInstance().dispatchEvent(key, data);
        finish();
    }

    /** A captured element was picked (captured items): power mode shows it. */
    @Override
    public void onMessageReceived(EventInfo item) {
        Bundle data = new Bundle();
        data.putString("element", item.getId());
        choose("walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN", data);
    }

    /** A captured screen was picked (captured items): power mode recaptures it. */
    @Override
    public void onCampaignOpened(EventInfo campaign) {
        Bundle data = new Bundle();
        data.putString("screen", campaign.getId());
        choose("walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN", data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed to be recreated, such as on a
        // rotation, so only a real exit without a pick sends the gone event, with null data.
        if (isFinishing() && !chosen) {
            EventBus.getInstance().dispatchEvent("walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE", null);
        }
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }
}
