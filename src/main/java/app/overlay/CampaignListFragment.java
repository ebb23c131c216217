/*
 * Lists the campaigns held by CampaignRepository2, and each row tap toggles whether that campaign
 * is picked. onCreate copies the repository's list, builds the layout and hands the copy and the
 * shared checkedStates map to CampaignListAdapter2. It then reports the row count to the tab title
 * listener. getSelectedIds later reads the same map, so the adapter, the click handler and the
 * selection always agree.
 */
package app.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.Promotion;

/**
 * The campaigns tab of the power-mode lists (TabsAdapter, state 2): the campaigns power mode
 * loaded, each with a check the user toggles to pick it for simulate. Its title shows how many
 * campaigns it lists.
 */
public class CampaignListFragment extends PowerUserFragment {
    /**
     * Must be set before onCreate runs, because the count is reported only there.
     */
    private TabsAdapter.TitleCountListener countListener;
    /** Campaign id to whether it is picked, as CampaignListAdapter2 shows it. */
    public final HashMap checkedStates = new HashMap();

    /** The activity that hosts the power-mode lists hears which row the user picked. */
    public interface CampaignListener {
        void onMessageReceived(EventInfo item);

        void onCampaignOpened(EventInfo campaign);
    }

    public void setCountListener(TabsAdapter.TitleCountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the repository list so later changes to it don't alter the rows shown, and a null
        // list gives an empty one.
        items = CampaignRepository2.getInstance().getCampaigns() != null
                ? new ArrayList(CampaignRepository2.getInstance().getCampaigns()) : new ArrayList();
        setupRootLayout();
        refreshList();
        // The adapter reads checkedStates directly, so a toggle made below shows once
        // notifyDataSetChanged runs. The fragment's arguments must carry "state".
        final CampaignListAdapter2 campaignsAdapter = new CampaignListAdapter2(activity, (ArrayList) items, getArguments().getInt("state"), checkedStates);
        listView.setAdapter(campaignsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String promotionId = ((Promotion) campaignsAdapter.getItem(position)).getPromotionId();
                // A missing entry counts as unpicked, so the first tap stores true. A second tap
                // stores false rather than removing the key.
                checkedStates.put(promotionId, !Boolean.TRUE.equals(checkedStates.get(promotionId)));
                campaignsAdapter.notifyDataSetChanged();
            }
        });
        if (countListener != null) {
            countListener.onCountChanged(items.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootLayout is built in onCreate, which the framework runs before onCreateView.
        return rootLayout;
    }

    /** The ids of the campaigns picked. */
    public String[] getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : ((Map<String, Boolean>) checkedStates).entrySet()) {
            // Keys stored as false stay in the map but are skipped, and the ids come out in
            // HashMap order, not list order.
            if (entry.getValue()) {
                ids.add(entry.getKey());
            }
        }
        return ids.toArray(new String[0]);
    }
}
