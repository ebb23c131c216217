/*
 * View binding for the drawer_item layout: a ConstraintLayout root that holds an icon ImageView
 * and a label TextView. inflate creates the root and hands it to bind. bind looks up both children
 * by id and fails at once, naming the missing id's resource, if either child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsabex.root.platts.R;

public final class IconTextBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView labelText;

    private IconTextBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageView iconView, @NonNull TextView labelText) {
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.labelText = labelText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static IconTextBinding bind(@NonNull View parent) {
        int id;
        // The labeled block lets each failed lookup jump to the shared error path while id still
        // holds the id that failed; only a complete lookup returns from inside the block.
        missingId:
        {
            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(parent, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.labelText;
            TextView labelText = ViewBindings.findChildViewById(parent, id);
            if (labelText == null) {
                break missingId;
            }

            // The view passed in must itself be a ConstraintLayout, otherwise this cast throws
            // ClassCastException.
            return new IconTextBinding((ConstraintLayout) parent, iconView, labelText);
        }
        String missingId = parent.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static IconTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root the parent's layout params,
        // and attaching is then done separately. With attachToParent true, parent must be
        // non-null.
        View root = inflater.inflate(R.layout.drawer_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
