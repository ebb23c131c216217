/*
 * Binds a PickableMultiplieRowViewModel to its row. Five LiveData (icon resource, expand icon
 * resource, title, expand visibility and start margin) drive the icon, the expand icon, the title
 * text and the margin view. Two click listeners forward taps on the row and on the expand icon to
 * onClick and onExpandClick. setViewModel, invalidateAll and the per-field callbacks only set
 * dirty bits and request a rebind. executeBindings then takes and clears the bits under the lock
 * and handles each field separately: it re-reads and re-registers the field's LiveData only when
 * that field's bit, the view-model bit or the full-rebind bit is set, and writes the view under
 * the same mask.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.galsabex.root.platts.R;
import com.galsabex.root.platts.widget.common.ui.delegate.PickableMultiplieRowViewModel;

import app.ui.binding.adapter.ViewBindingAdapter;
import ServiceRegistry.LifecycleTracker;
import app.ui.listener.ClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class PickableMultiplieRowBindingImpl extends PickableMultiplieRowBinding implements ClickListener.ClickHandler {

    /**
     * Only the divider lacks a binding tag. It fills slot 6 of the mapped array and becomes
     * dividerView.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dividerView, 6);
    }
    // bits 0-4: observed fields, bit 5: view model, bit 6: full rebind
    private long dirtyFlags = -1L;
    // views
    private final ConstraintLayout rootLayout2;
    // listeners
    private final View.OnClickListener rowClickListener;
    private final View.OnClickListener expandClickListener;
    // variable id 1 = viewModel

    public PickableMultiplieRowBindingImpl(DataBindingComponent componentRef, View root) {
        // Seven slots: 0 is the root passed to mapBindings, kept here as rootLayout2; 1 to 5 are
        // the tagged views; 6 is the divider.
        this(componentRef, root, ViewDataBinding.mapBindings(componentRef, root, 7, null, sViewsWithIds));
    }
    private PickableMultiplieRowBindingImpl(DataBindingComponent componentRef, View root, Object[] bindings) {
        // Five local fields, with indexes 0-4 matching onFieldChange() and the registrations in executeBindings().
        super(componentRef, root, 5
            , (ImageView) bindings[3]
            , (View) bindings[6]
            , (ImageView) bindings[5]
            , (View) bindings[2]
            , (ConstraintLayout) bindings[1]
            , (TextView) bindings[4]
            );
        this.iconView.setTag(null);
        this.expandIconView.setTag(null);
        this.marginView.setTag(null);
        // rootLayout2 is kept only in this class and receives no listener; the row click listener
        // goes on the inner rootLayout from slot 1.
        this.rootLayout2 = (ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // listeners
        rowClickListener = new ClickListener(this, 1);
        // Ids 1 and 2 match the cases in onClick: 1 calls the view model's onClick, and 2 calls
        // onExpandClick.
        expandClickListener = new ClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 64 is bit 6 alone. It is part of every mask in executeBindings, so each view is
            // rewritten and both listeners are attached.
            dirtyFlags = 64L;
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
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((PickableMultiplieRowViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(PickableMultiplieRowViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 32 is bit 5. It is in masks 0x61 to 0x70 but not in 0x40, so a new view model
            // re-reads and re-registers all five LiveData without re-attaching the listeners.
            dirtyFlags |= 32L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case number must equal the index used with updateLiveDataRegistration in executeBindings().
        switch (localFieldId) {
            case 0 :
                return onChangeIconResId((LiveData) object, fieldId);
            case 1 :
                return onChangeExpandIconResId((LiveData) object, fieldId);
            case 2 :
                return onChangeTitle((LiveData) object, fieldId);
            case 3 :
                return onChangeExpandVisible((LiveData) object, fieldId);
            case 4 :
                return onChangeMarginStart((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIconResId(LiveData ViewModelIconResId, int fieldId) {
        // Only fieldId 0 sets bit 0 and returns true, so the base class schedules a rebind. The
        // other four handlers repeat this with bits 1 to 4.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeExpandIconResId(LiveData ViewModelExpandIconResId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(LiveData ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeExpandVisible(LiveData ViewModelExpandVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMarginStart(LiveData ViewModelMarginStart, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PickableMultiplieRowViewModel viewModel = this.viewModel;
        String viewModelTitleGet;
        boolean expandHidden;
        int viewModelMarginStartGet;
        Integer viewModelIconResIdGet;
        Integer viewModelExpandIconResIdGet;

        // 0x7f covers bits 0 to 6. When none is set, every output keeps its default, and no write
        // below runs because each write mask lies inside 0x7f.
        if ((dirtyFlags & 0x7fL) != 0) {
            // 0x61 is bit 0 (icon field), bit 5 (view model) and bit 6 (full rebind). The iconView
            // write below uses the same mask; a wider mask there would push the null default onto
            // the view.
            if ((dirtyFlags & 0x61L) != 0) {
                // read viewModel.iconResId
                LiveData viewModelIconResId = viewModel != null ? viewModel.getIconResId() : null;
                updateLiveDataRegistration(0, viewModelIconResId);
                viewModelIconResIdGet = viewModelIconResId != null ? (Integer) viewModelIconResId.getValue() : null;
            } else {
                viewModelIconResIdGet = null;
            }
            if ((dirtyFlags & 0x62L) != 0) {
                // read viewModel.expandIconResId
                LiveData viewModelExpandIconResId = viewModel != null ? viewModel.getExpandIconResId() : null;
                updateLiveDataRegistration(1, viewModelExpandIconResId);
                viewModelExpandIconResIdGet = viewModelExpandIconResId != null ? (Integer) viewModelExpandIconResId.getValue() : null;
            } else {
                viewModelExpandIconResIdGet = null;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                // read viewModel.title
                LiveData viewModelTitle = viewModel != null ? viewModel.getTitle() : null;
                updateLiveDataRegistration(2, viewModelTitle);
                viewModelTitleGet = viewModelTitle != null ? (String) viewModelTitle.getValue() : null;
            } else {
                viewModelTitleGet = null;
            }
            if ((dirtyFlags & 0x68L) != 0) {
                // read viewModel.expandVisible
                LiveData viewModelExpandVisible = viewModel != null ? viewModel.isExpandVisible() : null;
                updateLiveDataRegistration(3, viewModelExpandVisible);
                // safeUnbox turns a null Boolean into false. An absent view model or an unset
                // value therefore gives expandHidden true.
                expandHidden = !ViewDataBinding.safeUnbox(viewModelExpandVisible != null ? (Boolean) viewModelExpandVisible.getValue() : null);
            } else {
                expandHidden = false;
            }
            if ((dirtyFlags & 0x70L) != 0) {
                // read viewModel.marginStart
                LiveData viewModelMarginStart = viewModel != null ? viewModel.getMarginStart() : null;
                updateLiveDataRegistration(4, viewModelMarginStart);
                // A null margin value, or no view model, unboxes to 0.
                viewModelMarginStartGet = ViewDataBinding.safeUnbox(viewModelMarginStart != null ? (Integer) viewModelMarginStart.getValue() : null);
            } else {
                viewModelMarginStartGet = 0;
            }
        } else {
            viewModelMarginStartGet = 0;
            viewModelExpandIconResIdGet = null;
            expandHidden = false;
            viewModelIconResIdGet = null;
            viewModelTitleGet = null;
        }
        if ((dirtyFlags & 0x61L) != 0) {
            ViewBindingAdapter.setIconResId(this.iconView, viewModelIconResIdGet);
        }
        // The listeners are attached only on a full-rebind pass, which the constructor's
        // invalidateAll guarantees at least once.
        if ((dirtyFlags & 0x40L) != 0) {
            LifecycleTracker.setClickListener(this.expandIconView, this.expandClickListener);
            LifecycleTracker.setClickListener(this.rootLayout, this.rowClickListener);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            ViewBindingAdapter.setIconResId(this.expandIconView, viewModelExpandIconResIdGet);
        }
        // Example: setting expandVisible to false gives dirty 0x8. Only the 0x68 read ran,
        // expandHidden is true, and this is the only write that happens.
        if ((dirtyFlags & 0x68L) != 0) {
            ViewBindingAdapter.setVisible(this.expandIconView, expandHidden);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            ViewBindingAdapter.setMarginStart(this.marginView, viewModelMarginStartGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, viewModelTitleGet);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // With no view model, either tap is ignored. An id other than 1 or 2 matches no case and
        // does nothing.
        switch(sourceId) {
            case 1: {
                // viewModel
                PickableMultiplieRowViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // viewModel.onClick()
                    viewModel.onClick();
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                PickableMultiplieRowViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // viewModel.onExpandClick()
                    viewModel.onExpandClick();
                }
                break;
            }
        }
    }
}
