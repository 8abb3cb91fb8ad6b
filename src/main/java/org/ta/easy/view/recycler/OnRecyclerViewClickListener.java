/*
 * Reports a click on a list row, with the row's adapter position.
 */
package org.ta.easy.view.recycler;

import android.view.View;

public interface OnRecyclerViewClickListener {
    void onClick(View view, int position);
}
