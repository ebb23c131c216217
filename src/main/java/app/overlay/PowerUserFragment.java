/*
 * Fragment that shows a list or, when there are no items, an empty-state message, and narrows the
 * list as the search text changes. Its views are built in code: setupRootLayout makes the root,
 * and setupViews adds the message and list to it, both using the context saved in onCreate. The
 * event bus broadcast that starts power user mode triggers refreshList on the main thread.
 * refreshList rebuilds the views and shows either the list or the message, depending on items.
 */
package app.overlay;

import androidx.fragment.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.HashMap;
import java.util.List;

/**
 * Implements both the androidx and the platform SearchView query listeners; their method
 * signatures match, so one pair of methods serves either widget.
 */
public class PowerUserFragment extends Fragment
        implements EventBus.BroadcastListener, SearchView.OnQueryTextListener,
        android.widget.SearchView.OnQueryTextListener {

    public CampaignListFragment.CampaignListener adapterListener;
    public PromotionListAdapter adapter;
    public List items;
    public HashMap extras = new HashMap();
    public Context activity;
    public ListView listView;
    public TextView emptyView;
    public LinearLayout rootLayout;
    public PowerUserFragment() {
    }

    @Override
    public void onEvent(final String eventName, final Bundle params) {

        switch (eventName) {
            // Other event names are ignored. The refresh touches views, which Android allows only
            // on the main thread, and posting to the main looper makes that hold whatever thread
            // delivers the event.
            case "walkme.sdk.START_POWER_USER_MODE":
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved here because setupRootLayout and setupViews build their views with it, so both
        // must run after onCreate.
        activity = getActivity();
        if (getArguments() != null) {
            getArguments().getInt("state");
        }
    }


    public void setupRootLayout() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int height = RelativeLayout.LayoutParams.MATCH_PARENT;

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(width, height);
        rootLayout.setLayoutParams(relParams);
    }

    public void setupViews() {

        emptyView = new TextView(activity);

        emptyView.setText("\nNothing here yet");
        emptyView.setTextSize(20);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.parseColor(Theme.COLOR_GREY));

        listView = new ListView(activity);
        listView.setDivider(new ColorDrawable(Color.parseColor(Theme.COLOR_LIGHT_GREY)));
        listView.setDividerHeight(2);

        // Without a root from setupRootLayout, the views are created but never attached.
        if (rootLayout != null) {
            rootLayout.addView(emptyView);
            rootLayout.addView(listView);
        }
    }

    @Override
    public void onResume() {
        // Each lifecycle hook reports to the click binder before calling the superclass.
        Bindings.ClickBinder.onFragmentResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        Bindings.ClickBinder.onFragmentPause(this);
        super.onPause();
    }


    @Override
    public void onStart() {
        Bindings.ClickBinder.onFragmentStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Bindings.ClickBinder.onFragmentStop(this);
        super.onStop();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is consumed without extra work, since filtering already happens as the text
        // changes.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // Null or empty text is passed as an empty string, so the adapter never receives null.
            if (TextUtils.isEmpty(newText)) {
                adapter.filter("");
            } else {
                adapter.filter(newText);
            }
        }
        return true;
    }


    public void refreshList() {
        // Fresh views are created on every refresh, so the visibility set below applies to the new
        // views.
        setupViews();
        // Null or empty items show the message and hide the list; otherwise the list is shown and
        // the adapter is notified so it redraws.
        if (items != null && !items.isEmpty()) {
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
