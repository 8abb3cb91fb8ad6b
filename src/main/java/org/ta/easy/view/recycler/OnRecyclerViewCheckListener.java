/*
 * Reports that a list row's check was toggled, with the row's adapter position and its new state.
 */
package org.ta.easy.view.recycler;

import android.view.View;

public interface OnRecyclerViewCheckListener {
    void onCheck(View view, int position, boolean checked);
}
