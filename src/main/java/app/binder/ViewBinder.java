/*
 * Lifecycle contract for a bound view: create, save state to a Bundle, inflate into a container,
 * report attachment and destroy.
 */
package app.binder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface ViewBinder {
    void onCreate(Bundle savedInstanceState);

    void onSaveState(Bundle outState);

    void createView(LayoutInflater inflater , ViewGroup container);

    boolean isAttached();

    void onDestroy();
}
