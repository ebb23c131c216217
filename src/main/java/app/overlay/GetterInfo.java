/*
 * Holds one getter definition read from JSON (the _id, getter and data_source fields) and pulls
 * the argument text out of the getter's parentheses.
 */
package app.overlay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GetterInfo {

    public String id;
    public String getter;
    public String dataSource;

    public GetterInfo(JSONObject jsonObject){
        try {
            // optString turns missing keys into empty strings, so these fields are not null after
            // a normal parse.
            id = jsonObject.optString("_id");
            getter = jsonObject.optString("getter");
            dataSource = jsonObject.optString("data_source");
        } catch (Exception e){
        }
    }

    public String extractGetterArgument() {
        try {
            // Non-greedy match on the first parenthesised text: "F(a)(b)" gives "a", "F()" gives
            // an empty string, and no parentheses gives null.
            Pattern pattern = Pattern.compile("\\((.*?)\\)");
            if (getter != null) {
                Matcher matcher = pattern.matcher(getter);
                if (matcher.find() && matcher.groupCount() > 0) {
                    return matcher.group(1);
                }
            }
        } catch (Exception e){
        }
        return null;
    }

    public String getGetter() {
        return getter;
    }

    public String getId() {
        return id;
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isAppPublic() {
        return getter != null && getter.startsWith("APP_PUBLIC");
    }
}
