package abbi.io.abbisdk.powermode.ui.testcampaigns;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.Promotion;
import app.overlay.AppInfoFragment;
import app.overlay.CampaignListAdapter2;
import app.overlay.CampaignListFragment;
import app.overlay.CampaignRepository2;
import app.overlay.EventBus;
import app.overlay.EventInfo;
import app.overlay.ItemListFragment;
import app.overlay.PromoSelectFragment;
import app.overlay.ViewIds;

/**
 * The power-mode screen that power mode starts with the extras "activity_state" and
 * "is_allow_to_edit". It holds the fragment container the SDK's fragments are put in, and its
 * title bar names the page shown. State 1 lists the campaigns to preview one, 2 the campaigns and
 * tracked events to simulate, 3 shows App Info and 5 the captured elements and screens. What the
 * user picks goes to the power-mode presenter on the bus; leaving without a pick sends
 * BUS_KEY_PROMOTION_ACTIVITY_GONE.
 */
public class WMPromotionsActivity extends AppCompatActivity implements CampaignListFragment.CampaignListener {

    private boolean chosen;
    private final HashMap checkedStates = new HashMap();
    private PromoSelectFragment goalsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);

        int state = getIntent().getIntExtra("activity_state", 1);
        if (state == 3) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, new AppInfoFragment()).commit();
            }
        } else if (state == 5) {
            setToolbarTitle("Captured Items");
            LinearLayout lists = addListsLayout(container);
            Bundle args = new Bundle();
            args.putInt("state", state);
            args.putBoolean("isAllowToEdit", getIntent().getBooleanExtra("is_allow_to_edit", false));
            Fragment screens = new CampaignListFragment();
            screens.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(addPane(lists, View.generateViewId()), new ItemListFragment())
                    .add(addPane(lists, View.generateViewId()), screens)
                    .commit();
        } else {
            setToolbarTitle(state == 2 ? "Simulate" : "Preview");
            LinearLayout lists = addListsLayout(container);
            ArrayList campaigns = CampaignRepository2.getInstance().getCampaigns() != null
                    ? new ArrayList(CampaignRepository2.getInstance().getCampaigns()) : new ArrayList();
            final CampaignListAdapter2 adapter = new CampaignListAdapter2(this, campaigns, state == 2 ? 2 : 1, checkedStates);
            ListView listView = new ListView(this);
            listView.setAdapter(adapter);
            lists.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            if (state == 2) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String promotionId = ((Promotion) adapter.getItem(position)).getPromotionId();
                        checkedStates.put(promotionId, !Boolean.TRUE.equals(checkedStates.get(promotionId)));
                        adapter.notifyDataSetChanged();
                    }
                });
                goalsFragment = new PromoSelectFragment();
                getSupportFragmentManager().beginTransaction().add(addPane(lists, View.generateViewId()), goalsFragment).commit();
                Button simulate = new Button(this);
                simulate.setText("SIMULATE");
                simulate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> ids = new ArrayList<>();
                        for (Map.Entry<String, Boolean> entry : ((Map<String, Boolean>) checkedStates).entrySet()) {
                            if (entry.getValue()) {
                                ids.add(entry.getKey());
                            }
                        }
                        Bundle data = new Bundle();
                        data.putInt("state", 2);
                        data.putStringArray("promotions", ids.toArray(new String[0]));
                        data.putLongArray("goals", goalsFragment.getSelectedIds());
                        choose("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", data);
                    }
                });
                lists.addView(simulate);
            } else {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle data = new Bundle();
                        data.putInt("state", 1);
                        data.putStringArray("promotions", new String[]{((Promotion) adapter.getItem(position)).getPromotionId()});
                        choose("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", data);
                    }
                });
            }
        }
    }

    private LinearLayout addListsLayout(FrameLayout container) {
        LinearLayout lists = new LinearLayout(this);
        lists.setOrientation(LinearLayout.VERTICAL);
        container.addView(lists, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return lists;
    }

    private int addPane(LinearLayout lists, int id) {
        FrameLayout pane = new FrameLayout(this);
        pane.setId(id);
        lists.addView(pane, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return id;
    }

    private void choose(String key, Bundle data) {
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
        if (isFinishing() && !chosen) {
            EventBus.getInstance().dispatchEvent("walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE", null);
        }
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }
}
