/*
 * View binding for the two_textview layout: a ConstraintLayout root with two TextViews. bind finds
 * both by id, subtitle first and then title, and throws with the resource name of the first one
 * missing. The inflate overloads create the root and pass it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsabex.root.platts.R;

public final class TwoTextBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    private TwoTextBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView subtitleText, @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static TwoTextBinding bind(@NonNull View parent) {
        int id;
        // Each failed lookup breaks out with id still set to the id that failed; only a complete
        // lookup returns from inside the block.
        missingId:
        {
            id = R.id.labelText;
            TextView subtitleText = ViewBindings.findChildViewById(parent, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(parent, id);
            if (titleText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException.
            return new TwoTextBinding((ConstraintLayout) parent, subtitleText, titleText);
        }
        String missingId = parent.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TwoTextBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching: the caller must add the root to a hierarchy, and the root's
        // layout params are not resolved against a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TwoTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching keeps the parent's layout params;
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.two_textview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
