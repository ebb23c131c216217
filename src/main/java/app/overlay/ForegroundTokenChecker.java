/*
 * Registers on the event bus when constructed. Each time the app reports coming to the foreground
 * while the flow manager holds state, it checks the stored power-mode token with a who-am-i
 * request. A failed check broadcasts a token-expired event, and a successful one is only logged.
 */
package app.overlay;

import android.os.Bundle;

import org.json.JSONObject;

public class ForegroundTokenChecker implements EventBus.BroadcastListener {

    public ForegroundTokenChecker() {
        EventBus.getInstance().register(this, "walkme.sdk.IS_APP_FOREGROUND");
    }

    public final void validateToken(final String token) {
        new CampaignRepository().checkWhoAmI(new CampaignRepository.WhoAmICallback() {
            @Override
            public void onSuccess() {
                Logger.e("Token is alive!");
            }

            @Override
            public void onFailure() {
                EventBus.getInstance().dispatchEvent("BUS_KEY_TOKEN_EXPIRED", null);
            }
        }, token);
    }

    @Override
    public void onEvent(String broadcastKey, Bundle bundle) {
        if ("walkme.sdk.IS_APP_FOREGROUND".equals(broadcastKey)) {
            try {
                // A null bundle or a failing store lookup throws here; the exception is caught
                // below and only logged.
                if (bundle.getBoolean("walkme.sdk.IS_APP_FOREGROUND") && (FlowManager.getInstance().hasState())) {
                    final JSONObject token = PersistentStore.getInstance().getJson("POWER_MODE_TOKEN");
                    if (token != null) {
                        validateToken(token.optString("token"));
                    }
                }
            } catch (Exception e) {
                Logger.i(e.getMessage());
            }
        }
    }
}
