/*
 * Shows drivers as a vertical list of cards with name, car, colour, plate number, rating, two
 * photos and a status icon. setDataChanged copies the drivers in, and onBindViewHolder passes each
 * one to the holder's onBind. onBind fills the texts, starts Glide loads for the photos and tints
 * the status icon with one of the two colours resolved in the constructor. A row click reports the
 * row position to the listener the holder received when it was created.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.TaxiService;

public class RecyclerDriversListAdapter extends RecyclerView.Adapter<RecyclerDriversListAdapter.ViewListItemHolder> {
    private final LayoutInflater mInflater;
    private final LinearLayoutManager mLinearLayoutManager;
    /**
     * Index 0 tints the lock icon of blocked drivers; index 1 tints the star icon of all others.
     */
    private final int[] mColors;
    private OnRecyclerViewClickListener mListener;
    private List<Driver> mItems;

    public RecyclerDriversListAdapter(final Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mLinearLayoutManager = new LinearLayoutManager(context);
        this.mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.mColors = new int[] {
                ContextCompat.getColor(context, R.color.md_red_500),
                ContextCompat.getColor(context, R.color.md_orange_A400)
        };
    }

    public void setOnRecyclerViewClickListener(final OnRecyclerViewClickListener listener) {
        this.mListener = listener;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    /**
     * Copies the list, so the adapter does not follow later changes to the caller's list; getData
     * returns this copy itself.
     */
    public void setDataChanged(final List<Driver> items) {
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
    public ViewListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured here, so rows created before setOnRecyclerViewClickListener
        // keep the earlier value.
        return new ViewListItemHolder(mInflater.inflate(R.layout.item_driver, parent, false), this.mListener);
    }

    @Override
    public void onBindViewHolder(ViewListItemHolder holder, int position) {
        holder.onBind(getItem(position));
    }

    @Override
    public void onViewRecycled(ViewListItemHolder holder) {
        super.onViewRecycled(holder);
    }

    class ViewListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CircleImageView mImageDriver;
        private final CircleImageView mImageCar;
        private final ImageView mStatus;
        private final TextView mDriver;
        private final TextView mCar;
        private final TextView mColor;
        private final TextView mNumber;
        private final TextView mRate;
        private TextView mOrderDate;
        private final OnRecyclerViewClickListener mListener;
        ViewListItemHolder(View itemView, final OnRecyclerViewClickListener listener) {
            super(itemView);
            this.mListener = listener;
            mImageDriver = itemView.findViewById(R.id.img_driver);
            mImageCar = itemView.findViewById(R.id.img_car);
            mStatus = itemView.findViewById(R.id.status);
            mDriver = itemView.findViewById(R.id.driver);
            mCar = itemView.findViewById(R.id.car);
            mColor = itemView.findViewById(R.id.color);
            mNumber = itemView.findViewById(R.id.number);
            mRate = itemView.findViewById(R.id.rate);

            itemView.setOnClickListener(this);
        }

        void onBind(Driver item) {
            // A null item leaves the row showing whatever it showed before.
            if (item == null) {
                return;
            }
            mDriver.setText(item.getDriverName());
            mCar.setText(item.getModelCar());
            mColor.setText(item.getColor());
            mNumber.setText(item.getNumber());
            // The precision in %.3s cuts the rate's string form to its first three characters
            // without rounding, e.g. 4.875 gives "4.8" and 10.5 gives "10.".
            mRate.setText(String.format("%.3s", item.getRate()));
            String driverPhoto = item.getImageDriver();
            // A null path and an empty path both count as no photo. Loads go through the
            // application context, so they follow the application's lifecycle rather than a
            // screen's, and the placeholder shows until the image arrives.
            if (driverPhoto != null && !driverPhoto.equals("")) {
                Glide.with(mImageDriver.getContext().getApplicationContext())
                        .load(TaxiService.getInstance().getUrlString(driverPhoto))
                        .apply(new RequestOptions().placeholder(R.drawable.title_car_taxi_list))
                        .into(mImageDriver);
            } else {
                // A recycled row drops the photo, or the load, of the driver it showed.
                Glide.with(mImageDriver.getContext().getApplicationContext()).clear(mImageDriver);
                mImageDriver.setImageDrawable(null);
            }
            String carPhoto = item.getImageCar();
            // Same rule as for the driver photo, loaded into the car image.
            if (carPhoto != null && !carPhoto.equals("")) {
                Glide.with(mImageDriver.getContext().getApplicationContext())
                        .load(TaxiService.getInstance().getUrlString(carPhoto))
                        .apply(new RequestOptions().placeholder(R.drawable.title_car_taxi_list))
                        .into(mImageCar);
            } else {
                Glide.with(mImageDriver.getContext().getApplicationContext()).clear(mImageCar);
                mImageCar.setImageDrawable(null);
            }
            // Each branch sets both the icon and its tint, so a rebound row never keeps the
            // previous driver's status.
            if (item.isBlocked()) {
                mStatus.setImageResource(R.drawable.ic_lock_alert);
                mStatus.setColorFilter(mColors[0], PorterDuff.Mode.SRC_IN);
            } else {
                mStatus.setImageResource(R.drawable.ic_star);
                mStatus.setColorFilter(mColors[1], PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public void onClick(View view) {
            final int position = this.getAdapterPosition();
            // A row whose adapter position is NO_POSITION is not reported to the listener.
            if (this.mListener != null && position != RecyclerView.NO_POSITION) {
                this.mListener.onClick(view, position);
            }
        }
    }
}
