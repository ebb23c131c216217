/*
 * Builds the accessibility node for a pickable row. When the row's icon has a tint, the spoken
 * description is assembled from three parts: one of two resource strings, chosen by comparing that
 * tint with a color resource, then the item caption, then a third string. A custom label is
 * attached to the click action. PickableRowOnBind installs a fresh instance of this delegate on
 * every bind.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import android.content.res.ColorStateList;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.ui.binding.PickableRowBinding;

import java.util.Objects;

public final class PickableRowAccessibilityDelegate extends androidx.core.view.AccessibilityDelegateCompat {
    final android.content.Context context;
    final com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder holder;
    final app.preferences.ResourceProvider resources;
    
    PickableRowAccessibilityDelegate(android.content.Context context, com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder holder, app.preferences.ResourceProvider resources) {
        super();
        this.context = context;
        this.holder = holder;
        this.resources = resources;
    }
    
    @java.lang.Override()
    public void onInitializeAccessibilityNodeInfo(@org.jetbrains.annotations.NotNull()
    android.view.View v, @org.jetbrains.annotations.NotNull()
    androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(v, info);
        // The context is required here, and requireNonNull throws NullPointerException if none was
        // passed in.
        android.content.Context context = Objects.requireNonNull(this.context);
        ColorStateList list = androidx.core.content.ContextCompat.getColorStateList(context, 2131099707);
        // The tint is read each time the node is built, so it reflects the icon's state at that
        // moment.
        ColorStateList imageTintList = ((PickableRowBinding) holder.getBinding()).iconView.getImageTintList();
        // With no tint set, no content description is written, and only the values from the
        // superclass and the click action remain.
        if (imageTintList != null) {
            // The icon tint tells whether the row is currently picked
            info.setContentDescription((imageTintList.getDefaultColor() == list.getDefaultColor() ? resources.getString(2131952000)
                    : resources.getString(2131951959)) + "  " + ((PickableRowItem) holder.getItem()).getCaption() + "  "
                    + resources.getString(2131951975));
        }
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, resources.getString(2131951996)));
    }
}
