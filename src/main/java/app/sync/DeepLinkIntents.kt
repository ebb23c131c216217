/*
 * Builds explicit MainActivity intents that carry their screen twice, as a "screen:" data URI and
 * as a "screen" extra. openArticle and openPrice both start from createIntent, then add the
 * article id or symbol and the referring app and screen.
 */
package app.sync

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galsabex.root.platts.MainActivity

/**
 * Intents to MainActivity whose extras the React side reads as launch options.
 */
class DeepLinkIntents {
    companion object {
        /** Intent.filterEquals ignores extras: the screen in the data URI keeps each screen's PendingIntent apart. */
        fun createIntent(context: Context, screen: String): Intent =
            Intent(context, MainActivity::class.java).setData(Uri.fromParts("screen", screen, null)).putExtra("screen", screen)

        fun openArticle(context: Context, articleId: String, referringApp: String, referringAppScreen: String): Intent =
            createIntent(context, "article").putExtra("articleId", articleId)
                .putExtra("referringApp", referringApp).putExtra("referringAppScreen", referringAppScreen)

        /**
         * A null symbol is still put, so the "symbol" extra exists with a null value.
         */
        fun openPrice(context: Context, symbol: String?, referringApp: String, referringAppScreen: String): Intent =
            createIntent(context, "price").putExtra("symbol", symbol)
                .putExtra("referringApp", referringApp).putExtra("referringAppScreen", referringAppScreen)
    }
}
