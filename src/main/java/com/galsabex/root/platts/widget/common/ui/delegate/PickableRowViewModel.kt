/*
 * Backs one row of a picking list: it holds the row's item in LiveData and derives the title,
 * picked state, select color and select visibility from it. The picked state combines the item
 * with the listener's current picking key and picked options map, so it is recomputed whenever any
 * of the three emits. A click forwards the item's caption and id to the listener.
 */
package com.galsabex.root.platts.widget.common.ui.delegate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.preferences.ResourceProvider
import com.galsabex.root.platts.R
import com.galsabex.root.platts.core.base.BaseComponent
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import kotlinx.coroutines.flow.combine

internal class PickableRowViewModel(
    private val listener: IPickedListener,
    private val resources: ResourceProvider
) : BaseComponent() {

    val item = MutableLiveData<PickableRowItem>()
    val title = item.map { it.caption }
    /**
     * For a non-empty currentlyPicking key, pickedOptions must hold an entry for that key because
     * of the !!, and only the first matching option's status is checked.
     */
    val isPicked = combine(item.asFlow(), listener.currentlyPicking, listener.pickedOptions) { item, currentlyPicking, pickedOptions ->
        fun checkByKey(): Boolean = pickedOptions[currentlyPicking]!!
            .filter { it.key == item.id }
            .run { if (isNotEmpty()) first().checkStatus == FacetsPickingViewModel.STATUS_CHECKED else false }

        fun checkByCaption(): Boolean = pickedOptions[currentlyPicking]!!
            .filter { it.caption == item.caption }
            .run { if (isNotEmpty()) first().checkStatus == FacetsPickingViewModel.STATUS_CHECKED else false }

        // An item with an id is matched by key, otherwise by caption
        if (currentlyPicking.isNotEmpty() && item.id.isNotEmpty()) {
            return@combine checkByKey()
        } else if (currentlyPicking.isNotEmpty()) {
            return@combine checkByCaption()
        }

        // An empty currentlyPicking key means nothing is being picked, so the row reads as
        // unpicked.
        false
    }.asLiveData()

    val selectColorId = isPicked.map {
        resources.getColor(
            if (it) R.color.gray_pagination
            else R.color.gray_warm
        )
    }

    val isSelectVisible = item.map { !it.hasChild }

    fun onClick() = actionWithDoubleClickDefence {
        // Ignores clicks that arrive before any item has been set.
        val item = item.value ?: return@actionWithDoubleClickDefence
        listener.onItemPicked(item.caption, item.id)
    }
}
