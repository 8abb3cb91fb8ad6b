/*
 * Reports a menu item chosen for a list row at its adapter position.
 */
package org.ta.easy.view.recycler;

import android.view.MenuItem;
import android.view.View;

public interface OnRecyclerViewMenuListener {
    void onMenuItemClick(View view, int position, MenuItem item);
}
