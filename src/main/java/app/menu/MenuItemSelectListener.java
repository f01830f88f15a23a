/*
 * Menu item selection callback that returns whether the selection was handled.
 */
package app.menu;

import android.view.MenuItem;

public interface MenuItemSelectListener {
    boolean onMenuItemSelected(MenuItem menuItem);
}
