/*
 * Holds the signed-in user's state: the token, account and SDK fields, roles, and MFA data.
 * parseSession reads a login response, hands the token to ApiClient, and fills fields from the
 * nested "user" and "sdk" objects. It then persists the whole JSON under "POWER_MODE_TOKEN" in
 * PersistentStore. loadStoredSession reads that entry back and clearStoredSession removes it. Role
 * checks treat an empty role list as full permission.
 */
package app.overlay;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSession
{
    /**
     * The string given to each constant is not stored; parseRoles maps the JSON names itself.
     */
    public enum UserRole
    {
        ADMIN("admin"),
        PUBLISHER("publisher"),
        CONTENT_EDITOR("contentEditor"),
        UNKNOWN("unknown"),
        ;

        UserRole(String s)
        {

        }
    }

    public ArrayList<UserRole> roles = new ArrayList<>();
    public String token;
    public String appId;
    public String captureUrl;
    public String accountId;
    public String displayName;
    public String integrationUrl;
    public String appUrl;
    public String deviceId;
    public boolean active = false;
    public String requestKey;
    public String mfaPayload;
    public boolean editCautionAcknowledged = false;

    /**
     * Adds one entry per array element in order and keeps duplicates, e.g. ["admin","viewer"]
     * gives [ADMIN, UNKNOWN]. A non-string element throws, and the roles parsed so far are
     * returned.
     */
    public final @NonNull ArrayList<UserRole> parseRoles(JSONArray array)
    {
        ArrayList<UserRole> roles = new ArrayList<>();

        if (array != null)
        {
            try
            {
                for(int i=0; i < array.length(); i++)
                {
                    String s = (String)array.get(i);

                    switch (s)
                    {
                        case "contentEditor":
                        {
                            roles.add(UserRole.CONTENT_EDITOR);
                            break;
                        }
                        case "publisher":
                        {
                            roles.add(UserRole.PUBLISHER);
                            break;
                        }
                        case "admin":
                        {
                            roles.add(UserRole.ADMIN);
                            break;
                        }
                        default:
                        {
                            roles.add(UserRole.UNKNOWN);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                Logger.error("failed to parse role " + e.getMessage());
            }
        }

        return roles;
    }

    public void clearStoredSession()
    {
        try
        {
            PersistentStore.getInstance().remove("POWER_MODE_TOKEN");
        }
        catch(Exception e)
        {
            Logger.error(e.getLocalizedMessage());
        }
    }

    public void setDisplayName(String s)
    {
        displayName = s;
    }
    public boolean isActive()
    {
        return active;
    }

    public void parseSession(JSONObject session)
    {
        try
        {
            // A missing token becomes an empty string, and that is what ApiClient receives.
            token = session.optString("token");
            ApiClient.setApiKey(token);

            JSONObject user = session.optJSONObject("user");

            if (user != null)
            {
                accountId = user.optString("account_id");
                JSONArray ja = user.optJSONArray("role");

                // Roles are replaced only when a "role" array is present; otherwise the earlier
                // list stays.
                if (ja != null)
                    roles = parseRoles(ja);

                JSONObject sdk = user.optJSONObject("sdk");

                if (sdk != null)
                {
                    captureUrl = sdk.optString("capture_url");
                    appId = sdk.optString("app_id");

                    // A missing key leaves appUrl and integrationUrl null, whereas captureUrl and
                    // appId become empty strings.
                    appUrl = sdk.optString("app_url", null);
                    integrationUrl = sdk.optString("integration_url", null);
                }
            }

            session.optLong("login_time");
            System.currentTimeMillis();

            // Runs only if nothing above threw, so a failed parse is never persisted.
            storeSession(session);
        }
        catch(Exception e)
        {
            Logger.error(e.getLocalizedMessage());
        }
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public final void storeSession(JSONObject session)
    {
        try
        {
            String ss = session.toString();

            // An empty string is not written, so any earlier stored session stays.
            if (!TextUtils.isEmpty(ss))
                PersistentStore.getInstance().putString("POWER_MODE_TOKEN", ss);
        }
        catch(Exception e)
        {
            Logger.error(e.getLocalizedMessage());
        }
    }

    public String getAppId()
    {
        return appId;
    }

    public String getAppUrl()
    {
        return appUrl;
    }

    public String getCaptureUrl()
    {
        return captureUrl;
    }

    public String getIntegrationUrl()
    {
        // Callers always get a string, never null.
        if (integrationUrl == null)
            return "";

        return integrationUrl;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public JSONObject loadStoredSession()
    {
        try
        {
            // Any exception from the store is logged and turns into a null result.
            return PersistentStore.getInstance().getJson("POWER_MODE_TOKEN");
        }
        catch(Exception e)
        {
            Logger.error(e.getLocalizedMessage());
        }

        return null;
    }

    public String getToken()
    {
        return token;
    }

    public String getDeviceId()
    {
        // Falls back to SessionConfig's encoded credentials and caches them here. Later
        // setCredentials calls therefore don't change the id.
        if (deviceId == null)
            deviceId = SessionConfig.getEncodedCredentials();

        return deviceId;
    }

    public boolean isContentEditor()
    {
        // An empty list counts as editor, so a session with no parsed roles is allowed to edit.
        return (roles.size() == 0 || roles.contains(UserRole.CONTENT_EDITOR));
    }

    public boolean canPublish()
    {
        // Needs both CONTENT_EDITOR and PUBLISHER unless the list is empty. For example, [ADMIN]
        // gives false and [] gives true.
        return (roles.size() == 0 || (roles.contains(UserRole.CONTENT_EDITOR) &&
                roles.contains(UserRole.PUBLISHER)));
    }

    /** The key the login request was made with, sent again with the MFA code. */
    public String getRequestKey()
    {
        return requestKey;
    }

    public void setRequestKey(String requestKey)
    {
        this.requestKey = requestKey;
    }

    public void setMfaPayload(String mfaPayload)
    {
        this.mfaPayload = mfaPayload;
    }

    public boolean isEditCautionAcknowledged()
    {
        return editCautionAcknowledged;
    }

    public void setEditCautionAcknowledged(boolean acknowledged)
    {
        this.editCautionAcknowledged = acknowledged;
    }
}
