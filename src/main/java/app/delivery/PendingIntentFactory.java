/*
 * Passes all four arguments straight to PendingIntent.getActivity, putting that static call behind
 * an instance method.
 */
package app.delivery;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentFactory {

    public PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
