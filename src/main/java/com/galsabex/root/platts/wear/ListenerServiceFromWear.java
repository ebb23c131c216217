/*
 * Receives messages from a paired wearable and turns two kinds of message path into activities.
 * onMessageReceived picks the case by prefix: COMMAND_OPEN_ARTICLE_ opens an article and
 * COMMAND_OPEN_PRICE_ opens a price. The handler strips the prefix to get the id, builds a deep
 * link intent tagged with the source Watch and starts it in a new task. Paths with neither prefix
 * are ignored.
 */
package com.galsabex.root.platts.wear;

public final class ListenerServiceFromWear extends com.google.android.gms.wearable.WearableListenerService {
    private final void onOpenArticleCommand(String command) {
        // replace removes every occurrence of the text, not just the leading one.
        // COMMAND_OPEN_ARTICLE_123 gives 123, and a path that is only the prefix gives an empty
        // id.
        String articleId =
            kotlin.text.StringsKt.replace(
                command,
                "COMMAND_OPEN_ARTICLE_",
                "",
                false
            );

        android.content.Intent
                intent =
                app.sync.DeepLinkIntents.Companion.openArticle(
                    this,
                    articleId,
                    "Watch",
                    "article"
                );

        // A service has no activity task of its own, and starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(
            android.content.Intent.FLAG_ACTIVITY_NEW_TASK
        );

        startActivity(intent);
    }

    private final void onOpenPriceCommand(String command) {
        String priceId =
            kotlin.text.StringsKt.replace(
                command,
                "COMMAND_OPEN_PRICE_",
                "",
                false
            );

        android.content.Intent
                intent =
                app.sync.DeepLinkIntents.Companion.openPrice(
                    this,
                    priceId,
                    "Watch",
                    "price"
                );

        intent.addFlags(
            android.content.Intent.FLAG_ACTIVITY_NEW_TASK
        );

        startActivity(intent);
    }

    @Override
    public void onMessageReceived(com.google.android.gms.wearable.MessageEvent messageEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            messageEvent,
            "messageEvent"
        );
        // Prefix matching is case-sensitive, and the article prefix is tested first.
        if (kotlin.text.StringsKt.startsWith(
                messageEvent.getPath(),
                "COMMAND_OPEN_ARTICLE_",
                false
            )) {
            String path = messageEvent.getPath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(
                path,
                "getPath(...)"
            );
            onOpenArticleCommand(path);
        } else {
            if (kotlin.text.StringsKt.startsWith(
                    messageEvent.getPath(),
                    "COMMAND_OPEN_PRICE_",
                    false
                )) {
                String path = messageEvent.getPath();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(
                    path,
                    "getPath(...)"
                );
                onOpenPriceCommand(path);
            }
        }
    }
}
