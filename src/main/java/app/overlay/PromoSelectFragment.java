/*
 * Fragment that lists pending campaigns as checkable rows and tracks the selection in the
 * inherited extras map, keyed by numeric campaign id. onCreate loads the items and builds the
 * layout and adapter. Each row click toggles its id in extras, ticks the row's checkbox, and
 * reports the new count to the selection listener. getSelectedIds and getSelectedNames read that
 * map back. The host must implement CampaignListener, or attaching fails.
 */
package app.overlay;

import androidx.appcompat.widget.AppCompatCheckBox;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoSelectFragment extends PowerUserFragment {
    public TabsAdapter.TitleCountListener selectionListener;
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long nativeId) {
            boolean isSelected;
            // The id is parsed from EventInfo.getId, so a non-numeric id makes Long.parseLong
            // throw. A null list or null row maps to id 0.
            Long id = Long.valueOf(PromoSelectFragment.this.items != null && PromoSelectFragment.this.items.get(position) != null ? Long.parseLong(((EventInfo) PromoSelectFragment.this.items.get(position)).getId()) : 0);
            if (PromoSelectFragment.this.extras.containsKey(id)) {
                boolean oldValue = ((Boolean) PromoSelectFragment.this.extras.get(id)).booleanValue();
                // A click on a selected id removes it rather than storing false. Clicking id 7
                // twice gives a count of 1 and then 0.
                if (oldValue) {
                    PromoSelectFragment.this.extras.remove(id);
                } else {
                    PromoSelectFragment.this.extras.put(id, Boolean.TRUE);
                }
                isSelected = !oldValue;
            } else {
                PromoSelectFragment.this.extras.put(id, Boolean.TRUE);
                isSelected = true;
            }
            ((AppCompatCheckBox) view.findViewById(ViewIds.CHECKBOX)).setChecked(isSelected);
            if (PromoSelectFragment.this.selectionListener != null) {
                // The count is extras.size(), which equals the selection because clicks never
                // leave a false value behind.
                PromoSelectFragment.this.selectionListener.onCountChanged(PromoSelectFragment.this.extras.size());
            }
        }
    };

    public final void setupAdapter() {
        if (this.items != null) {
            // The adapter receives the same extras map, so rows render from the same selection the
            // click handler edits.
            this.adapter = new ListAdapter(this.activity, this.items, this.extras);
        }
        if (this.listView != null) {
            if (this.adapter != null) {
                this.listView.setAdapter(this.adapter);
            }
            // The click binding is attached even when there are no items and so no adapter.
            Bridge.ClickBinder.bindItemClick(this.listView, this.itemClickListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            this.adapterListener = (CampaignListFragment.CampaignListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items must be loaded before setupAdapter, which builds the adapter only when items is
        // non-null.
        this.items = CampaignRepository2.getInstance().getPendingCampaigns();
        setupRootLayout();
        refreshList();
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to an empty View when setupRootLayout produced no layout.
        if (this.rootLayout == null) {
            return new View(getContext());
        }
        return this.rootLayout;
    }

    public void setSelectionListener(TabsAdapter.TitleCountListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public long[] getSelectedIds() {
        ArrayList<Long> selectedIdsLong = new ArrayList<>();
        // Only true entries are collected; the array follows the map's iteration order.
        for (Map.Entry<Long, Boolean> pair : ((Map<Long, Boolean>) this.extras).entrySet()) {
            if (pair.getValue().booleanValue()) {
                selectedIdsLong.add(pair.getKey());
            }
        }
        long[] selectedIds = new long[selectedIdsLong.size()];
        for (int i = 0; i < selectedIds.length; i++) {
            selectedIds[i] = selectedIdsLong.get(i).longValue();
        }
        return selectedIds;
    }

    public HashMap getSelectedNames() {
        HashMap<Long, String> eventMap = new HashMap<>();
        if (this.items != null) {
            for (EventInfo item : (List<EventInfo>) this.items) {
                // Lookup table from id to name. A selected id missing from items maps to a null
                // name.
                eventMap.put(Long.valueOf(Long.parseLong(item.getId())), item.getName());
            }
        }
        HashMap<Long, String> selectionMap = new HashMap<>();
        for (Map.Entry<Long, Boolean> pair : ((Map<Long, Boolean>) this.extras).entrySet()) {
            if (pair.getValue().booleanValue()) {
                selectionMap.put(pair.getKey(), eventMap.get(pair.getKey()));
            }
        }
        return selectionMap;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = context;
        try {
            // Same host check as the Activity overload, here for the Context form of onAttach.
            this.adapterListener = (CampaignListFragment.CampaignListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
}
