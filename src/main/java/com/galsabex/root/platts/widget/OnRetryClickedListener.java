/*
 * Single-method callback for a retry click.
 */
package com.galsabex.root.platts.widget;

public interface OnRetryClickedListener {
    void onRetryClicked();
}
