/*
 * Serves one private SharedPreferences file, overlay_shared_storage, as a ContentProvider, and
 * onCreate publishes its URI in defaultUri. No operation reads the URI it is given. The selection
 * string is a preference key, not an SQL clause, and projection, selectionArgs and sortOrder go
 * unused.
 */
package app.prefs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * The app's own shared storage of user attributes for the overlay SDK (SharedStorageUtils): each
 * value is stored under its attribute key. A query selects one key and gives a row with its
 * "value"; insert and update store every key of the values.
 */
public class SharedStorageProvider extends ContentProvider {
    public static final String AUTHORITY_SUFFIX = ".abbi.io.abbisdk.api.WMContentProvider";
    /**
     * Null until onCreate runs in this process.
     */
    public static Uri defaultUri;

    public static Uri buildUri(String authority) {
        return Uri.parse("content://" + authority + "/attributes");
    }

    @Override
    public boolean onCreate() {
        defaultUri = buildUri(getContext().getPackageName() + AUTHORITY_SUFFIX);
        return true;
    }

    private SharedPreferences store() {
        return getContext().getSharedPreferences("overlay_shared_storage", Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        // A null selection or an absent key gives an empty cursor, never null.
        String value = selection != null ? store().getString(selection, null) : null;
        if (value != null) {
            cursor.addRow(new Object[]{selection, value});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the URI it was given, not one that names a new row.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SharedPreferences.Editor editor = store().edit();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            // Each value is kept as its toString, so an Integer 5 reads back from query as "5";
            // putString with null removes the key.
            editor.putString(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
        }
        editor.apply();
        // Counts every given value, changed or not; apply writes to disk later, but the new values
        // are readable at once.
        return values.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Any non-null key returns 1, even one that was never stored.
        if (selection == null) {
            return 0;
        }
        store().edit().remove(selection).apply();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
