/*
 * Configuration screen for the reports widget; on retry it replaces the current fragment with a
 * new FacetsPickingFragment.
 */
package com.galsabex.root.platts.widget.report.ui;

import com.galsabex.root.platts.widget.WidgetConfigurationActivity;
import com.galsabex.root.platts.widget.article.ui.FacetsPickingFragment;

public final class ReportsWidgetConfigurationActivity extends WidgetConfigurationActivity {

    @Override
    public void onRetryClicked() {
        switchFragment(new FacetsPickingFragment());
    }
}
