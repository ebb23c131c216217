/*
 * Adapts a CampaignPageModel grid to a RecyclerView by flattening its two-dimensional cell array
 * into list positions. getItemCount takes the size from the model, and getItemViewType picks a
 * view type from the class of the cell at a position. onCreateViewHolder builds the view for that
 * type, and onBindViewHolder finds the same cell again and hands it to that view. Both cell
 * lookups use the same position-to-cell mapping, so they must stay in step.
 */
package app.overlay;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the cells of a CampaignPageModel grid as a flat list. A PanelSettings cell uses view type
 * 0 and a TextValue cell uses view type 1.
 */
public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Passed only to ItemView, the view for type 0; ClickableItemView is created without it.
     */
    public boolean editable;
    public Context context;
    public CampaignPageModel items;
    public ItemView.ItemListener listener;

    public ItemAdapter(Context context, CampaignPageModel decisionTreeLayout, ItemView.ItemListener itemListener, boolean editable) {
        this.context = context;
        this.items = decisionTreeLayout;
        this.listener = itemListener;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        // A null model shows an empty list; otherwise the count comes from the model's
        // getLocationCount rather than from the size of the cell array.
        CampaignPageModel decisionTreeLayout = this.items;
        if (decisionTreeLayout == null) {
            return 0;
        }
        return decisionTreeLayout.getLocationCount();
    }

    @Override
    public int getItemViewType(int position) {
        int columns = this.items.getColumnCount();
        AlignmentConfig alignmentConfig = null;
        // cells are indexed by column first, then by row
        if (this.items.getCells() != null) {
            // With 3 columns, position 7 reads cells[1][2]: 7 % 3 gives column 1 and 7 / 3 gives
            // row 2.
            alignmentConfig = this.items.getCells()[position % columns][position / columns];
        }
        if (alignmentConfig != null) {
            if (alignmentConfig instanceof PanelSettings) {
                return 0;
            }
            if (alignmentConfig instanceof TextValue) {
                return 1;
            }
        }
        // Empty cells, a null cell array and cell classes other than the two known ones all fall
        // back to type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Type 0 and any unexpected type get an ItemView carrying the editable flag.
            case 0:
            default:
                ItemView itemView = new ItemView(this.context, this.listener, this.editable);
                holder = new ObjectViewHolder(itemView);
                break;
            case 1:
                holder = new CurrentObjectViewHolder(new ClickableItemView(this.context, this.listener));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlignmentConfig alignmentConfig;
        if (this.items == null) {
            return;
        }
        int columns = this.items.getColumnCount();
        AlignmentConfig[][] cells = this.items.getCells();
        if (cells == null) {
            alignmentConfig = null;
        } else {
            alignmentConfig = cells[position % columns][position / columns];
        }
        // The cell is bound only when its class matches the holder built for its view type. A null
        // cell, which getItemViewType maps to type 0, leaves the holder's view as it was.
        if (alignmentConfig != null) {
            if ((alignmentConfig instanceof PanelSettings) && (holder instanceof ObjectViewHolder)) {
                PanelSettings panelSettings = (PanelSettings) alignmentConfig;
                ((ObjectViewHolder) holder).getView().setObject(panelSettings);
            } else if ((alignmentConfig instanceof TextValue) && (holder instanceof CurrentObjectViewHolder)) {
                ((CurrentObjectViewHolder) holder).getView().setCurrentObject((TextValue) alignmentConfig);
            }
        }
    }

    public static class ObjectViewHolder extends RecyclerView.ViewHolder {
        public ItemView view;

        public ObjectViewHolder(ItemView itemView) {
            super(itemView);
            this.view = itemView;
        }

        public ItemView getView() {
            return this.view;
        }
    }

    public static class CurrentObjectViewHolder extends RecyclerView.ViewHolder {
        public ClickableItemView view;

        public CurrentObjectViewHolder(ClickableItemView clickableItemView) {
            super(clickableItemView);
            this.view = clickableItemView;
        }

        public ClickableItemView getView() {
            return this.view;
        }
    }
}
