/*
 * Row data implementing IItem, whose id defaults to an empty string.
 */
package com.galsabex.root.platts.widget.common.ui.delegate

data class PickableRowItem(
    override val caption: String,
    val hasChild: Boolean,
    val id: String = ""
) : IItem
