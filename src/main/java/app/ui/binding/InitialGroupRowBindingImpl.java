/*
 * Binds an InitialGroupRowViewModel to the initial group row: its text and title LiveData fill two
 * text views, their joined values become the root layout's content description, and a click on the
 * root calls the view model's onClick. setViewModel, invalidateAll and the LiveData callbacks
 * routed through onFieldChange only set bits in dirtyFlags and request a rebind. executeBindings
 * then takes and clears those bits under the object lock, re-registers both LiveData and writes
 * only the views whose masks match. The constructor ends with invalidateAll, so the first pass
 * attaches the listener and fills every view.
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
import com.galsabex.root.platts.widget.common.ui.delegate.InitialGroupRowViewModel;

import ServiceRegistry.LifecycleTracker;
import app.ui.listener.ClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class InitialGroupRowBindingImpl extends InitialGroupRowBinding implements ClickListener.ClickHandler {

    /**
     * Maps the ids of views that have no binding tag to fixed slots of the array that mapBindings
     * fills. Slot 3 becomes backgroundView and slot 4 becomes iconView.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dividerView, 3);
        sViewsWithIds.put(R.id.iconView, 4);
    }
    // bits 0-1: observed fields, bit 2: view model, bit 3: full rebind
    private long dirtyFlags = -1L;
    // listeners
    private final View.OnClickListener clickListener;
    // variable id 1 = viewModel

    public InitialGroupRowBindingImpl(DataBindingComponent componentRef, View root) {
        // Five slots: 0 is the root layout, 1 and 2 are the tagged title and text views, and 3 and
        // 4 are the ids registered above.
        this(componentRef, root, ViewDataBinding.mapBindings(componentRef, root, 5, null, sViewsWithIds));
    }
    private InitialGroupRowBindingImpl(DataBindingComponent componentRef, View root, Object[] bindings) {
        // Two local fields, with text at index 0 and title at index 1, matching onFieldChange().
        super(componentRef, root, 2
            , (ImageView) bindings[4]
            , (View) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout.setTag(null);
        this.textView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so pending field bits are dropped. Bit 3 lies inside
            // changedFlags and both text masks (0xd and 0xe), so every view is still written.
            dirtyFlags = 8L;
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
        // Any other id returns false, which tells the caller that this binding does not own the
        // variable; an object of the wrong type fails at the cast.
        if (1 == variableId) {
            setViewModel((InitialGroupRowViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(InitialGroupRowViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 2 is in both text masks. A new view model therefore re-reads and re-registers
            // both LiveData and rewrites both text views, but it does not re-attach the click
            // listener.
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeText((LiveData) object, fieldId);
            case 1 :
                return onChangeTitle((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeText(LiveData ViewModelText, int fieldId) {
        // Only fieldId 0 marks the text bit and returns true, which makes the base class schedule
        // a rebind. Any other id leaves the flags alone; onChangeTitle works the same way with bit
        // 1.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(LiveData ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copy and clear under the lock: a change that arrives while the views are being
            // written sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        InitialGroupRowViewModel viewModel = this.viewModel;
        long changedFlags = dirtyFlags & 0xfL;
        String contentDescription = null;
        String viewModelTextGet;
        String viewModelTitleGet;

        if (changedFlags != 0) {
            LiveData viewModelText;
            LiveData viewModelTitle;
            if (viewModel != null) {
                // read viewModel.text
                viewModelText = viewModel.getText();
                // read viewModel.title
                viewModelTitle = viewModel.getTitle();
            } else {
                viewModelTitle = null;
                viewModelText = null;
            }

            // Re-registering moves the observer from the previous view model's LiveData to the
            // current one. With no view model, null is passed and neither slot observes anything.
            updateLiveDataRegistration(0, viewModelText);
            updateLiveDataRegistration(1, viewModelTitle);

            if (viewModelText != null) {
                // read viewModel.text.get()
                viewModelTextGet = (String) viewModelText.getValue();
            } else {
                viewModelTextGet = null;
            }
            if (viewModelTitle != null) {
                // read viewModel.title.get()
                viewModelTitleGet = (String) viewModelTitle.getValue();
            } else {
                viewModelTitleGet = null;
            }

            // read String.format("%s %s", viewModel.title.get(), viewModel.text.get())
            contentDescription = String.format("%s %s", viewModelTitleGet, viewModelTextGet);
        } else {
            viewModelTitleGet = null;
            viewModelTextGet = null;
        }
        // The description is rebuilt on any change, including a title-only one, but is written
        // only when getBuildSdkInt() returns 4 or more.
        if (changedFlags != 0 && ViewDataBinding.getBuildSdkInt() >= 4) {
            // Example: title "Gold" and text "3" give "Gold 3". String.format prints a null
            // argument as "null", so with no view model the description reads "null null".
            this.rootLayout.setContentDescription(contentDescription);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Only the full-rebind bit attaches the listener, so a data change or a view model
            // swap leaves it in place.
            LifecycleTracker.setClickListener(this.rootLayout, this.clickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Mask 0xd covers bits 0, 2 and 3. A title-only change (dirty 0x2) therefore skips the
            // text view, even though the text value was read above.
            TextViewBindingAdapter.setText(this.textView, viewModelTextGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.titleView, viewModelTitleGet);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // viewModel
        InitialGroupRowViewModel viewModel = this.viewModel;
        // sourceId and the clicked view are ignored. With no view model, the click does nothing.
        if (viewModel != null) {
            // viewModel.onClick()
            viewModel.onClick();
        }
    }
}
