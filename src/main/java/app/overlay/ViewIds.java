/*
 * Constants read from generated resource ids. The aliases are plain copies of other constants, so
 * two names with one value are the same id, and a view holds only one tag under it.
 */
package app.overlay;

import com.galsabex.root.platts.R;

/**
 * Ids of the views the SDK builds in code, and the keys of the tags it sets on host views
 * (values/overlay.xml). The list adapters look up the rows PromotionListAdapter builds, so their
 * names for the same view share its id; the window type that ViewTouchTracker tags a view with is
 * read back by ViewHelper and ViewInspector, so the three names share one key.
 */
public abstract class ViewIds {
    /**
     * Each value comes from the generated R class imported above, so renaming an id in the
     * resources breaks this file at compile time.
     */
    public static final int ACTION_BUTTON = R.id.overlay_action_button;
    public static final int APP_INFO_TITLE = R.id.overlay_app_info_title;
    public static final int APP_INFO_VALUE = R.id.overlay_app_info_value;
    public static final int CHECKBOX = R.id.overlay_checkbox;
    public static final int EXPAND_ID = R.id.overlay_expand_id;
    public static final int ICON = R.id.overlay_icon;
    public static final int MAIN_BUBBLE = R.id.overlay_main_bubble;
    public static final int SECONDARY_BUBBLE = R.id.overlay_secondary_bubble;
    public static final int SEND_LOGS = R.id.overlay_send_logs;
    public static final int SHOW_BUTTON = R.id.overlay_show_button;
    public static final int SYNC_APP = R.id.overlay_sync_app;
    public static final int TITLE = R.id.overlay_title;
    public static final int TOGGLE = R.id.overlay_toggle;
    public static final int TYPE = R.id.overlay_type;
    public static final int USER_ATTRIBUTES = R.id.overlay_user_attributes;
    public static final int attributeTitle = R.id.overlay_attribute_title;
    public static final int attributeValue = R.id.overlay_attribute_value;
    public static final int bubbleContainerId = R.id.overlay_bubble_container_id;
    public static final int captureButtonId = R.id.overlay_capture_button_id;
    /**
     * elementStateTag and listenerTagKey are separate keys, so their tags don't collide with tags
     * set under tagKey.
     */
    public static final int elementStateTag = R.id.overlay_element_state_tag;
    public static final int fragmentContainer = R.id.overlay_fragment_container;
    public static final int pager = R.id.overlay_pager;
    public static final int listenerTagKey = R.id.overlay_listener_tag_key;
    public static final int progressBar = R.id.overlay_progress_bar;
    public static final int progressText = R.id.overlay_progress_text;
    public static final int publicLabel = R.id.overlay_public_label;
    public static final int tagKey = R.id.overlay_tag_key;
    /**
     * IMAGE and IMAGE_ID look up the same view as ICON, CHECK_BOX the same as CHECKBOX, TITLE_ID
     * the same as TITLE, and BUTTON and BUTTON_ID the same as SHOW_BUTTON.
     */
    public static final int IMAGE = ICON;
    public static final int IMAGE_ID = ICON;
    public static final int CHECK_BOX = CHECKBOX;
    public static final int TITLE_ID = TITLE;
    public static final int BUTTON = SHOW_BUTTON;
    public static final int BUTTON_ID = SHOW_BUTTON;
    /**
     * indexTagKey and viewTypeTag share tagKey's value, so a tag set under any of the three names
     * replaces a tag set under the others on the same view.
     */
    public static final int indexTagKey = tagKey;
    public static final int viewTypeTag = tagKey;
}
