/*
 * Keeps a full-screen OverlayTouchView on top of the resumed activity and forwards touch, back and
 * focus events to the delegate. onResume posts attachRunnable to the main thread, which adds the
 * overlay once the decor view exists; onPauseActivity removes it, and onDestroyed moves it back to
 * the front when other views were added above it.
 */
package app.overlay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class OverlayController2 implements ActivityCallbacks, WindowEventListener {
	
	public final WindowEventListener delegate;
	public Activity activity;
	
	public OverlayTouchView overlayView;
	
	/**
	 * All attach retries run on the main thread, where views may be changed.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	public OverlayController2(WindowEventListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onStart(Activity a) {
	}
	
	/*
	 * retries every second until the activity's decor view exists
	 */
	public Runnable attachRunnable = new Runnable() {
		@Override
		public void run() {
			// Attaches to whatever activity is current when it runs, not when it was posted.
			if(activity != null && activity.getWindow().peekDecorView() != null) {
				addOverlay(activity);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	@Override
	public void onResume(Activity a) {
		activity = a;
		handler.post(attachRunnable);
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onPauseActivity(Activity a) {
		removeOverlay();
	}
	
	@Override
	public void onDestroyed() {
		if(overlayView != null && overlayView.getParent() != null) {
			// Acts only when the overlay is not already the last, topmost child; for action bar
			// activities the top margin is refreshed before bringing it to the front.
			if(overlayView.getParent() instanceof ViewGroup && ((ViewGroup)overlayView.getParent()).indexOfChild(overlayView) < ((ViewGroup)overlayView.getParent()).getChildCount()-1) {
				Activity a = AppInspector.getInstance().getCurrentActivity();
				if(a != null && ViewUtils.isActionBarActivity(a)){
					FrameLayout.LayoutParams p =  (FrameLayout.LayoutParams)overlayView.getLayoutParams();
					p.topMargin = ViewUtils.getDecorTop(a);
					overlayView.setLayoutParams(p);
				}
				overlayView.bringToFront();
			}
		}
	}

	@Override
	public boolean isTouchAllowed() {
		return delegate.isTouchAllowed();
	}

	@Override
	public boolean onBackPressed() {
		return delegate.onBackPressed();
	}
	
	public final void removeOverlay() {
		if (overlayView != null && overlayView.getParent() != null) {
			ViewGroup parent = (ViewGroup) overlayView.getParent();
			parent.removeView(overlayView);
		}
		// Cleared even when the view had no parent, so the next addOverlay starts fresh.
		overlayView = null;
	}
	
	public final void addOverlay(Activity a) {
		try{
			FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// An earlier overlay is detached first, so one controller keeps at most one overlay
			// attached.
			if (overlayView != null && overlayView.getParent() != null) {
                ViewGroup parent = (ViewGroup) overlayView.getParent();
                parent.removeView(overlayView);
			}
			overlayView = new OverlayTouchView(a, this);
			View dv = ViewUtils.getWindowDecorView(a);
			if(dv!=null) {
                ViewGroup vg = (ViewGroup) dv.getRootView();
                // Action bar activities offset the overlay by getDecorTop; others start at the
                // window top. With no decor view the new overlay is created but never added.
                overlayLayoutParams.topMargin = ViewUtils.isActionBarActivity(a) ? ViewUtils.getDecorTop(a) : 0;
                vg.addView(overlayView, overlayLayoutParams);
            }
		}catch(Exception e){
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void dispatchTouchEvent(final MotionEvent ev) {
		delegate.dispatchTouchEvent(ev);
	}

	@Override
	public void onRequestPermissions(String[] permissions) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		delegate.onWindowFocusChanged(hasFocus);
	}
}
