/*
 * A RecyclerView adapter that creates each row's view from the InAppElement at its position
 * through WidgetBuilder.createView. All rows share the same factory, layout params and listener.
 * Because the view type is the position, each position gets a holder built for its own element.
 * bindItem has an empty body, so all of a row's content comes from creation.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.Promotion;

public class ItemAdapter2 extends RecyclerView.Adapter {
    public Context context;
    public Promotion factory;
    public CtaHolder.CtaListener itemListener;
    public RelativeLayout.LayoutParams layoutParams;
    /**
     * Raw list, cast to InAppElement in onCreateViewHolder. A non-InAppElement entry throws
     * ClassCastException there.
     */
    public List items;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
        }
    }

    public ItemAdapter2(Context context, List<InAppElement> itemList, Promotion factory, RelativeLayout.LayoutParams layoutParams, CtaHolder.CtaListener itemListener) {
        this.context = context;
        this.factory = factory;
        this.layoutParams = layoutParams;
        this.itemListener = itemListener;
        items = itemList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Every position gets its own view type, so onCreateViewHolder receives the position
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    public void bindItem(ItemViewHolder itemViewHolder, int viewHolderIndex) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ItemViewHolder) viewHolder, i);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type is the position, so items.get(viewType) is the element for this row.
        View itemLayout = WidgetBuilder.createView(context, factory, (InAppElement) items.get(viewType), layoutParams, itemListener);
        return new ItemViewHolder(itemLayout);
    }
}
