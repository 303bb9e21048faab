/*
 * Feeds a RecyclerView with one row per saved address, followed by one trailing row for adding a
 * new address. getItemCount reserves that extra slot and getItemViewType marks the last position
 * as type 1. onCreateViewHolder and onBindViewHolder branch on the same two type values. An
 * address row shows the formatted address and shows its accessory icon only when its id matches
 * the delivery address stored in OrderPrefs.
 */
package ru.dalvanix.sdproject.View_Controllers.addresses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.net.api.OrderPrefs;
import app.ui.holder.EmptyViewHolder;

import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.R;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    /**
     * List reference shared with the caller; changes the caller makes show up once the adapter is
     * notified.
     */
    private ArrayList<AddressEntity> addresses;

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View accessoryIcon;

        public AddressViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.titleLabel);
            accessoryIcon = view.findViewById(R.id.accessory_icon);
        }
    }

    public AddressAdapter(Context ctx, ArrayList<AddressEntity> addrs) {
        super();
        context = ctx;
        addresses = addrs;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 items, so even the add row is absent. Otherwise 3 addresses give 4
        // rows: positions 0 to 2 are addresses and 3 is the add row.
        return addresses != null ? addresses.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the trailing add row and type 0 is every other row. For type 0 the position is
        // also the index into addresses.
        if (position == getItemCount() - 1)
            return 1;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add row has no data to bind, so only type 0 rows are filled.
        if (getItemViewType(position) == 0) {
            AddressEntity address = addresses.get(position);
            AddressViewHolder addressHolder = (AddressViewHolder)holder;

            String addressString = address.formatAddressString();
            addressHolder.titleView.setText(addressString);

            // Read on every bind, so after the stored delivery address changes, notifying the
            // adapter is enough to move the icon.
            String deliveryAddressID = OrderPrefs.getDeliveryAddress(context);
            String idStr = address.getIdString();
            // equals is called on the entity's id, so a null stored id gives false and the icon is
            // hidden.
            boolean currentAddress = idStr.equals(deliveryAddressID);
            addressHolder.accessoryIcon.setVisibility(currentAddress
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder res = null;
        if (viewType == 0) {
            View addressCellView = LayoutInflater.from(context).
                    inflate(R.layout.address_cell, parent, false);
            res = new AddressViewHolder(addressCellView);
        }
        else
        if (viewType == 1) {
            View newAddressCellView = LayoutInflater.from(context).
                    inflate(R.layout.new_address_cell, parent, false);
            // The add row uses the generic EmptyViewHolder because nothing in it is bound.
            res = new EmptyViewHolder(newAddressCellView);
        }
        return res;
    }

}
