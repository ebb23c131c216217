/*
 * Completes a language change. On success it loads the returned translations and refreshes the
 * campaign without the AutoSteps prompt. On failure it only logs, and no refresh happens.
 */
package app.overlay;

import java.util.Map;

import org.json.JSONObject;

public class LanguageMapCallback implements HttpCallback {

    public final LanguageClickListener listener;

    public LanguageMapCallback(LanguageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject jsonResponse, Map headers) {
        Logger.e("Fetching multi language map - httpCallCompletedWithOk");
        if (jsonResponse != null)
            LanguageMap.getInstance().loadContextTranslations(jsonResponse);
        // The refresh runs even when the body is null.
        listener.task.callback.presenter.refreshCampaign(false);
    }

    @Override
    public void onFailure(JSONObject jsonResponse, Error error) {
        Logger.i("Fetching multi language map - httpCallCompletedWithError");
    }
}
