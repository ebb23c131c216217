/*
 * Abstract data binding base for a list screen bound to a FacetsPickingViewModel. The screen has a
 * title, a search bar, a RecyclerView, a loading indicator and an error row with a retry button.
 * Subclasses pass in the views they mapped and keep the view model field current.
 * SearchScreenBinding does this and also observes the model's LiveData.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel;

public abstract class ListScreenBinding extends ViewDataBinding {

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ProgressBar loadingIndicator;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final TextView retryButton;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final LinearLayout searchBar;

    @NonNull
    public final TextView titleText;

    @Bindable
    protected FacetsPickingViewModel viewModel;

    /**
     * The views arrive already located by the subclass; this class only stores them.
     */
    protected ListScreenBinding(Object bindingComponent, View root, int localFieldCount, ImageView backButton, ProgressBar loadingIndicator, ImageView searchIcon, RecyclerView itemList, TextView retryButton, TextView errorText, LinearLayout searchBar, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.loadingIndicator = loadingIndicator;
        this.searchIcon = searchIcon;
        this.itemList = itemList;
        this.retryButton = retryButton;
        this.errorText = errorText;
        this.searchBar = searchBar;
        this.titleText = titleText;
    }
}
