/*
 * Fills a RemoteViews for the search widget. It builds two activity PendingIntents: a deep link to
 * the search screen, and one that opens MainActivity with a login action specific to this widget.
 * It then picks the visible views from isLoggedIn. Nothing here pushes the views to the widget
 * host; the caller does that.
 */
package com.galsabex.root.platts.widget.search;

import app.sync.DeepLinkIntents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.galsabex.root.platts.MainActivity;
import com.galsabex.root.platts.R;

/*
 * Binds the search widget views: search entry when signed in, sign-in button otherwise.
 */
public final class SearchWidgetKt {
    static final void applyChanges(RemoteViews remoteViews, Context context, boolean isLoggedIn, int appWidgetId) {
        Intent searchIntent = DeepLinkIntents.Companion.createIntent(context, "searchScreen");
        PendingIntent pendingSearchNewsIntent = PendingIntent.getActivity(context, 0, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent loginIntent = new Intent(context, MainActivity.class);
        // The widget id makes the action differ for each widget (id 42 gives "login42"). Because
        // every call uses request code 0, equal intents would otherwise share one PendingIntent,
        // and FLAG_UPDATE_CURRENT would overwrite it.
        loginIntent.setAction("login" + appWidgetId);

        PendingIntent pendingLoginNewsIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The search click is bound in both branches; when signed out the row is only hidden.
        remoteViews.setOnClickPendingIntent(R.id.llSearch, pendingSearchNewsIntent);

        if (isLoggedIn) {
            remoteViews.setViewVisibility(R.id.llSearch, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btnSearch, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tvSignIn, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.llSearch, View.GONE);
            remoteViews.setViewVisibility(R.id.btnSearch, View.GONE);
            remoteViews.setViewVisibility(R.id.tvSignIn, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.tvSignIn, pendingLoginNewsIntent);
        }
    }

}
