/*
 * Keeps base URLs, proxy URLs and the API key as static state shared by every instance, and sends
 * JSON requests and multipart uploads that use them. setEnvironment, applyServerConfig,
 * startSelfHosted and the proxy starters rewrite that state, so they must run before the requests
 * that read it. JSON requests are queued on AsyncExecutors as HttpRequestTask objects that carry
 * the proxy URL and API key current at call time. Screenshot and log uploads run on new threads
 * through MultipartUploader, while integrateApp uploads on the calling thread and returns a
 * success flag.
 */
package app.overlay;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Default base URLs, used until setEnvironment, applyServerConfig or startSelfHosted replaces
     * them.
     */
    public static String statsUrl = "https://stats.sdkhost.example/api/";
    public static String apiUrl = "https://rtapi.sdkhost.example/api/";
    public static String appUrl = "https://dtapi.sdkhost.example/api/";
    public static String assetsUrl = "https://assets.sdkhost.example/sdk/";
    /**
     * Stays null until startSelfHosted runs; isSelfHosted and getActiveApiUrl decide on this null
     * check alone.
     */
    public static String selfHostedUrl;
    /**
     * Proxy passed to HttpRequestTask by postToProxy, postToGateway, put and get; null until
     * startWithProxyGateway is called.
     */
    public static String proxyUrl;
    /**
     * Proxy used only by postStats; startWithProxyGateway sets it together with proxyUrl,
     * startWithStatsProxy sets it alone.
     */
    public static String statsProxyUrl;
    /**
     * Read when each request task is built, so a key set later only affects requests made after
     * that.
     */
    public static String apiKey;
    public static String sdkUrl = "https://assets.sdkhost.example/sdk/";
    public static String environment = "PRODUCTION";



    /**
     * Records the name, then rewrites URLs only for STAGING and QA; PRODUCTION and any other value
     * leave the current URLs in place, so switching back to PRODUCTION does not restore the
     * defaults. A null env throws NullPointerException from the switch.
     */
    public static void setEnvironment(String env) {
        environment = env;

        switch(env){
            case "PRODUCTION": {

                break;
            }
            case "STAGING":
            case "QA":{
                // The ENV placeholder becomes the lower-cased name, so "QA" prefixes every host
                // with "qa-".
                statsUrl = "https://ENV-stats.sdkhost.example/api/".replace("ENV", env.toLowerCase());
                apiUrl = "https://ENV-rtapi.sdkhost.example/api/".replace("ENV", env.toLowerCase());
                appUrl = "https://ENV-dtapi.sdkhost.example/api/".replace("ENV", env.toLowerCase());
                assetsUrl = "https://ENV-assets.sdkhost.example/sdk/".replace("ENV", env.toLowerCase());
                sdkUrl = "https://ENV-assets.sdkhost.example/sdk/".replace("ENV", env.toLowerCase());
            }
        }

    }

    public static String getEnvironment(){
        return environment;
    }

    public static void setApiKey(String key){
        apiKey = key;
    }

    /**
     * optString returns an empty string for absent keys, so only keys present with a non-empty
     * value override a URL. Each value is a bare host name that gets the https scheme and an /api/
     * path added, or /sdk/ for assets.
     */
    public static void applyServerConfig(JSONObject config) {
        String serverUrl;

        serverUrl = config.optString("stats_server");
        if (!TextUtils.isEmpty(serverUrl)) {
            statsUrl = "https://" + serverUrl + "/api/";
        }

        serverUrl = config.optString("api_server");
        if (!TextUtils.isEmpty(serverUrl)) {
            apiUrl = "https://" + serverUrl + "/api/";
        }

        serverUrl = config.optString("app_server");
        if (!TextUtils.isEmpty(serverUrl)) {
            appUrl= "https://" + serverUrl + "/api/";
        }

        serverUrl = config.optString("assets");
        // One "assets" host replaces both assetsUrl and sdkUrl.
        if (!TextUtils.isEmpty(serverUrl)) {
            assetsUrl= "https://" + serverUrl + "/sdk/";
            sdkUrl = "https://" + serverUrl + "/sdk/";
        }
    }

    public static void startWithProxyGateway(String url){

        // General and stats traffic both go through this gateway.
        proxyUrl = url;
        statsProxyUrl = url;
        Logger.debug("Started with PROXY-GATEWAY url: " + proxyUrl);
    }

    public static String getAssetsUrl() {
        return assetsUrl;
    }

    public static void startWithStatsProxy(String url) {
        statsProxyUrl = url;
        Logger.debug("Started with only stats PROXY-GATEWAY url: " + statsProxyUrl);
    }

    /**
     * Appends did and osid query parameters taken from UserData; "?" is used, so str is expected
     * to carry no query yet. Example: "u" with model M and OS version V gives "u?did=M&osid=V". On
     * any exception the input is returned unchanged.
     */
    public final String appendDeviceInfo(String str) {
        try  {
            StringBuilder builder = new StringBuilder(256);
            builder.append(str);
            builder.append("?did=");
            builder.append(UserData.getInstance().getDeviceModel());
            builder.append("&osid=");
            builder.append(UserData.getInstance().getOsVersion());

            return builder.toString();

        } catch (Exception e) {
            Logger.error("failed to add data " + e.getMessage());
            return str;
        }
    }

    /**
     * Static form that the anonymous Runnable in uploadScreenshot calls with ApiClient.this.
     */
    public static String withDeviceInfo(ApiClient instance, String str){
        return instance.appendDeviceInfo(str);
    }
    public static String getSdkUrl() {
        return sdkUrl;
    }



    /**
     * Adds a trailing slash when missing, then derives both URLs from it: "h" gives selfHostedUrl
     * "h/api/" and assetsUrl "h/sdk/". sdkUrl is left as it was. A null url throws.
     */
    public static void startSelfHosted(String url) {
        environment = "SELF-HOSTED";
        if(!url.endsWith("/")){
            url = url+"/";
        }
        selfHostedUrl = url+"api/";
        assetsUrl = url+"sdk/";
        Logger.debug("Started with SELF-HOSTED url: " + selfHostedUrl + " and Assets url: " + assetsUrl);
    }

    public void postStats(Object object, String endPoint, HttpCallback callback) {
        // Stats requests never use gzip.
        post(object, endPoint, statsProxyUrl, false, callback);
    }

    /**
     * endPoint must be an absolute URL; a malformed one throws in the URL constructor, which is
     * caught and logged, and the callback is then never called. The wrapper callback forwards both
     * outcomes unchanged.
     */
    public void post(Object object, String endPoint, String proxyUrl, boolean isGzipEnabled, final HttpCallback callback) {
        try {
            URL url = new URL(endPoint);

            AsyncExecutors.executeParallelAsyncTask(
                new HttpRequestTask(url, proxyUrl, object, HttpRequestTask.HttpMethod.POST, isGzipEnabled, apiKey, new HttpCallback() {
                    @Override
                    public void onFailure(JSONObject response, Error error) {
                        callback.onFailure(response, error);
                    }

                    @Override
                    public void onSuccess(JSONObject response, Map header) {
                        callback.onSuccess(response, header);
                    }
                })
            );

        } catch (Exception e) {
            Logger.logException(e);
            Logger.log(Logger.LogCategory.NETWORK, "==ERR Failed do post http" + e.getLocalizedMessage());
        }
    }

    public void postToProxy(Object object, String endPoint, boolean isGzipEnabled, final HttpCallback callback) {
       post(object, endPoint, proxyUrl, isGzipEnabled, callback);
    }

    /**
     * Returns at once for a null bitmap; otherwise the work runs on a new thread and does nothing
     * if the application context is null. The caller gets no result, and failures are only logged.
     */
    public void uploadScreenshot(final String uriString, final Bitmap bitmap, final String filenameString, final String tokenParam, final String tokenString) {
        if(bitmap == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Application context = AppContext.getApplication();
                FileOutputStream fos = null;
                OutputStream bout = null;
                if (context != null) {
                    try {

                        // Setup file outputstream
                        final File temp = File.createTempFile("screenshot_" + filenameString + ".jpg", null, context.getApplicationContext().getCacheDir());
                        fos = new FileOutputStream(temp);
                        bout = new BufferedOutputStream(fos);
                        // JPEG quality 40 is written to a temp file in the cache directory, which
                        // is then uploaded.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bout);

                        // Device model and OS version are appended to uriString as query
                        // parameters before uploading.
                        MultipartUploader multipart = new MultipartUploader(withDeviceInfo(ApiClient.this, uriString), "UTF-8", tokenParam, tokenString);
                        // The file part is named "userfile" and the uploaded name is
                        // filenameString plus ".jpg".
                        multipart.addFilePart("userfile", temp, filenameString + ".jpg");
                        multipart.readResponse();
                        Logger.info("Screenshot sent!");

                    } catch (Exception e) {
                        Logger.error("Failed to upload image! " + e.getMessage());

                    } finally {
                        try {
                            if (fos != null) fos.close();
                            if (bout != null) bout.close();
                        } catch (IOException e) {
                            Logger.error("Failed to close OutPutStream or FileOutputStream!");
                        }
                    }
                }
            }
        }).start();
    }

    public void postToGateway(String endPoint, final HttpCallback callback) {
        // Sends no body, through the general proxy.
        post(null, endPoint, proxyUrl, false, callback);
    }

    /**
     * Uploads on a new thread as "logs.txt" and deletes the file in the finally block whether the
     * upload worked or not, so callers must not reuse it.
     */
    public void sendLogFile(final String endPoint, final File file, final String tokenParam, final String tokenString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("=== NOVA SEND LOGS " + endPoint);
                    MultipartUploader multipart = new MultipartUploader(endPoint, "UTF-8", tokenParam, tokenString);
                    multipart.addFilePart("userfile", file, "logs.txt");
                    multipart.readResponse();
                    // A Toast needs a Looper thread, so the success message is posted to the main
                    // looper instead of shown from this worker thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getApplicationInstance(), "Logs file was sent successfully", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Logger.error("Failed to upload log file: " + e.getLocalizedMessage());
                } finally {
                    file.delete();
                }
            }
        }).start();
    }

    /**
     * PUT through the general proxy, always without gzip.
     */
    public void put(JSONObject object, String endPoint, final HttpCallback callback) {
        try {
            URL url = new URL(endPoint);
            AsyncExecutors.executeParallelAsyncTask(new HttpRequestTask(url, proxyUrl, object, HttpRequestTask.HttpMethod.PUT, false, apiKey, new HttpCallback() {
                @Override
                public void onFailure(JSONObject response, Error error) {
                    callback.onFailure(response, error);
                }

                @Override
                public void onSuccess(JSONObject response, Map header) {
                    callback.onSuccess(response, header);
                }
            }));
        } catch (Exception e) {
            Logger.logException(e);
            Logger.log(Logger.LogCategory.NETWORK, "==ERR Failed do post http" + e.getLocalizedMessage());
        }
    }

    /**
     * GET through the general proxy; object is passed to HttpRequestTask like a body.
     */
    public void get(JSONObject object, String endPoint, boolean isGzipEnabled, final HttpCallback callback) {
        try {
	    
            URL url = new URL(endPoint);
            AsyncExecutors.executeParallelAsyncTask(new HttpRequestTask(url, proxyUrl, object, HttpRequestTask.HttpMethod.GET, isGzipEnabled, apiKey, new HttpCallback() {
                @Override
                public void onFailure(JSONObject response, Error error) {
                    callback.onFailure(response, error);
                }

                @Override
                public void onSuccess(JSONObject response, Map header) {
                    callback.onSuccess(response, header);
                }
            }));
        } catch (Exception e) {
            Logger.logException(e);
            Logger.log(Logger.LogCategory.NETWORK, "==ERR Failed do get http" + e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the calling thread until the upload ends. A "fonts" parameter is added with "&", so
     * uriString must already contain a query. The app icon is then uploaded as a JPEG. Returns
     * false only when no context exists or the upload fails with something other than a 400
     * message.
     */
    public boolean integrateApp(String uriString, String tokenParam, String tokenString){

        String textParam = "";

        Application context = AppContext.getApplication();
        if (context == null) return false;
        boolean success = true;

        FileOutputStream fos = null;
        OutputStream bout = null;

        try {
            JSONObject jsonParam = new JSONObject();
            // Builds {"app": font names}, Base64-encodes it without line wraps, then URL-encodes
            // it; if any of this fails the upload still proceeds without fonts.
            jsonParam.put("app", FontCache.getInstance().getFontNames(context));
            textParam = Base64.encodeToString(jsonParam.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            uriString += "&fonts=" + URLEncoder.encode(textParam, "UTF-8");
        } catch (Exception e) {
            Logger.error("Err doIntegrateSDK :" + e.getLocalizedMessage());
        }

        // drawableToBitmap may return null; the temp file is then left empty but still uploaded.
        Bitmap bitmap = ViewUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getApplicationInfo()));

        try {

            Logger.debug("=== NOVA App Integrating START");
            Logger.debug("=== NOVA UPLOAD ICON " + uriString);

            final File temp = File.createTempFile("icon.jpg"  , null, context.getApplicationContext().getCacheDir());
            fos = new FileOutputStream(temp);
            bout = new BufferedOutputStream(fos);

            if (bitmap != null) {
                // Quality 50 JPEG, though the part is uploaded under the name "screenshot.png".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bout);
            }

            MultipartUploader multipart = new MultipartUploader(uriString, "UTF-8", tokenParam, tokenString);
            multipart.addFilePart("userfile", temp, "screenshot.png");
            multipart.readResponse();

            Logger.debug("=== NOVA App Integrating Done");

        } catch (Exception e) {
            Logger.error("Failed to integrate: " + e.getLocalizedMessage());
            try {
                // an error code of 400 still counts as integrated
                int errorCode = Integer.parseInt(e.getMessage());
                if (errorCode != 400) success = false;
            } catch (Exception ignored) {
                success = false;
            }
        } finally {
            try {
                if (fos != null) fos.close();
                if (bout != null) bout.close();
            } catch (IOException e) {
                Logger.error("Failed to close OutPutStream or FileOutputStream: " + e.getLocalizedMessage());
            }
        }
        return success;
    }

    public boolean isSelfHosted(){
        return selfHostedUrl != null;
    }

    public String getStatsUrl() {
        return statsUrl;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    /**
     * The self-hosted URL wins over apiUrl once startSelfHosted has run.
     */
    public String getActiveApiUrl() {
        return selfHostedUrl != null ? selfHostedUrl : apiUrl;
    }


}
