/*
 * Holds the three text views of one car row, which setRecentView fills from a Driver. Row clicks
 * are forwarded, with their adapter position, to an optional listener.
 */
package org.ta.easy.view.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.ta.easy.R;
import org.ta.easy.instances.Driver;

/**
 * A row of select_car_item: a driver's car, its colour and number.
 */
public class ViewCarsItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView mCar;
    private final TextView mColor;
    private final TextView mNumber;
    private final OnRecyclerViewClickListener mListener;

    public ViewCarsItemHolder(View itemView, OnRecyclerViewClickListener listener) {
        super(itemView);
        mListener = listener;
        mCar = itemView.findViewById(R.id.car);
        mColor = itemView.findViewById(R.id.color);
        mNumber = itemView.findViewById(R.id.number);
        // The holder handles its own row's clicks, so the listener is fixed at construction.
        itemView.setOnClickListener(this);
    }

    public void setRecentView(Driver item) {
        mCar.setText(item.getModelCar());
        mColor.setText(item.getColor());
        mNumber.setText(item.getNumber());
    }

    @Override
    public void onClick(View view) {
        final int position = getAdapterPosition();
        // A null listener, or NO_POSITION while the row is leaving the list, drops the click.
        if (mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.onClick(view, position);
        }
    }
}
