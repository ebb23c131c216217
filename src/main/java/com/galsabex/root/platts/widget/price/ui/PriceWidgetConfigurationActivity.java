/*
 * Configures the price widget; a retry returns the user to watchlist selection.
 */
package com.galsabex.root.platts.widget.price.ui;

import com.galsabex.root.platts.widget.WidgetConfigurationActivity;

/**
 * Price widget configuration activity.
 */
public final class PriceWidgetConfigurationActivity extends WidgetConfigurationActivity {

	/**
	 * Retry swaps in a fresh SelectWatchlistFragment through the inherited switchFragment.
	 */
	@Override
	public void onRetryClicked() {
		switchFragment(new SelectWatchlistFragment());
	}
}
