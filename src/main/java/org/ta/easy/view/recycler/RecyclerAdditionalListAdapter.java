/*
 * Shows additional services as checkable rows with formatted prices. setDataChanged splits an
 * ordered map into two parallel lists, items and checked flags, which share indexes. A row click
 * flips the flag at its position, updates that row's check mark directly and tells the listener.
 * The flags live only in this adapter, so the caller learns of changes only through onCheck.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiServiceTariffs;

/**
 * Extra services, each with its price, checked as the map says. A click toggles the row.
 */
public class RecyclerAdditionalListAdapter extends RecyclerView.Adapter<RecyclerAdditionalListAdapter.ViewItemHolder> {
    private final LayoutInflater mInflater;
    /**
     * Created here for the caller to attach to the list through getLayoutManager.
     */
    private final LinearLayoutManager mLinearLayoutManager;
    private final List<TaxiServiceTariffs.Additional> mItems = new ArrayList<>();
    /**
     * Kept index-aligned with mItems; setDataChanged always refills both together.
     */
    private final List<Boolean> mChecked = new ArrayList<>();
    /**
     * Empty until setCurrencyName is called, so until then prices show with no currency suffix.
     */
    private String mCurrencyName = "";
    private OnRecyclerViewCheckListener mListener;

    public RecyclerAdditionalListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mLinearLayoutManager = new LinearLayoutManager(context);
    }

    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    public void setCurrencyName(String currencyName) {
        mCurrencyName = currencyName;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewCheckListener(OnRecyclerViewCheckListener listener) {
        mListener = listener;
    }

    public void setDataChanged(LinkedHashMap<TaxiServiceTariffs.Additional, Boolean> items) {
        mItems.clear();
        mChecked.clear();
        mItems.addAll(items.keySet());
        // A LinkedHashMap yields keys and values in the same insertion order, so both lists line
        // up index by index.
        mChecked.addAll(items.values());
        notifyDataSetChanged();
    }

    @Override
    public ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewItemHolder(mInflater.inflate(R.layout.item_additional_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewItemHolder holder, int position) {
        TaxiServiceTariffs.Additional item = mItems.get(position);
        holder.mCheck.setChecked(mChecked.get(position));
        holder.mCheck.setText(item.getName());
        // Two decimals in the device locale, e.g. price 30 with "UAH" gives "30.00 UAH" in an
        // English locale.
        holder.mPrice.setText(String.format(Locale.getDefault(), "%.2f %s", item.getPrice(), mCurrencyName));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CheckedTextView mCheck;
        private final TextView mPrice;

        ViewItemHolder(View itemView) {
            super(itemView);
            mCheck = itemView.findViewById(R.id.additional);
            mPrice = itemView.findViewById(R.id.price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the row is being removed or the data has changed without a
            // new layout; the click is then ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            boolean checked = !mChecked.get(position);
            mChecked.set(position, checked);
            // Sets the view directly instead of notifying the adapter, so the row is not rebound.
            mCheck.setChecked(checked);
            if (mListener != null) {
                mListener.onCheck(view, position, checked);
            }
        }
    }
}
