/*
 * Overlay view that renders a Step promotion. The constructor parses the step's content into a
 * ViewStyle and, when that style auto-closes, makes the whole overlay a tinted backdrop that
 * swallows touches and may fire a backcover link. It then builds the bubble through setupLayout.
 * setupLayout creates a BubbleContainer, swapping and rotating it when the step's orientation
 * disagrees with the given size, and adds an optional shadow and close button. For steps where
 * isStepTypeTwo() holds and the primary element is skippable, an ElementFinder observer calls
 * dispatchStepAction on source changes until hide() removes it. onDismissed also calls
 * dispatchStepAction, which reports a CTA click or tells listener the step is done.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONObject;

import app.model.Promotion;
import app.model.Step;

public class StepOverlayView extends OverlayView {
	public Step step = null;
	public ElementFinder.ObserverListener visibilityListener;
	public CtaHolder.CtaListener actionListener;
	public ViewStyle canvasStyle;

	public StepOverlayView(final Context activity,
						   final RelativeLayout.LayoutParams layoutParams,
						   final Promotion promotion,
						   final CtaHolder.CtaListener listener) {
		// Passing true builds the layout right away.
		this(activity, layoutParams, promotion, listener, true);
	}

	public StepOverlayView(final Context activity,
						   final RelativeLayout.LayoutParams layoutParams,
						   final Promotion promotion,
						   final CtaHolder.CtaListener listener2, boolean setupLayout) {
		super(activity, layoutParams);
		// promotion must be a Step, or this cast throws ClassCastException; step and canvasStyle
		// are set before setupLayout because it reads both.
		step = (Step) promotion;
		actionListener = listener2;
		canvasStyle = null;
		final JSONObject style = step.getPromotionContent();
		if (style != null) {
			canvasStyle = ViewStyleParser.parseViewStyle(style);
		}
		if (canvasStyle != null && canvasStyle.isAutoClose()) {
			// getLabel() is parsed as a color and getBackcoverOpacity() as a float alpha. If either is
			// missing or fails to parse, OVERLAY_BLACK_ALPHA stays.
			int color = Theme.OVERLAY_BLACK_ALPHA;
			String colorString = canvasStyle.getLabel();
			String alpha = canvasStyle.getBackcoverOpacity();
			if (colorString != null && alpha != null) {
				try {
					color = ViewUtils.scaleAlpha(Color.parseColor(colorString),
							Float.parseFloat(alpha));
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			setBackgroundColor(color);
			final String link = TextUtils.isEmpty(step.getBackcoverCta()) ? "abbi://none"
					: step.getBackcoverCta();
			// Every event is consumed by returning true, so touches never reach views underneath.
			// Only ACTION_DOWN with a real link fires onCtaClicked, and it uses -1 as the CTA id.
			setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (link != null && !link.equals("abbi://none") && actionListener
								!= null) {
							actionListener.onCtaClicked(-1L, link,
									promotion.getPromotionId());
						}
					}
					return true;
				}
			});
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
		if (setupLayout) {
			setupLayout(activity, layoutParams, listener2, promotion);
		}

		if (step.isStepTypeTwo()) {
			if (step.getPrimaryElement() != null && step.getPrimaryElement().isSkippable()) {
				// The observer is registered only for skippable primary elements, and hide() is
				// what unregisters it.
				visibilityListener = new ElementFinder.ObserverListener() {
					@Override
					public void onRefresh() {

					}

					@Override
					public void onDataReceived(HashMap data) {
					}

					@Override
					public void onSourceChanged(String message) {
						onStepEvent(StepOverlayView.this);
					}
				};
				ElementFinder.getInstance().addObserver(visibilityListener);
			}
		}
	}

	public void setupLayout(final Context activity,
							   final RelativeLayout.LayoutParams layoutParams,
							   final CtaHolder.CtaListener listener2,
							   final Promotion promotion) {
		try {
			boolean needRotate = false;
			if (canvasStyle != null) {
				final RelativeLayout.LayoutParams newParams =
						new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
				// A rotation is needed when the step's orientation disagrees with the aspect of
				// the given size. Example: a portrait step given 1920x1080 rotates. Width stays
				// 1920 (not landscape), height becomes 1080 plus the portrait status bar, say 60,
				// giving 1140. The bubble is then built at 1140x1920.
				if ((step.isPortrait() && newParams.width > newParams.height) ||
					(step.isLandscape() && newParams.width < newParams.height)) {
					needRotate = true;
					int width = newParams.width - (step.isLandscape() ?
							ViewUtils.getStatusBarHeightLandscape(activity) : 0);
					int height = newParams.height + (step.isPortrait() ?
							ViewUtils.getStatusBarHeightPortrait(activity) : 0);
					newParams.width = height;
					newParams.height = width;
				}
				innerView = new BubbleContainer(activity, step, canvasStyle, newParams, listener2);

				if (needRotate) {
					// The overlay's own height (portrait) or width (landscape) is set to the other
					// given dimension while children are added. It is restored to the given value
					// after addView further down.
					rotateView(layoutParams.width, layoutParams.height, innerView);
					if (step.isPortrait()) {
						getLayoutParams().height = layoutParams.width;
					}
					if (step.isLandscape()) {
						getLayoutParams().width = layoutParams.height;
					}
				}
				if (canvasStyle.isVisible()) {
					final View vwClose = WidgetBuilder.createCloseButton(activity, promotion
							.getPromotionId(), listener2);
					innerView.addView(vwClose);
				}
			}
			try {
				// The shadow uses the same swapped frame and rotation as the bubble so the two
				// line up. It is added before innerView, so it draws beneath the bubble.
				if (canvasStyle != null && canvasStyle.getShadow() != null) {
					backdrop = new FrameLayout(activity);
					final RelativeLayout.LayoutParams frame;
					if (needRotate) {
						frame = new RelativeLayout.LayoutParams(this.layoutParams.height,
								this.layoutParams.width);
					} else {
						frame = this.layoutParams;
					}
					WidgetBuilder.applyShadow(backdrop, frame, canvasStyle);
					if (needRotate) {
						rotateView(this.layoutParams.width, this.layoutParams.height, backdrop);
					}
					addView(backdrop);
				}
			} catch (Exception e) {
				// A shadow failure is logged separately so the bubble is still added.
				Logger.error("failed to add shadow " + e.getMessage());
			}
			addView(innerView);
			if (needRotate) {
				if (step.isPortrait()) {
					getLayoutParams().height = layoutParams.height;
				}
				if (step.isLandscape()) {
					getLayoutParams().width = layoutParams.width;
				}
				requestLayout();
			}
			show(step.getAnimation());
		} catch (Exception e) {
			Logger.error("failed to create main canvas " + e.getMessage());
		}
	}

	@Override
	public void hide() {
		super.hide();

		// Unregistering here stops source changes from calling dispatchStepAction after the
		// overlay is hidden.
		if (visibilityListener != null) {
			ElementFinder.getInstance().removeObserver(visibilityListener);
		}
	}

	@Override
	public void onDismissed() {
		super.onDismissed();
		dispatchStepAction();
	}

	public final void dispatchStepAction() {
		if (step != null && step.isStepTypeTwo()) {
			if (step.getPrimaryElement() != null && step.getPrimaryElement().isSkippable()) {
				final Trigger element = step.getPrimaryElement();
				if (actionListener != null) {
					step.setState(2);
					actionListener.onCtaClicked(element.getCtaId(), "abbi://wt/step",
							step.getPromotionId());
				}
			} else {
				if (listener != null) {
					listener.onStepDone();
				}
			}
		}
	}

	public static void onStepEvent(final StepOverlayView owner) {
		// This static entry lets the anonymous observer reach the owning view's dispatch.
		owner.dispatchStepAction();
	}

	/**
	 * Rotates the view by 90 or 270 degrees according to the display rotation. It then translates
	 * the view so the rotated box lands where its margins had placed it. The margins are zeroed
	 * afterwards because the translation now carries the offset. Rotation is about the centre,
	 * hence the (newW - newH) / 2 terms. Example for ROTATION_270 with a 400x200 view, top 100,
	 * left 50 and oldW 1080: tX = 1080 - 300 - 100 = 680, and tY = 50 + 100 = 150.
	 */
	public final void rotateView(int oldW, int oldH, View view) {
		try {
			float newW = view.getLayoutParams().width;
			float newH = view.getLayoutParams().height;
			final int topMarginParam = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
			final int leftMarginParam = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
			final Activity activity = AppInspector.getInstance().getCurrentActivity();
			float tX = 0;
			float tY = 0;
			float statusBarHeight = 0;
			// Without a current activity, no rotation or translation is applied and the margins
			// are kept.
			if (activity != null) {
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				switch (rotation) {
					case Surface.ROTATION_0:
						view.setRotation(90f);
						tX = oldW - (newH + topMarginParam) - (newW - newH) / 2;
						// ROTATION_0 shifts further left by the landscape status bar height, while
						// ROTATION_180 shifts right by it.
						statusBarHeight = ViewUtils.getStatusBarHeightLandscape(activity);
						tX -= statusBarHeight;
						tY = leftMarginParam - (newH - newW) / 2;
						break;
					case Surface.ROTATION_90:
						view.setRotation(270f);
						tX = topMarginParam - (newW - newH) / 2;
						tY = oldH - (newW + leftMarginParam) - (newH - newW) / 2;
						break;
					case Surface.ROTATION_180:
						view.setRotation(270f);
						tX = topMarginParam - (newW - newH) / 2;
						statusBarHeight = ViewUtils.getStatusBarHeightLandscape(activity);
						tX += statusBarHeight;
						tY = leftMarginParam - (newH - newW) / 2;
						break;
					case Surface.ROTATION_270:
						view.setRotation(90f);
						tX = (oldW - (newH + topMarginParam) - (newW - newH) / 2);
						tY = leftMarginParam - (newH - newW) / 2;
						break;
				}
				view.setTranslationX(tX);
				view.setTranslationY(tY);
				((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
		} catch (Exception e) {
			Logger.error("Rotation failed: ", e.getMessage());
		}
	}
}
