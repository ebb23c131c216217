/*
 * Keeps a screen path string for the current view. The set methods derive it from the activity's
 * class name, the visible fragment's class or back-stack name, and a list or tab position;
 * buildPath and toString report it. A non-empty override path replaces the derived one entirely.
 * currentPath starts as AB_START and keeps its last value when a lookup fails.
 */
package app.overlay;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public final class ScreenTracker {
    public boolean includeDomain = false;
    public String currentPath = "AB_START";
    public String overridePath;
    public String domain;

    public String buildPath() {
        // With no override, currentPath MainActivity#HomeFragment, domain shop and includeDomain
        // true give MainActivity#HomeFragment|www|shop. The suffix is dropped when the flag is
        // false or the domain is empty.
        return TextUtils.isEmpty(overridePath)
                ? currentPath + (TextUtils.isEmpty(domain) || !includeDomain ? "" : ("|www|" + domain))
                : overridePath;
    }

    public final String getVisibleFragmentName(Activity activity) {
        String name = "";
        try {
            if (activity instanceof FragmentActivity) {
                List<Fragment> fragments = ((FragmentActivity)activity).getSupportFragmentManager().getFragments();
                if (fragments != null && 0 < fragments.size()) {
                    // Every visible fragment overwrites name, so the last matching one in the
                    // manager's list wins.
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment.getUserVisibleHint() && fragment.isVisible()) {
                            name = fragment.getClass().getSimpleName();
                        }
                    }
                }
            } else {
                FragmentManager fManager = activity.getFragmentManager();
                if (0 < fManager.getBackStackEntryCount()) {
                    // Uses the bottom entry of the platform back stack. If its name is one of the
                    // two listed fragments the result is empty. A null entry name throws and is
                    // caught, which also gives an empty result.
                    FragmentManager.BackStackEntry entry = fManager.getBackStackEntryAt(0);
                    if(entry.getName().contentEquals("ABCaptureViewFragment") || entry.getName().contentEquals("ABPromotionFragment"))
                        return name;
                    name = entry.getName();
                }
            }
        } catch (final Throwable t) {
            // Any failure leaves the name empty.
            Logger.i("===ERR getVisibleFragmentName " + t.getLocalizedMessage());
        }

        return name;
    }

    public void setListPath(int position, Activity activity) {
        if (activity != null) {
            try {
                String ACTIVITY_URI = activity.getClass().getSimpleName(),
                        FRAGMENT_URI = getVisibleFragmentName(activity);
                StringBuilder pathBuilder = new StringBuilder();
                // With activity MainActivity, position 3 and fragment HomeFragment this yields
                // MainActivity/ListLayout#3/HomeFragment; without a fragment the trailing part is
                // omitted.
                pathBuilder
                        .append(ACTIVITY_URI).append("/ListLayout")
                        .append("#").append(position);

                if (!FRAGMENT_URI.contentEquals("")) {
                    pathBuilder.append("/").append(FRAGMENT_URI);
                }
                currentPath = pathBuilder.toString();
            } catch (final Exception e) {
                Logger.i("===ERR setCurrViewPathListRecyclerActivity " + e.getLocalizedMessage());
            }
        }
    }

    public void setIncludeDomain(Boolean value)
    {
        // A null argument throws on unboxing.
        includeDomain = value;
    }
    public void setDomain(String value) {
        this.domain = value;
    }

    /**
     * @return current path
     */
    public final String getCurrentScreenFullPath() {

        try {
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity != null) {
                String ACTIVITY_URI = activity.getClass().getSimpleName(),
                        FRAGMENT_URI = getVisibleFragmentName(activity);

                StringBuilder pathBuilder = new StringBuilder();
                // Gives MainActivity#HomeFragment, or just the activity name when no fragment is
                // found. Null means there is no current activity or a failure occurred.
                pathBuilder.append(ACTIVITY_URI);
                if (!FRAGMENT_URI.contentEquals("")) {
                    pathBuilder.append("#").append(FRAGMENT_URI);
                }
                return pathBuilder.toString();
            }
        } catch(final Exception e)
        {
            Logger.i("===ERR getCurrentScreenFullPath " + e.getLocalizedMessage());
        }
        return null;
    }

    public void setTabPath(int position, Activity activity) {

        if (activity != null) {
            try {
                String ACTIVITY_URI = activity.getClass().getSimpleName(),
                        FRAGMENT_URI = getVisibleFragmentName(activity);

                StringBuilder pathBuilder = new StringBuilder();
                // This has the same shape as setListPath with TabLayout in place of ListLayout,
                // for example MainActivity/TabLayout#0.
                pathBuilder
                        .append(ACTIVITY_URI).append("/TabLayout")
                        .append("#").append(position);
                if (!FRAGMENT_URI.contentEquals("")) {
                    pathBuilder.append("/").append(FRAGMENT_URI);
                }
                currentPath = pathBuilder.toString();
            } catch(final Exception e) {
                Logger.i("===ERR setCurrViewPathTabbedActivity " + e.getLocalizedMessage());
            }
        }
    }

    public void setOverridePath(String path) {
        overridePath = path;
    }

    public String getOverridePath() {
        return overridePath;
    }

    public void refreshCurrentPath() {
        String path = getCurrentScreenFullPath();
        // A null lookup leaves the previous currentPath in place rather than clearing it.
        if (path != null) {
            currentPath = path;
        }
    }

    @Override
    public String toString(){
        return buildPath();
    }

}
