/*
 * Declares only a read-only caption, which implementers may compute on each read.
 */
package com.galsabex.root.platts.widget.common.ui.delegate

/**
 * Anything that can supply the caption text shown for it.
 */
interface IItem {
    val caption: String
}
