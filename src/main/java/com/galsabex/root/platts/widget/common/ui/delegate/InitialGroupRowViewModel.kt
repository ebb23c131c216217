/*
 * Drives one facet group row: item holds the group key, title turns it into a capitalised heading,
 * and text summarises that group's checked options from the listener. onClick passes the key back
 * to start picking, so item must be set first.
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

class InitialGroupRowViewModel(
    private val listener: IPickedListener,
    resources: ResourceProvider,
) : BaseComponent() {

    private val selectStr: String =
        resources.getString(R.string.platts_article_search_facets_select)

    val item = MutableLiveData<String>()

    val title = item.map {
        FacetsPickingViewModel.postProcessTitle(it).replaceFirstChar { c -> c.uppercaseChar() }
    }

    /**
     * Keeps checked options whose last parent is not checked, so a checked parent stands for its
     * children: A checked and B checked under A yields "A". Up to ten captions are joined, then
     * "..."; a missing group or no match shows selectStr.
     */
    val text = combine(
        listener.pickedOptions,
        item.asFlow()
    ) { options, key ->
        options[key]
            ?.filter {
                // checkStatus 1 marks a checked option
                if (it.checkStatus != FacetsPickingViewModel.STATUS_CHECKED) {
                    return@filter false
                }

                val displayed = if (it.parents.isNotEmpty()) options[key] else null
                val parentItem = displayed?.first { op -> op.caption == it.parents.last() }
                val parentStatus = parentItem?.checkStatus
                return@filter (parentStatus != FacetsPickingViewModel.STATUS_CHECKED)
            }
            ?.joinToString(limit = 10, separator = ", ") { it.caption }
            .orEmpty().ifEmpty { selectStr }
    }.asLiveData()

    fun onClick() {
        actionWithDoubleClickDefence {
            listener.onItemPicked(item.value!!, "")
        }
    }
}
