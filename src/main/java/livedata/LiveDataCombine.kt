/*
 * Merges several LiveData into one whose value is recomputed whenever any source emits, but only
 * after every source has been set at least once. The block reads each source's current value
 * rather than the value that arrived, so every result reflects the latest value of all sources. A
 * MediatorLiveData observes its sources only while it has active observers.
 */
package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A LiveData of block's result over the latest values of the sources, once each has a value.
 */
private fun <R> combineAll(vararg sources: LiveData<*>, block: () -> R): LiveData<R> =
    MediatorLiveData<R>().apply {
        sources.forEach { source ->
            addSource(source) {
                // isInitialized becomes true once a value has been set, even a null one, so a
                // source set to null counts as ready and its null is passed to the block.
                if (sources.all { it.isInitialized }) value = block()
            }
        }
    }

@Suppress("UNCHECKED_CAST")
fun <A, B, R> combineLiveData(a: LiveData<A>, b: LiveData<B>, block: (A, B) -> R): LiveData<R> =
    combineAll(a, b) { block(a.value as A, b.value as B) }

fun <A, B, R> LiveData<A>.combine2(b: LiveData<B>, block: (A, B) -> R): LiveData<R> =
    combineLiveData(this, b, block)

@Suppress("UNCHECKED_CAST")
fun <A, B, C, R> LiveData<A>.combine3(b: LiveData<B>, c: LiveData<C>, block: (A, B, C) -> R): LiveData<R> =
    combineAll(this, b, c) { block(value as A, b.value as B, c.value as C) }
