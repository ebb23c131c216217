/*
 * Configuration screen for the articles widget. A retry swaps in a new FacetsPickingFragment.
 */
package com.galsabex.root.platts.widget.article.ui;

import com.galsabex.root.platts.widget.WidgetConfigurationActivity;

public final class ArticlesWidgetConfigurationActivity extends WidgetConfigurationActivity {
    public void onRetryClicked() {
        switchFragment(new FacetsPickingFragment());
    }
}
