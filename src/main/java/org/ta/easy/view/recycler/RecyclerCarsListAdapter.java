/*
 * Shows drivers' cars as a vertical list to pick from. setDataChanged copies the drivers in, and
 * onBindViewHolder passes each one to the holder's setRecentView. The click listener goes to each
 * holder when it is created, so it must be set before rows are made.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Driver;

public class RecyclerCarsListAdapter extends RecyclerView.Adapter<ViewCarsItemHolder> {
    private final LayoutInflater mInflater;
    private final LinearLayoutManager mLinearLayoutManager;
    private OnRecyclerViewClickListener mListener;
    private List<Driver> mItems;

    public RecyclerCarsListAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);
        mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    }

    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    public void setOnRecyclerViewClickListener(final OnRecyclerViewClickListener listener) {
        this.mListener = listener;
    }

    public void setDataChanged(final List<Driver> items) {
        // Copies the list; getData returns this copy itself, not a new one.
        this.mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public List<Driver> getData() {
        return this.mItems;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Gives null only when the list is empty.
     */
    private Driver getItem(int position) {
        return getItemCount() > 0 ? mItems.get(position) : null;
    }

    @Override
    public ViewCarsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.select_car_item, parent, false);
        return new ViewCarsItemHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(ViewCarsItemHolder holder, int position) {
        // Bound positions are below the item count, so the remainder equals the position, e.g. 2 %
        // 4 = 2.
        int _position = position % getItemCount();
        holder.setRecentView(getItem(_position));
    }

    @Override
    public void onViewRecycled(ViewCarsItemHolder holder) {
        super.onViewRecycled(holder);
    }

}
