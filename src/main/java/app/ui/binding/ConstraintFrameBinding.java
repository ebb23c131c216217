/*
 * Data binding for a layout with a ConstraintLayout root that wraps a FrameLayout container. It
 * has no variables and no observed fields, and its only binding sets the container's top padding
 * to 16. The constructor maps the two tagged views and then calls invalidateAll, which sets the
 * single dirty bit and requests a rebind. executeBindings consumes that bit.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.ui.binding.adapter.ViewBindingAdapter;

public class ConstraintFrameBinding extends FrameBinding {

    /**
     * Null means no views are located by id, so mapBindings finds both views through their binding
     * tags.
     */
    private static final SparseIntArray viewsWithIds = null;

    /**
     * Every bit starts set; the constructor's invalidateAll replaces this with bit 0 alone.
     */
    private long dirtyFlags = -1L;

    @NonNull
    private final ConstraintLayout rootLayout;

    public ConstraintFrameBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a two-slot array: index 0 holds the root layout and index 1 holds the
        // container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * Invalidates all binding expressions.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the only bit this binding uses.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reads and clears the flags under the lock, so an invalidateAll that arrives during
            // the pass sets a fresh bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Bit 0 is set only by invalidateAll, so the padding is applied on the first pass and
        // after each full invalidation.
        if ((dirtyFlags & 1L) != 0L) {
            ViewBindingAdapter.setPaddingTop(container, 16);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback, which used by framework when LiveData field changed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed (the base receives a count of 0), so no change can need a rebind.
        return false;
    }

    private ConstraintFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (FrameLayout) bindings[1]);
        // Clears the tags once the views have been located in the bindings array.
        this.container.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so the first pass sees both views assigned.
        invalidateAll();
    }
}
