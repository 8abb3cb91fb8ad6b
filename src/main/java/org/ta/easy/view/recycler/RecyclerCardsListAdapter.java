/*
 * Lists payment cards, each row with a type image, the card number, a default marker and a popup
 * menu. setDataChanged copies the cards in, and onBindViewHolder hands each card to the holder's
 * onBind. The menu icon opens a popup whose clicks go to the menu listener together with the row
 * position. The constructor flag picks which of two menu resources the popup inflates.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Cards;

public class RecyclerCardsListAdapter extends RecyclerView.Adapter<RecyclerCardsListAdapter.ViewListItemHolder> {
    /**
     * Each adapter keeps its own value, so each list picks its own menu.
     */
    boolean delete_card = true;
    private final LayoutInflater mInflater;
    private final LinearLayoutManager mLinearLayoutManager;
    private OnRecyclerViewMenuListener mMenuListener;
    private List<Cards> mItems;

    public RecyclerCardsListAdapter(final Context context, boolean delete_card) {
        this.mInflater = LayoutInflater.from(context);
        this.mLinearLayoutManager = new LinearLayoutManager(context);
        this.mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.delete_card = delete_card;
    }


    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    public void setOnRecyclerViewMenuListener(final OnRecyclerViewMenuListener listener) {
        this.mMenuListener = listener;
    }

    /**
     * Copies the items, so the adapter's list is separate from the caller's.
     */
    public void setDataChanged(final List<Cards> items) {
        this.mItems = new ArrayList<>();
        this.mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it show only after the adapter is
     * notified.
     */
    public List<Cards> getData() {
        return this.mItems;
    }

    public boolean isEmpty() {
        return (getItemCount() == 0);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Gives null only for an empty list; otherwise the position must be in range.
     */
    public Cards getItem(int position) {
        return  getItemCount() > 0 ? mItems.get(position) : null;
    }

    @Override
    public ViewListItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.item_card, parent, false);
        return new ViewListItemHolder(view, this.mMenuListener);
    }

    @Override
    public void onBindViewHolder(ViewListItemHolder holder, int position) {
        holder.onBind(getItem(position));
    }

    class ViewListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mType;
        private final TextView mDefault;
        private boolean isDefault = false;
        private final TextView mCardNum;
        private final OnRecyclerViewMenuListener mMenuListener;

        ViewListItemHolder(final View itemView, final OnRecyclerViewMenuListener listener) {
            super(itemView);
            this.mType = itemView.findViewById(R.id.type);
            this.mCardNum = itemView.findViewById(R.id.card_number);
            this.mDefault = itemView.findViewById(R.id.marker);
            this.mMenuListener = listener;
            // The menu icon gets a click handler only if a listener was set before this holder was
            // created. Holders made earlier keep no handler, so setOnRecyclerViewMenuListener
            // belongs before the list is shown.
            if (this.mMenuListener != null) {
                final View menuView = itemView.findViewById(R.id.address_menu);
                menuView.setOnClickListener(this);
            }
        }

        void onBind(Cards item) {
            if (item != null) {
                // The set-default entry is offered only for a verified card that is not yet the
                // default. A verified default card gives false, and so does any unverified card.
                isDefault = !item.isDefault() && item.isVerified();
                mType.setImageResource(item.getCardType());
                if (item.isVerified()) {
                    mCardNum.setText(item.getCardNumber());
                    mDefault.setVisibility(item.isDefault() ? View.VISIBLE : View.GONE);
                } else {
                    // Unverified cards show their number and the verification label as hints. A
                    // recycled row drops the number text and the marker of the card it showed.
                    mCardNum.setText(null);
                    mDefault.setVisibility(View.GONE);
                    mCardNum.setHint(item.getCardNumber());
                    mDefault.setHint(R.string.verification);
                }
            }
        }

        private void onCreateContextMenu(final View view) {
            final PopupMenu menu = new PopupMenu(view.getContext(), view);
            if (delete_card) {
                menu.getMenuInflater().inflate(R.menu.menu_cards_manage, menu.getMenu());
            } else {
                menu.getMenuInflater().inflate(R.menu.menu_cards_manage2, menu.getMenu());
            }
            menu.setOnMenuItemClickListener(item -> {
                // The position is read when the entry is clicked, not when the menu opened. A row
                // with NO_POSITION is not reported, and returning false leaves the click
                // unconsumed.
                final int position = this.getAdapterPosition();
                if (mMenuListener != null && position != RecyclerView.NO_POSITION) {
                    mMenuListener.onMenuItemClick(view, position, item);
                }
                return false;
            });

            // Both menu resources need an item with this id, since the result is used without a
            // null check.
            MenuItem item = menu.getMenu().findItem(R.id.menu_default);
            item.setVisible(isDefault);
            menu.show();
        }

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // The id check limits the popup to the menu icon, the only view that gets this holder
            // as its click handler.
            if (id == R.id.address_menu) {
                this.onCreateContextMenu(view);
            }
        }
    }
}
