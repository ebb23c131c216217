/*
 * Binds a search-and-pick list screen to a FacetsPickingViewModel. Eleven LiveData values from the
 * model drive text, visibility, padding and list items, and the search field and three buttons
 * feed edits and clicks back to the model. Each LiveData change sets one bit in dirtyFlags through
 * onFieldChange. executeBindings snapshots the bits, re-reads and re-registers only the matching
 * LiveData, then updates the views those bits affect. The constructor maps the views, creates the
 * click listeners and ends with invalidateAll, so the first pass runs every section.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galsabex.root.platts.BR;
import com.galsabex.root.platts.R;
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel;

import java.util.List;

import app.ui.binding.adapter.ViewBindingAdapter;
import app.ui.listener.ClickListener;

public class SearchScreenBinding extends ListScreenBinding implements ClickListener.ClickHandler {

    private static final SparseIntArray viewsWithIds;

    static {
        // The view with id iconView is located by id rather than by binding tag and lands at index
        // 11 of the bindings array; the constructor passes it on as searchIcon.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.iconView, 11);
    }

    /**
     * Two-way binding for the search text: on each edit it copies the field's text into the
     * model's searchStr. It does nothing while the model or its searchStr is null.
     */
    private InverseBindingListener searchTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String searchText = TextViewBindingAdapter.getTextString(getSearchInput(SearchScreenBinding.this));
            FacetsPickingViewModel viewModel = SearchScreenBinding.this.viewModel;
            if (viewModel == null) {
                return;
            }

            MutableLiveData<String> searchStr = viewModel.getSearchStr();
            if (searchStr == null) {
                return;
            }

            // setValue fires onSearchStrChanged, so the next pass writes the same text back. The
            // library's setText leaves the field alone when the content is unchanged, which stops
            // this from looping.
            searchStr.setValue(searchText);
        }
    };

    /**
     * Every bit starts set; the constructor's invalidateAll then replaces the value with 0x1000.
     */
    private long dirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener backClickListener;

    @Nullable
    private final View.OnClickListener doneClickListener;

    @Nullable
    private final View.OnClickListener retryClickListener;

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    private final EditText searchInput;

    @NonNull
    private final MaterialButton doneButton;

    @NonNull
    private final View loadingOverlay;

    public SearchScreenBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, viewsWithIds));
    }

    static EditText getSearchInput(SearchScreenBinding binding) {
        return binding.searchInput;
    }

    /**
     * Callback, which used by framework when LiveData field changed.
     */
    private boolean onBackVisibleChanged(LiveData<Boolean> localFieldId, int fieldId) {
        // Only a whole-value change (BR._all) marks the field dirty; returning true tells the base
        // class that a rebind is needed.
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x200L;
            return true;
        }
    }

    /**
     * Bit 1 is consumed under mask 0x1802, which controls the list's visibility.
     */
    private boolean onDataVisibleChanged(LiveData<Boolean> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 2L;
            return true;
        }
    }

    private boolean onDoneVisibleChanged(LiveData<Boolean> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x400L;
            return true;
        }
    }

    /**
     * Bit 6 is consumed under mask 0x1840, which controls both the retry button and the error
     * text.
     */
    private boolean onErrorVisibleChanged(MutableLiveData<Boolean> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x40L;
            return true;
        }
    }

    /**
     * Bit 5 is consumed under mask 0x1820, which controls both the loading indicator and the
     * overlay.
     */
    private boolean onLoadingChanged(MutableLiveData<Boolean> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x20L;
            return true;
        }
    }

    private boolean onSearchBarVisibleChanged(LiveData<Boolean> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x80L;
            return true;
        }
    }

    private boolean onTitleVisibleChanged(LiveData<Boolean> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 4L;
            return true;
        }
    }

    private boolean onItemsChanged(LiveData localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x100L;
            return true;
        }
    }

    private boolean onListPaddingBottomChanged(LiveData<Integer> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 8L;
            return true;
        }
    }

    /**
     * Bit 0 is consumed under mask 0x1801, which writes the field's text; edits in the field also
     * end up here through searchTextAttrChanged.
     */
    private boolean onSearchStrChanged(MutableLiveData<String> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 1L;
            return true;
        }
    }

    private boolean onTitleChanged(LiveData<String> localFieldId, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x10L;
            return true;
        }
    }

    /**
     * Callback, which used by framework when LiveData field changed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number that executeBindings passes to
        // updateLiveDataRegistration, so each case must match the slot that registers that
        // LiveData. Slots run from 0 (searchStr) to 10 (doneVisible), and any other slot reports
        // no change.
        switch (localFieldId) {
            case 0:
                return onSearchStrChanged((MutableLiveData<String>) object, fieldId);

            case 1:
                return onDataVisibleChanged((LiveData<Boolean>) object, fieldId);

            case 2:
                return onTitleVisibleChanged((LiveData<Boolean>) object, fieldId);

            case 3:
                return onListPaddingBottomChanged((LiveData<Integer>) object, fieldId);

            case 4:
                return onTitleChanged((LiveData<String>) object, fieldId);

            case 5:
                return onLoadingChanged((MutableLiveData<Boolean>) object, fieldId);

            case 6:
                return onErrorVisibleChanged((MutableLiveData<Boolean>) object, fieldId);

            case 7:
                return onSearchBarVisibleChanged((LiveData<Boolean>) object, fieldId);

            case 8:
                return onItemsChanged((LiveData) object, fieldId);

            case 9:
                return onBackVisibleChanged((LiveData<Boolean>) object, fieldId);

            case 10:
                return onDoneVisibleChanged((LiveData<Boolean>) object, fieldId);

        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 1 is the view model's variable id, the same id that setViewModel passes to
        // notifyPropertyChanged; any other id returns false.
        if (1 == variableId) {
            setViewModel((FacetsPickingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Invalidates all binding expressions.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x1000 is part of every mask in executeBindings, so this
            // one bit reruns every section, including listener setup.
            dirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    public void setViewModel(@Nullable FacetsPickingViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x800 is in every LiveData mask, since each mask is 0x1800 plus one field bit. A new
            // model therefore causes every LiveData to be re-fetched and re-registered, while the
            // listeners stay in place.
            dirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void onClick(int action, View view) {
        // Action numbers match the ClickListeners made in the constructor: 1 is back, 2 is done, 3
        // is retry. The model is read at click time, so a click with no model is ignored and
        // swapping the model needs no new listener.
        switch (action) {
            case 1:
                FacetsPickingViewModel viewModel = this.viewModel;

                if (viewModel != null) {
                    viewModel.onBackClick();
                }

                return;

            case 2:
                FacetsPickingViewModel viewModel1 = this.viewModel;

                if (viewModel1 != null) {
                    viewModel1.onDoneClick();
                }

                return;

            case 3:
                FacetsPickingViewModel viewModel3 = this.viewModel;

                if (viewModel3 != null) {
                    viewModel3.load();
                }

        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so bits set by LiveData changes during this pass
        // survive for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Defaults for a missing model or LiveData: texts and items are null, and each visibility
        // value is false before the inversion below, which leaves the view gone.
        String searchStrGet = null;
        boolean dataVisibleHidden = false;
        Integer listPaddingBottomGet = null;
        String titleGet = null;
        boolean loadingHidden = false;
        boolean errorVisibleHidden = false;
        boolean searchBarVisibleHidden = false;
        List itemsGet = null;
        boolean backVisibleHidden = false;
        boolean doneVisibleHidden = false;
        boolean titleVisibleHidden = false;
        LiveData<Boolean> backVisible = null;
        LiveData<Boolean> dataVisible = null;
        LiveData<Integer> listPaddingBottom = null;
        LiveData<String> title = null;
        MutableLiveData<Boolean> loading = null;
        MutableLiveData<Boolean> errorVisible = null;
        LiveData<Boolean> searchBarVisible = null;
        LiveData<Boolean> titleVisible = null;
        MutableLiveData<String> searchStr = null;
        LiveData items = null;
        LiveData<Boolean> doneVisible = null;
        FacetsPickingViewModel viewModel = this.viewModel;

        // 0x1fff covers bits 0 to 12, that is, every field bit plus the view model bit and the
        // invalidate bit.
        if ((0x1fffL & dirtyFlags) != 0) {

            // Each section runs for its own field bit, for a new view model (0x800) or for a full
            // invalidation (0x1000). For example, 0x1801 is bit 0 for searchStr plus those two.
            if ((dirtyFlags & 0x1801L) != 0) {

                if (viewModel != null) {
                    searchStr = viewModel.getSearchStr();
                }
                // Registering null drops any earlier observer in slot 0, so a model without
                // searchStr stops being watched.
                updateLiveDataRegistration(0, searchStr);

                if (searchStr != null) {
                    searchStrGet = searchStr.getValue();
                }
            }

            if ((dirtyFlags & 0x1802L) != 0) {

                if (viewModel != null) {
                    dataVisible = viewModel.isDataVisible();
                }
                updateLiveDataRegistration(1, dataVisible);

                if (dataVisible != null) {
                    dataVisibleHidden = safeUnbox(dataVisible.getValue());
                }

                // safeUnbox turns a null Boolean into false, and the value is inverted because the
                // views take a gone flag. If dataVisible holds true, the list is shown; if it
                // holds null or there is no model, the list is gone.
                dataVisibleHidden = !dataVisibleHidden;
            }

            if ((dirtyFlags & 0x1804L) != 0) {

                if (viewModel != null) {
                    titleVisible = viewModel.isTitleVisible();
                }
                updateLiveDataRegistration(2, titleVisible);

                if (titleVisible != null) {
                    titleVisibleHidden = safeUnbox(titleVisible.getValue());
                }

                // Same inversion as for dataVisible; it hides only the title view, while the title
                // text comes from bit 4.
                titleVisibleHidden = !titleVisibleHidden;
            }

            if ((dirtyFlags & 0x1808L) != 0) {

                if (viewModel != null) {
                    listPaddingBottom = viewModel.getListPaddingBottom();
                }
                // Slot 3; the Integer is passed to setPaddingBottom unchanged and is null when the
                // model or its LiveData is missing.
                updateLiveDataRegistration(3, listPaddingBottom);

                if (listPaddingBottom != null) {
                    listPaddingBottomGet = listPaddingBottom.getValue();
                }
            }

            if ((dirtyFlags & 0x1810L) != 0) {

                if (viewModel != null) {
                    title = viewModel.getTitle();
                }
                updateLiveDataRegistration(4, title);

                if (title != null) {
                    titleGet = title.getValue();
                }
            }

            if ((dirtyFlags & 0x1820L) != 0) {

                if (viewModel != null) {
                    loading = viewModel.isLoading();
                }
                updateLiveDataRegistration(5, loading);

                if (loading != null) {
                    loadingHidden = safeUnbox(loading.getValue());
                }

                // One inverted value hides both the loading indicator and the overlay below.
                loadingHidden = !loadingHidden;
            }

            if ((dirtyFlags & 0x1840L) != 0) {

                if (viewModel != null) {
                    errorVisible = viewModel.isErrorVisible();
                }
                updateLiveDataRegistration(6, errorVisible);

                if (errorVisible != null) {
                    errorVisibleHidden = safeUnbox(errorVisible.getValue());
                }

                errorVisibleHidden = !errorVisibleHidden;
            }

            if ((dirtyFlags & 0x1880L) != 0) {

                if (viewModel != null) {
                    searchBarVisible = viewModel.isSearchBarVisible();
                }
                updateLiveDataRegistration(7, searchBarVisible);

                if (searchBarVisible != null) {
                    searchBarVisibleHidden = safeUnbox(searchBarVisible.getValue());
                }

                searchBarVisibleHidden = !searchBarVisibleHidden;
            }

            // items is a raw LiveData, so its value is cast to a raw List before it reaches the
            // RecyclerView.
            if ((dirtyFlags & 0x1900L) != 0) {

                if (viewModel != null) {
                    items = viewModel.getItems();
                }
                updateLiveDataRegistration(8, items);

                if (items != null) {
                    itemsGet = (List) items.getValue();
                }
            }

            // 0x1a00 is bit 9 (0x200) plus 0x1800. A backVisible change sets only 0x200, so only
            // this section and the back button's update run.
            if ((dirtyFlags & 0x1a00L) != 0) {

                if (viewModel != null) {
                    backVisible = viewModel.isBackVisible();
                }
                updateLiveDataRegistration(9, backVisible);

                if (backVisible != null) {
                    backVisibleHidden = safeUnbox(backVisible.getValue());
                }

                backVisibleHidden = !backVisibleHidden;
            }

            // 0x1c00 is bit 10 (0x400) plus 0x1800, which governs the done button alone.
            if ((dirtyFlags & 0x1c00L) != 0) {

                if (viewModel != null) {
                    doneVisible = viewModel.isDoneVisible();
                }
                updateLiveDataRegistration(10, doneVisible);

                if (doneVisible != null) {
                    doneVisibleHidden = safeUnbox(doneVisible.getValue());
                }

                doneVisibleHidden = !doneVisibleHidden;
            }
        }

        // Listeners are installed only on a full invalidation. The text watcher reports edits
        // through searchTextAttrChanged, and the click listeners dispatch to onClick.
        if ((0x1000L & dirtyFlags) != 0) {
            this.backButton.setOnClickListener(this.backClickListener);
            TextViewBindingAdapter.setTextWatcher(this.searchInput, null, null, null, this.searchTextAttrChanged);
            this.doneButton.setOnClickListener(this.doneClickListener);
            this.retryButton.setOnClickListener(this.retryClickListener);
        }

        // Each view update reuses its section's mask, so a view is touched only when the value it
        // shows was re-read in this pass.
        if ((0x1a00L & dirtyFlags) != 0) {
            ViewBindingAdapter.setGone(this.backButton, backVisibleHidden);
        }

        if ((dirtyFlags & 0x1820L) != 0) {
            ViewBindingAdapter.setGone(this.loadingIndicator, loadingHidden);
            ViewBindingAdapter.setGone(this.loadingOverlay, loadingHidden);
        }

        if ((dirtyFlags & 0x1801L) != 0) {
            // Writes the model's text into the field; together with searchTextAttrChanged this
            // makes the search field two-way.
            TextViewBindingAdapter.setText(this.searchInput, searchStrGet);
        }

        if ((0x1c00L & dirtyFlags) != 0) {
            ViewBindingAdapter.setGone(this.doneButton, doneVisibleHidden);
        }

        if ((0x1900L & dirtyFlags) != 0) {
            // itemsGet is null when the model or its items LiveData is missing.
            ViewBindingAdapter.setItems(this.itemList, itemsGet);
        }

        if ((dirtyFlags & 0x1808L) != 0) {
            ViewBindingAdapter.setPaddingBottom(this.itemList, listPaddingBottomGet);
        }

        if ((dirtyFlags & 0x1802L) != 0) {
            ViewBindingAdapter.setGone(this.itemList, dataVisibleHidden);
        }

        // One errorVisible value shows or hides both the retry button and the error text.
        if ((0x1840L & dirtyFlags) != 0) {
            ViewBindingAdapter.setGone(this.retryButton, errorVisibleHidden);
            ViewBindingAdapter.setGone(this.errorText, errorVisibleHidden);
        }

        if ((0x1880L & dirtyFlags) != 0) {
            ViewBindingAdapter.setGone(this.searchBar, searchBarVisibleHidden);
        }

        if ((dirtyFlags & 0x1810L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, titleGet);
        }

        // The title's text and its visibility come from separate bits, 4 and 2, so either can
        // change alone.
        if ((dirtyFlags & 0x1804L) != 0) {
            ViewBindingAdapter.setGone(this.titleText, titleVisibleHidden);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, including a pending full invalidation, means a rebind is due.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private SearchScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 11 observed slots, 0 to 10, match the cases in onFieldChange. The bindings array has 12
        // entries, with index 0 the root and index 11 the view found by id.
        super(bindingComponent, root, 11
                , (ImageView) bindings[1]
                , (ProgressBar) bindings[8]
                , (ImageView) bindings[11]
                , (RecyclerView) bindings[5]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (LinearLayout) bindings[3]
                , (TextView) bindings[2]
        );
        // Clears each mapped view's tag now that the view has been located.
        this.backButton.setTag(null);
        this.loadingIndicator.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.searchInput = (EditText) bindings[4];
        this.searchInput.setTag(null);
        this.doneButton = (MaterialButton) bindings[6];
        this.doneButton.setTag(null);
        this.loadingOverlay = (View) bindings[7];
        this.loadingOverlay.setTag(null);
        this.itemList.setTag(null);
        this.retryButton.setTag(null);
        this.errorText.setTag(null);
        this.searchBar.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // Listeners are built once the views exist; their numbers are the action cases handled in
        // onClick.
        this.backClickListener = new ClickListener(this, 1);
        this.doneClickListener = new ClickListener(this, 2);
        this.retryClickListener = new ClickListener(this, 3);
        // Runs last, so the first pass sees every final field assigned.
        invalidateAll();
    }
}
// flag mapping
//   flag 0 (0x1L): viewModel.searchStr
//   flag 1 (0x2L): viewModel.dataVisible
//   flag 2 (0x4L): viewModel.titleVisible
//   flag 3 (0x8L): viewModel.listPaddingBottom
//   flag 4 (0x10L): viewModel.title
//   flag 5 (0x20L): viewModel.loading
//   flag 6 (0x40L): viewModel.errorVisible
//   flag 7 (0x80L): viewModel.searchBarVisible
//   flag 8 (0x100L): viewModel.items
//   flag 9 (0x200L): viewModel.backVisible
//   flag 10 (0x400L): viewModel.doneVisible
//   flag 11 (0x800L): viewModel
//   flag 12 (0x1000L): invalidate all
