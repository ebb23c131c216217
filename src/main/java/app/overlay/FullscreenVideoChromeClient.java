/*
 * Shows WebView fullscreen video by attaching the page's custom view to the current activity's
 * decor view, hiding the system bars and unlocking orientation, then undoes all of it on hide.
 * onShowCustomView records the prior UI visibility, orientation and WebView callback in fields
 * that onHideCustomView later restores and clears. While the view is shown, a visibility listener
 * reapplies the fullscreen flags whenever the bars change. Web permission requests are denied, and
 * a small generated bitmap serves as the default video poster. Failures are logged instead of
 * propagated.
 */
package app.overlay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenVideoChromeClient extends WebChromeClient
{
    /**
     * Orientation and UI visibility saved before fullscreen starts, restored on hide.
     */
    public int savedOrientation;
    public int savedUiVisibility;

    public View customView;
    public CustomViewCallback customViewCallback;

    @Override
    public void onPermissionRequest(PermissionRequest request)
    {
        try
        {
            // Every permission request from page content is refused.
            request.deny();
        }
        catch(Exception e)
        {
            Logger.warn("Failed permission request");
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster()
    {
        try
        {
            // A 10x10 bitmap replaces the WebView's default poster image.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        catch(Exception e)
        {
            Logger.warn("Failed generating video poster");
        }

        // Reached only when bitmap creation throws.
        return null;
    }

    @Override
    public void onHideCustomView()
    {
        try
        {
            Activity a = AppInspector.getInstance().getCurrentActivity();

            if (a != null)
            {
                ViewGroup r = ViewUtils.getWindowDecorView(a);

                if (r != null)
                {
                    // The view is removed and the saved bars and orientation are restored before
                    // the WebView is told the custom view is gone.
                    r.removeView(customView);
                    customView = null;
                    r.setSystemUiVisibility(savedUiVisibility);
                    a.setRequestedOrientation(savedOrientation);

                    if (customViewCallback != null)
                        customViewCallback.onCustomViewHidden();

                    // Cleared after notifying, so the stored callback is invoked at most once per
                    // show.
                    customViewCallback = null;
                    a.setRequestedOrientation(savedOrientation);
                }
            }
        }
        catch(Exception e)
        {
            Logger.warn("Failed hide webview custom view");
        }
    }

    public static final int FULLSCREEN_FLAGS;

    static
    {
        // These flags hide the status and navigation bars and lay content out behind them, with
        // immersive mode keeping navigation hidden during interaction.
        FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * Static entry point used by the visibility listener created in onShowCustomView.
     */
    public static void reapplyFullscreen(FullscreenVideoChromeClient client)
    {
        client.applyFullscreen();
    }

    public final void applyFullscreen()
    {
        try
        {
            Activity a = AppInspector.getInstance().getCurrentActivity();

            if (customView != null && a != null)
            {
                // The cast relies on the FrameLayout params given when the view was added; any
                // other type throws and is logged.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)customView.getLayoutParams();
                lp.bottomMargin = 0;
                lp.topMargin = 0;
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                customView.setLayoutParams(lp);

                ViewGroup decorView = ViewUtils.getWindowDecorView(a);

                if (decorView != null)
                    decorView.setSystemUiVisibility(FULLSCREEN_FLAGS);
            }
        }
        catch(Exception e)
        {
            Logger.warn("Failed updating video controls");
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        try
        {
            // A show request while a view is already displayed only hides the current one; the new
            // view is not shown.
            if (customView != null)
            {
                onHideCustomView();
                return;
            }

            Activity a = AppInspector.getInstance().getCurrentActivity();

            if (a != null)
            {
                customView = view;
                ViewGroup decorView = ViewUtils.getWindowDecorView(a);

                if (decorView != null && customView != null)
                {
                    // Captured before changing anything so onHideCustomView can put them back.
                    savedUiVisibility = decorView.getSystemUiVisibility();
                    savedOrientation = a.getRequestedOrientation();
                    customViewCallback = callback;

                    decorView.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    decorView.setSystemUiVisibility(FULLSCREEN_FLAGS);

                    // Lets the user's rotation setting decide orientation while video plays.
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                    // When the bars reappear, for example after a swipe, fullscreen is reapplied.
                    customView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
                    {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility)
                        {
                            reapplyFullscreen(FullscreenVideoChromeClient.this);
                        }
                    });
                }
            }
        }
        catch(Exception e)
        {
            Logger.warn("Failed show webview custom view");
        }
    }
}
