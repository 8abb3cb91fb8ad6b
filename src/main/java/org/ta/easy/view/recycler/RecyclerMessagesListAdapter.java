/*
 * Shows each Message's title and body in a vertical list laid out in reverse, so item 0 sits at
 * the bottom. The caller attaches the layout manager from getLayoutManager and supplies rows
 * through setDataChanged, which copies the list and redraws. Holders opt out of recycling, so rows
 * are inflated again rather than reused.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Message;

public class RecyclerMessagesListAdapter extends RecyclerView.Adapter<RecyclerMessagesListAdapter.ViewItemHolder> {

    private final LayoutInflater mInflater;

    /**
     * Null until setDataChanged runs; getItemCount reports zero until then.
     */
    private List<Message> mItems;
    private final LinearLayoutManager mLinearLayoutManager;

    public RecyclerMessagesListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // With reverse layout, item 0 sits at the bottom and later items stack above it, so a
        // short list keeps against the bottom edge. Stacking from the end as well would move it
        // back to the top.
        mLinearLayoutManager.setStackFromEnd(false);
        mLinearLayoutManager.setReverseLayout(true);
    }

    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    /**
     * Copies the list, so later edits to the caller's list have no effect here; null data throws
     * NullPointerException.
     */
    public void setDataChanged(List<Message> data) {
        mItems = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewItemHolder(mInflater.inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewItemHolder holder, int position) {
        // RecyclerView binds only positions below a non-zero count, so the modulo leaves the index
        // unchanged; with 3 items, position 2 gives 2 % 3 = 2.
        holder.bind(getItem(position % getItemCount()));
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    private Message getItem(int position) {
        return getItemCount() > 0 ? mItems.get(position) : null;
    }

    class ViewItemHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView mTitle;
        private final AppCompatTextView mMessage;

        ViewItemHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mMessage = view.findViewById(R.id.message);
            // A holder marked not recyclable is never returned to the view pool, so a row that
            // leaves the screen is dropped and a fresh view is inflated for the next one.
            setIsRecyclable(false);
        }

        void bind(Message item) {
            // A null item leaves both texts as they already were.
            if (item != null) {
                mTitle.setText(item.getTitle());
                mMessage.setText(item.getMessage());
            }
        }
    }
}
