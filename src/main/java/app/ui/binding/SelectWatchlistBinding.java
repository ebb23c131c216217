/*
 * Binds a SelectWatchlistViewModel to the watchlist selection layout. Nine LiveData set the
 * visibility of nine views, the text of priceText and the items of watchlistList. Four click
 * listeners forward taps to onBackClick, onEmptyClick, onDoneClick and load. setViewModel,
 * invalidateAll and onFieldChange record changes as bits in dirtyFlags, each followed by a rebind
 * request. executeBindings snapshots and clears the bits, re-reads and re-registers only the
 * LiveData whose field, view-model or full-rebind bit is set, and writes each view under the same
 * mask as its read. Most view fields are inherited from WatchlistBinding and filled through the
 * superclass constructor.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galsabex.root.platts.R;
import com.galsabex.root.platts.widget.price.ui.SelectWatchlistViewModel;

import java.util.List;

import app.ui.binding.adapter.ViewBindingAdapter;
import ServiceRegistry.LifecycleTracker;
import app.ui.listener.ClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class SelectWatchlistBinding extends WatchlistBinding implements ClickListener.ClickHandler {

    /**
     * closeIcon is the only view without a binding tag. It lands in slot 10 of the mapped array
     * and is passed to the superclass as an ImageView; nothing is bound to it here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.closeIcon, 10);
    }
    // views
    private final ConstraintLayout rootLayout;
    private final View loadingOverlay;
    // listeners
    private final View.OnClickListener emptyClickListener;
    private final View.OnClickListener retryClickListener;
    private final View.OnClickListener doneClickListener;
    private final View.OnClickListener backClickListener;
    // variable id 1 = viewModel

    // bits 0-8: observed fields, bit 9: view model, bit 10: full rebind
    private long dirtyFlags = -1L;

    public SelectWatchlistBinding(DataBindingComponent componentRef, View root) {
        // Eleven slots: 0 to 9 are the views whose tags are cleared below, with 0 being the root
        // layout, and 10 is the close icon.
        this(componentRef, root, ViewDataBinding.mapBindings(componentRef, root, 11, null, sViewsWithIds));
    }
    private SelectWatchlistBinding(DataBindingComponent componentRef, View root, Object[] bindings) {
        // 9 is the local field count; it must match the cases in onFieldChange() and the registration indexes
        // 0-8 in executeBindings().
        super(componentRef, root, 9
            , (MaterialButton) bindings[5]
            , (TextView) bindings[4]
            , (ImageView) bindings[1]
            , (ProgressBar) bindings[7]
            , (ImageView) bindings[10]
            , (RecyclerView) bindings[3]
            , (TextView) bindings[9]
            , (TextView) bindings[8]
            , (TextView) bindings[2]
            );
        // Clears the binding tags that mapBindings read, for every mapped view except the untagged
        // close icon.
        this.actionButton.setTag(null);
        this.headerText.setTag(null);
        this.iconView.setTag(null);
        this.loadingIndicator.setTag(null);
        // The root layout and the loading overlay are held only in this class and are not passed
        // to the superclass.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.loadingOverlay = (View) bindings[6];
        this.loadingOverlay.setTag(null);
        this.watchlistList.setTag(null);
        this.emptyText.setTag(null);
        this.nameText.setTag(null);
        this.priceText.setTag(null);
        setRootTag(root);
        // listeners
        emptyClickListener = new ClickListener(this, 2);
        retryClickListener = new ClickListener(this, 4);
        doneClickListener = new ClickListener(this, 3);
        // Ids map as 1 back to iconView, 2 empty to headerText, 3 done to actionButton and 4 retry
        // to emptyText; the views are attached in executeBindings() on the full-rebind pass.
        backClickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Sets exactly bit 10 (1024) and drops any pending field bits; bit 10 is part of every mask in
     * executeBindings(), so no view is skipped.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1024L;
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
            setViewModel((SelectWatchlistViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Null is accepted: every read in executeBindings() then yields null or false, and clicks are ignored.
     */
    public void setViewModel(SelectWatchlistViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 512 is bit 9. It is in every read mask but not in 0x400, so swapping the view model
            // re-reads and re-registers all nine LiveData and leaves the four click listeners as
            // they are.
            dirtyFlags |= 512L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Routes a change on a local field to its dirty bit; each case number must equal the index
     * passed to updateLiveDataRegistration in executeBindings().
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataVisible((LiveData) object, fieldId);
            case 1 :
                return onChangeBackVisible((LiveData) object, fieldId);
            case 2 :
                return onChangeDoneVisible((LiveData) object, fieldId);
            case 3 :
                return onChangeTitleVisible((LiveData) object, fieldId);
            case 4 :
                return onChangeTitle((LiveData) object, fieldId);
            case 5 :
                return onChangeEmptyStubVisible((LiveData) object, fieldId);
            case 6 :
                return onChangeLoading((MutableLiveData) object, fieldId);
            case 7 :
                return onChangeErrorVisible((MutableLiveData) object, fieldId);
            case 8 :
                return onChangeItems((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataVisible(LiveData ViewModelDataVisible, int fieldId) {
        // Only fieldId 0 sets bit 0 and returns true, which makes the base class request a rebind;
        // any other id changes nothing. The eight handlers below follow the same pattern with bits
        // 1 to 8.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBackVisible(LiveData ViewModelBackVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDoneVisible(LiveData ViewModelDoneVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitleVisible(LiveData ViewModelTitleVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(LiveData ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEmptyStubVisible(LiveData ViewModelEmptyStubVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoading(MutableLiveData ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorVisible(MutableLiveData ViewModelErrorVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItems(LiveData ViewModelItems, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and zeroing under the lock means a change that arrives during binding sets
            // new bits and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SelectWatchlistViewModel viewModel = this.viewModel;
        boolean dataHidden;
        boolean titleHidden;
        String viewModelTitleGet;
        boolean emptyStubHidden;
        boolean notLoading;
        boolean errorHidden;
        List viewModelItemsGet;
        boolean backHidden;
        boolean doneHidden;

        // 0x7ff is bits 0 to 10. If none is set, all outputs keep their defaults, and no write
        // below runs because every write mask lies inside 0x7ff.
        if ((dirtyFlags & 0x7ffL) != 0) {
            // Each mask pairs one field bit with 0x600 (the view-model and full-rebind bits); for
            // example, 0x601 is bits 0, 9 and 10. A block runs when its own field changed, the
            // view model changed, or all views were invalidated.
            if ((dirtyFlags & 0x601L) != 0) {
                // read viewModel.data.visible
                LiveData viewModelDataVisible = viewModel != null ? viewModel.isDataVisible() : null;
                updateLiveDataRegistration(0, viewModelDataVisible);
                // safeUnbox maps a null Boolean to false, so an absent view model or an unset flag
                // makes dataHidden true. The same holds for every negated flag below, including
                // notLoading.
                dataHidden = !ViewDataBinding.safeUnbox(viewModelDataVisible != null ? (Boolean) viewModelDataVisible.getValue() : null);
            } else {
                dataHidden = false;
            }
            if ((dirtyFlags & 0x602L) != 0) {
                // read viewModel.back.visible
                LiveData viewModelBackVisible = viewModel != null ? viewModel.isBackVisible() : null;
                updateLiveDataRegistration(1, viewModelBackVisible);
                backHidden = !ViewDataBinding.safeUnbox(viewModelBackVisible != null ? (Boolean) viewModelBackVisible.getValue() : null);
            } else {
                backHidden = false;
            }
            if ((dirtyFlags & 0x604L) != 0) {
                // read viewModel.done.visible
                LiveData viewModelDoneVisible = viewModel != null ? viewModel.isDoneVisible() : null;
                updateLiveDataRegistration(2, viewModelDoneVisible);
                doneHidden = !ViewDataBinding.safeUnbox(viewModelDoneVisible != null ? (Boolean) viewModelDoneVisible.getValue() : null);
            } else {
                doneHidden = false;
            }
            if ((dirtyFlags & 0x608L) != 0) {
                // read viewModel.title.visible
                LiveData viewModelTitleVisible = viewModel != null ? viewModel.isTitleVisible() : null;
                updateLiveDataRegistration(3, viewModelTitleVisible);
                titleHidden = !ViewDataBinding.safeUnbox(viewModelTitleVisible != null ? (Boolean) viewModelTitleVisible.getValue() : null);
            } else {
                titleHidden = false;
            }
            if ((dirtyFlags & 0x610L) != 0) {
                // read viewModel.title
                LiveData viewModelTitle = viewModel != null ? viewModel.getTitle() : null;
                updateLiveDataRegistration(4, viewModelTitle);
                viewModelTitleGet = viewModelTitle != null ? (String) viewModelTitle.getValue() : null;
            } else {
                viewModelTitleGet = null;
            }
            if ((dirtyFlags & 0x620L) != 0) {
                // read viewModel.empty.stub.visible
                LiveData viewModelEmptyStubVisible = viewModel != null ? viewModel.isEmptyStubVisible() : null;
                updateLiveDataRegistration(5, viewModelEmptyStubVisible);
                emptyStubHidden = !ViewDataBinding.safeUnbox(viewModelEmptyStubVisible != null ? (Boolean) viewModelEmptyStubVisible.getValue() : null);
            } else {
                emptyStubHidden = false;
            }
            if ((dirtyFlags & 0x640L) != 0) {
                // read viewModel.loading
                LiveData viewModelLoading = viewModel != null ? viewModel.isLoading() : null;
                updateLiveDataRegistration(6, viewModelLoading);
                // Example: loading becomes true, so dirty is 0x40. Only this read runs, notLoading
                // is false, and only the loadingIndicator and loadingOverlay writes match below.
                notLoading = !ViewDataBinding.safeUnbox(viewModelLoading != null ? (Boolean) viewModelLoading.getValue() : null);
            } else {
                notLoading = false;
            }
            if ((dirtyFlags & 0x680L) != 0) {
                // read viewModel.error.visible
                LiveData viewModelErrorVisible = viewModel != null ? viewModel.isErrorVisible() : null;
                updateLiveDataRegistration(7, viewModelErrorVisible);
                errorHidden = !ViewDataBinding.safeUnbox(viewModelErrorVisible != null ? (Boolean) viewModelErrorVisible.getValue() : null);
            } else {
                errorHidden = false;
            }
            if ((dirtyFlags & 0x700L) != 0) {
                // read viewModel.items
                LiveData viewModelItems = viewModel != null ? viewModel.getItems() : null;
                updateLiveDataRegistration(8, viewModelItems);
                // The list is passed on as read. It is null when there is no view model or the
                // LiveData holds no value.
                viewModelItemsGet = viewModelItems != null ? (List) viewModelItems.getValue() : null;
            } else {
                viewModelItemsGet = null;
            }
        } else {
            viewModelItemsGet = null;
            dataHidden = false;
            doneHidden = false;
            errorHidden = false;
            titleHidden = false;
            viewModelTitleGet = null;
            emptyStubHidden = false;
            notLoading = false;
            backHidden = false;
        }
        // The four listeners are attached only on a full-rebind pass. A view model swap (bit 9)
        // does not reach this branch, so each listener keeps calling whatever model is current at
        // click time.
        if ((dirtyFlags & 0x400L) != 0) {
            LifecycleTracker.setClickListener(this.actionButton, this.doneClickListener);
            LifecycleTracker.setClickListener(this.headerText, this.emptyClickListener);
            LifecycleTracker.setClickListener(this.iconView, this.backClickListener);
            LifecycleTracker.setClickListener(this.emptyText, this.retryClickListener);
        }
        // Each write uses exactly the mask of its read above. If a write mask were wider, the
        // false or null default from the else branches would be pushed onto the view.
        if ((dirtyFlags & 0x604L) != 0) {
            ViewBindingAdapter.setVisible(this.actionButton, doneHidden);
        }
        if ((dirtyFlags & 0x620L) != 0) {
            ViewBindingAdapter.setVisible(this.headerText, emptyStubHidden);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            ViewBindingAdapter.setVisible(this.iconView, backHidden);
        }
        // One loading flag drives two views, so both always receive the same value.
        if ((dirtyFlags & 0x640L) != 0) {
            ViewBindingAdapter.setVisible(this.loadingIndicator, notLoading);
            ViewBindingAdapter.setVisible(this.loadingOverlay, notLoading);
        }
        if ((dirtyFlags & 0x700L) != 0) {
            ViewBindingAdapter.setItems(this.watchlistList, viewModelItemsGet);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            ViewBindingAdapter.setVisible(this.watchlistList, dataHidden);
        }
        // errorHidden drives both emptyText and nameText; emptyText also carries the listener that
        // calls load.
        if ((dirtyFlags & 0x680L) != 0) {
            ViewBindingAdapter.setVisible(this.emptyText, errorHidden);
            ViewBindingAdapter.setVisible(this.nameText, errorHidden);
        }
        // priceText takes its text from title (bit 4) and its visibility from titleVisible (bit
        // 3), so either can change without rewriting the other.
        if ((dirtyFlags & 0x610L) != 0) {
            TextViewBindingAdapter.setText(this.priceText, viewModelTitleGet);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            ViewBindingAdapter.setVisible(this.priceText, titleHidden);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // Ids 1 to 4 match the listeners built in the constructor. An unknown id matches no case
        // and has no effect, and a null view model makes every case a no-op.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                SelectWatchlistViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // viewModel.onBackClick()
                    viewModel.onBackClick();
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                SelectWatchlistViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // viewModel.onEmptyClick()
                    viewModel.onEmptyClick();
                }
                break;
            }
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                SelectWatchlistViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // viewModel.onDoneClick()
                    viewModel.onDoneClick();
                }
                break;
            }
            case 4: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                SelectWatchlistViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // viewModel.load()
                    viewModel.load();
                }
                break;
            }
        }
    }
}
