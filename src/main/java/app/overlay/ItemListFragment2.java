/*
 * Shows archived campaigns from CampaignRepository2 as a list in a PowerUserFragment, and forwards
 * item clicks to the host only when editing is allowed. The host must implement
 * CampaignListFragment.CampaignListener, or onAttach throws ClassCastException. onCreate loads the
 * items and reads "isAllowToEdit" from the arguments, then builds the root layout, refreshes and
 * sets up the list; onCreateView returns that prepared layout.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.HashMap;

public class ItemListFragment2 extends PowerUserFragment {

    public boolean allowEdit;

    /**
     * The item at the clicked position is cast to EventInfo and passed to the host; nothing
     * happens without a listener or items.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapterListener != null && items != null) {
                adapterListener.onCampaignOpened((EventInfo) items.get(position));
            }
        }
    };

    /**
     * An adapter is built only when items exist. The divider is light grey and 2 pixels high, and
     * clicks are bound only when allowEdit is true.
     */
    public final void setupList() {
        if (items != null) {
            adapter = new CampaignListAdapter(activity, items, allowEdit);
        }

        if (listView != null) {
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
            listView.setDivider(new ColorDrawable(Color.parseColor(Theme.COLOR_LIGHT_GREY)));
            listView.setDividerHeight(2);

            if (allowEdit) {
                Bindings.ClickBinder.setItemClickListener(listView, itemClickListener);
            }
        }
    }
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            adapterListener = (CampaignListFragment.CampaignListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.extras = new HashMap<>();
        this.items = CampaignRepository2.getInstance().getArchivedCampaigns();
        // getArguments() must be non-null here, or onCreate throws.
        getArguments().getInt("state");
        allowEdit = getArguments().getBoolean("isAllowToEdit");
        setupRootLayout();
        refreshList();
        setupList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Falls back to an empty View when setupRootLayout left rootLayout null.
        if (rootLayout != null) {
            return rootLayout;
        }
        return new View(getContext());
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        this.activity = context;
        try {
            adapterListener = (CampaignListFragment.CampaignListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
}
