/*
 * Binds a list of ShopEntity objects to rows of the shop_cell layout in a RecyclerView, one row
 * per entry. The list is kept by reference, so an owner that changes it in place shows the change
 * after a notify call. Each row gets a title, an address, an open or closed label with a matching
 * color, working hours and a distance string, all computed through ShopUtils at bind time.
 */
package ru.dalvanix.sdproject.View_Controllers.shoplist;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Database.ShopEntity;
import ru.dalvanix.sdproject.R;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * This is the same list object the constructor received, and getItemCount and binding read it
     * directly.
     */
    private ArrayList<ShopEntity> shops;
    public Location location;

    public ShopAdapter(Context context, ArrayList<ShopEntity> shops) {
        this.context = context;
        this.shops = shops;
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ShopEntity shop = shops.get(position);
        // The cast holds because onCreateViewHolder only ever creates ShopViewHolder instances.
        ShopViewHolder holder = (ShopViewHolder) vh;

        holder.nameView.setText(shop.getTitle());
        holder.addressView.setText(shop.getAddress());
        // A single open-now check drives both the label text and its color, so the two cannot
        // disagree.
        boolean isOpenNow = ShopUtils.isShopOpenNow(shop);
        holder.statusView.setText(isOpenNow ? "ОТКРЫТО" : "ЗАКРЫТО");
        holder.statusView.setTextColor(ContextCompat.getColor(context, isOpenNow ? R.color.status_open : R.color.status_close));
        holder.workTimeView.setText(ShopUtils.shopWorkHours(shop));
        String distance = ShopUtils.formatDistance(shop);
        holder.distanceView.setText(distance);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView, while the parent still
        // supplies layout params.
        View shopCellView = LayoutInflater.from(context).inflate(R.layout.shop_cell, parent, false);
        return new ShopViewHolder(shopCellView);
    }

    public static class ShopViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView statusView;
        public TextView workTimeView;
        public TextView distanceView;

        public ShopViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.nameLabel);
            addressView = itemView.findViewById(R.id.addressLabel);
            statusView = itemView.findViewById(R.id.statusLabel);
            workTimeView = itemView.findViewById(R.id.workTimeLabel);
            distanceView = itemView.findViewById(R.id.distanceLabel);
        }
    }
}
