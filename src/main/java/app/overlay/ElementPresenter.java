/*
 * Shows one captured element in power mode: it finds the element on screen, draws an animated
 * highlight over it, and offers a menu to go back to the list, re-capture, refresh, or stop.
 * Finding is done by polling on the main looper every 500 ms, for at most six attempts. Each
 * attempt uses loadElement when the element has a web descriptor and captureElement otherwise.
 * Both stop polling on success; on a miss they call countDownRetry, which reposts the attempt or,
 * after the last one, queues a failure badge. The overlay fields are shared by showOverlay, its
 * main-thread add, and removeOverlay.
 */
package app.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ElementPresenter extends PowerModeDialogPresenter {
    /**
     * Root of the highlight overlay. showOverlay builds a new one on every call, and removeOverlay
     * detaches it only if it is attached.
     */
    public RelativeLayout mOverlayLayout;
    /**
     * Root view of the current activity, which the overlay is added to and removed from.
     */
    public ViewGroup mContainer;
    /**
     * True while a main-thread add of the overlay is queued, so repeated showOverlay calls do not
     * queue a second add.
     */
    public boolean mPending = false;
    public FlowItem mElement;
    /**
     * Repository node whose profile supplies mElement. Only the name constructor and
     * refreshElement set it.
     */
    public ProfileWrapper mAttributeNode;
    public Handler mHandler;
    /**
     * Polling attempt posted on mHandler. stopPolling clears it.
     */
    public Runnable mPendingTask;
    /**
     * Attempts left before polling gives up. startPolling resets it to 6, and each miss takes one
     * off.
     */
    public int mRetriesLeft;

    /*ELEMENT PRESENTERS*/
    public ElementPresenter(SessionManager sessionManager, @NonNull FlowItem element) {
        super(sessionManager);
        mElement = element;

        if (mOverlayLayout == null || mOverlayLayout.getParent() == null) {
            // Polling begins as soon as the presenter is built, and the first attempt runs 500 ms
            // later.
            startPolling();
        }
    }

    public ElementPresenter(SessionManager sessionManager, String elementName) {
        super(sessionManager);

        // If no node matches the name, mElement stays null and no polling starts.
        mAttributeNode = CampaignRepository2.getInstance().findAttributeNode(elementName);

        if (mAttributeNode != null) {
            mElement = mAttributeNode.getProfile();

            if (mOverlayLayout == null || mOverlayLayout.getParent() == null) {
                startPolling();
            }
        }
    }

    /**
     * Builds a full-screen, clickable layout holding a HighlightFrame around the given
     * window-space frame and adds it to the activity root on the main thread. It returns silently
     * when there is no activity or root, and it swallows all exceptions.
     */
    public final void showOverlay(RectF frame, @Nullable final View view) {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity == null) return;

            mContainer = (ViewGroup) ViewUtils.getRootView2(activity);
            if (mContainer == null) return;

            mOverlayLayout = new RelativeLayout(activity);
            mOverlayLayout.setTag("WALKME_VIEW");

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mOverlayLayout.setLayoutParams(params);

            int containerWidth = mContainer.getWidth();
            int containerHeight = mContainer.getHeight();

            final HighlightFrame highlightFrame;
            final boolean popupOrSmallRoot = ViewUtils.isPopupOrSmallRoot();

            // In a popup or small root, the frame is shifted into the topmost child's coordinates
            // and sized to that child. For example, a left edge of 300 with the child at x 100
            // becomes 200. The passed RectF is changed in place.
            if (popupOrSmallRoot && view != null) {
                View topMostView = ViewUtils.getTopmostChildView(view);
                int[] location = ViewUtils.getLocationInWindow(topMostView);

                frame.left = frame.left - location[0];
                frame.right = frame.right - location[0];
                frame.top = frame.top - location[1];
                frame.bottom = frame.bottom - location[1];
                containerWidth = topMostView.getWidth();
                containerHeight = topMostView.getHeight();
            }

            Rect rFrame = new Rect();
            // Rounds each edge to the nearest whole pixel for HighlightFrame.
            frame.round(rFrame);
            highlightFrame = new HighlightFrame(activity, rFrame, containerWidth, containerHeight, null, true);
            if (popupOrSmallRoot) {
                highlightFrame.setLayoutParams(new RelativeLayout.LayoutParams(containerWidth, containerHeight));
            }
            mOverlayLayout.addView(highlightFrame);
            mOverlayLayout.setClickable(true);

            // The layout is always new here, so the parent check passes. mPending is what actually
            // prevents a second queued add.
            if (mOverlayLayout.getParent() == null && !mPending) {
                mPending = true;

                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The task reads mContainer and mOverlayLayout when it runs, so it adds
                        // whichever layout is current then.
                        if (mContainer == null) return;

                        mContainer.addView(mOverlayLayout);
                        highlightFrame.startAnimation();
                        mPending = false;
                        if (popupOrSmallRoot) {
                            // After the overlay is added to a popup root, the session's views are
                            // refreshed.
                            controller.getOrCreateSession().refreshViews();
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the element menu as soon as tracking starts, after the base class has done its part.
     */
    @Override
    public void onTrackerStart() {
        super.onTrackerStart();
        showElementMenu();
    }

    /**
     * Builds a title-only dialog with an OK button on the calling thread and shows it on the main
     * thread, so any thread may call it. It does nothing when there is no current activity.
     */
    public final void showErrorDialog(String message) {
        final Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity == null) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);
        builder.setTitle(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        // The session action listener is registered and the initial badge is queued only when a
        // power-mode manager exists.
        if (getPowerModeManager() != null) {
            controller.getOrCreateSession().setActionListener(this);
            queuePromotion(BubbleStates.badgeState(false, true));
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Turns the view's window position and size into a frame. A 200×50 view at (40,120) gives
     * (40,120,240,170). The view is passed along so popup roots can shift the frame.
     */
    public final void highlightView(@NonNull View view) {
        try {
            RectF frame = new RectF();
            int viewLocation[] = new int[2];
            view.getLocationInWindow(viewLocation);
            frame.set(viewLocation[0], viewLocation[1], viewLocation[0] + view.getWidth(), viewLocation[1] + view.getHeight());
            showOverlay(frame, view);

        } catch (Exception ignored) {
        }
    }

    /**
     * On success it navigates to a PromotionsHandler built from both lists. On failure it shows an
     * error dialog unless the error message parses as 403. A non-numeric message throws in the
     * parse, which is caught and logged, so no dialog is shown.
     */
    public final void fetchElementsAndScreens() {
        CampaignRepository repository = new CampaignRepository();
        repository.fetchSegmentations(this.controller.getUserSession().getAppId(), this.controller.getUserSession().getToken(), new CampaignRepository.SegmentationCallback() {
            @Override
            public void onSegmentations(List screens, List elements) {
                navigateTo(new PromotionsHandler(controller, screens, elements));
            }

            @Override
            public void onError(@Nullable Error error) {
                try {
                    // a 403 response is not reported to the user
                    if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                        Handler mainThread = new Handler(Looper.getMainLooper());
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog("Failed to get elements and screens list");
                            }
                        });
                    }
                } catch (Exception ex) {
                    Logger.i("failed to handle with onElementsAndScreensErrorResponse " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Finds the element asynchronously through ElementFinder. Success needs a binding, binding
     * data, and the flagged state; anything less counts as a miss. On success it copies the found
     * web descriptor into mElement's data and highlights its frame without a view, so no popup
     * shift is applied.
     */
    public final void loadElement() {
        if (mElement == null) {
            countDownRetry();
            return;
        }

        ElementFinder.getInstance().findElement(mElement, false, new ElementFinder.FindCallback() {
            @Override
            public void onFound(WeakViewBinding weakViewBinding) {
                try {
                    if (weakViewBinding == null) {
                        countDownRetry();
                        return;
                    }

                    FlowItem elementRef = weakViewBinding.getBinding();
                    if (elementRef == null || elementRef.getData() == null || !weakViewBinding.isFlagged()) {
                        countDownRetry();
                        return;
                    }

                    // Polling stops before the overlay is drawn, so a later exception in this
                    // block still counts down from a stopped state.
                    stopPolling();

                    UiElement webElement = elementRef.getData().getWebElemDesc();

                    if (mElement != null) {
                        ContentData elementDesc = mElement.getData();
                        if (elementDesc != null) {
                            elementDesc.setWebElemDesc(webElement);
                        }
                    }

                    if (webElement != null) {
                        showOverlay(webElement.getFrame(), null);
                    }

                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            queuePromotion(BubbleStates.badgeState(false, false));
                        }
                    });

                } catch (Exception ex) {
                    Logger.i(ex.toString());
                    countDownRetry();
                }
            }
        });
    }

    /**
     * Finds the native view synchronously in the current activity and highlights it. Unlike
     * loadElement, an exception here stops polling at once instead of spending a retry.
     */
    public final void captureElement() {
        try {
            final View view;
            WeakViewBinding weakViewBinding;

            if (mElement == null) {
                countDownRetry();
                return;
            }

            weakViewBinding = ViewFinder2.findAndShowElement(new WeakReference<Activity>(AppInspector.getInstance().getCurrentActivity()), mElement, false, true);

            if (weakViewBinding == null || weakViewBinding.getView() == null || !weakViewBinding.isFlagged()) {
                countDownRetry();
                return;
            }

            view = weakViewBinding.getView();

            highlightView(view);

            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    queuePromotion(BubbleStates.badgeState(false, false));
                }
            });

            stopPolling();

        } catch (Exception ex) {
            Logger.i(ex.toString());
            stopPolling();
        }
    }

    /**
     * Fetches the lists again, replaces the cached attribute nodes, looks up the element again by
     * its id, and restarts polling, which resets the retries to 6. If mElement is null, the
     * previous mAttributeNode is kept. A missing node shows an error. A 403 error is silent, as in
     * fetchElementsAndScreens.
     */
    public final void refreshElement() {
        if (this.controller == null) return;
        CampaignRepository repository = new CampaignRepository();
        repository.fetchSegmentations(this.controller.getUserSession().getAppId(), this.controller.getUserSession().getToken(), new CampaignRepository.SegmentationCallback() {
            @Override
            public void onSegmentations(List screens, List elements) {
                final List<ProfileWrapper> elementAndScreens = EventInfo.fromActionList(screens);

                // update the cached attribute nodes
                CampaignRepository2.getInstance().setAttributeNodes(elementAndScreens);

                if (mElement != null) {
                    mAttributeNode = CampaignRepository2.getInstance().findAttributeNode(mElement.getId());
                }

                if (mAttributeNode != null) {
                    mElement = mAttributeNode.getProfile();
                    startPolling();
                } else {
                    showErrorDialog("Element no longer available");
                }
            }

            @Override
            public void onError(@Nullable Error error) {
                try {
                    // a 403 response is not reported to the user
                    if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                        showErrorDialog("Element no longer available");
                    }
                } catch (Exception ex) {
                    Logger.i("failed to handle with onElementsAndScreensErrorResponse " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Reposts the attempt 500 ms later until the count reaches zero. From the 6 set by
     * startPolling, misses leave 5 down to 1 and repost, and the sixth miss reaches 0, queues the
     * failure badge on the main thread, and stops polling. That makes six attempts in all.
     */
    public final void countDownRetry() {

        mRetriesLeft--;

        if (mRetriesLeft == 0) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    queuePromotion(BubbleStates.badgeState(true, false));
                }
            });

            stopPolling();
        } else {
            if (mHandler != null) {
                mHandler.postDelayed(mPendingTask, 500);
            }
        }
    }

    public final void removeOverlay() {
        // Does nothing unless the overlay is attached, so it is safe to call more than once.
        if (mContainer == null || mOverlayLayout == null || mOverlayLayout.getParent() == null) return;
        mContainer.removeView(mOverlayLayout);
    }

    /**
     * Shows the element's action menu on the current activity. "Re-Capture" appears only for
     * content editors, so the tapped index is resolved through the items list rather than fixed
     * positions. Every choice first removes the overlay and afterwards stops polling.
     */
    public final void showElementMenu() {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);

            final List<String> items = new ArrayList<>();
            items.add("Back to Items List");
            if (controller.getUserSession().isContentEditor())
                items.add("Re-Capture");
            items.add("Refresh Element");
            items.add("Stop Element View");

            builder.setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        removeOverlay();
                        String selectedItem = items.get(which);
                        switch (selectedItem) {
                            case "Back to Items List":
                                Logger.e("showElementDialog - Back to Items List");
                                fetchElementsAndScreens();
                                break;

                            case "Re-Capture":
                                if (mElement != null) {
                                    navigateTo(new CaptureOverlay(controller, mElement.getId(), true));
                                }
                                break;

                            case "Refresh Element":
                                queuePromotion(BubbleStates.badgeState(false, true));
                                refreshElement();
                                break;

                            case "Stop Element View":
                                dismissAllActiveCampaigns();
                                navigateTo(new PowerModePresenter(controller));
                                break;
                        }
                        stopPolling();
                        dialog.dismiss();
                    } catch (Exception ex) {
                        Logger.i(ex.getMessage());
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // The menu's title detail is empty when there is no element.
            String elementToShowName = "";
            if (mElement != null) {
                elementToShowName = mElement.getName();
            }

            showDialogWithTitle(builder, "Element", elementToShowName);
        } catch (Exception ex) {
            Logger.i(ex.getMessage());
        }
    }

    /**
     * Replaces the handler and task and resets the attempt count. The first attempt runs after 500
     * ms, and each attempt chooses loadElement or captureElement by whether the element has a web
     * descriptor.
     */
    public final synchronized void startPolling() {
        mHandler = new Handler(Looper.getMainLooper());
        // look for the element every 500 ms, at most six times
        mRetriesLeft = 6;
        mPendingTask = new Runnable() {

            @Override
            public void run() {
                try {
                    if (mElement != null && mElement.getData() != null && mElement.getData().hasWebElemDesc()) {
                        loadElement();
                    } else {
                        captureElement();
                    }
                } catch (Exception ex) {
                    Logger.i(ex.toString());
                }
            }
        };
        mHandler.postDelayed(mPendingTask, 500);
    }

    /**
     * Removes any queued attempt and clears the task. It does nothing when no task is set.
     */
    public final void stopPolling() {
        if (mPendingTask == null) return;
        if (mHandler != null) {
            mHandler.removeCallbacks(mPendingTask);
        }
        mPendingTask = null;
    }
}
