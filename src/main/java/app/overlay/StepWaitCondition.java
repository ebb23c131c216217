/*
 * Evaluates a step's wait condition. bind finds the step's promotion and reads the filter
 * expression for the step's filter id. It rewrites SLEEP, NEXT_STEP_VISIBLE, STEP_ELEMENT_VISIBLE,
 * STEP_ELEMENT_EXISTS, SCREEN_WAS_CHANGED and SCREEN_WAS_INTERACTED tokens into literal true or
 * false, then evaluates the result as a boolean. A true result calls callback.onEvent, and a
 * missing or false condition calls onAttemptDone(false). valueCache, sleepRemainingMs and
 * screenName persist across bind calls, so repeated binds continue countdowns and reuse earlier
 * answers. Touch and soft-keyboard listeners registered on first use write interaction back into
 * the cache.
 */
package app.overlay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.model.Promotion;
import app.model.Step;
import app.prefs.AnalyticsManager;

public class StepWaitCondition implements PagerBinder,
		SoftKeyboardMonitor.KeyboardToggleCallback, TouchEventDispatcher.TouchListener {
	/**
	 * Set from the SLEEP argument the first time it is seen, then reduced by 500 on each matched
	 * SLEEP token.
	 */
	public double sleepRemainingMs = 0;
	public String promoId = "";
	/**
	 * Starts empty, so callbackRef.get() is null until bind runs.
	 */
	public WeakReference<SwtActionStep.StepCallback> callbackRef = new WeakReference<>(null);
	/**
	 * Keys are either a token name or the full matched token text, for example one entry per step
	 * id. An absent key means the token was never evaluated.
	 */
	public final HashMap<String, Boolean> valueCache = new HashMap<>();
	/**
	 * Baseline screen recorded by the first isScreenChanged call.
	 */
	public String screenName = null;

	@Override
	public void bind(final Step step, final SwtActionStep.StepCallback callback) {
		try {
			callbackRef = new WeakReference<>(callback);
			promoId = step.getPromotionId();
			Promotion promo = null;
			// The lookup source depends on whether FlowManager has started; checkStepElement makes
			// the same choice. The promotion found is then cast to Flow.
			if (FlowManager.getInstance().isStarted()) {
				promo = CampaignRepository2.getInstance().findCampaign(promoId);
			} else {
				promo = PromoManager.getInstance().findPromo(promoId);
			}
			if (promo == null) {
				Logger.warn(Logger.LogCategory.SWT, "failed to eval promotion: promoId is empty");
				callback.onAttemptDone(false);
				return;
			}
			final JSONObject filtersMap = ((Flow) promo).getStepsFilter();
			if (filtersMap != null) {
				// A filter id with no expression ends the attempt as not satisfied.
				final String exp = filtersMap.optString(step.getFilterId(), "");
				if (TextUtils.isEmpty(exp)) {
					callback.onAttemptDone(false);
					return;
				}

				final String expression = evalExpression(PromotionEvaluator.getInstance().parseStepExpression(exp));
				Logger.debug(Logger.LogCategory.SWT, "start to eval wait for step: " + expression);

				// For example, with SLEEP(1.5) alone the first bind leaves 1000 ms and false, the
				// second 500 ms and false, and the third 0 and true, so onEvent fires.
				boolean condition = ExpressionEvaluator2.evaluate(expression).getValue();
				if (condition) {
					callback.onEvent(null);
					return;
				}
			}
			callback.onAttemptDone(false);
		} catch (Exception e) {
			// On an exception the callback receives neither onEvent nor onAttemptDone.
			Logger.error("failed to handle with wait for step " + e.getMessage());
		}
	}

	/**
	 * Returns null when the element has a web descriptor. The lookup there is asynchronous, and
	 * onFound later writes the answer into the cache under key. Native elements are checked at
	 * once: true needs a bound view and, when checkVisible is set, a flagged binding. No primary
	 * element gives false.
	 */
	public final Boolean checkElementState(final Step step, final boolean checkVisible, final String key) {
		boolean success = false;
		try {
			if (step.getPrimaryElement() != null) {
				final ContentData description = step.getPrimaryElement().getData();
				if (description != null && description.hasWebElemDesc()) {
					ElementFinder.getInstance().findElement(step.getPrimaryElement(),
							false, new ElementFinder.FindCallback() {
								@Override
								public void onFound(WeakViewBinding result) {
									getCache().put(key, result != null && (!checkVisible
											|| result.isFlagged()));
								}
							});
					return null;
				}
				final WeakViewBinding binding = ViewFinder2.findAndShowElement(
						new WeakReference<Activity>(AppInspector.getInstance().getCurrentActivity()),
						step.getPrimaryElement(), false, checkVisible);
				success = (binding != null && binding.getView() != null
						&& (!checkVisible ||
						binding.isFlagged()));
			}
		} catch (Exception e) {
			Logger.error(e.toString());
		}
		return success;
	}

	/**
	 * Returns false when the promotion or the step id is not found; otherwise delegates, so the
	 * result may be null.
	 */
	public final Boolean checkStepElement(final Integer stepId, final boolean checkVisible, final String key) {
		Promotion promo = null;
		if (FlowManager.getInstance().isStarted()) {
			promo = CampaignRepository2.getInstance().findCampaign(promoId);
		} else {
			promo = PromoManager.getInstance().findPromo(promoId);
		}
		Step targetStep = null;
		if (promo != null) {
			final Flow flow = (Flow) promo;
			final Step step = flow.getStepById(stepId);
			if (step != null) {
				targetStep = step;
			}
		} else {
			return false;
		}
		Boolean state = Boolean.FALSE;
		if (targetStep != null) {
			state = checkElementState(targetStep, checkVisible, key);
		}
		return state;
	}

	public final String evalExpression(String expression) {
		if (expression.contains("SLEEP")) {
			final int msInSec = 1000;
			final Pattern sleepPattern = Pattern.compile("SLEEP\\((.*?)\\)");
			final Matcher matcher = sleepPattern.matcher(expression);
			// The matcher walks the unchanged input while replaceFirst edits the copy. Each match
			// therefore replaces the leftmost remaining token, keeping order aligned.
			while(matcher.find()) {
				final String patternKey = "SLEEP";
				// All SLEEP tokens share one key and one countdown. Once the cache holds TRUE, it
				// stays TRUE even as the countdown keeps dropping.
				if (getCachedValue(patternKey) == null) {
					final String substr = matcher.group();
					final double sec = Double.parseDouble(extractArgument(patternKey, substr));
					sleepRemainingMs = sec * msInSec;
					valueCache.put(patternKey, Boolean.FALSE);
				}
				// each evaluation counts down one 500 ms tick
				sleepRemainingMs -= 500;

				if (sleepRemainingMs <= 0) {
					valueCache.put(patternKey, Boolean.TRUE);
				}
				final String replacement = String.valueOf(getCachedValue(patternKey));
				expression = expression.replaceFirst("SLEEP\\((.*?)\\)", replacement);
			}
		}
		if (expression.contains("NEXT_STEP_VISIBLE")) {
			final String patternKey = "NEXT_STEP_VISIBLE";
			Boolean isVisibleNextStep = Boolean.FALSE;
			final SwtActionStep.StepCallback callback = callbackRef.get();
			if (callback != null) {
				final Step nextStep = callback.getStep();
				if (nextStep != null) {
					isVisibleNextStep = checkElementState(nextStep, true, patternKey);
				}
			}
			// A null answer means an asynchronous lookup is pending. The previous cached value is
			// kept, defaulting to false the first time, until onFound overwrites it.
			if (isVisibleNextStep == null) {
				if (valueCache.get(patternKey) == null) {
					valueCache.put(patternKey, Boolean.FALSE);
				}
			} else {
				valueCache.put(patternKey, isVisibleNextStep);
			}

			final Pattern stepElementVisibilityPattern = Pattern.compile(patternKey + "\\(\\)");
			final Matcher matcher = stepElementVisibilityPattern.matcher(expression);
			while(matcher.find()) {
				final String replacement = String.valueOf(getCachedValue(patternKey));
				expression = expression.replaceFirst(patternKey + "\\(\\)", replacement);
			}
		}
		if (expression.contains("STEP_ELEMENT_VISIBLE")) {
			final Pattern stepElementVisibilityPattern = Pattern.compile(
					"STEP_ELEMENT_VISIBLE\\((.*?)\\)");
			final Matcher matcher = stepElementVisibilityPattern.matcher(expression);
			while(matcher.find()) {
				final String substr = matcher.group();
				// The id is the text between the opening bracket and the last ')':
				// "STEP_ELEMENT_VISIBLE(7)" gives 7. A non-integer throws, which bind catches.
				// Each distinct token text is cached separately.
				final int start = "STEP_ELEMENT_VISIBLE(".length();
				final Integer id = Integer.valueOf(substr.substring(start,
						substr.lastIndexOf((int) ')')));
				final Boolean result = checkStepElement(id, true, substr);
				if (result == null) {
					if (valueCache.get(substr) == null) {
						valueCache.put(substr, Boolean.FALSE);
					}
				} else {
					valueCache.put(substr, result);
				}
				final String replacement = String.valueOf(getCachedValue(substr));
				expression = expression.replaceFirst("STEP_ELEMENT_VISIBLE\\((.*?)\\)",
						replacement);
			}
		}
		if (expression.contains("STEP_ELEMENT_EXISTS")) {
			final Pattern stepElementExistsPattern = Pattern.compile(
					"STEP_ELEMENT_EXISTS\\((.*?)\\)");
			final Matcher matcher = stepElementExistsPattern.matcher(expression);
			while(matcher.find()) {
				final String substr = matcher.group();
				final int start = "STEP_ELEMENT_EXISTS(".length();
				final Integer id = Integer.valueOf(substr.substring(start,
						substr.lastIndexOf((int) ')')));
				// Same as the visibility check but with checkVisible false, so only the element's
				// presence counts.
				final Boolean result = checkStepElement(id, false, substr);
				if (result == null) {
					if (valueCache.get(substr) == null) {
						valueCache.put(substr, Boolean.FALSE);
					}
				} else {
					valueCache.put(substr, result);
				}
				final String replacement = String.valueOf(getCachedValue(substr));
				expression = expression.replaceFirst("STEP_ELEMENT_EXISTS\\((.*?)\\)",
						replacement);
			}
		}
		if (expression.contains("SCREEN_WAS_CHANGED")) {
			final Pattern screenChangedPattern = Pattern.compile(
					"SCREEN_WAS_CHANGED\\(\\)");
			final Matcher matcher = screenChangedPattern.matcher(expression);
			while(matcher.find()) {
				final String replacement = String.valueOf(isScreenChanged());
				expression = expression.replaceFirst("SCREEN_WAS_CHANGED\\(\\)",
						replacement);
			}
		}
		if (expression.contains("SCREEN_WAS_INTERACTED")) {
			final Pattern screenInteractedPattern = Pattern.compile(
					"SCREEN_WAS_INTERACTED\\(\\)");
			final Matcher matcher = screenInteractedPattern.matcher(expression);
			while(matcher.find()) {
				final String replacement = String.valueOf(isScreenInteracted());
				expression = expression.replaceFirst("SCREEN_WAS_INTERACTED\\(\\)",
						replacement);
			}
		}
		return expression;
	}

	@Override
	public int getTotal() {
		return 600;
	}

	@Override
	public int getIndex() {
		return 500;
	}

	/**
	 * Example: key "SLEEP" and "SLEEP(2.5)" give substring(6, 9), which is "2.5".
	 */
	public final String extractArgument(final String key, final String expression) {
		return expression.substring(key.length() + 1, expression.lastIndexOf((int) ')'));
	}

	public final Boolean getCachedValue(final String key) {
		// Returns null for keys never evaluated, which SLEEP and SCREEN_WAS_INTERACTED use to
		// detect first use.
		return !valueCache.containsKey(key) ? null : valueCache.get(key);
	}

	private HashMap<String, Boolean> getCache() {
		return valueCache;
	}

	/**
	 * The first call records a baseline screen and returns false. The baseline is the callback's
	 * screen name, or the current view when that is null. Later calls compare against it with
	 * isOnScreen and cache the result, so once true it stays true. If both sources are null, the
	 * baseline step repeats on each call.
	 */
	public final boolean isScreenChanged() {
		final String key = "SCREEN_WAS_CHANGED";
		if (getCachedValue(key) == Boolean.TRUE) {
			return true;
		}
		final String currentScreen = AnalyticsManager.getInstance().getCurrentView();
		if (screenName != null) {
			boolean changed = !AnalyticsManager.getInstance().isOnScreen(screenName);
			valueCache.put(key, changed);
			return changed;
		}
		if (callbackRef.get() != null) {
			screenName = callbackRef.get().getScreenName();
		}
		if (screenName == null) {
			screenName = currentScreen;
		}
		return false;
	}

	/**
	 * The first call caches FALSE and registers touch and keyboard listeners. It keeps returning
	 * false until markScreenInteracted stores TRUE.
	 */
	public final boolean isScreenInteracted() {
		final String key = "SCREEN_WAS_INTERACTED";
		if (getCachedValue(key) == Boolean.TRUE) {
			return true;
		}
		if (getCachedValue(key) == null) {
			valueCache.put(key, Boolean.FALSE);
			TouchEventDispatcher.getInstance().addListener(StepWaitCondition.this);
			SoftKeyboardMonitor.registerListener(new WeakReference<Activity>(
					AppInspector.getInstance().getCurrentActivity()), StepWaitCondition.this);
		}
		return false;
	}

	public final void markScreenInteracted() {
		final String key = "SCREEN_WAS_INTERACTED";
		// Both listeners are removed, so only the first interaction is recorded.
		valueCache.put(key, Boolean.TRUE);
		SoftKeyboardMonitor.unregisterListener(StepWaitCondition.this);
		TouchEventDispatcher.getInstance().removeListener(StepWaitCondition.this);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		//no-op
	}

	@Override
	public void onToggleSoftKeyboard(boolean visible) {
		// Hiding the soft keyboard counts as an interaction; showing it does not.
		if (!visible) {
			markScreenInteracted();
		}
	}

	@Override
	public void onGlobalTouch(MotionEvent ev) {
		// Only ACTION_DOWN counts, so a gesture registers once.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			markScreenInteracted();
		}
	}
}
