/*
 * Survey overlay that tracks its input widgets, enables or disables registered fields by widget
 * validity, collects answers and moves itself above the soft keyboard. onStepStarted makes this
 * view each widget's listener, records its active flag in fieldValidity by CTA id and, for
 * EditText widgets, switches the window to SOFT_INPUT_ADJUST_RESIZE and subscribes to keyboard
 * toggles. onStepFinished stores the widget value in surveyValues and recomputes enablement.
 * onCtaUpdated undoes the keyboard setup, sends the answers as attributes for a submit CTA and
 * forwards the click; the other callbacks forward to actionListener when it is set.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.model.Promotion;

public class KeyboardAwareSurveyView extends StepOverlayView
        implements ElementCallback, SoftKeyboardMonitor.KeyboardToggleCallback {
    /**
     * CTA id to Boolean active flag, created lazily in onStepStarted; a false entry disables every
     * registered field.
     */
    public Map fieldValidity;
    /**
     * Weak references, so a field that has been collected is skipped instead of being kept alive.
     */
    public List<WeakReference<EnabledListener>> registeredFields;
    /**
     * Pixels the view was moved up for the keyboard; added back to Y when the keyboard closes.
     */
    public int keyboardShift = 0;
    /**
     * SOFT_INPUT_ADJUST_RESIZE here means there is no earlier mode to restore.
     */
    public int savedSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    /**
     * Created on the first answer; keys are built in putSurveyValue.
     */
    public HashMap surveyValues = null;

    public KeyboardAwareSurveyView(
            Context activity,
            RelativeLayout.LayoutParams parentParams,
            Promotion promotion,
            CtaHolder.CtaListener callback) {
        super(activity, parentParams, promotion, callback, false);
        // Layout is built only when the superclass set a canvas style.
        if (this.canvasStyle != null) {
            this.setupLayout(activity, parentParams, this, promotion);
        }
    }

    // Depth-first search for the focused EditText below rootView
    public static EditText findFocusedEditText(ViewGroup rootView) {
        EditText textView = null;
        try {
            int i = 0;
            // The textView == null test stops the scan once a recursive call has found a match;
            // break alone only covers direct children. Returns null when nothing is focused or on
            // an exception.
            while (i < rootView.getChildCount() && textView == null) {
                View child = rootView.getChildAt(i);
                if (child instanceof EditText && child.isFocused()) {
                    textView = (EditText) child;
                    break;
                } else if (child instanceof ViewGroup
                        && ((ViewGroup) child).getChildCount() > 0) {
                    textView = findFocusedEditText((ViewGroup) child);
                }

                i++;
            }
        } catch (Exception e) {
            Logger.error("failed to getEditTextView" + e.getMessage());
        }
        return textView;
    }

    public final void putSurveyValue(long ctaId, Object val, String type) {
        if (surveyValues == null) {
            surveyValues = new HashMap();
        }
        // For step uuid "abc", CTA id 7 and type "text" the key is "survey_abc_7_text"; a later
        // answer for the same key replaces the earlier one.
        surveyValues.put("survey_" + this.step.getStepUuid() + "_" + ctaId + "_" + type, val);
    }

    public final void setFieldsEnabled(boolean enabled) {
        if (registeredFields != null) {
            for (WeakReference v : registeredFields) {
                // Cleared references are skipped but stay in the list.
                if (v.get() != null) {
                    ((EnabledListener) v.get()).setIsEnabled(enabled);
                }
            }
        }
    }

    /**
     * True for an empty or null map; a null flag counts as valid, only an explicit false fails.
     */
    public final boolean areAllFieldsValid() {
        if (fieldValidity != null) {
            Iterator it = fieldValidity.keySet().iterator();
            while (it.hasNext()) {
                Boolean expression = (Boolean) fieldValidity.get((Long) it.next());
                if (expression != null && !expression.booleanValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onSlideClicked(int ctaId, Integer size, int stepsCount) {
        if (actionListener != null) {
            this.actionListener.onSlideClicked(ctaId, size, stepsCount);
        }
    }

    @Override
    public void onSlideTransferred(int ctaId, Integer size, int stepsCount) {
        if (actionListener != null) {
            this.actionListener.onSlideTransferred(ctaId, size, stepsCount);
        }
    }

    @Override
    public void onStepDone() {
        if (actionListener != null) {
            this.actionListener.onStepDone();
        }
    }

    @Override
    public void onElementSelected(EnabledListener field) {
        if (registeredFields == null) {
            registeredFields = new ArrayList();
        }
        // Registering the same field twice adds a second reference.
        registeredFields.add(new WeakReference(field));
        // Applies the current validity at once, so a field registered after an invalid widget
        // starts disabled.
        setFieldsEnabled(areAllFieldsValid());
    }

    @Override
    public void onCtaClicked(long actionId, String action, String value) {
        if (this.actionListener != null) {
            this.actionListener.onCtaClicked(actionId, action, value);
        }
    }

    /**
     * Restores the input mode saved in onStepStarted before forwarding. A saved
     * SOFT_INPUT_ADJUST_RESIZE is left alone, because onStepStarted did not change the window in
     * that case.
     */
    @Override
    public void onCtaUpdated(CtaHolder ct) {
        try {
            SoftKeyboardMonitor.hideActiveKeyboard();
            SoftKeyboardMonitor.unregisterListener(this);
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (!(activity == null || savedSoftInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)) {
                activity.getWindow().setSoftInputMode(savedSoftInputMode);
            }
        } catch (Exception e) {
            Logger.error("failed to initialize KeyboardUtils " + e.getMessage());
        }
        if (ct.getCta() != null
                && ct.getCta().startsWith("abbi://submit")
                && !FlowManager.getInstance().isStarted()
                && surveyValues != null
                && !surveyValues.isEmpty()) {
            try {
                UserData.getInstance().getEventTracker().setAttributes(this.surveyValues);
            } catch (Exception e) {
                Logger.error("failed to set value " + e.getMessage());
            }
        }
        if (this.actionListener != null) {
            // Forwarded as a click with the step's promotion id as the value.
            this.actionListener.onCtaClicked(ct.getCtaId(), ct.getCta(), this.step.getPromotionId());
        }
    }

    @Override
    public void onToggleSoftKeyboard(boolean isOpen) {
        try {
            if (isOpen) {
                Rect rect = new Rect();
                EditText editTextView = findFocusedEditText(this);
                if (editTextView != null) {
                    editTextView.getGlobalVisibleRect(rect);
                    // Move the view up when the focused field is covered by the keyboard
                    if (rect.bottom
                            > ViewUtils.getScreenSize().y
                                    - SoftKeyboardMonitor.getCurrentKeyboardHeight()) {
                        this.keyboardShift =
                                rect.bottom
                                        - (ViewUtils.getScreenSize().y
                                                - SoftKeyboardMonitor
                                                        .getCurrentKeyboardHeight());
                        animate().y(getY() - ((float) keyboardShift)).setDuration(200).start();
                        return;
                    }
                    // Nothing moves when no EditText is focused or the field is already above the
                    // keyboard.
                    return;
                }
                return;
            }
            // Restores the shift without animation and resets it so a second close moves nothing.
            setY(getY() + ((float) keyboardShift));
            keyboardShift = 0;
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onStepStarted(Widget w) {
        w.setListener(this);
        if (fieldValidity == null) {
            fieldValidity = new HashMap();
        }
        // Stored by CTA id so onStepFinished can overwrite the same widget's entry.
        fieldValidity.put(w.getCtaId(), w.isActive());
        // An inactive widget disables every field registered so far.
        if (!w.isActive()) {
            setFieldsEnabled(false);
        }
        if (w instanceof EditText) {
            try {
                Activity activity = AppInspector.getInstance().getCurrentActivity();
                // The current mode is read only when an activity exists. It is saved and the window
                // is switched to SOFT_INPUT_ADJUST_RESIZE unless it already uses it.
                int currentMode;
                // The current mode is read only when an activity exists.
                if (!(activity == null
                        || (currentMode =
                                        activity.getWindow().getAttributes().softInputMode)
                                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)) {
                    savedSoftInputMode = currentMode;
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            } catch (Exception e) {
                Logger.error("failed to get and modify SoftInputMode " + e.getMessage());
            }
            // The activity is held weakly; onCtaUpdated unregisters this listener.
            SoftKeyboardMonitor.registerListener(
                    new WeakReference(AppInspector.getInstance().getCurrentActivity()), this);
        }
    }

    @Override
    public void onStepFinished(Widget w) {
        // A widget with no value changes neither the answers nor the validity.
        if (w.getValue() != null) {
            putSurveyValue(w.getCtaId(), w.getValue(), w.getType());
            if (fieldValidity != null) {
                fieldValidity.put(w.getCtaId(), w.isActive());
                setFieldsEnabled(areAllFieldsValid());
            }
        }
    }
}
