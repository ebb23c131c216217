/*
 * Starts background lookups of user values and routes the answers into AppContext. loadConfig
 * stores the getter list in a shared field, derives the requested names from it, and schedules one
 * poller per recognized api entry, each with a fresh callback. When a poller delivers a JSON
 * object, the callback reads the field at that moment, so a later loadConfig call changes how
 * earlier pollers' results are matched. An "id" key sets the user id, and other keys set public or
 * private attributes.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For each api entry named "sf_vars" or "wd_vars", starts a poller with the getter names whose
 * data source is null or "app_api". Returned values are forwarded to AppContext.
 */
public class PluginDataLoader {

    /**
     * Set by loadConfig and read by every callback when a result arrives. While it is null, only
     * an "id" key has any effect.
     */
    public ArrayList<GetterInfo> items;

    /**
     * Keys are compared case-insensitively, but the attribute is stored under the getter's own
     * spelling; e.g. key "EMAIL" with argument "email" sets "email". Every matching item writes
     * the value, as public or private according to that item.
     */
    public final ResultCallback createCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(JSONObject data) {
                // Any exception ends the loop, so keys after the failing one are not applied.
                try {
                    Iterator<String> iter = data.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (key.equalsIgnoreCase("id")) {
                            AppContext.setUserId(data.optString(key));
                        } else {
                            if (items != null)
                            for (GetterInfo item: items) {
                                if (item.extractGetterArgument() != null && item.extractGetterArgument().toLowerCase().equals(key.toLowerCase())) {
                                    if (item.isAppPublic()) {
                                        AppContext.setUserAttribute(item.extractGetterArgument(), data.optString(key));
                                    } else
                                        AppContext.setPrivateUserAttribute(item.extractGetterArgument(), data.optString(key));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }


            @Override
            public void onDismissed() {
                Logger.i("WMPlugin data-fetching had failed");
            }
        };
    }

    /**
     * Expects a non-null list. Items whose source is null or "app_api" contribute their getter
     * argument in list order; others are skipped, so the array can be empty.
     */
    public final String[] getApiNames(ArrayList<GetterInfo> items) {
        ArrayList<String> elems = new ArrayList<>();
        for (GetterInfo elem: items) {
            if (elem.getDataSource() == null ||
                    elem.getDataSource().equals("app_api")) {
                elems.add(elem.extractGetterArgument());
            }
        }
        return elems.toArray(new String[elems.size()]);
    }

    public void loadConfig(JSONArray api, ArrayList<GetterInfo> items) {
        if (items == null || items.size() <= 0 || api == null || api.length() <= 0) {
            return;
        }
        // Stored before the names are derived, so callbacks of pollers started here see this list.
        this.items = items;
        try {
            String apiNames[] = getApiNames(items);
            if (apiNames == null || apiNames.length == 0) return;
            for (int i = 0; i < api.length(); i++) {
                // An entry that is not an object throws here, which ends the loop, so later
                // entries start no poller.
                JSONObject obj = api.getJSONObject(i);
                // optString yields an empty string for a missing name, which matches neither case
                // and starts no poller.
                String name = obj.optString("name");
                if (name != null) {
                    RetryPoller thread = null;
                    // Each entry gets its own callback, while all pollers share the same apiNames
                    // array.
                    ResultCallback callback = createCallback();
                    switch (name) {
                        case "sf_vars":
                            thread = new SalesforceUserQuery(apiNames, callback);
                            break;
                        case "wd_vars":
                            thread = new SessionInfoLoader(apiNames, callback);
                            break;
                    }
                    if (thread != null) {
                        thread.scheduleRetry();
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

}
