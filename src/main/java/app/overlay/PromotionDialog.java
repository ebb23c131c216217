/*
 * Wraps an AlertDialog.Builder bound to the activity that is current at construction. The
 * constructors set the title and message, setCustomView and addButton add to the builder, and show
 * creates and displays the dialog. Anything added to the builder after show does not reach the
 * dialog that is already showing. The dialog cannot be cancelled by the back key or an outside
 * touch, so it closes only through its buttons or dismiss2.
 */
package app.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog built on the current activity.
 * <p>
 * Adding buttons: the first added button is the positive one, any later one the negative one.
 */
public class PromotionDialog {

    public final AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    /**
     * Set by the first addButton call; each later call replaces the negative button instead of
     * adding another one.
     */
    public boolean buttonsAdded;

    public PromotionDialog(final String title) {

        this(title, null);
    }

    public PromotionDialog(final String title, final String message) {

        final Activity activity = AppInspector.getInstance().getCurrentActivity();

        // The builder, and so the dialog, is tied to whatever activity AppInspector reports at
        // this moment.
        dialogBuilder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);

        // Set a title:
        dialogBuilder.setTitle(title);

        dialogBuilder.setMessage(message);
    }

    /**
     * Does nothing before show, or once the dialog is no longer showing; an error from dismissing
     * is logged and not thrown.
     */
    public void dismiss2() {

        try {

            if (dialog != null && dialog.isShowing()) {

                dialog.dismiss();
            }

        } catch (final Exception e) {

            Logger.error("dismiss() failed. message: %s", e.getMessage());
        }
    }

    public void setCustomView(View view) {
        dialogBuilder.setView(view);
    }

    public void addButton(final String text, final DialogInterface.OnClickListener listener) {

        if (!buttonsAdded) {

            buttonsAdded = true;

            dialogBuilder.setPositiveButton(text, listener);

        } else {

            dialogBuilder.setNegativeButton(text, listener);
        }
    }

    public void show(final boolean showPrivacyButton) {

        try {
            // Each show call creates a new AlertDialog from the builder and overwrites the stored
            // reference.
            dialog = dialogBuilder.create();

            final ListView listView = dialog.getListView();
            if (listView != null) {
                ColorDrawable dividerDrawable = new ColorDrawable(Color.parseColor(Theme.COLOR_LIGHT_GREY));
                listView.setDivider(dividerDrawable);
                // The divider height is given in pixels.
                listView.setDividerHeight(2);
            }

            // The dialog can't be dismissed by the user:
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // The buttons are colored in the show listener because AlertDialog returns null from
            // getButton until the dialog has been shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {

                    if (getDialog() == null) {

                        return;
                    }

                    TextView negBtn = getDialog().getButton(DialogInterface.BUTTON_NEGATIVE);

                    if (negBtn != null) {

                        negBtn.setTextColor(Color.parseColor(Theme.COLOR_GREY));
                    }

                    TextView posBtn = getDialog().getButton(DialogInterface.BUTTON_POSITIVE);
                    if (posBtn != null) {

                        posBtn.setTextColor(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
                    }
                }
            });

            Logger.debug("getPromotions mSelectAdminDialog");

            dialog.show();

            // This has to come after dialog.show(), since disablePositiveButton would find no
            // button before that and do nothing; enablePositiveButton turns the button back on
            // later.
            if (showPrivacyButton) {

                disablePositiveButton();
            }

        } catch (final Exception e) {

            Logger.logException(e);
            Logger.error("Error: " + e.getMessage());
        }
    }

    public AlertDialog getDialog() {

        return dialog;
    }

    /**
     * Does nothing if show has not run or the dialog has no positive button.
     */
    public void disablePositiveButton() {

        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    public void enablePositiveButton() {

        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
