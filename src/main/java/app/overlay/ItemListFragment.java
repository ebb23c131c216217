/*
 * Fragment that lists the attribute nodes from CampaignRepository2 and reports taps on them to the
 * host. The host must implement CampaignListFragment.CampaignListener, which onAttach checks by
 * casting. onCreate then loads the items, prepares the root layout and list, and attaches an
 * ElementListAdapter and the click listener. onCreateView returns the prepared root layout.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class ItemListFragment extends PowerUserFragment {
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (ItemListFragment.this.items != null) {
                // The click position indexes items directly, so the rows shown must be in the same
                // order as this list.
                EventInfo item = (EventInfo) ItemListFragment.this.items.get(position);
                // entries with the id "-1" are not passed on to the listener
                if (ItemListFragment.this.adapterListener != null && item.getId() != null && !item.getId().equals("-1")) {
                    ItemListFragment.this.adapterListener.onMessageReceived((EventInfo) ItemListFragment.this.items.get(position));
                }
            }
        }
    };

    /**
     * The adapter is rebuilt only when items exist; the click listener is set on the list view
     * even when no adapter is available.
     */
    public final void setupAdapter() {
        if (this.items != null) {
            this.adapter = new ElementListAdapter(this.activity, this.items);
        }
        if (this.listView != null) {
            PromotionListAdapter promotionListAdapter = this.adapter;
            if (promotionListAdapter != null) {
                this.listView.setAdapter(promotionListAdapter);
            }
            Bindings.ClickBinder.setItemClickListener(this.listView, this.itemClickListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // A host that does not implement CampaignListener fails here with a ClassCastException
            // naming the host.
            this.adapterListener = (CampaignListFragment.CampaignListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Items are fetched before setupAdapter, which builds no adapter when they are null.
        this.items = CampaignRepository2.getInstance().getAttributeNodes();
        setupRootLayout();
        refreshList();
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = this.rootLayout;
        if (view == null) {
            // Falls back to an empty View when no root layout was prepared, so the fragment still
            // returns a non-null view.
            return new View(getContext());
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = context;
        try {
            this.adapterListener = (CampaignListFragment.CampaignListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
}
