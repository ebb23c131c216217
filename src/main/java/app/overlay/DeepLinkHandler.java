/*
 * Reads the URI of an incoming Intent and, on a background executor, turns it into one SDK action:
 * setting the user id, setting public or private user attributes, tracking an event, triggering a
 * campaign, or restarting. A link is acted on only when its scheme contains a fixed marker and the
 * current app id. The first path segment picks the action, the second carries an id or key, and
 * query parameters become a name-to-value map. Errors inside the task are logged and never
 * rethrown.
 */
package app.overlay;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*DEEP LINKS HOLDER*/
public abstract class DeepLinkHandler {

    /**
     * The Intent's data is read on the calling thread, and the rest runs in a task handed to
     * AsyncExecutors.executeParallel, so this method returns before any action runs. A null intent
     * throws on getData and is caught by the outer handler.
     */
    public static void handleDeepLink(final Intent intent) {
        try {
            final Uri data = intent.getData();
            AsyncExecutors.executeParallel(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (data != null) {
                            String scheme = data.getScheme();
                            // Both checks are substring matches, so any scheme that merely
                            // contains the marker and the app id is accepted.
                            if (scheme != null && scheme.contains("com.walkme") && scheme.contains(SessionConfig.getAppId())) {

                                List<String> deepLinkTypeList = data.getPathSegments();

                                // A URI with no path segments throws here; the inner catch logs it
                                // and nothing runs.
                                String deepLinkType = deepLinkTypeList.get(0);
                                final Map<String, String> deepLinkParamsMap = new HashMap<>();
                                UrlQuerySanitizer.ParameterValuePair parameterValuePair = null;
                                List<UrlQuerySanitizer.ParameterValuePair> parameterList = null;
                                if (data.getQuery() != null) {
                                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(intent.getDataString());
                                    parameterList = sanitizer.getParameterList();
                                    for (int i = 0; i < parameterList.size(); i++) {
                                        parameterValuePair = parameterList.get(i);
                                        // When a parameter name repeats, the later value wins in
                                        // the map, while parameterList still keeps every pair in
                                        // order.
                                        deepLinkParamsMap.put(parameterValuePair.mParameter, parameterValuePair.mValue);
                                    }
                                }

                                // Path segments that match no case do nothing.
                                switch (deepLinkType) {
                                    case "set_user_id":
                                        Logger.debug("WMDeepLink - set_user_id");
                                        // The user id is the second path segment, so for a path of
                                        // set_user_id/abc the id is "abc"; a missing segment
                                        // throws and is only logged.
                                        AppContext.setUserId(deepLinkTypeList.get(1));
                                        break;
                                    case "set_private_user_attribute":
                                        Logger.debug("WMDeepLink - set_private_user_attribute");
                                        AppContext.setPrivateUserAttributes(deepLinkParamsMap);
                                        break;
                                    case "set_user_attribute":
                                        Logger.debug("WMDeepLink - set_user_attribute");
                                        AppContext.setUserAttributes(deepLinkParamsMap);
                                        break;
                                    case "send_goal":
                                        Logger.debug("WMDeepLink - send_goal");
                                        // Goals and tracked events go through the same call, with
                                        // the name from the second segment, the query map as
                                        // properties, and "API" as the source.
                                        AppContext.trackEvent(deepLinkTypeList.get(1), deepLinkParamsMap, "API");
                                        break;
                                    case "send_tracked_event":
                                        Logger.debug("WMDeepLink - send_tracked_event");
                                        AppContext.trackEvent(deepLinkTypeList.get(1), deepLinkParamsMap, "API");
                                        break;
                                    case "trigger_campaign":
                                        Logger.debug("WMDeepLink - trigger_campaign");
                                        String campaignKey = deepLinkTypeList.get(1);
                                        // without query parameters the campaign is triggered by its key alone
                                        if (parameterList == null) {
                                            AppContext.triggerCampaign(campaignKey, null);
                                        } else {
                                            // Only the value of the first query pair is used,
                                            // whatever its name, so ?x=1&y=2 passes "1".
                                            AppContext.triggerCampaign(campaignKey, parameterList.get(0).mValue);
                                        }
                                        break;
                                    case "restart_sdk":
                                        Logger.debug("WMDeepLink - restart_sdk");
                                        AppContext.restartSdk(true);
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.i(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Catches failures that happen before the task is queued, such as a null intent.
            Logger.i("Can't initialized deep link " + ex);
        }
    }
}
