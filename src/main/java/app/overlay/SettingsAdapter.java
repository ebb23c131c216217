/*
 * Builds list rows for a settings screen from (label, value) Pair items. The label "separator"
 * gives a spacer row, "User Attributes" gives a clickable label row, and every other label gives a
 * title-over-value row. The "Tourly Logs" and "Sync app" rows also get a right-aligned text
 * button. The buttons and the attributes row call the ActionListener, which the constructor takes
 * from the AppInfoFragment it is given.
 */
package app.overlay;

import androidx.core.view.ViewCompat;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.overlay.ClickBinder;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    /**
     * Public, and checked for null at each click rather than when a row is built, so it can be
     * cleared or replaced after the rows exist.
     */
    public ActionListener listener;
    /**
     * Each element must be a Pair whose first is a String label; getView casts without checking,
     * so any other type throws ClassCastException.
     */
    private ArrayList items; // List of string pairs

    private Context context;

    public SettingsAdapter(
            Context context, ArrayList items, AppInfoFragment appInfoFragment
    ) {
        this.context = context;
        this.items = items;
        this.listener = appInfoFragment;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int i) {
        return 0;
    }

    /**
     * convertView is not used; a new row is built on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout root = null;

        Pair pair = (Pair) items.get(position);

        // A switch on a String calls equals on it, so a null label throws NullPointerException.
        switch ((String) pair.first) {
            case "separator":
                root = this.buildSeparatorRow();
                break;
            case "User Attributes":
                root = this.buildUserAttributesRow();
                break;
            default:
                root = this.buildAppInfoRow();
                // These ids exist only in rows from buildAppInfoRow; the null checks below cover a
                // missing view.
                TextView title = (TextView) root.findViewById(ViewIds.APP_INFO_TITLE);
                TextView value = (TextView) root.findViewById(ViewIds.APP_INFO_VALUE);

                if (title != null) {
                    title.setText((CharSequence) pair.first);
                }

                if (value != null) {
                    // pair.second is cast to CharSequence, so it must be text or null.
                    value.setText((CharSequence) pair.second);
                }

                String label = (String) pair.first;

                switch (label) {
                    case "Tourly Logs":
                        // A button is added only if the row does not already hold a view with this
                        // id.
                        if (root.findViewById(ViewIds.SEND_LOGS) == null) {
                            Button button = new Button(context);
                            button.setId(ViewIds.SEND_LOGS);
                            // Fully transparent, so only the button text shows.
                            button.setBackgroundColor(Color.TRANSPARENT);
                            button.setTextColor(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
                            button.setText("Send Logs");

                            RelativeLayout.LayoutParams layout =
                                    new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT
                                    );

                            layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            // The button sits at the right edge of the row, on top of the right
                            // side of the title and value column.
                            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            View.OnClickListener clickListener;
                            // second must be a non-null String because equals is called on it.
                            // "Start Tracking SDK Logs" gives a "Track Logs" button that calls
                            // toggleSdkLogs, and any other value gives "Send Logs", which calls
                            // sendLogs.
                            String second = (String) pair.second;

                            if (second.equals("Start Tracking SDK Logs")) {
                                button.setText("Track Logs");
                                clickListener = v -> {
                                    if (listener != null) {
                                        listener.toggleSdkLogs();
                                    }
                                };
                            } else {
                                button.setText("Send Logs");
                                clickListener = v -> {
                                    if (listener != null) {
                                        listener.sendLogs();
                                    }
                                };
                            }

                            ClickBinder.bindClick(button, clickListener);
                            root.addView(button, layout);
                        }
                        break;
                    case "Sync app":
                        // Same pattern as the logs button, with a "Sync" button that calls
                        // syncApp.
                        if (root.findViewById(ViewIds.SYNC_APP) == null) {
                            Button button = new Button(context);
                            button.setId(ViewIds.SYNC_APP);
                            button.setBackgroundColor(Color.TRANSPARENT);
                            button.setTextColor(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
                            button.setText("Sync");
                            RelativeLayout.LayoutParams layout =
                                    new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT
                                    );

                            layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            ClickBinder.bindClick(button, v -> {
                                if (listener != null) {
                                    listener.syncApp();
                                }
                            });
                            root.addView(button, layout);
                        }
                        break;
                    default:

                        // For every other label, any logs or sync button found in the row is
                        // removed, so a plain info row shows only its title and value.
                        View logs = root.findViewById(ViewIds.SEND_LOGS);
                        if (logs != null) {
                            ((ViewGroup) logs.getParent()).removeView(logs);
                        }

                        View sync = root.findViewById(ViewIds.SYNC_APP);
                        if (sync != null) {
                            ((ViewGroup) sync.getParent()).removeView(sync);
                        }
                }
        }

        return root;
    }

    /**
     * The outer RelativeLayout gets 5 dp of vertical and 8 dp of side padding around a vertical
     * LinearLayout with the title above the value. getView replaces the placeholder texts.
     */
    private RelativeLayout buildAppInfoRow() {

        int padding = ViewUtils.dpToPxInt(5);
        int sidePadding = ViewUtils.dpToPxInt(8);

        RelativeLayout layout = new RelativeLayout(this.context);
        // Child views cannot take focus, which leaves focus and selection to the list row itself.
        layout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
        layout.setPadding(sidePadding, padding, sidePadding, padding);

        LinearLayout linearLayout = new LinearLayout(this.context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setLayoutParams(params);

        TextView title = new TextView(this.context);
        title.setFocusable(false);
        title.setFocusableInTouchMode(false);
        title.setClickable(false);
        title.setId(ViewIds.APP_INFO_TITLE);
        title.setText("App Info title");

        // If setting the layout direction fails, the error is logged and the row is still built.
        try {
            ViewCompat.setLayoutDirection(title, View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable t) {
            Logger.warn(t.getMessage());
        }

        title.setTextColor(Color.parseColor(Theme.COLOR_DARK_GREY));
        title.setTextSize(20.0f);
        title.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        );

        title.setTextAppearance(this.context, android.R.style.TextAppearance_Widget_TextView);
        linearLayout.addView(title);

        TextView value = new TextView(this.context);
        value.setId(ViewIds.APP_INFO_VALUE);
        // Integer division halves the padding, so 15 px of padding gives the value a top padding
        // of 7 px.
        value.setPadding(0, padding / 2, 0, 0);
        value.setText("App Info value");
        value.setTextColor(Color.parseColor(Theme.COLOR_TRANSLUCENT_DARK));
        value.setTextSize(12.0f);
        value.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        );

        linearLayout.addView(value);
        layout.addView(linearLayout);

        return layout;
    }

    /**
     * The whole row is the click target, and the label is made non-clickable and non-focusable. An
     * exception thrown by openUserAttributes is logged instead of propagating.
     */
    private RelativeLayout buildUserAttributesRow() {

        int padding = ViewUtils.dpToPxInt(15);

        RelativeLayout layout = new RelativeLayout(this.context);
        layout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);

        TextView userAttributesLabel = new TextView(this.context);
        userAttributesLabel.setText("User Attributes");
        userAttributesLabel.setTextColor(Color.BLACK);
        userAttributesLabel.setTextSize(16.0f);
        userAttributesLabel.setId(ViewIds.USER_ATTRIBUTES);
        userAttributesLabel.setPadding(padding, padding, padding, padding);
        userAttributesLabel.setFocusable(false);
        userAttributesLabel.setFocusableInTouchMode(false);
        userAttributesLabel.setClickable(false);

        layout.addView(userAttributesLabel);

        ClickBinder.bindClick(layout, v -> {
            try {
                if (listener != null) {
                    listener.openUserAttributes();
                }
            } catch (Exception e) {
                Logger.warn(e.getMessage());
            }
        });

        return layout;
    }

    private RelativeLayout buildSeparatorRow() {
        RelativeLayout root = new RelativeLayout(this.context);
        root.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
        View separator = new View(this.context);
        // The height 50 is passed straight in as pixels, not converted with dpToPxInt like the
        // paddings, so its size in dp depends on screen density.
        separator.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                50
        ));

        separator.setBackgroundColor(Color.parseColor("#f6f6f6"));

        root.addView(separator);

        root.setFocusable(false);
        root.setFocusableInTouchMode(false);
        root.setClickable(false);

        return root;
    }

    /**
     * The constructor assigns an AppInfoFragment to this type, so that fragment implements these
     * callbacks.
     */
    public interface ActionListener {
        void syncApp();

        void toggleSdkLogs();

        void openUserAttributes();

        void sendLogs();
    }
}
