/*
 * Builds a white, rounded, horizontal bar of six image buttons for precise capture and switches
 * which of them are shown. The constructor does the same steps for each button: it creates the
 * button, starts an asynchronous icon load through ImageCache, binds its click, stores it in the
 * buttons map and adds it to the layout. It then hides every button. Cancel, start and confirm
 * clicks go to the PromotionListener set later, and expand and shrink clicks go to the
 * BadgeListener passed in. Two setters then control visibility, and each acts on its own group of
 * keys: setPreciseCaptureLevelsState on the two keys starting with "level", and
 * setPreciseCaptureButtonsState on the rest. Either setter can therefore be called without undoing
 * the other.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CaptureButtonsLayout extends LinearLayout {
    /* Button keys */
    public static String levelUpKey = "levelUp";
    public static String levelDownKey = "levelDown";
    public static String startPreciseKey = "startPrecise";
    public static String startPreciseGreyedKey = "startPreciseGreyed";
    /**
     * Map keys for the cancel button (firstButtonKey) and the confirm button (lastButtonKey).
     * Neither may start with "level", or setPreciseCaptureLevelsState would take over their
     * visibility.
     */
    public static String firstButtonKey = "x";
    public static String lastButtonKey = "v";

    /**
     * Holds every button by key, and the "level" key prefix decides which state setter controls a
     * button. The map's iteration order has no link to the on-screen order, which comes from the
     * order of the addView calls.
     */
    public HashMap buttons = new HashMap<String, ImageButton>();
    /**
     * Read at click time, so it can be set after construction. Cancel, start and confirm clicks
     * are dropped while it is null.
     */
    public PromotionListener listener;
    /**
     * Receives the shrink and expand clicks; it is set only in the constructor.
     */
    public BubbleContainerView.BadgeListener callback;

    public CaptureButtonsLayout(Context context, BubbleContainerView.BadgeListener callback, int buttonSize, int margin) {
        super(context);

        // Button size and margin arrive in dp. This pixel value is both the bar's fixed height and
        // each button's square side.
        int buttonSizePx = ViewUtils.dpToPxInt(buttonSize);
        this.callback = callback;
        this.setClickable(false);
        this.setFocusable(false);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        buttonSizePx);
        layoutParams.leftMargin = ViewUtils.dpToPxInt(margin);
        layoutParams.rightMargin = ViewUtils.dpToPxInt(margin);
        this.setLayoutParams(layoutParams);
        // Forces left-to-right so the buttons stay in their addView order whatever the locale. A
        // failure is only logged and construction continues.
        try {
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable th) {
            Logger.error(th.getMessage());
        }
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Elevation plus a white drawable with a 100 px corner radius give a raised, rounded bar
        // behind the buttons.
        ViewCompat.setElevation(this, 12);
        GradientDrawable layoutBackground = new GradientDrawable();
        layoutBackground.setCornerRadius(100);
        layoutBackground.setColor(Color.WHITE);
        ViewUtils.setBackgroundDrawable(this, layoutBackground);
        // One LayoutParams instance is given to all six buttons in the final loop, so changing it
        // changes every button.
        LinearLayout.LayoutParams buttonLayoutParams =
                new LinearLayout.LayoutParams(buttonSizePx, buttonSizePx);

        // cancel button
        ImageButton cancelButton = new ImageButton(context);
        // The icon arrives asynchronously from ImageCache, and the bitmap is applied only if
        // getTarget still returns a view. The same pattern repeats for each button below.
        BitmapTarget cancelButtonTarget = new BitmapTarget(cancelButton) {
            @Override
            public void onBitmapReady(Bitmap b) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(b);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.captureRegionCancelPath, cancelButtonTarget);

        // Cancel reports to listener.onPreciseCancel, checking for null at the moment of the
        // click.
        Bindings.ClickBinder.bindClick(cancelButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreciseCancel();
                }
            }
        });
        buttons.put(firstButtonKey, cancelButton);
        this.addView(cancelButton);

        // start precise button
        ImageButton startPreciseButton = new ImageButton(context);
        BitmapTarget startPreciseButtonTarget = new BitmapTarget(startPreciseButton) {
            @Override
            public void onBitmapReady(Bitmap b) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(b);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.preciseIconActivePath, startPreciseButtonTarget);

        // Start reports to listener.onPreciseStart.
        Bindings.ClickBinder.bindClick(startPreciseButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreciseStart();
                }
            }
        });

        buttons.put(startPreciseKey, startPreciseButton);
        this.addView(startPreciseButton);

        // start precise button - greyed
        ImageButton startPreciseGreyedButton = new ImageButton(context);
        BitmapTarget startPreciseGreyedButtonTarget = new BitmapTarget(startPreciseGreyedButton) {
            @Override
            public void onBitmapReady(Bitmap b) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(b);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.preciseIconInactivePath, startPreciseGreyedButtonTarget);

        // The greyed variant has a click binding that does nothing, so it only shows state.
        Bindings.ClickBinder.bindClick(startPreciseGreyedButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // noop
            }
        });

        buttons.put(startPreciseGreyedKey, startPreciseGreyedButton);
        this.addView(startPreciseGreyedButton);

        // shrink button
        ImageButton shrinkButton = new ImageButton(context);
        BitmapTarget shrinkButtonTarget = new BitmapTarget(shrinkButton) {
            @Override
            public void onBitmapReady(Bitmap b) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(b);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.captureRegionNarrowPath, shrinkButtonTarget);

        // Shrink goes to the constructor's BadgeListener rather than the PromotionListener. It is
        // stored under levelDownKey, so only the levels setter shows or hides it.
        Bindings.ClickBinder.bindClick(shrinkButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CaptureButtonsLayout.this.callback != null) {
                    CaptureButtonsLayout.this.callback.onSecondaryAction();
                }
            }
        });
        buttons.put(levelDownKey, shrinkButton);
        this.addView(shrinkButton);

        // expand button
        ImageButton expandButton = new ImageButton(context);
        BitmapTarget expandButtonTarget = new BitmapTarget(expandButton) {
            @Override
            public void onBitmapReady(Bitmap b) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(b);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.captureRegionExpandPath, expandButtonTarget);

        // Expand goes to callback.onPrimaryAction and is stored under levelUpKey.
        Bindings.ClickBinder.bindClick(expandButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CaptureButtonsLayout.this.callback != null) {
                    CaptureButtonsLayout.this.callback.onPrimaryAction();
                }
            }
        });
        buttons.put(levelUpKey, expandButton);
        this.addView(expandButton);

        ImageButton confirmButton = new ImageButton(context);
        BitmapTarget confirmButtonTarget = new BitmapTarget(confirmButton) {
            @Override
            public void onBitmapReady(Bitmap b) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(b);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.captureRegionConfirmPath, confirmButtonTarget);

        // Confirm reports to listener.onNext.
        Bindings.ClickBinder.bindClick(confirmButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        buttons.put(lastButtonKey, confirmButton);
        this.addView(confirmButton);

        // Every button starts GONE, with a centered, unscaled icon and no background, so nothing
        // shows until a state setter runs.
        for (Iterator it = buttons.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pair = (Map.Entry) it.next();
            ((ImageButton) pair.getValue()).setScaleType(ImageView.ScaleType.CENTER);
            ((ImageButton) pair.getValue()).setLayoutParams(buttonLayoutParams);
            ((ImageButton) pair.getValue()).setBackgroundResource(0);
            ((ImageButton) pair.getValue()).setVisibility(View.GONE);
        }
    }

    /**
     * First hides all non-level buttons and leaves the level buttons as they are. Any state other
     * than 0 also makes the bar visible, but no state hides the bar. State 8 shows start; 9 shows
     * greyed start plus cancel; 10 shows greyed start; 11 shows cancel plus confirm. Any other
     * value leaves all non-level buttons hidden.
     */
    public void setPreciseCaptureButtonsState(int state) {
        if (state != 0) {
            this.setVisibility(View.VISIBLE);
        }

        for (Iterator it = buttons.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pair = (Map.Entry) it.next();
            if (!((String) pair.getKey()).startsWith("level")) {
                ((ImageButton) pair.getValue()).setVisibility(View.GONE);
            }
        }

        switch (state) {
            case 8:
                if (buttons.get(startPreciseKey) != null) {
                    ((ImageButton) buttons.get(startPreciseKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 9:
                if (buttons.get(startPreciseGreyedKey) != null) {
                    ((ImageButton) buttons.get(startPreciseGreyedKey)).setVisibility(View.VISIBLE);
                }
                if (buttons.get(firstButtonKey) != null) {
                    ((ImageButton) buttons.get(firstButtonKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 10:
                if (buttons.get(startPreciseGreyedKey) != null) {
                    ((ImageButton) buttons.get(startPreciseGreyedKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 11:
                if (buttons.get(firstButtonKey) != null) {
                    ((ImageButton) buttons.get(firstButtonKey)).setVisibility(View.VISIBLE);
                }
                if (buttons.get(lastButtonKey) != null) {
                    ((ImageButton) buttons.get(lastButtonKey)).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Works like the buttons setter, but only on the two level buttons. It hides both, then 6
     * shows both, and 5 and 7 show one each. Any other value shows none. Every state except 4
     * makes the bar visible, while 4 leaves the bar's visibility unchanged.
     */
    public void setPreciseCaptureLevelsState(int state) {
        // Hide all level buttons first
        for (Iterator it = buttons.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pair = (Map.Entry) it.next();
            if (((String) pair.getKey()).startsWith("level")) {
                ((ImageButton) pair.getValue()).setVisibility(View.GONE);
            }
        }

        if (state != 4) {
            this.setVisibility(View.VISIBLE);
        }

        switch (state) {
            case 6:
                if (buttons.get(levelUpKey) != null) {
                    ((ImageButton) buttons.get(levelUpKey)).setVisibility(View.VISIBLE);
                }
                if (buttons.get(levelDownKey) != null) {
                    ((ImageButton) buttons.get(levelDownKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                // Show expand button only
                if (buttons.get(levelUpKey) != null) {
                    ((ImageButton) buttons.get(levelUpKey)).setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                // Show collapse button only
                if (buttons.get(levelDownKey) != null) {
                    ((ImageButton) buttons.get(levelDownKey)).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Replaces the receiver of cancel, start and confirm clicks; passing null silences them.
     */
    public void setPreciseCaptureListener(PromotionListener listener) {
        this.listener = listener;
    }

}
