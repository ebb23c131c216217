/*
 * Applies a step's set_user_attribute actions. Each key and value in an action's attributes object
 * goes to the event tracker. When a shared-storage session is active, the pair is also written to
 * a content provider. After that the callback's onEvent fires once.
 */
package app.overlay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Step;

public class SetUserAttributeStep implements PagerBinder {


	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public void bind( Step step, SwtActionStep.StepCallback callback) {
		try {
			JSONArray actions = step.getStepActions();
			if (actions != null) {
				for( int i = 0; i < actions.length(); i++) {
					JSONObject action = actions.getJSONObject(i);
					String actionType = action.optString( "type" );

					// Action types other than set_user_attribute are skipped.
					switch ( actionType ) {
						case "set_user_attribute":
							JSONObject userAttributesObject = action.optJSONObject("attributes");
							// An action without an attributes object makes keys() throw. The outer
							// catch then skips the remaining actions and reports
							// onAttemptDone(false) instead of onEvent.
							Iterator<String> userAttributesKeys = userAttributesObject.keys();
							while (userAttributesKeys.hasNext()) {
								String key = userAttributesKeys.next();
								UserData.getInstance().getEventTracker().setAttribute(key, userAttributesObject.optString(key));
								if (SharedStorageUtils.isSessionActive()) {
									Context context = AppInspector.getInstance().getCurrentActivity();
									try {
										if(context != null) {
											Uri globalContentUri = SharedStorageUtils.getSharedStorageUri();
											if (globalContentUri != null ) {
												ContentValues mNewValues = new ContentValues();
												mNewValues.put(key, userAttributesObject.optString(key));

												// The key itself is passed as the selection. If the
												// query returns a row the value is written with
												// update, otherwise with insert.
												Cursor mCursor = context.getContentResolver().query(
														globalContentUri,
														null,       // Return all columns.
														key,                           // Select by the attribute key.
														null,                           // No selection arguments.
														null              // Use the default sort order.
												);
												boolean mFound = mCursor != null && mCursor.moveToFirst();
												if (mCursor != null) {
													mCursor.close();
												}
												if (!mFound) {
													context.getContentResolver().insert(globalContentUri, mNewValues);
												} else {
													context.getContentResolver().update(globalContentUri, mNewValues, null, null);
												}
											}
										}
									} catch ( Exception e) {
										// Provider failures are logged per key and stop neither
										// the loop nor the success callback.
										Logger.i("failed to save wmData to globalStorage " + e.getMessage());
									}
								}
							}

							break;
					}
				}
			}
			callback.onEvent(null);
		} catch (Exception e) {
			Logger.i("DataStep exception: " + e.getMessage());
			if (callback != null)
				callback.onAttemptDone(false);
		}
	}
}
