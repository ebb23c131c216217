/*
 * Abstract data binding base for a watchlist picker layout. It holds the nine views a subclass
 * maps and the SelectWatchlistViewModel that the subclass binds to. Subclasses call the
 * constructor with the located views and update the view model field; this class adds no binding
 * logic.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galsabex.root.platts.widget.price.ui.SelectWatchlistViewModel;

public abstract class WatchlistBinding extends ViewDataBinding {

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final ProgressBar loadingIndicator;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final RecyclerView watchlistList;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView priceText;

    @Bindable
    protected SelectWatchlistViewModel viewModel;

    /**
     * localFieldCount tells ViewDataBinding how many observed-field slots the subclass registers;
     * the views are only stored here.
     */
    protected WatchlistBinding(Object bindingComponent, View root, int localFieldCount, MaterialButton actionButton, TextView headerText, ImageView iconView, ProgressBar loadingIndicator, ImageView closeIcon, RecyclerView watchlistList, TextView emptyText, TextView nameText, TextView priceText) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.headerText = headerText;
        this.iconView = iconView;
        this.loadingIndicator = loadingIndicator;
        this.closeIcon = closeIcon;
        this.watchlistList = watchlistList;
        this.emptyText = emptyText;
        this.nameText = nameText;
        this.priceText = priceText;
    }
}
