/*
 * Builds the item views for a checklist-style promotion and fills in a progress label and bar
 * showing how much of it is done. The constructor reads bar and text styling from the element's
 * "progressBar" JSON and counts onboarding items as the total. It marks each item complete when
 * its style's completionGoal is met, recording that completion, and the two apply methods then use
 * those counts. onCreateViewHolder reads the per-item flags to give completed buttons
 * struck-through, faded text, a done icon and a done accessibility label.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Promotion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProgressListAdapter extends ItemAdapter2 {
    /**
     * One Boolean per item, in item order, set by the constructor and read by position in
     * onCreateViewHolder.
     */
    public List completionFlags;
    /**
     * Total used as the 100% mark: the number of items that are GoalGroup with group type
     * "onboarding-list-item".
     */
    public int doneCount = 0;
    /**
     * Number of items whose completionGoal was met; the numerator of the percentage and the bar's
     * progress.
     */
    public int completedCount = 0;
    public Context context2;
    public Promotion promotion;
    public CtaHolder.CtaListener itemListener2;
    public List items2;
    public RelativeLayout.LayoutParams layoutParams2;

    public ProgressListAdapter(Context c, List data, Promotion cmp, RelativeLayout.LayoutParams buttonLayoutParams, CtaHolder.CtaListener cb, TextView progressBarText, ProgressBar progressBar, JSONObject elem) {
        super(c, data, cmp, buttonLayoutParams, cb);

        this.context2 = c;
        this.promotion = cmp;
        this.layoutParams2 = buttonLayoutParams;
        this.itemListener2 = cb;
        this.items2 = data;

        // Flags are added with add(i, ...) as i rises from zero, so each one lands at the end and
        // position i matches item i.
        this.completionFlags = new ArrayList(this.items2.size());

        // Defaults apply only without a progressBar object; once it is present each read replaces
        // its default, with "" for a missing key except colours, which keep their defaults.
        String barBackgrounColor = "#C2EDD1", barColor = "#00A132", barHeight = "8px", barTextColor = "#000000", barFontSize = "16px", barFont = "";
        try {
            // optJSONObject returns null rather than throwing for a missing or non-object value,
            // so without "progressBar" every default stays.
            JSONObject progressBarParams = elem.optJSONObject("progressBar");

            if (progressBarParams != null) {
                barBackgrounColor = progressBarParams.optString("background-color", barBackgrounColor);
                barColor = progressBarParams.optString("color", barColor);
                barHeight = progressBarParams.optString("height");

                JSONObject txtParams = progressBarParams.optJSONObject("textProperties");

                if (txtParams != null) {
                    barTextColor = txtParams.optString("color", barTextColor);
                    barFontSize = txtParams.optString("font-size");
                    barFont = txtParams.optString("font-family");
                }
            }
        } catch(Exception err) {
            Logger.info("failed to get progress Bar params " + err.getMessage());
        }

        // Only items that are GoalGroup with the onboarding group type are counted; other items,
        // and groups without a type, are skipped.
        if (this.items2 != null) {
            for (int i = 0; i < this.items2.size(); i++) {
                String gr = null;
                if (this.items2.get(i) instanceof GoalGroup) {
                    if (((GoalGroup)this.items2.get(i)).getGroupType() != null) {
                        gr = ((GoalGroup) this.items2.get(i)).getGroupType();
                    }
                }
                if (gr != null) {
                    if (gr.equals("onboarding-list-item")) {
                        doneCount++;
                    }
                }
            }
        }

        if (this.items2 != null) {
            for (int i = 0; i < this.items2.size(); i++) {
                JSONObject jo = null;
                if (this.items2.get(i) != null) {
                    if (((InAppElement)this.items2.get(i)).getStyle() != null) {
                        jo = ((InAppElement)this.items2.get(i)).getStyle();
                    }
                }
                
                if (jo != null) {
                    String completionGoal = jo.optString("completionGoal", "");

                    // An item is complete when the evaluator's count for its completionGoal (the
                    // empty string if the style lacks one) is above zero.
                    if (AttributeEvaluator.getInstance().count(completionGoal, "any", null, null, null) > 0) {
                        completionFlags.add(i, true);
                        String eid = null;

                        if (this.items2.get(i) != null) {
                            if (((InAppElement)this.items2.get(i)).getUuid() != null) {
                                eid = ((InAppElement)this.items2.get(i)).getUuid();
                            }
                        }
                                        
                        if (eid != null) {
                            // Recording needs the item's uuid; a complete item without one is
                            // still flagged and counted but not recorded.
                            AttributeEvaluator.getInstance().recordCompletion(this.promotion.getPromotionId(), completionGoal, eid);
                        }
                        completedCount++;
                    } else {
                        completionFlags.add(i, false);
                    }
                } else {
                    completionFlags.add(i, false);
                }
            }
        }

        // Text is styled before the bar because the bar is placed below the text view's id.
        if (progressBarText != null) {
            applyProgressText(c, progressBarText, barTextColor, barFontSize, barFont);
        }

        if (progressBar != null) {
            applyProgressBar(progressBar, progressBarText, barBackgrounColor, barColor, barHeight);
        }
    }

    public final void applyProgressText(Context c, TextView progressBarText, String colorStr, String textSize, String barFont) {
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressBarText.setLayoutParams(plp);
        // Integer percentage, truncated: 3 of 4 gives 300/4 = 75, shown as "Completed 75%"; 1 of 3
        // gives 33; a zero total shows 0% instead of dividing by zero.
        progressBarText.setText("Completed " + (doneCount == 0 ? 0 : completedCount * 100 / doneCount) + "%");
        progressBarText.setTextColor(Color.parseColor(colorStr));
        // The parsed size is passed through ViewUtils.pxToDp and applied as scaled pixels, so it
        // follows the user's text-size setting.
        int result = ViewUtils.pxToDp(ViewUtils.parseDimension("fontSize", textSize, 1));
        progressBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)result);
        try {
            // An empty family leaves the default typeface; a lookup that throws is logged and the
            // default is kept.
            if (!TextUtils.isEmpty(barFont)) {
                progressBarText.setTypeface(FontCache.getInstance().getTypeface(c, barFont));
            }
        } catch (Exception e) {
            Logger.warn("==ERR Failed to apply custom font [" + barFont + "] ==> Default Font" + e.getLocalizedMessage());
        }
    }
    public final void applyProgressBar(ProgressBar progressBar, TextView progressBarText, String barBackgrounColor, String barColor, String barHeight) {
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.parseDimension("height", barHeight, 1));

        if (progressBarText != null) {
            plp.addRule(RelativeLayout.BELOW, progressBarText.getId());
        }

        // Scales the drawn bar against a base of 14: a parsed height of 28 doubles it and 7 halves
        // it.
        progressBar.setScaleY(ViewUtils.parseDimension("height", barHeight, 1) / 14.0f);

        progressBar.setLayoutParams(plp);
        // The bar's maximum is the onboarding total and its progress grows by the completed count,
        // so 3 of 4 fills three quarters.
        progressBar.setMax(doneCount);
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable background = layerDrawable.getDrawable(0);
        // Layer 0 is used as the track and layer 2 as the progress fill; SRC paints the track flat
        // in its colour, while SRC_IN tints only the fill's shape.
        Drawable progress = layerDrawable.getDrawable(2);
        background.setColorFilter(Color.parseColor(barBackgrounColor), PorterDuff.Mode.SRC);
        progress.setColorFilter(Color.parseColor(barColor), PorterDuff.Mode.SRC_IN);
        // incrementProgressBy adds to the bar's current progress rather than setting it.
        progressBar.incrementProgressBy(completedCount);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int itemIndex) {
        // itemIndex is used as the position into both items2 and completionFlags.
        View view = WidgetBuilder.createView(this.context2, this.promotion, (InAppElement)items2.get(itemIndex), this.layoutParams2, this.itemListener2);
        // Done styling applies only when the item is flagged complete and its view is a
        // RelativeLayout whose first child is a CtaButton2; any other view is returned as built.
        if ((Boolean)completionFlags.get(itemIndex)) {
            if (view instanceof RelativeLayout) {
                RelativeLayout root = (RelativeLayout)view;
                if (root.getChildAt(0) instanceof CtaButton2) {
                    CtaButton2 button = (CtaButton2)root.getChildAt(0);
                    try {
                        CharSequence buttonText = button.getText();
                        SpannableString content = new SpannableString(buttonText);

                        ViewStyle doneStyle = ((StepWithDoneStyle)items2.get(itemIndex)).getDoneStyle();
                        // Strikethrough is skipped only when the item has a done style that is
                        // disabled; with no done style the text is struck.
                        if (items2 == null || !(items2.get(itemIndex) instanceof StepWithDoneStyle) || doneStyle == null || doneStyle.isEnabled()) {
                            content.setSpan(new StrikethroughSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        button.setText(content);

                        StepWithDoneStyle se = null;
                        if (items2 != null && items2.get(itemIndex) instanceof StepWithDoneStyle) {
                            se = (StepWithDoneStyle)items2.get(itemIndex);
                        }
                        // Text alpha is scaled by the done style's opacity, or by 0.5 when none is
                        // given, which halves the text's alpha.
                        int color = ViewUtils.scaleAlpha(button.getCurrentTextColor(), se == null || se.getDoneStyle() == null || se.getDoneStyle().getOpacity() == null ? 0.5f : se.getDoneStyle().getOpacity().floatValue());
                        button.setTextColor(color);        
                    } catch(Exception err) {
                        Logger.info("failed to get done params " + err.getMessage());
                    }
                    // This is a separate try from the text styling, so a failure there does not
                    // stop the done icon and label.
                    try {
                        JSONObject jo = null;
                        if (items2 != null) {
                            // For a group the icon settings come from its first widget's style;
                            // for any other item they come from its own style.
                            if (items2.get(itemIndex) instanceof GoalGroup) {
                                GoalGroup se = (GoalGroup)items2.get(itemIndex);
                                if (se.getWidgets() != null && se.getWidgets().size() > 0 && ((InAppElement)se.getWidgets().get(0)).getStyle() != null) {
                                    jo = ((InAppElement)se.getWidgets().get(0)).getStyle().optJSONObject("icon");
                                }
                            } else {
                                if (items2.get(itemIndex) != null && ((InAppElement)items2.get(itemIndex)).getStyle() != null)
                                {
                                    jo = ((InAppElement)items2.get(itemIndex)).getStyle().optJSONObject("icon");
                                }
                            }
                            
                            if (jo != null) {
                                String url = jo.optString("doneUrl");

                                // The bitmap arrives later; the handler sets it only if the target
                                // still returns the button.
                                BitmapTarget t = new BitmapTarget(button) {
                                    @Override
                                    public void onBitmapReady(Bitmap bitmap) {
                                        CtaButton2 lButton = (CtaButton2)getTarget();
                                        if (lButton != null) {
                                            lButton.setIcon(bitmap);
                                        }
                                    }
                                };
                                ImageCache.getInstance().loadImage(url, t);

                                // apply doneAccessibilityLabel
                                if (items2.get(itemIndex) instanceof GoalGroup) {
                                    GoalGroup se = (GoalGroup)items2.get(itemIndex);
                                    if (se.getWidgets() != null && se.getWidgets().size() > 0) {
                                        // The translated label from the group's first widget wins,
                                        // then the icon JSON's "doneAccessibilityLabel"; if both
                                        // are empty the content description is left unchanged.
                                        String tempLabel = LanguageMap.getInstance().translate(((InAppElement)se.getWidgets().get(0)).getTranslatableFields(), "doneAccessibilityLabel");
                                        if (TextUtils.isEmpty(tempLabel)) {
                                            tempLabel = jo.optString("doneAccessibilityLabel");
                                        }
                                        if (!TextUtils.isEmpty(tempLabel)) {
                                            button.setContentDescription(tempLabel);
                                        }
                                    }
                                }                                
                            }
                        }
                    }
                    catch(Exception err) {
                        Logger.info("failed to get new img " + err.getMessage());
                    }
    
                }
            }
        }
        
        ItemViewHolder viewHolder = new ItemViewHolder(view);

        return viewHolder;
    }
}
