/*
 * Closes the Change Language dialog when its Cancel button is tapped.
 */
package app.overlay;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(LanguagesLoadedTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
