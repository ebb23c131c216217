/*
 * Writes the receiver at error level with no throwable attached.
 */
package com.galsabex.root.platts.widget

import android.util.Log

/** Logs this message under the widgets' tag. */
fun String.error() {
    Log.e("Widget", this)
}
