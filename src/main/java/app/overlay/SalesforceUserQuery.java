/*
 * Fetches the signed-in Salesforce user's record through the Salesforce mobile SDK, which is
 * reached only by reflection. isDone is true once a REST client can be obtained. performAction
 * builds a SOQL query for the requested fields, runs it on a background HandlerThread, and passes
 * the first record to onResult or calls onCancel. Several SDK lookups try a descriptive method
 * name first and fall back to a short one, and failures along the way are logged and turned into
 * null or empty values.
 */
package app.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesforceUserQuery extends RetryPoller{

    public SalesforceUserQuery(String[] options, ResultCallback onResultReceived) {
        super(options, onResultReceived);
    }

    /**
     * Each call starts its own HandlerThread and quits it in finally, so the blocking request runs
     * off the caller's thread and the thread ends after one query. A null request or client, a
     * missing or empty "records" array, or any exception leads to onCancel.
     */
    @Override
    public void performAction() {
        // The query, including the user id lookup, is built on the calling thread before the
        // background work starts.
        final String query = buildQuery(options);

        //Create handler thread to call salesforce data manager
        final HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();

        //blocking call, don't run on main thread
        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    Object request = createRequest(query);
                    Object restClient = getRestClient();
                    Method sendSyncMethod = null;
                    Object restResponse = null;
                    if (request != null && restClient != null) {
                        // The method is looked up by the request's runtime class, so the request
                        // from createRequest must match the client's parameter type.
                        try{ sendSyncMethod = restClient.getClass().getMethod("sendSync", request.getClass());}
                        catch(Exception e){ sendSyncMethod = restClient.getClass().getMethod("g", request.getClass());}
                    }

                    if(sendSyncMethod != null){
                        restResponse = sendSyncMethod.invoke(restClient, request);
                    }

                    JSONObject returnedData = null;
                    if(restResponse != null){
                        try{ returnedData = (JSONObject) restResponse.getClass().getMethod("asJSONObject").invoke(restResponse);}
                        catch(Exception e){returnedData = (JSONObject) restResponse.getClass().getMethod("c").invoke(restResponse);}
                    }

                    JSONArray records = null;
                    if(returnedData != null){
                        records = returnedData.optJSONArray("records");
                    }

                    //check if we have data
                    if (records != null && records.length() > 0) {
                        JSONObject jsonUser = records.getJSONObject(0);
                        onResult(jsonUser);
                    }
                    else{
                        onCancel();
                    }
                }
                catch(Exception ex){
                    Logger.i(ex.getMessage());
                    onCancel();
                }
                finally{
                    thread.quit();
                }
            }
        });
    }

    /**
     * True once getRestClient yields a non-null client; exceptions are logged and count as not
     * done.
     */
    @Override
    public boolean isDone() {
        Object restClient = null;
        try{restClient = getRestClient();}
        catch(Exception ex){
            Logger.i(ex.getMessage());
        }

        if(restClient != null){
            return true;
        }

        return false;
    }

    /**
     * Calls the static getRequestForQuery(apiVersion, soql) on RestRequest, or the static "c" with
     * the same arguments if that fails. Returns null when both fail or the class is absent.
     */
    public final Object createRequest(String soql){
        Object request = null;
        try{
            String apiVersion = getApiVersion();

            Method getRequestForGet;
            try{
                getRequestForGet = Class.forName("com.salesforce.androidsdk.rest.RestRequest").getMethod("getRequestForQuery", String.class, String.class);
                request = getRequestForGet.invoke(null, apiVersion, soql);
            }
            catch(Exception e){
                getRequestForGet = Class.forName("com.salesforce.androidsdk.rest.RestRequest").getMethod("c", String.class, String.class);
                request = getRequestForGet.invoke(null, apiVersion, soql);
            }
        }
        catch(Exception ex){
            Logger.i(ex.getMessage());
        }

        return request;
    }

    /**
     * Always selects ID first and skips empty entries and any case variant of "id". Example:
     * {"Name", "", "Id", "Email"} gives SELECT ID, Name, Email FROM User WHERE id='…' with
     * getUserId's value inside the quotes.
     */
    public final String buildQuery(String[] fields){
        StringBuilder soql = new StringBuilder("SELECT ID");
        for(String field: fields){
            if(!TextUtils.isEmpty(field) && !field.equalsIgnoreCase("id")){
                soql.append(", ").append(field);
            }
        }
        soql.append(" FROM User WHERE id='").append(getUserId()).append("'");
        return soql.toString();
    }

    /**
     * Calls "g" on the SDK manager to get an intermediate object, then peekRestClient on it, or
     * "d" if that fails. A null at any step, or any exception, gives null.
     */
    public final Object getRestClient(){
        Object restClient = null;
        try{
            Object sdkManager = getSdkManager();
            Object userAccount = null;
            if(sdkManager != null){
                userAccount = sdkManager.getClass().getMethod("g").invoke(sdkManager);
            }

            if(userAccount != null){
                try{ restClient = userAccount.getClass().getMethod("peekRestClient").invoke(userAccount);}
                catch(Exception e){ restClient = userAccount.getClass().getMethod("d").invoke(userAccount);}
            }
        }
        catch(Exception ex){
            Logger.i(ex.getMessage());
        }

        return restClient;
    }

    /**
     * Calls the static "h" on UserAccountManager, then "d" on its result, takes the first entry of
     * that list and calls its "g", reading "userId" if the result is a JSONObject. An empty list
     * makes get(0) throw, which is caught and gives null. A JSONObject without "userId" gives an
     * empty string.
     */
    public final String getUserId(){
        String userId = null;
        try{
            Object accMgr = Class.forName("com.salesforce.androidsdk.accounts.UserAccountManager").getMethod("h").invoke(null);
            Object mgrAccounts = null;
            if(accMgr != null){
                mgrAccounts = accMgr.getClass().getMethod("d").invoke(accMgr);
            }

            ArrayList accounts = null;
            if(mgrAccounts instanceof ArrayList){
                accounts = (ArrayList) mgrAccounts;
            }

            Object firstAccount = null;
            if(accounts != null){
                firstAccount = accounts.get(0);
            }

            Object firstAccountId = null;
            if(firstAccount != null){
                firstAccountId = firstAccount.getClass().getMethod("g").invoke(firstAccount);
            }

            if(firstAccountId instanceof JSONObject){
                JSONObject accountObj = (JSONObject) firstAccountId;
                userId = accountObj.optString("userId");
            }
        }
        catch(Exception ex){
            Logger.i(ex.getMessage());
        }
        return userId;
    }

    /**
     * Passes the current activity as the Context to getVersionNumber, then to "a" if that fails.
     * If both fail the result stays empty.
     */
    public final String getApiVersion(){
        String version = "";
        try{
            version = (String) Class.forName("com.salesforce.androidsdk.rest.ApiVersionStrings").getMethod("getVersionNumber", Context.class).invoke(null, AppInspector.getInstance().getCurrentActivity());
        }
        catch(Exception ex){
            Logger.i(ex.getMessage());
            try{
                version = (String) Class.forName("com.salesforce.androidsdk.rest.ApiVersionStrings").getMethod("a", Context.class).invoke(null, AppInspector.getInstance().getCurrentActivity());
            }
            catch(Exception innerEx){
                Logger.i(innerEx.getMessage());
            }
        }

        return version;
    }

    /**
     * Calls the static "l" on SalesforceSDKManager; null if the class or method is missing.
     */
    public final Object getSdkManager(){
        Object sdkManager = null;

        try{
            sdkManager = Class.forName("com.salesforce.androidsdk.app.SalesforceSDKManager").getMethod("l").invoke(null);
        }
        catch(Exception ex){
            Logger.i(ex.getMessage());
        }

        return sdkManager;
    }
}
