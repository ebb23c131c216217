/*
 * Builds dialog pieces on top of the activity that AppInspector reports as current.
 * createInputField makes a themed text field whose underline tint follows focus. createLoginDialog
 * stacks a bold title, the given username field and the given password field into an AlertDialog
 * builder. createLoadingDialog places a logo above a row holding the given text view and an
 * optional progress bar. Each dialog method returns an unshown builder, and Callback only declares
 * a submit hook taking a username and password and a cancel hook.
 */
package app.overlay;

import androidx.appcompat.widget.AppCompatEditText;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.overlay.ClickBinder;

public abstract class DialogUtils {

    /**
     * Returns null when there is no current activity, so callers must check the result before
     * adding it to a layout.
     */
    public static EditText createInputField(String text, String hint, int type) {

        EditText inputField;
        Activity activity = AppInspector.getInstance().getCurrentActivity();

        if(activity != null){
            inputField = new AppCompatEditText(ViewUtils.wrapThemedContext(activity));
            inputField.setInputType(type);
            inputField.setTextColor(Color.BLACK);
            inputField.setHintTextColor(Color.GRAY);

            // A failure while setting the hint or text is only logged, and the field is still
            // styled and returned.
            try {
                inputField.setHint(hint);

                // Null or empty text leaves the field blank, so the hint stays visible.
                if(!TextUtils.isEmpty(text)){
                    inputField.setText(text);
                }
            }
            catch (Exception e){
                Logger.error(e.toString());
            }

            // mutate() gives this field its own drawable state, so tinting it does not recolour
            // other views that share the same background drawable.
            inputField.getBackground().mutate().setColorFilter(Color.parseColor(Theme.COLOR_BORDER), PorterDuff.Mode.SRC_ATOP);
            ClickBinder.setOnFocusChangeListener(inputField, new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // The tint is chosen on every focus change: the primary blue while focused,
                    // back to the border colour when focus leaves.
                    v.getBackground().mutate().setColorFilter(Color.parseColor(hasFocus ? Theme.COLOR_PRIMARY_BLUE : Theme.COLOR_BORDER), PorterDuff.Mode.SRC_ATOP);
                }
            });
            ViewUtils.setCursorColor(inputField, Color.GRAY);
        } else {
            inputField = null;
        }

        return inputField;
    }

    /**
     * The two fields are added straight into the layout, so each must not already have a parent;
     * Android's addView throws IllegalStateException for a child that is still attached elsewhere.
     */
    public static androidx.appcompat.app.AlertDialog.Builder createLoginDialog(EditText username, EditText password, String text){

        androidx.appcompat.app.AlertDialog.Builder alertDialog;
        Activity activity = AppInspector.getInstance().getCurrentActivity();

        LinearLayout mainContainer = new LinearLayout(activity);
        mainContainer.setPadding(ViewUtils.dpToPxInt(24), 0, ViewUtils.dpToPxInt(20), ViewUtils.dpToPxInt(8));
        mainContainer.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(activity);
        textView.setTextSize(20f);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setLineSpacing((float)1.0,(float)1.0);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);

        LinearLayout textviewContainer = new LinearLayout(activity);
        // The bottom padding of 60 is in raw pixels rather than dp, unlike the other paddings
        // here.
        textviewContainer.setPadding(ViewUtils.dpToPxInt(1), 0, 0, 60);
        textviewContainer.setOrientation(LinearLayout.VERTICAL);
        textviewContainer.addView(textView);

        mainContainer.addView(textviewContainer);

        // The username field sits in its own container only to get an 8dp gap below it, before the
        // password field.
        LinearLayout usernameLayout = new LinearLayout(activity);
        usernameLayout.setPadding(0, 0, 0, ViewUtils.dpToPxInt(8));
        usernameLayout.setOrientation(LinearLayout.VERTICAL);

        usernameLayout.addView(username);
        mainContainer.addView(usernameLayout);
        mainContainer.addView(password);

        ViewUtils.setCursorColor(password, Color.GRAY);

        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity, Theme.DIALOG_THEME);
        alertDialog.setView(mainContainer);
        // Both button listeners are empty, so pressing either one only dismisses the dialog, which
        // AlertDialog buttons do by default.
        alertDialog.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return alertDialog;
    }

    /**
     * textView must not be null, because its context is the fallback when there is no current
     * activity; progressBar may be null and is then left out.
     */
    public static androidx.appcompat.app.AlertDialog.Builder createLoadingDialog(TextView textView, ProgressBar progressBar) {

        androidx.appcompat.app.AlertDialog.Builder alertDialog;
        Context context = AppInspector.getInstance().getCurrentActivity();

        if(context == null){
            context = textView.getContext();
        }

        LinearLayout parent = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        parent.setLayoutParams(layoutParams);
        // These paddings and the top margin below are raw pixel values, not converted from dp.
        parent.setPadding(100, 100, 100, 100);
        parent.setOrientation(LinearLayout.VERTICAL);

        // Logo holder
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        ImageView logoView = new ImageView(context);
        logoView.setLayoutParams(logoParams);
        ViewUtils.loadImageIntoView(0, CampaignKeys.logoTitlePath, logoView);

        // Progress holder
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        progressParams.topMargin = 70;

        LinearLayout progressContainer = new LinearLayout(context);
        progressContainer.setOrientation(LinearLayout.HORIZONTAL);
        progressContainer.setLayoutParams(progressParams);

        textView.setTextSize(18f);
        textView.setLineSpacing((float)1.0,(float)1.0);
        textView.setTextColor(Color.BLACK);

        // Both views are detached from any earlier parent, so the same instances can be reused
        // across repeated loading dialogs without addView throwing.
        if(textView.getParent() != null){
            ((ViewGroup)textView.getParent()).removeView(textView);
        }

        if(progressBar != null && progressBar.getParent() != null){
            ((ViewGroup)progressBar.getParent()).removeView(progressBar);
        }

        progressContainer.addView(textView);
        if(progressBar != null){
            progressContainer.addView(progressBar);
        }

        parent.addView(logoView);
        parent.addView(progressContainer);

        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, Theme.DIALOG_THEME);
        alertDialog.setView(parent);

        return alertDialog;
    }

    /**
     * Two-method listener: onSubmit receives a username and a password string, and onCancel takes
     * no arguments.
     */
    public interface Callback {

        void onSubmit(String username, String password);
        void onCancel();
    }
}
