/*
 * Drives one row of a nested pickable list. Once the item LiveData is set, its caption, indent and
 * expand-arrow visibility are derived from it. The checkbox and expand icons also follow the
 * listener's picking key, picked options and expanded set, and are recomputed whenever any of
 * these emits. Taps pass the item's caption, and for picks its id, back to the listener.
 */
package com.galsabex.root.platts.widget.common.ui.delegate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import com.galsabex.root.platts.R
import com.galsabex.root.platts.core.base.BaseComponent
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import kotlinx.coroutines.flow.combine
import app.preferences.DisplayUtils

class PickableMultiplieRowViewModel(
    private val listener: IPickedListener
) : BaseComponent() {

    val item = MutableLiveData<PickableMultiplieRowItem>()

    val title = item.map { it.caption }

    val iconResId = combine(
        item.asFlow(),
        listener.currentlyPicking,
        listener.pickedOptions,
    ) { it, currentlyPicking, pickedOptions ->
        if (currentlyPicking.isNotEmpty()) {
            // Rows with an id are checked when that id is among the keys picked under the current
            // picking key; rows without an id are matched by caption and show that entry's
            // checkStatus.
            if (it.id.isNotEmpty()) {
                // Whenever currentlyPicking is non-empty, pickedOptions must hold an entry for it,
                // or the !! throws.
                if (pickedOptions[currentlyPicking]!!.map { it.key }.contains(it.id)) {
                    R.drawable.ic_check_box_checked
                } else R.drawable.ic_check_box_default

            } else {
                // checkStatus: 1 = fully selected, 2 = partially selected
                when (pickedOptions[currentlyPicking]!!
                    .filter{ e -> e.caption == it.caption }
                    .firstOrNull()?.checkStatus) {
                    FacetsPickingViewModel.STATUS_CHECKED -> R.drawable.ic_check_box_checked
                    FacetsPickingViewModel.STATUS_INDETERMINATE -> R.drawable.ic_check_box_partial
                    else -> R.drawable.ic_check_box_default
                }
            }
        } else R.drawable.ic_check_box_default
    }.asLiveData()

    /**
     * Expansion is keyed by caption, so rows sharing a caption expand and collapse together.
     */
    private val isExpanded = item.asFlow()
        .combine(listener.expandedOptions) { it, expandedOptions ->
            expandedOptions.contains(it.caption)
        }.asLiveData()

    val isExpandVisible = item.map { it.hasChild }

    val expandIconResId = isExpanded.map { if (it) R.drawable.ic_collapse else R.drawable.ic_expand }

    /**
     * For example, depth 2 gives 2 × dpToPx(32) pixels, which is 64dp of start indent, while depth
     * 0 gives none.
     */
    val marginStart = item.map { it.depth * SINGLE_DEPTH_POINT_MARGIN_START }

    fun onClick() {
        actionWithDoubleClickDefence {
            item.value?.let {
                listener.onItemPicked(it.caption, it.id)
            }
        }
    }

    fun onExpandClick() {
        actionWithDoubleClickDefence {
            item.value?.let {
                listener.onItemExpanded(it.caption)
            }
        }
    }

    private companion object {
        val SINGLE_DEPTH_POINT_MARGIN_START = DisplayUtils.INSTANCE.dpToPx(32)
    }
}
