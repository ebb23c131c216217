/*
 * Builds the spoken description of a pickable row from its current icon state, its caption and
 * R.string.highlight_in_text, and adds a labelled click action. It reads the view model and the
 * item through the view holder when an accessibility service asks for node info, so the
 * description follows the row's latest state. PickableMultiplieRowOnBind installs a new instance
 * on every bind.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.LiveData;

import app.preferences.ResourceProvider;
import app.ui.binding.PickableMultiplieRowBinding;

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder;

import com.galsabex.root.platts.R;

import kotlin.jvm.internal.Intrinsics;

public final class PickableMultiplieRowAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * The holder, not a fixed item, is kept, so getItem and getBinding give the row's current data
     * each time node info is built.
     */
    final AdapterDelegateViewBindingViewHolder scope;
    final ResourceProvider resources;

    PickableMultiplieRowAccessibilityDelegate(AdapterDelegateViewBindingViewHolder scope, ResourceProvider resources) {
        super();
        this.scope = scope;
        this.resources = resources;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(info, "info");
        super.onInitializeAccessibilityNodeInfo(v, info);
        PickableMultiplieRowViewModel model = ((PickableMultiplieRowBinding)scope.getBinding()).getViewModel();
        LiveData<Integer> iconResId;
        Integer value;
        // A missing view model or icon LiveData counts as no icon value, which falls through to
        // the last branch.
        if (model != null && (iconResId = model.getIconResId()) != null) {
            value = iconResId.getValue();
        } else {
            value = null;
        }
        // spoken state depends on the row's current icon
        String toggleStatus;
        // Two specific icon resource ids each select their own status string. Any other id, or no
        // value, selects the third string.
        if (value != null && value == 2131230931) {
            toggleStatus = resources.getString(2131951770);
        } else if (value != null && value == 2131230937) {
            toggleStatus = resources.getString(2131951843);
        } else {
            toggleStatus = resources.getString(2131951957);
        }

        // The status, caption and highlight string are joined with two spaces each. The cast
        // requires a PickableMultiplieRowItem, which RowPredicate in
        // PickableMultiplieRowDelegateKt ensures.
        info.setContentDescription(toggleStatus +"  "+ ((PickableMultiplieRowItem)scope.getItem()).getCaption() + "  " + resources.getString(R.string.highlight_in_text));

        // Gives the standard click action a custom label read from the resources, which services
        // announce for the row.
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, resources.getString(2131951996)));

    }
}
