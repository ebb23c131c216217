/*
 * Shows a dimming overlay with a large, centred, indeterminate progress spinner for as long as the
 * fragment is displayed. The view tree is built once in onCreate, and onCreateView returns that
 * same RelativeLayout, so buildLayout must run before the view is requested. Between onStart and
 * onStop the fragment is registered with ServiceRegistry.LifecycleTracker.
 */
package app.overlay;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingFragment extends Fragment
{
    public Context context;
    public RelativeLayout layout;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        buildLayout();
    }

    public final void buildLayout()
    {
        Point screenSize = ViewUtils.getDisplaySize();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
        layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Theme.OVERLAY_BLACK_ALPHA);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the spinner at its natural size and centres it inside the full-size backdrop.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressBar, layoutParams);
        // A clickable backdrop consumes taps, so views underneath the overlay do not receive them
        // while it is shown.
        layout.setClickable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return layout;
    }

    @Override
    public void onStart()
    {
        ServiceRegistry.LifecycleTracker.register(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Undoes the registration made in onStart, so the tracker holds the fragment only while it
        // is started.
        ServiceRegistry.LifecycleTracker.unregister(this);
        super.onStop();
    }
}
