/*
 * Shows past orders as a vertical list, one row per History entry with its date, time, route and
 * price. The owner attaches the layout manager from getLayoutManager to its RecyclerView and
 * supplies rows through setDataChanged, which copies the list and redraws every row. Each holder
 * keeps the click and menu listeners the adapter held when that holder was created. A tap on the
 * row goes to the click listener, and a tap on the menu view opens a popup whose choice goes to
 * the menu listener, both with the row's current adapter position.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.History;
import org.ta.easy.instances.TaxiService;

public class RecyclerHistoryListAdapter extends RecyclerView.Adapter<RecyclerHistoryListAdapter.ViewListItemHolder> {

    private final LayoutInflater mInflater;

    /**
     * Null until setDataChanged is first called; getItemCount treats null as an empty list.
     */
    private List<History> mItems;
    /**
     * Built once with vertical orientation and only handed out, so the caller must attach it to
     * the RecyclerView itself.
     */
    private final LinearLayoutManager mLinearLayoutManager;
    private OnRecyclerViewClickListener mListener;
    private OnRecyclerViewMenuListener mMenuListener;

    public RecyclerHistoryListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener listener) {
        mListener = listener;
    }

    public void setOnRecyclerViewMenuListener(OnRecyclerViewMenuListener listener) {
        mMenuListener = listener;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    /**
     * Copies the list, so later edits to the caller's list change no row until this is called
     * again; null data throws NullPointerException from the ArrayList constructor.
     */
    public void setDataChanged(List<History> data) {
        mItems = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own copy, or null before any data was set.
     */
    public List<History> getData() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Guards only against an empty list; positions come from RecyclerView and stay below
     * getItemCount.
     */
    private History getItem(int position) {
        return getItemCount() > 0 ? mItems.get(position) : null;
    }

    @NonNull
    @Override
    public ViewListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The listeners are read here, so a listener set after a holder exists never reaches that
        // holder.
        return new ViewListItemHolder(mInflater.inflate(R.layout.item_order_history_list, parent, false), mListener, mMenuListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewListItemHolder holder, int position) {
        holder.onBind(getItem(position));
    }

    @Override
    public void onViewRecycled(@NonNull ViewListItemHolder holder) {
        super.onViewRecycled(holder);
    }

    class ViewListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mDate;
        private final TextView mTime;
        private final TextView mStart;
        private final TextView mFinish;
        private final TextView mCost;

        private final OnRecyclerViewClickListener mListener;
        private final OnRecyclerViewMenuListener mMenuListener;

        ViewListItemHolder(View view, OnRecyclerViewClickListener listener, OnRecyclerViewMenuListener menuListener) {
            super(view);
            mListener = listener;
            mMenuListener = menuListener;
            mDate = view.findViewById(R.id.history_date);
            mTime = view.findViewById(R.id.history_time);
            mStart = view.findViewById(R.id.start);
            mFinish = view.findViewById(R.id.finish);
            mCost = view.findViewById(R.id.cost);

            // The row and its menu view share this handler, and onClick tells them apart by view
            // id.
            view.setOnClickListener(this);
            view.findViewById(R.id.address_menu).setOnClickListener(this);
        }

        void onBind(History item) {
            if (item != null) {
                // The date must split on "-" into at least three parts, or indexing throws
                // ArrayIndexOutOfBoundsException; the second and third parts are shown joined by a
                // slash.
                String month = item.getDate().split("-")[1];
                String day = item.getDate().split("-")[2];
                mDate.setText(String.format("%s/%s", month, day));
                // Only the text before the first "-" is kept, and a time with no "-" is shown
                // whole.
                mTime.setText(item.getTime().split("-")[0]);
                String s = "";
                if (item.getRoads().size() > 0) {
                    // A route whose first and last roads differ shows "start -" in mStart and the
                    // last road in mFinish; with one road, index 0 and index size-1 are the same
                    // entry, so mFinish is hidden and only that address is shown.
                    if (!item.getRoads(0).equals(item.getRoads(item.getRoads().size() - 1))) {
                        s = String.format("%s %s -", item.getRoads(0).getStreet(), item.getRoads(0).getHouse());
                        String finish = String.format("%s %s", item.getRoads(item.getRoads().size() - 1).getStreet(), item.getRoads(item.getRoads().size() - 1).getHouse());
                        mFinish.setVisibility(View.VISIBLE);
                        mFinish.setText(finish);
                    } else {
                        mFinish.setVisibility(View.GONE);
                        s = String.format("%s %s", item.getRoads(0).getStreet(), item.getRoads(0).getHouse());
                    }
                    // Only the start line is lowercased; the finish line keeps its case.
                    mStart.setText(s.toLowerCase());
                }
                // The price is shown large and the currency small, joined by a non-breaking space
                // and stored as a spannable buffer.
                mCost.setText(Html.fromHtml(String.format("<big>%s</big>&nbsp<small>%s</small>",
                        item.getPrice(), TaxiService.getInstance().getCurrency())), TextView.BufferType.SPANNABLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.address_menu) {
                onCreateContextMenu(v);
            } else {
                // NO_POSITION comes back while the row is being removed or before layout has
                // settled, and such clicks are dropped.
                int position = getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onClick(v, position);
                }
            }
        }

        private void onCreateContextMenu(final View v) {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_history, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The position is read when an item is chosen rather than when the popup
                    // opened, so it follows any list changes made in between.
                    int position = getAdapterPosition();
                    if (mMenuListener != null && position != RecyclerView.NO_POSITION) {
                        mMenuListener.onMenuItemClick(v, position, item);
                    }
                    // Returning false marks the click as not consumed by this listener.
                    return false;
                }
            });

            popupMenu.show();
        }
    }
}
