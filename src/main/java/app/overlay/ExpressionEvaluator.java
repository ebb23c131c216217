/*
 * Expands template expressions by replacing ABBI(key), APP(key), APP_PUBLIC(key) and
 * GOAL_COUNT(name) tokens with literal values taken from user and device data, tracked attributes,
 * analytics timing and goal counts. expandExpressions runs one regex pass per token family, hands
 * each matched token to its evaluate method and splices the returned text back into the string.
 * Text values come back wrapped in single quotes, while counts, durations and numeric or boolean
 * attributes come back bare. The evaluateFirst methods resolve tokens without rewriting the rest
 * of the string, and extractArgument and substituteValue cut out the argument and keep whatever
 * follows the closing parenthesis.
 */
package app.overlay;

import android.text.TextUtils;

import app.prefs.AnalyticsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExpressionEvaluator
{
    /**
     * Returns the milliseconds since the stored end of the last session as a decimal string, e.g.
     * now 10000 and stored 4000 give "6000"; a missing, empty or unparseable timestamp leaves the
     * default "0".
     */
    public static String getSessionElapsedMillis() 
    { 
        String elapsedMillis = "0"; 
        try 
        { 
            long nowTime = System.currentTimeMillis();; 
            String sessionEndTs = LanguageMapStore.getInstance().getDbValue("io.abbi.app", "user.last_session_end_ts");; 
            if (sessionEndTs!=null && !sessionEndTs.isEmpty()) 
            { 
                long dbTime = Long.parseLong(sessionEndTs); 
                elapsedMillis = Long.toString(nowTime-dbTime); 
            } 
        } 
        catch (Exception e) {}
        return elapsedMillis; 
    } 

    /**
     * Expands the four token families in turn and returns the rewritten string; an expression with
     * none of them comes back unchanged.
     */
    public static String expandExpressions(String expression) 
    { 
        String result = expression; 
        
        if (expression.contains("APP_PUBLIC")) 
        { 
            // The group allows one level of nested parentheses, so the argument ends at its matching closing parenthesis.
            final String regex = "APP_PUBLIC\\(((?:[^()]|\\([^()]*\\))*)\\)"; 
            final Pattern pattern = Pattern.compile(regex, 0);  
            final Matcher matcher = pattern.matcher(expression);     
            // The matcher walks the original expression while replaceFirst edits result with the
            // same regex, so each pass replaces the leftmost token still present in result, which
            // is the one this match found because the ones before it are already gone.
            while (matcher.find()) 
            { 
                String tmp = evaluatePublicValue( matcher.group() ); 
                // "$" and "\" in a replacement string are special for replaceFirst, so they are
                // quoted to stay literal.
                tmp = Matcher.quoteReplacement(tmp);
                result = result.replaceFirst(regex, tmp);
            } 
        } 
        if (expression.contains("APP")) 
        { 
            // The lazy group ends the argument at the first ')', and '(' must follow APP directly,
            // so APP_PUBLIC tokens are not matched here.
            final String regex = "APP\\((.*?)\\)"; 
            final Pattern pattern = Pattern.compile(regex, 0);  
            final Matcher matcher = pattern.matcher(expression);     
            while (matcher.find()) 
            { 
                String tmp = evaluateAppValue( matcher.group() ); 
                tmp = Matcher.quoteReplacement(tmp);
                result = result.replaceFirst(regex, tmp);
            } 
        } 
        if (expression.contains("ABBI")) 
        { 
            final String regex = "ABBI\\((.*?)\\)"; 
            final Pattern pattern = Pattern.compile(regex, 0);  
            final Matcher matcher = pattern.matcher(expression);     
            while (matcher.find()) 
            { 
                result = result.replaceFirst(regex, evaluateAbbi( matcher.group() ));
            } 
        } 
        // This pass tests and scans result rather than the original expression, so GOAL_COUNT
        // tokens that arrived inside values substituted above are expanded too.
        if (result.contains("GOAL_COUNT")) 
        { 
            final String regex = "GOAL_COUNT\\((.*?)\\)"; 
            final Pattern pattern = Pattern.compile(regex, 0);  
            final Matcher matcher = pattern.matcher(result.trim());     
            while (matcher.find()) 
            { 
                result = result.replaceFirst(regex, evaluateGoalCount( matcher.group() ));
            } 
        } 
        return result; 
    } 

    /**
     * Returns the text between the '(' after the type name and the last ')', e.g. type "ABBI" with
     * "ABBI(network)" gives "network"; a string with no ')' throws
     * StringIndexOutOfBoundsException.
     */
    public static String extractArgument(String type, String expression) 
    { 
        return expression.substring(type.length()+1, expression.lastIndexOf(')')); 
    } 

    /**
     * Maps the ABBI key to a device, session or user value; text state comes back lowercased in
     * single quotes and numeric keys go through substituteValue bare. Any exception, including a
     * getter returning null before toLowerCase, is logged and yields "".
     */
    public static String evaluateAbbi(String expression) 
    { 
        try 
        { 
            String key = extractArgument("ABBI", expression); 
                
            String result = ""; 
            switch (key) 
            { 
                case "network": 
                { 
                    return "'" + UserData.getInstance().getNetworkState().toLowerCase() + "'"; 
                } 
                case "sessions_cnt": 
                { 
                    String count = UserData.getInstance().getSessionCount(); 
                    // A null session count becomes an empty value, so only the trailing text
                    // survives.
                    return substituteValue(count != null ? count : "", expression); 
                } 
                case "session_duration": 
                { 
                    return substituteValue(String.valueOf(UserData.getInstance().getSessionDuration()), expression); 
                } 
                case "app_was_used": 
                { 
                    // Milliseconds since the last stored session end, "0" when none is stored.
                    return substituteValue(getSessionElapsedMillis(), expression); 
                } 
                case "time_on_screen": 
                { 
                    return substituteValue(String.valueOf(AnalyticsManager.getInstance().getViewDuration()), expression); 
                } 
                case "is_camera_enabled": 
                { 
                    return "'" + UserData.getInstance().getCameraPermission().toLowerCase() + "'"; 
                } 
                case "is_location_enabled": 
                { 
                    return "'" + UserData.getInstance().getLocationPermission().toLowerCase() + "'"; 
                } 
                case "is_contacts_enabled": 
                { 
                    return "'" + UserData.getInstance().getContactsPermission().toLowerCase() + "'"; 
                } 
                case "device_orientation": 
                { 
                    return "'" + UserData.getInstance().getOrientation().toLowerCase() + "'"; 
                } 
                case "locale": 
                { 
                    String locale = UserData.getInstance().getLocale(); 
                    return "'" + (locale != null ? locale : "").toLowerCase() + "'"; 
                } 
                case "appvid": 
                { 
                    return "'" + UserData.getInstance().getAppVersion().toLowerCase() + "'"; 
                } 
                case "osid": 
                { 
                    return "'" + UserData.getInstance().getOsVersion().toLowerCase() + "'"; 
                } 
                case "accessibility": 
                { 
                    return "'" + UserData.getInstance().refreshAccessibility().toLowerCase() + "'"; 
                } 
                // Unlike the other text keys, this value is returned without quotes.
                case "is_push_enabled": 
                { 
                    return UserData.getInstance().getPushEnabled().toLowerCase(); 
                } 
                case "is_biometric_enabled": 
                { 
                    return "'" + UserData.getInstance().getFingerprintState().toLowerCase() + "'"; 
                } 
                case "app_user_id": 
                { 
                    String userId = UserData.getInstance().getInstallationId(); 
                    return "'" + (userId != null ? userId : "") + "'"; 
                } 
                case "did": 
                { 
                    String deviceId = UserData.getInstance().getDeviceId(); 
                    return "'" + (deviceId != null ? deviceId : "").toLowerCase() + "'"; 
                } 
                case "language": 
                { 
                    String language = UserData.getInstance().getLanguage(); 
                    return "'" + (language != null ? language : "") + "'"; 
                } 
                case "time": 
                { 
                    // 24-hour time in the default locale, e.g. 14:05 comes back as '14:05'.
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault()); 
                    Calendar c = Calendar.getInstance(); 
                    return "'" + df.format(c.getTime()) + "'"; 
                } 
                case "screen_width": 
                { 
                    return "'" + ViewUtils.pxToDpInt(ViewUtils.getDisplaySize().x) + "'"; 
                } 
                case "screen_height": 
                { 
                    return "'" + ViewUtils.pxToDpInt(ViewUtils.getDisplaySize().y) + "'"; 
                } 
                // Unknown keys fall through to the empty result.
                default: 
                    return result; 
            } 
        } 
        catch(Exception e) { Logger.i("Failed to parse ABBI Expression : " + expression + " , ERR " + e.getLocalizedMessage()); } 
        return ""; 
    } 

    /**
     * Puts value in place of the token and keeps any text after its last ')', e.g. "5" with
     * "ABBI(sessions_cnt) > 3" gives "5 > 3".
     */
    public static String substituteValue(String value, String expression) 
    { 
        return value + expression.substring(expression.lastIndexOf(')')+1); 
    }

    /**
     * Evaluates every ABBI token, but each result overwrites the previous one, so the value
     * returned is that of the final match, or "" when none matches.
     */
    public static String evaluateFirstAbbi(String expression) 
    { 
        String result = ""; 
        if (expression.contains("ABBI")) 
        { 
            final String regex = "ABBI\\((.*?)\\)"; 
            final Pattern pattern = Pattern.compile(regex, 0);  
            final Matcher matcher = pattern.matcher(expression);     
            while (matcher.find()) 
            { 
                result = evaluateAbbi( matcher.group() );
            } 
        } 
        return result; 
    }

    /**
     * Looks the argument up among the event tracker's attributes; Integer and Boolean values
     * return bare, other values return in single quotes, and a missing, empty or failing lookup
     * gives "".
     */
    public static String evaluateAppValue(String expression) 
    { 
        try 
        { 
            String key = extractArgument("APP", expression); 
            Object val = UserData.getInstance().getEventTracker().getAttributes().get(key); 
            String persValue = (val != null) ? val.toString() : null; 
            if (!TextUtils.isEmpty(persValue)) 
                return ((val instanceof Integer || val instanceof Boolean)) ? persValue : "'"+persValue+"'"; 
        } 
        catch(Exception e) { Logger.i(e.toString()); } 
        return ""; 
    } 

    public static String evaluateFirstApp(String expression) 
    { 
        String result = ""; 
        if (expression.contains("APP")) 
        { 
            // The greedy group takes a run of non-whitespace, so the token must hold no spaces and
            // ends at the last ')' before the next whitespace.
            final String regex = "APP\\(([^\\s]+)\\)"; 
            final Pattern pattern = Pattern.compile(regex, 0);  
            final Matcher matcher = pattern.matcher(expression);     
            while (matcher.find()) 
            { 
                result = evaluateAppValue( matcher.group() );
            } 
        } 
        return result; 
    } 

    public static String evaluatePublicValue(String expression) 
    { 
        String key = extractArgument("APP_PUBLIC", expression); 
        return evaluatePreference(key); 
    } 

    /**
     * As with evaluateFirstAbbi, the value of the last APP_PUBLIC match wins, or "" when none
     * matches.
     */
    public static String evaluateFirstPublic(String expression) 
    { 
        String result = ""; 
        if (expression.contains("APP_PUBLIC")) 
        { 
            final String regex = "APP_PUBLIC\\(([^\\s]+)\\)"; 
            final Pattern pattern = Pattern.compile(regex, 0);  
            final Matcher matcher = pattern.matcher(expression);     
            while (matcher.find()) 
            { 
                result = evaluatePublicValue( matcher.group() );
            } 
        } 
        return result; 
    } 

    /**
     * Replaces the token with the goal's count and keeps text after ')'; on any exception the
     * count becomes -1, e.g. "GOAL_COUNT(signup) > 0" turns into "-1 > 0".
     */
    public static String evaluateGoalCount(String expression) 
    { 
        try 
        { 
            String goalName = extractArgument("GOAL_COUNT", expression); 
            String result = String.valueOf( AttributeEvaluator.getInstance().getGoalCount(goalName) ); 
            return substituteValue(result, expression); 
        } 
        catch(Exception e) { Logger.i(e.getMessage()); return substituteValue(String.valueOf(-1), expression); } 
    } 

    /**
     * Resolves a preference key to a literal, starting from two single quotes, which are also
     * returned for a missing or empty value and on any exception.
     */
    public static String evaluatePreference(String expression) 
    { 
        // APP_PUBLIC(Welcome.public_wt)
        String result = "''"; 
        try 
        { 
            String key = expression;
            if(expression.startsWith("getSharedPreferences")) 
            {
                // A getSharedPreferences call form becomes file.key, e.g.
                // getSharedPreferences("Welcome", "public_wt") becomes Welcome.public_wt, using
                // the quoted text on each side of the first comma.
                int commaPos = expression.indexOf(',');
                String fileName = expression.substring(expression.indexOf('(')+1, commaPos);
                fileName = fileName.substring(fileName.indexOf('"') + 1, fileName.lastIndexOf('"'));
                String prefKey = expression.substring(commaPos, expression.indexOf(')'));
                // prefKey starts at the comma; trimming to the quotes drops it.
                prefKey = prefKey.substring(prefKey.indexOf('"') + 1, prefKey.lastIndexOf('"'));
                key = fileName + "." + prefKey;
            }

            Object val = UserData.getInstance().getEventTracker().getAttribute(key); 
            String persValue = (val != null) ? val.toString() : null; 

            // Any Number or Boolean returns bare, other values in single quotes.
            if(!TextUtils.isEmpty(persValue)) 
                result =  ((val instanceof Number || val instanceof Boolean)) ? persValue : "'"+persValue+"'"; 
        } 
        catch(Exception e) { Logger.i("Failed to parse ABBI Expression : " + expression + " , ERR " + e.getLocalizedMessage()); return "''"; } 
        Logger.e("ABBI Expression [" + expression + "], output : [" +result+ "]"); 
        return result; 
    } 
}
