/*
 * Keeps item_pickable_row in step with a PickableRowViewModel. Setting the view model, or a change
 * in one of its three LiveData, sets a bit in dirtyFlags and asks for a rebind. executeBindings
 * then takes and clears the flags under the lock. It reapplies only the title, icon tint or icon
 * visibility whose bits are set, and registers each LiveData again as it goes. Clicks on the root
 * layout reach the view model through a ClickListener with id 1.
 */
package app.ui.binding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.galsabex.root.platts.R;
import com.galsabex.root.platts.widget.common.ui.delegate.PickableRowViewModel;

import app.ui.binding.adapter.ViewBindingAdapter;
import app.ui.listener.ClickListener;

/**
 * Binds PickableRowViewModel to item_pickable_row. Dirty bits are 0 title, 1 selectColorId,
 * 2 isSelectVisible, 3 view model (8) and 4 full rebind (16).
 */
public class ItemPickableRowBinding extends PickableRowBinding implements ClickListener.ClickHandler {

    /**
     * Views found by id instead of by binding tag; only the divider, stored in slot 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dividerView, 4);
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 16.
     */
    private long dirtyFlags = -1L;
    private final TextView titleView;
    private final View.OnClickListener clickListener;

    public ItemPickableRowBinding(DataBindingComponent componentRef, View root) {
        // Slots: 0 root, 1 title, 2 icon, 3 expand icon, 4 divider (by id).
        this(componentRef, root, mapBindings(componentRef, root, 5, null, sViewsWithIds));
    }

    private ItemPickableRowBinding(DataBindingComponent componentRef, View root, Object[] bindings) {
        // 3 is the number of observed local fields, matching LiveData ids 0 to 2.
        super(componentRef, root, 3
            , (View) bindings[4]
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            );
        this.rootLayout.setTag(null);
        this.iconView.setTag(null);
        this.expandIconView.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        setRootTag(root);
        // Its id 1 comes back as sourceId in onClick, which does not check it because this is the
        // only listener.
        clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; bit 16 alone passes every guard in executeBindings.
            dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (1 == variableId) {
            setViewModel((PickableRowViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PickableRowViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 8 passes the title, tint and visibility guards but not the click guard, which
            // only bit 16 opens.
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Local field ids 0-2 are title, selectColorId and isSelectVisible; a change of the whole
     * value (field id 0) marks its bit.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized (this) {
            // A selectColorId change, for example, arrives with localFieldId 1 and sets bit 2,
            // which only the 0x1a tint guard matches.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Taking and clearing under the lock means changes made during binding set fresh bits
            // for the next pass.
            this.dirtyFlags = 0;
        }
        PickableRowViewModel viewModel = this.viewModel;
        // 0x19 = title | view model | full rebind; the other guards use bits 1 and 2 the same way.
        if ((dirtyFlags & 0x19L) != 0) {
            LiveData<String> title = viewModel != null ? viewModel.getTitle() : null;
            // Registers the current LiveData, or none for a null view model, before reading it, so
            // later value changes come back through onFieldChange.
            updateLiveDataRegistration(0, title);
            TextViewBindingAdapter.setText(this.titleView, title != null ? title.getValue() : null);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            LiveData<Integer> selectColorId = viewModel != null ? viewModel.getSelectColorId() : null;
            updateLiveDataRegistration(1, selectColorId);
            Integer color = selectColorId != null ? selectColorId.getValue() : null;
            // The tint tells whether the row is picked; it stays unset until the state is known.
            if (color != null) {
                this.iconView.setImageTintList(ColorStateList.valueOf(color));
            }
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            LiveData<Boolean> isSelectVisible = viewModel != null ? viewModel.isSelectVisible() : null;
            updateLiveDataRegistration(2, isSelectVisible);
            // safeUnbox turns a null into false, so a missing view model or an unset value hides
            // the icon.
            ViewBindingAdapter.setGone(this.iconView, !safeUnbox(isSelectVisible != null ? isSelectVisible.getValue() : null));
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Set only on a full rebind; the click reads the view model at that moment, so a new
            // view model needs no new listener.
            this.rootLayout.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        PickableRowViewModel viewModel = this.viewModel;
        // A click before any view model is set does nothing.
        if (viewModel != null) {
            viewModel.onClick();
        }
    }
}
