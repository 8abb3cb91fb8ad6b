/*
 * Shows a vertical, single-choice list of taxi tariffs; each row has a name, a price taken from a
 * map keyed by car type, and payment icons. The host passes the price map to the constructor, then
 * calls setDataChanged with the tariff list and the index to check. onBindViewHolder maps each
 * index to a tariff and hands it to the holder's bind, which reads the shared price map, the
 * shared checked index and the service settings. A row click moves the checked index to that row,
 * tells the listener and rebinds every row.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;

public class RecyclerCarTariffListAdapter extends RecyclerView.Adapter<RecyclerCarTariffListAdapter.ViewTestItemHolder> {
    private final LayoutInflater mInflater;
    private final String mTariffNameDefault;
    private final LinearLayoutManager mLinearLayoutManager;
    /**
     * Price text per car type, read on every bind; an entry holding a single space counts as not
     * yet known and leaves the progress bar as it was. The constructor replaces this empty map
     * with the caller's own map object, so entries the caller adds later appear on the next
     * rebind.
     */
    HashMap<String, String> pre_tarrifs_price = new HashMap<>();
    private List<TaxiServiceTariffs.Tariff> mItems;
    private final TaxiServiceSettings settings;
    private OnRecyclerViewCheckListener mListener;
    /**
     * Index of the row drawn as checked; it starts at the first row and is changed only by
     * setDataChanged and by a row click.
     */
    private int mLastSelectedPosition = 0;
    Context ctx;

    public RecyclerCarTariffListAdapter(final Context context, final TaxiServiceSettings settings, HashMap<String, String> pre) {
        this.pre_tarrifs_price = pre;
        this.settings = settings;
        this.mInflater = LayoutInflater.from(context);
        this.mTariffNameDefault = context.getString(R.string.defaults);
        this.mLinearLayoutManager = new LinearLayoutManager(context);
        this.mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ctx = context;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    public void setOnRecyclerViewCheckListener(final OnRecyclerViewCheckListener listener) {
        this.mListener = listener;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter, but the
     * tariff objects themselves are shared.
     */
    public void setDataChanged(final List<TaxiServiceTariffs.Tariff> items, int position) {
        this.mLastSelectedPosition = position;
        this.mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewTestItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.item_addtariffs_list, parent, false);
        return new ViewTestItemHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final ViewTestItemHolder holder, final int position) {
        if (holder != null) {
            // Bound positions run from 0 to count minus one, so the remainder leaves them
            // unchanged, e.g. 3 % 5 = 3.
            int _position = position % getItemCount();
            TaxiServiceTariffs.Tariff item = getItem(_position);
            // A negative id gets the localized default label as its name, and this renames the
            // shared tariff object itself, not a copy.
            if (item != null && item.getId() < 0) {
                item.setName(this.mTariffNameDefault);
            }
            holder.bind(_position, item);
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    private TaxiServiceTariffs.Tariff getItem(int position) {
        return getItemCount() > 0 ? mItems.get(position) : null;
    }

    public class ViewTestItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon_money;
        private final CheckedTextView mTariff;
        private final ImageView icon_card;
        private final OnRecyclerViewCheckListener mListener;
        ProgressBar progressBar;
        private final TextView price_tariff;
        private final TextView tariff_name;
        LinearLayout linear;
        View views;

        ViewTestItemHolder(final View itemView, final OnRecyclerViewCheckListener listener) {
            super(itemView);
            this.mListener = listener;
            this.mTariff = itemView.findViewById(R.id.additional);
            this.icon_card = itemView.findViewById(R.id.icon_card);
            this.icon_money = itemView.findViewById(R.id.icon_money);
            this.price_tariff = itemView.findViewById(R.id.text_price_by_tariff);
            this.tariff_name = itemView.findViewById(R.id.tariff_name);
            this.progressBar = itemView.findViewById(R.id.progressBar4);
            this.linear = itemView.findViewById(R.id.linear_price);
            this.views = itemView;
            itemView.setOnClickListener(this);
            // Holders of this list are kept out of the recycle pool, so icon and progress-bar
            // changes made in bind are not carried to another row.
            setIsRecyclable(false);
        }

        void bind(final int position, final TaxiServiceTariffs.Tariff item) {
            // From API level 52 on, the price block stays and a progress bar waits for the price;
            // below it the price block is collapsed to zero height.
            if (TaxiService.getInstance().getApi() >= 52) {
                // With a known price, hiding the bar is not enough: its width is set to zero so
                // the price gets its space. A missing entry, or an empty map, shows the bar, while
                // a single-space entry changes nothing.
                if (pre_tarrifs_price.size() > 0 && pre_tarrifs_price.get(item.getCarType()) != null) {
                    if (!pre_tarrifs_price.get(item.getCarType()).equals(" ")) {
                        progressBar.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        progressBar.setLayoutParams(param);
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                linear.setLayoutParams(param);
            }
            // A car type absent from the map sets null, which shows empty text.
            price_tariff.setText(pre_tarrifs_price.get(item.getCarType()));
            tariff_name.setText(item.getName());
            if (this.mTariff != null) {
                // The check comes from the shared index, so after a rebind only the row at
                // mLastSelectedPosition is checked.
                this.mTariff.setChecked(mLastSelectedPosition == position);
                // Icons are only hidden here, never shown again: card pay off in settings hides
                // the card icon, order type "1" hides it too, and order type "2" hides the money
                // icon.
                if (!settings.isCardPayEnable()) {
                    this.icon_card.setVisibility(View.INVISIBLE);
                }
                switch (item.getOrder_type_in_app()) {
                    case "1":
                        this.icon_card.setVisibility(View.INVISIBLE);
                        break;
                    case "2":
                        this.icon_money.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onClick(final View view) {
            if (this.mTariff != null) {
                // Saved before the rebind, so notifyDataSetChanged redraws every row's check from
                // this index. The clicked row is the checked one, and the listener is told so.
                mLastSelectedPosition = getAdapterPosition();
                this.mTariff.setChecked(true);
                final int position = getAdapterPosition();
                // The listener always receives true as the checked state, since the clicked row
                // was just checked.
                if (this.mListener != null && position != RecyclerView.NO_POSITION) {
                    this.mListener.onCheck(view, position, this.mTariff.isChecked());
                }
                notifyDataSetChanged();
            }
        }
    }
}
