/*
 * Rows report picks and expansions through this contract and observe the resulting state: picked
 * options per group, the group currently being picked, and the set of expanded keys.
 */
package com.galsabex.root.platts.widget.article.ui

import kotlinx.coroutines.flow.Flow

interface IPickedListener {

    fun onItemPicked(groupName: String, key: String)

    val pickedOptions: Flow<Map<String, List<SelectedOption>>>

    val currentlyPicking: Flow<String>


    fun onItemExpanded(key: String)

    val expandedOptions: Flow<Set<String>>

    data class SelectedOption(
        val key: String = "",
        val caption: String = "",
        val isRoot: Boolean = false,
        var checkStatus: Int = 0,
        val parents: List<String> = listOf(),
        val children: List<String> = listOf(),
    )
}
