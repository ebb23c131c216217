/*
 * Pairs a view with a FlowItem and a flag. The view is held weakly, so the binding does not keep
 * it alive, while the FlowItem is held strongly. getView returns null once the view has been
 * collected. isReady is true only when the FlowItem's data exists and reports a web element
 * description. Any exception, including a null binding, counts as not ready.
 */
package app.overlay;

import android.view.View;

import java.lang.ref.WeakReference;

public class WeakViewBinding implements Bindable
{
    public WeakReference viewRef;
    public FlowItem binding;
    public boolean flagged;

    public WeakViewBinding(View view, FlowItem container)
    {
        viewRef = new WeakReference(view);
        binding = container;
    }

    public FlowItem getBinding()
    {
        return binding;
    }

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    public View getView()
    {
        return (View)viewRef.get();
    }

    public boolean isReady()
    {
        try
        {
            ContentData elemDesc = binding.getData();
            if (elemDesc != null)
            {
                return (elemDesc.hasWebElemDesc());
            }
        }
        catch(Exception ignored)
        {}

        return false;
    }

    public boolean isFlagged()
    {
        return flagged;
    }
}
