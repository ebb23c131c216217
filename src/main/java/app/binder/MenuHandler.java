/*
 * Callback contract for creating an options menu, handling item selection and setting up a
 * toolbar.
 */
package app.binder;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public interface MenuHandler {
    boolean onMenuItemSelected(MenuItem item);

    boolean createMenu(Menu menu, MenuInflater inflater);

    void setupToolbar(Toolbar toolbar);
}
