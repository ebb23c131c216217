/*
 * Wraps one name as a Parcelable, with the parceling code generated by the Parcelize plugin.
 */
package com.galsabex.root.platts.network.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConfigKey(
        val name : String = ""
) : Parcelable
