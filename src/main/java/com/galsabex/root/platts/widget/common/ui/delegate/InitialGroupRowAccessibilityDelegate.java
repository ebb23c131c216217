/*
 * Makes accessibility services announce an initial group row with the role description
 * R.string.role_description_button. InitialGroupRowOnBind installs a new instance on the row's
 * root layout on every bind.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.preferences.ResourceProvider;

import com.galsabex.root.platts.R;

import kotlin.jvm.internal.Intrinsics;

public final class InitialGroupRowAccessibilityDelegate extends AccessibilityDelegateCompat {
    final ResourceProvider resources;

    InitialGroupRowAccessibilityDelegate(ResourceProvider resources) {
        super();
        this.resources = resources;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(info, "info");
        super.onInitializeAccessibilityNodeInfo(v, info);
        // Runs after super, so the default node info stays in place and only the role description
        // is added.
        info.setRoleDescription(resources.getString(R.string.role_description_button));
    }

}
