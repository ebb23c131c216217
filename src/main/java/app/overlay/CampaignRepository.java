/*
 * Reads campaign data from the backend and sends capture and login results back, with every
 * network call going through the shared API object from AnalyticsManager. The fetch methods build
 * a URL from the API's app URL, reset the field they fill, and call sendRequest, which merges user
 * data with auth parameters into a GET. The response handler then parses the body with a read or
 * parse method and hands the result to the caller's callback interface. The campaigns, labels and
 * languages fields are filled in place by readCampaigns, readLabels and readLanguages, so a fetch
 * has to reset them first or items would pile up across calls. The capture and login methods pass
 * a caller's JSON to put or postToProxy and relay the outcome.
 */
package app.overlay;

import app.model.Promotion;
import app.prefs.AnalyticsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * class to fetch promotions and audiences, upload images and to capture audience/goals
 */

public class CampaignRepository {

    /**
     * Receives the labels field after readLabels fills it; onError carries no detail about the
     * failure.
     */
    public interface LabelsCallback {
        void onLabels(ArrayList labels);

        void onError();
    }

    public interface LanguagesCallback {
        void onLanguages(HashMap languages);

        void onError(Error error);
    }

    public interface PromotionsCallback {
        void onPromotions(ArrayList promotions);

        void onError(Error error);
    }

    /**
     * Gets the element list from parseElements and the screen list from parseViews, both parsed
     * from one response.
     */
    public interface SegmentationCallback {
        void onSegmentations(List segmentations, List screensObject);

        void onError(Error error);
    }

    public interface GoalsCallback {
        void onGoals(List goals);

        void onError(Error error);
    }

    public interface CaptureCallback {
        void onSuccess(JSONObject audienceData);

        void onError(Error error);
    }

    /**
     * Reports only whether the whoAmI request succeeded; no response data is passed on.
     */
    public interface WhoAmICallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Filled in place by readCampaigns and handed by reference to PromotionsCallback;
     * fetchPromotions replaces it with a fresh list before each request.
     */
    public ArrayList campaigns = new ArrayList();
    /**
     * Filled in place by readLabels and passed to LabelsCallback; fetchLabels replaces it before
     * each request.
     */
    public ArrayList labels = new ArrayList();
    /**
     * Maps language name to URL and is filled by readLanguages; fetchLanguages replaces it before
     * each request, so a name repeated in one response keeps the last URL seen.
     */
    public HashMap languages = new HashMap();

    /**
     * Builds a Promotion from one server entry. The base64 "content" field is decoded to JSON, or
     * to an empty object if decoding gives null. That JSON is merged with the entry's metadata,
     * then given the entry's campaign_labels, context and revision_id, the last stored under the
     * key campaign_revision_id. Returns null when the merge yields null or any step throws, so
     * callers can receive null entries.
     */
    public static Promotion parsePromotion(JSONObject jsonObject) {
        Promotion result = null;
        try {
            JSONObject contentsJson = ViewUtils.decodeBase64Json(jsonObject.optString("content"));
            if (contentsJson == null) {
                contentsJson = new JSONObject();
            }
            contentsJson = PromotionManager.mergeMetaData(jsonObject, contentsJson);
            if (contentsJson != null) {
                // With org.json, putting a null value removes the key, so a missing
                // campaign_labels or context leaves no key rather than a null one.
                contentsJson.put("campaign_labels", jsonObject.optJSONArray("campaign_labels"));
                contentsJson.put("context", jsonObject.optJSONObject("context"));
                contentsJson.put("campaign_revision_id", jsonObject.optString("revision_id"));
                result = Promotion.fromJson(contentsJson);
            }
        } catch (Exception e) {
            Logger.i("failed to create WMPromotionObject " + e.getMessage());
        }
        return result;
    }

    /**
     * Turns data[0].views into ScreenRecord objects in array order; an absent or empty views array
     * gives an empty list, and a missing modification_ts becomes 0.
     */
    public final List parseViews(JSONObject content) {
        List result = new ArrayList();
        try {
            JSONObject application = content.optJSONArray("data").optJSONObject(0);
            JSONArray array = application.optJSONArray("views");
            if ((array != null) && (array.length() != 0)) {
                for (int i = 0; i < array.length(); i++) {
                    ScreenRecord screens = new ScreenRecord();
                    screens.setId(array.optJSONObject(i).optString("id"));
                    screens.setLabel(array.optJSONObject(i).optString("name"));
                    screens.setData(array.optJSONObject(i).optString("data"));
                    screens.setModificationTime(array.optJSONObject(i).optLong("modification_ts", 0));
                    result.add(screens);
                }
            }
        } catch (Exception e) {
            // A missing data array or a non-object entry throws; the records parsed before that
            // point are still returned.
            Logger.i("Can't add screensObject object from JSON - " + e.getMessage());
        }
        return result;
    }

    /**
     * The handshake token goes both into the path and into the auth query, e.g. token abc gives
     * appUrl + "private/whoAmI/abc?auth=abc".
     */
    public void checkWhoAmI(final WhoAmICallback callback, String handshakeToken) {
        final String url = AnalyticsManager.getInstance().getApi().getAppUrl() + "private/whoAmI/" + handshakeToken +
                "?auth=" + handshakeToken;
        // The response body is ignored. Only success or failure is reported. The query is in the
        // URL already; a GET goes out only with a JSON payload, so an empty one is passed.
        AnalyticsManager.getInstance().getApi().get(new JSONObject(), url, false,
                new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject content, Map headers) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(JSONObject content, Error error) {
                        callback.onFailure();
                    }
                });
    }

    /**
     * Does nothing when either the URL or the file is null; otherwise hands both, with the app id
     * and token, to the API's log upload.
     */
    public void uploadFile(String contentUrl, File logFile, String appId, String handshakeToken) {
        if ((contentUrl != null) && (logFile != null)) {
            AnalyticsManager.getInstance().getApi().sendLogFile(contentUrl, logFile, appId, handshakeToken);
        }
    }

    /**
     * A null appId becomes an empty path segment, giving .../private/apps//segmentations. The
     * categories query asks for both element and view segmentations, and the success handler
     * parses both elements and views from that one response.
     */
    public void fetchSegmentations(String appId, String handshakeToken, final SegmentationCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append(AnalyticsManager.getInstance().getApi().getAppUrl());
        url.append("private/apps/");
        url.append(appId == null ? "" : appId);
        url.append("/segmentations?qsrc=sdk&categories=[\"element\",\"view\"]");

        HttpCallback segmentationHttpCallback = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("getPromotions httpCallCompletedWithOk");
                List result = parseElements(content);
                List screens = parseViews(content);
                callback.onSegmentations(result, screens);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                Logger.e("getPromotions httpCallCompletedWithOk");
                callback.onError(error);
            }
        };
        campaigns = new ArrayList();
        // No handshake key is passed, so sendRequest adds only auth and qsrc to the user data.
        sendRequest(url.toString(), null, handshakeToken, segmentationHttpCallback);
    }

    /**
     * Same request as fetchSegmentations but for the goal category only; appId is appended as
     * given.
     */
    public void fetchGoals(String appId, String handshakeToken, final GoalsCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append(AnalyticsManager.getInstance().getApi().getAppUrl());
        url.append("private/apps/");
        url.append(appId);
        url.append("/segmentations?qsrc=sdk&categories=[\"goal\"]");
        HttpCallback goalsHttpCallback = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("getPromotions httpCallCompletedWithOk");
                List result = parseGoals(content);
                callback.onGoals(result);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                Logger.e("getPromotions httpCallCompletedWithOk");
                callback.onError(error);
            }
        };
        campaigns = new ArrayList();
        sendRequest(url.toString(), null, handshakeToken, goalsHttpCallback);
    }

    /**
     * The response is parsed into the labels field by readLabels, and that same list object is
     * what the callback receives.
     */
    public void fetchLabels(String handshakeKey, String handshakeToken, final LabelsCallback callback) {
        String url = AnalyticsManager.getInstance().getApi().getAppUrl() + "protected/campaignlabels";
        HttpCallback callbackHttp = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("getLabels httpCallCompletedWithOk");
                readLabels(content);
                callback.onLabels(labels);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                callback.onError();
            }
        };
        // Reset before sending because readLabels appends; without it, labels from earlier fetches
        // would repeat.
        labels = new ArrayList();
        sendRequest(url, handshakeKey, handshakeToken, callbackHttp);
    }

    public void fetchLanguages(String handshakeKey, String handshakeToken, final LanguagesCallback callback) {
        String url = AnalyticsManager.getInstance().getApi().getAppUrl() + "protected/languages";
        HttpCallback callbackHttp = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("getLanguages httpCallCompletedWithOk");
                readLanguages(content);
                callback.onLanguages(languages);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                callback.onError(error);
            }
        };
        // Reset before sending because readLanguages adds to the existing map.
        languages = new HashMap();
        sendRequest(url, handshakeKey, handshakeToken, callbackHttp);
    }

    /**
     * Builds the GET parameters from the current UserData JSON, adding auth and qsrc=sdk, and
     * adding the handshake key only when one is given. If UserData gives null, the request is sent
     * with null parameters and no auth at all. A failed put is only logged, and the request still
     * goes out.
     */
    public final void sendRequest(String url, String handshakeKey, String handshakeToken, HttpCallback httpCallback) {
        JSONObject params = UserData.getInstance().toJson();
        if (params != null) {
            try {
                params.put("auth", handshakeToken);
                params.put("qsrc", "sdk");
                if (handshakeKey != null) {
                    params.put("x-abbi-key", handshakeKey);
                }
            } catch (Exception e) {
                Logger.i(e.toString());
            }
        }
        AnalyticsManager.getInstance().getApi().get(params, url, false, httpCallback);
    }

    /**
     * With a promoId the URL targets one promotion, e.g. promoId 42 gives appUrl +
     * "protected/promotions/42"; with null it asks for all of them. Both kinds of reply go through
     * readCampaigns.
     */
    public void fetchPromotions(String promoId, String handshakeKey, String handshakeToken, final PromotionsCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append(AnalyticsManager.getInstance().getApi().getAppUrl());
        url.append("protected/promotions");
        if (promoId != null) {
            url.append("/");
            url.append(promoId);
        }
        HttpCallback callbackHttp = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("getPromotions httpCallCompletedWithOk");
                readCampaigns(content);
                callback.onPromotions(campaigns);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                callback.onError(error);
            }
        };
        // Reset before sending because readCampaigns appends each parsed promotion.
        campaigns = new ArrayList();
        sendRequest(url.toString(), handshakeKey, handshakeToken, callbackHttp);
    }

    /**
     * String.replace swaps every occurrence, so a URL such as .../segmentations/7 is sent as
     * .../promotions/7. hybrid must not be null, since replace is called on it directly and
     * nothing here catches the exception.
     */
    public void sendCaptureResult(String hybrid, JSONObject params, final CaptureCallback callback) {
        hybrid = hybrid.replace("segmentations", "promotions");
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("sendCaptureResult Success");
                callback.onSuccess(content);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                Logger.i("sendCaptureResult FAILED");
                callback.onError(error);
            }
        };
        AnalyticsManager.getInstance().getApi().put(params, hybrid, httpCallback);
    }

    /**
     * The bytes are decoded into a sampled bitmap before upload; nothing happens when the URL or
     * the bytes are null.
     */
    public void uploadImage(String contentUrl, byte[] imageBytes, String fileName, String accountId, String handshakeToken) {
        if (contentUrl != null && imageBytes != null) {
            AnalyticsManager.getInstance().getApi().uploadScreenshot(contentUrl, ViewUtils.decodeSampledBitmap(imageBytes), fileName, accountId, handshakeToken);
        }
    }

    /**
     * Reads label objects from data[0].campaignLabels[0]. Each key of that object becomes one
     * CampaignLabel, with the key as name and its nested object as data (null if the value is not
     * an object). Only the first element of campaignLabels is read, and labels are appended to the
     * field rather than replacing it. A missing campaignLabels array or an empty data array throws
     * and is caught, leaving labels as they were.
     */
    public final void readLabels(JSONObject object) {
        try {
            if (object != null) {
                Logger.e("==========getAllLabels Success.");
                JSONArray data = object.optJSONArray("data");
                if (data != null) {
                    JSONObject application = data.getJSONObject(0);
                    JSONArray arr = application.optJSONArray("campaignLabels");
                    if (arr.length() > 0) {
                        JSONObject labels = arr.getJSONObject(0);
                        if (labels != null) {
                            Iterator<String> keys = labels.keys();
                            Object labelName;
                            while (keys.hasNext()) {
                                labelName = keys.next();
                                this.labels.add(new CampaignLabel((String) labelName,
                                        labels.optJSONObject((String) labelName)));

                            }
                        }
                    }

                }

            } else {
                Logger.i("content promotion of id %s returned empty.");
            }
        } catch (Exception e) {
            Logger.i("===ERR getAllCampaigns " + e.getLocalizedMessage());
        }
    }

    /**
     * Posts the caller's params through the proxy to hybrid, or to appUrl + "auth" when hybrid is
     * null; on success the response body is passed on as is.
     */
    public void loginPowerMode(JSONObject params, final CaptureCallback callback, String hybrid) {
        String url = AnalyticsManager.getInstance().getApi().getAppUrl() + "auth";
        if (hybrid == null) {
            hybrid = url;
        }
        AnalyticsManager.getInstance().getApi().postToProxy(params, hybrid, true, new HttpCallback() {

            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("getPowerModeLogin Success");
                callback.onSuccess(content);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                Logger.i("getPowerModeLogin FAILED");
                // The error message depends on the body. Null content gives an empty message, and
                // a body with data.msg gives that text ("" when msg is absent). For a body without
                // a data object, optJSONObject returns null, the call throws, and the fixed retry
                // text is kept.
                String message;
                if (content != null) {
                    message = "connection failed please try again";
                    try {
                        message = content.optJSONObject("data").optString("msg");
                    } catch (Exception e) {
                    }
                } else {
                    message = "";
                }
                callback.onError(new Error(message));
            }
        });
    }


    /**
     * Posts data to the given URL through the proxy and relays the response or error unchanged.
     */
    public void sendPromotionCapture(String url, JSONObject data, final CaptureCallback callback) {
        AnalyticsManager.getInstance().getApi().postToProxy(data, url, false, new HttpCallback() {

            @Override
            public void onSuccess(JSONObject check, Map headers) {
                Logger.e("sendCaptureResult Success");
                callback.onSuccess(check);
            }

            @Override
            public void onFailure(JSONObject check, Error error) {
                Logger.i("sendCaptureResult FAILED");
                callback.onError(error);
            }
        });
    }

    /**
     * Maps each entry of the languages array from name to url in the languages field; missing
     * fields become "". A non-object entry fails the cast and ends the loop, keeping the entries
     * added before it.
     */
    public final void readLanguages(JSONObject object) {
        try {
            if (object != null) {
                Logger.e("==========GetAllLanguages Success.");
                JSONArray data = object.optJSONArray("languages");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject lang = (JSONObject) data.get(i);
                        if (lang != null) {
                            languages.put(lang.optString("name"), lang.optString("url"));
                        }
                    }
                }
            } else {
                Logger.i("languages returned empty.");
            }
        } catch (Exception e) {
            Logger.i("===ERR getAllLanguages " + e.getLocalizedMessage());
        }
    }

    /**
     * A reply that arrives as success but carries status 101 becomes an error whose message is
     * "101". optInt gives 0 for a missing status, so such replies count as success.
     */
    public void sendReCaptureResult(String url, JSONObject params, final CaptureCallback callback) {
        HttpCallback callbackHttp = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject content, Map headers) {
                Logger.e("sendReCaptureResult Success");
                if (content != null && content.optInt("status") == 101) {
                    callback.onError(new Error("101"));
                } else callback.onSuccess(content);
            }

            @Override
            public void onFailure(JSONObject content, Error error) {
                Logger.i("sendReCaptureResult FAILED");
                callback.onError(error);
            }
        };
        AnalyticsManager.getInstance().getApi().put(params, url, callbackHttp);
    }

    /**
     * Takes the promotion list from data[0].promotions, or treats the whole data array as the list
     * when that key is absent. Each entry goes through parsePromotion and is appended, null
     * results included. The mode-start event is dispatched only once every entry has been parsed
     * without an exception. An empty data array throws at getJSONObject(0), so no event fires and
     * campaigns stays empty.
     */
    public final void readCampaigns(JSONObject object) {
        try {
            if (object != null) {
                Logger.e("==========getAllCampaigns Success.");
                JSONObject application = object.optJSONArray("data").getJSONObject(0);
                JSONArray arr = application.optJSONArray("promotions");
                if (arr == null) {
                    arr = object.optJSONArray("data");
                }
                for (int i = 0; i < arr.length(); i++) {
                    Promotion promo = parsePromotion(arr.getJSONObject(i));
                    campaigns.add(promo);
                }
                EventBus.getInstance().dispatchEvent("walkme.sdk.START_POWER_USER_MODE", null);
            } else {
                Logger.i("content promotion of id %s returned empty.");
            }
        } catch (Exception e) {
            Logger.i("===ERR getAllCampaigns " + e.getLocalizedMessage());
        }
    }

    /**
     * Each key of data[0].elements yields one FlowItem built from its nested object, in the
     * iteration order of the JSON keys; a missing elements object gives an empty list.
     */
    public final List parseElements(JSONObject content) {
        List segmentations = new ArrayList();
        try {
            JSONObject obj = content.optJSONArray("data").optJSONObject(0);
            JSONObject segmentationObject = obj.optJSONObject("elements");
            Iterator<String> keys;
            if (segmentationObject != null) {
                keys = segmentationObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject segmentation = segmentationObject.optJSONObject(key);
                    FlowItem model = new FlowItem(segmentation);
                    segmentations.add(model);
                }
            }
        } catch (Exception e) {
            Logger.i(e.toString());
        }
        return segmentations;
    }

    /**
     * Turns data[0].goals into ModificationRecord objects. enabled is read as a string and parsed
     * with Boolean.parseBoolean, so "true" in any case (a JSON true also renders as "true") means
     * enabled. Anything else, including a missing field, means not enabled.
     */
    public List parseGoals(JSONObject content) {
        List result = new ArrayList();
        try {
            JSONObject application = content.optJSONArray("data").optJSONObject(0);
            JSONArray array = application.optJSONArray("goals");
            if ((array != null) && (array.length() != 0)) {
                for (int i = 0; i < array.length(); i++) {
                    ModificationRecord goal = new ModificationRecord();
                    goal.setId(array.optJSONObject(i).optString("id"));
                    goal.setLabel(array.optJSONObject(i).optString("name"));
                    goal.setType(array.optJSONObject(i).optString("type"));
                    goal.setModificationTime(array.optJSONObject(i).optLong("modification_ts", 0));
                    goal.setEnabled(Boolean.parseBoolean(array.optJSONObject(i).optString("enabled")));
                    result.add(goal);
                }
            }
        } catch (Exception e) {
            Logger.i("Can't add screensObject object from JSON - " + e.getMessage());
        }
        return result;

    }
}
