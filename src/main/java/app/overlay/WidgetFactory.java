/*
 * Builds the input view for one survey question of a promotion. By input type it creates a
 * checkbox group, a radio group, a rating bar or a text field, and applies the parsed background
 * style. It fills the groups with child views from WidgetBuilder, then binds the question and any
 * preset value to the widget and notifies ElementCallback listeners. A missing or unknown input
 * type returns null. Any exception is logged, and the view built so far is returned, or null if no
 * branch had finished.
 */
package app.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.view.ViewCompat;

import app.model.Promotion;

import java.util.List;

public abstract class WidgetFactory {


    public static View createWidget(Context context, Promotion promotion, InAppElement element, RelativeLayout.LayoutParams layoutParams, CtaHolder.CtaListener listener) {
        // This cast sits before the try, so an element that is not a SurveyQuestion throws to the
        // caller instead of being logged.
        SurveyQuestion surveyElement = (SurveyQuestion) element;
        View mainView = null;
        Widget widget = null;
        try {
            // The style is parsed once and shared by the container and every child option.
            ViewStyle viewStyle = ViewStyleParser.parseViewStyle(surveyElement.getStyle());
            // A null input type becomes an empty string, so the switch does not throw and falls to
            // the default branch.
            switch (surveyElement.getInputType() != null ? surveyElement.getInputType() : "") {
                case "checkbox":
                    CheckboxWidget checkboxContainer = new CheckboxWidget(context);
                    widget = checkboxContainer;
                    checkboxContainer.setOrientation(LinearLayout.VERTICAL);

                    WidgetBuilder.applyBackground(checkboxContainer, layoutParams, viewStyle);

                    if (surveyElement.getWidgets() != null) {
                        for (InAppElement itemElement : (List<InAppElement>) surveyElement.getWidgets()) {
                            // Each child from WidgetBuilder.createView must be an
                            // AppCompatCheckBox with RelativeLayout params. Otherwise a cast
                            // throws, the catch logs it, and null is returned, because mainView is
                            // set only after the loop.
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) WidgetBuilder.createView(context, promotion, itemElement, (RelativeLayout.LayoutParams) checkboxContainer.getLayoutParams(), listener);
                            if (checkBox != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                                // Margins from the builder are cleared so the options stack flush
                                // in the vertical container.
                                params.setMargins(0, 0, 0, 0);
                                checkBox.setLayoutParams(params);
                                checkBox.setEnabled(true);
                                // Only the exact value "rtl" flips the child; any other direction
                                // leaves the inherited layout direction.
                                if (promotion.getDirection().equals("rtl")) {
                                    ViewCompat.setLayoutDirection(checkBox, View.LAYOUT_DIRECTION_RTL);
                                }
                                // The style's animation entry carries the on and off colours;
                                // without it the platform default tint stays. An empty colour
                                // falls back to blue for checked and white for unchecked, and a
                                // malformed one makes parseColor throw, which drops the whole
                                // widget.
                                ColorConfig border = viewStyle.getAnimation();
                                if (border != null) {
                                    int onColor = !TextUtils.isEmpty(border.getOnColor()) ? Color.parseColor(border.getOnColor()) : Color.BLUE;
                                    int offColor = !TextUtils.isEmpty(border.getOffColor()) ? Color.parseColor(border.getOffColor()) : Color.WHITE;
                                    // ColorStateList picks the first state set that matches, so an
                                    // unchecked box gets offColor and a checked one gets onColor.
                                    int[][] states = new int[][]{
                                            new int[]{-android.R.attr.state_checked}, // Unchecked state
                                            new int[]{android.R.attr.state_checked}  // Checked state
                                    };

                                    int[] colors = new int[]{
                                            offColor, // Unchecked color
                                            onColor  // Checked color
                                    };

                                    checkBox.setSupportButtonTintList(new ColorStateList(states, colors));
                                }

                                checkboxContainer.addCheckbox(checkBox);
                            }
                        }
                    }

                    // Mandatory and CTA id are set after all options are added, whether or not the
                    // list produced any children.
                    checkboxContainer.setMandatory(surveyElement.getMandatory());
                    checkboxContainer.setCtaId(surveyElement.getCtaId());
                    mainView = checkboxContainer;

                    break;
                // This mirrors the checkbox branch, except that the children must be
                // AppCompatRadioButton and are attached with addView.
                case "radio":
                    RadioWidget radioContainer = new RadioWidget(context);
                    widget = radioContainer;
                    radioContainer.setOrientation(LinearLayout.VERTICAL);

                    WidgetBuilder.applyBackground(radioContainer, layoutParams, viewStyle);
                    if (surveyElement.getWidgets() != null) {
                        for (InAppElement itemElement : (List<InAppElement>) surveyElement.getWidgets()) {
                            AppCompatRadioButton radioButton = (AppCompatRadioButton) WidgetBuilder.createView(context, promotion, itemElement, (RelativeLayout.LayoutParams) radioContainer.getLayoutParams(), listener);
                            if (radioButton != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) radioButton.getLayoutParams();
                                params.setMargins(0, 0, 0, 0);
                                radioButton.setLayoutParams(params);
                                radioButton.setEnabled(true);
                                if (promotion.getDirection().equals("rtl")) {
                                    ViewCompat.setLayoutDirection(radioButton, View.LAYOUT_DIRECTION_RTL);
                                }
                                ColorConfig border = viewStyle.getAnimation();
                                if (border != null) {
                                    int onColor = !TextUtils.isEmpty(border.getOnColor()) ? Color.parseColor(border.getOnColor()) : Color.BLUE;
                                    int offColor = !TextUtils.isEmpty(border.getOffColor()) ? Color.parseColor(border.getOffColor()) : Color.WHITE;
                                    int[][] states = new int[][]{
                                            new int[]{-android.R.attr.state_checked}, // Unchecked state
                                            new int[]{android.R.attr.state_checked}  // Checked state
                                    };

                                    int[] colors = new int[]{
                                            offColor, // Unchecked color
                                            onColor  // Checked color
                                    };

                                    radioButton.setSupportButtonTintList(new ColorStateList(states, colors));
                                }
                                radioContainer.addView(radioButton);
                            }
                        }
                    }
                    radioContainer.setMandatory(surveyElement.getMandatory());
                    radioContainer.setCtaId(surveyElement.getCtaId());
                    mainView = radioContainer;

                    break;
                case "rate":
                    RatingWidget ratingBar = new RatingWidget(context);
                    widget = ratingBar;
                    WidgetBuilder.applyBackground(ratingBar, layoutParams, viewStyle);
                    // Width and height come from the style's fill-colour and stroke-width fields,
                    // parsed by ViewUtils.parseDimension, with the bar's current layout width and
                    // height passed as the third argument.
                    ratingBar.createView(surveyElement.getRatingType(), surveyElement.getMinOptions(), surveyElement.getMaxOptions(),
                            ViewUtils.parseDimension("width", viewStyle.getFillColor(), ratingBar.getLayoutParams().width),
                            ViewUtils.parseDimension("height", viewStyle.getStrokeWidth(), ratingBar.getLayoutParams().height),
                            viewStyle);
                    ratingBar.setMandatory(surveyElement.getMandatory());
                    ratingBar.setCtaId(surveyElement.getCtaId());
                    mainView = ratingBar;

                    break;
                case "text":
                    // The text field sets widget only near the end, so a failure before that point
                    // returns null from the catch.
                    TextInputField editText = new TextInputField(context);
                    WidgetBuilder.applyBackground(editText, layoutParams, viewStyle);
                    WidgetBuilder.applyTextContent(context, editText, surveyElement, viewStyle, promotion, layoutParams, listener);
                    editText.setEnabled(true);
                    editText.setFocusableInTouchMode(true);
                    editText.setCtaId(surveyElement.getCtaId());

                    // A hint appears only when a placeholder exists; the translated text wins, and
                    // the raw placeholder is used when the translation comes back empty.
                    if (!TextUtils.isEmpty(surveyElement.getPlaceholder())) {
                        String translated = LanguageMap.getInstance().translate(surveyElement.getTranslatableFields(), "placeholder");
                        editText.setHint(TextUtils.isEmpty(translated) ? surveyElement.getPlaceholder() : translated);
                    }
                    // The style's name field supplies the hint colour string; a malformed value
                    // makes parseColor throw, and null is returned because mainView is not yet
                    // set.
                    if (!TextUtils.isEmpty(viewStyle.getName())) {
                        editText.setHintTextColor(Color.parseColor(viewStyle.getName()));
                    }
                    editText.setMandatory(surveyElement.getMandatory());
                    widget = editText;
                    mainView = editText;

                    break;
                default:
                    break;
            }
            // Only the default branch leaves widget null, and mainView is null there too, so an
            // unknown input type yields null.
            if(widget == null)
                return mainView;
            // The question and any preset value are bound only after the view is complete, so
            // setValue can work on the children already added.
            widget.setWidget(surveyElement);
            if (surveyElement.getValue() != null) {
                widget.setValue(surveyElement.getValue());
            }

            // Only ElementCallback listeners are told that the step started.
            if (listener instanceof ElementCallback) {
                ((ElementCallback) listener).onStepStarted(widget);
            }


        } catch (Exception e) {
            // Whatever view was assigned before the failure is still returned below.
            Logger.error(e.getMessage());
        }
        return mainView;
    }

}
