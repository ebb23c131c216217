/*
 * Single-method callback that receives a map of string keys to values.
 */
package app.preferences;

import java.util.Map;

public interface MapListener {
    void onValuesChanged(Map<String, ?> values);
}
