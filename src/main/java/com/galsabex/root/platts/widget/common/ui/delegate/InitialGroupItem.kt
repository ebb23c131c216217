/*
 * List item that holds only the caption of an initial facet group.
 */
package com.galsabex.root.platts.widget.common.ui.delegate

data class InitialGroupItem(override val caption: String) : IItem
