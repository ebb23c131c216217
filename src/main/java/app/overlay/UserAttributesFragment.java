/*
 * Shows the event tracker's attributes in a ListView built in code. onCreate builds a white
 * vertical root, collects public and then transient attributes as Pair rows (each group headed by
 * a pair with an empty value), adds the list and binds a UserAttributesAdapter. The order matters:
 * the list is added only once the root exists, and the adapter is bound only once the list exists.
 * Each lifecycle callback notifies ClickBinder before calling the superclass.
 */
package app.overlay;

import androidx.fragment.app.Fragment;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.overlay.ClickBinder;

import java.util.ArrayList;
import java.util.Map;

public class UserAttributesFragment extends Fragment {
    public Context context;
    public ListView listView;
    public LinearLayout rootLayout;
    /**
     * Headers and attribute rows share this one list in insertion order, and the adapter reads it
     * directly.
     */
    public ArrayList attributes = new ArrayList();

    public final void buildRootLayout() {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
    }

    public final void loadAttributes() {
        try {
            Map pub = UserData.getInstance().getEventTracker().getAttributes();
            Map priv = UserData.getInstance().getEventTracker().getTransientAttributes();
            attributes.add(new Pair("Public", ""));
            // Values go through String.valueOf, so a null value is shown as "null".
            for (Object key : pub.keySet()) {
                Pair pair = new Pair(key, String.valueOf(pub.get(key)));
                attributes.add(pair);
            }
            attributes.add(new Pair("Private", ""));
            for (Object key : priv.keySet()) {
                Pair pair = new Pair(key, String.valueOf(priv.get(key)));
                attributes.add(pair);
            }
            // Runs only if both maps were read without error; otherwise listView stays null and
            // bindAdapter binds nothing.
            addListViewToRoot();
        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }
    }

    public final void bindAdapter() {
        UserAttributesAdapter adapter = new UserAttributesAdapter(context, attributes);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setDivider(new ColorDrawable(Color.parseColor(Theme.COLOR_LIGHT_GREY)));
            listView.setDividerHeight(2);
        }
    }

    public final void addListViewToRoot() {
        listView = new ListView(context);
        if (rootLayout != null) {
            rootLayout.addView(listView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Replaces the context stored in onAttach with the host activity, which is also what
            // the toolbar check below tests.
            context = getActivity();
            buildRootLayout();
            loadAttributes();
            bindAdapter();
            if (context instanceof WMPromotionsActivity) {
                ((WMPromotionsActivity) context).setToolbarTitle("User Attributes");
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle bundle
    ) {
        // Falls back to an empty View when onCreate failed before the root was built.
        return rootLayout != null ? rootLayout : new View(getContext());
    }

    @Override
    public void onStart() {
        ClickBinder.onStarted(this);
        super.onStart();
    }

    @Override
    public void onPause() {
        ClickBinder.onPaused(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ClickBinder.onResumed(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        ClickBinder.onStopped(this);
        super.onStop();
    }
}
