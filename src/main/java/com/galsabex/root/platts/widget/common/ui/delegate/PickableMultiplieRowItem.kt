/*
 * List item for a selectable row, with a child flag, an id and a nesting depth.
 */
package com.galsabex.root.platts.widget.common.ui.delegate

data class PickableMultiplieRowItem(
    override val caption: String,
    val hasChild: Boolean,
    val id: String = "",
    val depth:Int = 0
) : IItem
