/*
 * Holds watchlist price rows. isGiftedSymbol is true when historyCode is either not-authorized
 * value.
 */
package com.galsabex.root.platts.network.models

data class WatchlistPricesResponse(
    val data: List<List<Number>> = listOf(),
    val historyCode: String = ""
) {
    val isGiftedSymbol: Boolean = historyCode == "SYMBOL-NOT-AUTHORIZED" ||
            historyCode == "HISTORY-NOT-AUTHORIZED"
}
