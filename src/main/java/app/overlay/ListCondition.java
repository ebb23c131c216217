/*
 * Base for rules that test a rule value against a list file stored under the current activity's
 * files folder in lists/<name>.txt, the folder that AppInspector.loadLists clears before
 * downloading. The two factories return anonymous subclasses that each take exactly two values:
 * the value to test and the list name. Each line of a list file is parsed as a JSON array, and
 * every entry is matched whole against the tested value, which is used as a regular expression.
 */
package app.overlay;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import app.overlay.RuleContext.RuleValue;

import org.json.JSONArray;

/**
 * Rules that check a value against a downloaded list.
 */
public abstract class ListCondition extends RuleBase {
    @Override
    public boolean isRepeatable() {
        return true;
    }

    public ListCondition(int minArgs, int maxArgs) {
        super(minArgs, maxArgs);
    }

    @Override
    public Integer evaluate(List values) {
        return 0;
    }

    static boolean matchesList(String listName, String content) {
        return ListCondition.listContainsMatch(listName, content);
    }

    private static boolean listContainsMatch(String listName, String content) {
        try {
            // Returns false on the main thread, so the file is read only off it.
            if(Looper.getMainLooper() == Looper.myLooper() || content == null) return false;
            if (content != null && !TextUtils.isEmpty(content)) {
                Context context = AppInspector.getInstance().getCurrentActivity();
                if (context != null) {
                    File f = new File(context.getFilesDir(), "lists/" + listName + ".txt");
                    if (f.exists()) {
                        BufferedReader reader = new BufferedReader(new FileReader(f));
                        // Surrounding single quotes are removed: "'ab.*'" becomes the pattern
                        // ab.*, which matches the entry "abc" but not "xabc".
                        if(content.startsWith("'") && content.endsWith("'")){
                            content = content.substring(1, content.length()-1);
                        }
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // A line that is not a JSON array throws; the catch below logs it and
                            // the method returns false.
                            JSONArray words = new JSONArray(line);
                            for (int i = 0; i < words.length(); i++) {
                                if (words.optString(i).matches(content)) {
                                    reader.close();
                                    return true;
                                }
                            }
                        }
                        reader.close();
                    }
                }
            }
        }catch (Exception e){
            Logger.error("failed to read list "+e.getMessage());
        }
        return false;
    }



    /**
     * While FlowManager reports started, it returns 1 for any input. Otherwise it returns 0 for a
     * missing or null first value, and 1 only when the list named by the second value has a
     * matching entry.
     */
    public static ListCondition newContainsCondition() {
        return new ListCondition(2, 2) {
            @Override
            public Integer evaluate(List ruleValues) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }else if (ruleValues.size() > 0 && ruleValues.get(0) != null) {
                    if (((RuleValue)ruleValues.get(0)).getValue() == null) {
                        return 0;
                    }

                    return ListCondition.matchesList(((RuleValue) ruleValues.get(1)).getValue(), ((RuleValue) ruleValues.get(0)).getValue()) ? 1 : 0;

                }   else {
                    return 0;
                }
            }
        };
    }


    /**
     * The inverse check returns 1 whenever matchesList is false, which includes a missing file, no
     * activity, a call on the main thread or a read error.
     */
    public static ListCondition newNotContainsCondition() {
        return new ListCondition(2, 2) {
            @Override
            public Integer evaluate(List ruleValues) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }else if (ruleValues.size() > 0 && ruleValues.get(0) != null) {
                    if (((RuleValue)ruleValues.get(0)).getValue() == null) {
                        return 0;
                    }

                    return !ListCondition.matchesList(((RuleValue) ruleValues.get(1)).getValue(), ((RuleValue) ruleValues.get(0)).getValue()) ? 1 : 0;

                }else {
                    return 0;
                }
            }
        };
    }

}
