/*
 * Shows one card per brand from a Realm query result. Each card has a cover image and a logo
 * loaded with Glide, a badge shown only for brands with delivery, and extra bottom space on the
 * final card. Binding reads brands by position and uses the public fragment as Glide's owner, so
 * that field must be set before the first row is bound.
 */
package ru.dalvanix.sdproject.View_Controllers.brands;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.realm.RealmResults;

import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;

public class BrandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private RealmResults<BrandEntity> brands;

    /**
     * Glide requests are tied to this fragment; it must be non-null when rows are bound.
     */
    public Fragment fragment;

    public BrandsAdapter(Context context, RealmResults<BrandEntity> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position)
    {
        BrandEntity brand = brands.get(position);
        BrandViewHolder holder = (BrandViewHolder) vHolder;

        // A null or empty link skips the Glide request for that image.
        if ((brand.getSmallImg() != null) && (!brand.getSmallImg().isEmpty()))
        {
            RequestBuilder<Drawable> req = Glide.with(fragment).load(brand.getSmallImg());
            // The cover cross-fades in when it arrives; the logo below loads with no transition.
            req.transition(DrawableTransitionOptions.withCrossFade());
            req.into(holder.mainImageView);
        }

        if ((brand.getLogoImg() != null) && (!brand.getLogoImg().isEmpty())) {
            Glide.with(fragment).load(brand.getLogoImg()).into(holder.logoImageView);
        }

        holder.badgeImageView.setVisibility(brand.isHasDelivery()? View.VISIBLE: View.GONE);

        // The margin is set on every row, 0 for all but the last, because holders are reused and
        // would otherwise keep the 5 dp margin of an earlier last row.
        boolean isLast = position == (brands.size() - 1);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.containerView.getLayoutParams();
        layoutParams.bottomMargin = isLast? ShopUtils.dpToPx(context, 5): 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.brand_cell, parent, false);
        return new BrandViewHolder(itemView);
    }

    /**
     * containerView must be a ViewGroup whose parent is a FrameLayout, since onBindViewHolder
     * casts its layout params to FrameLayout.LayoutParams.
     */
    public static class BrandViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup containerView;
        public ImageView mainImageView;
        public ImageView logoImageView;
        public ImageView badgeImageView;

        public BrandViewHolder(View itemView) {
            super(itemView);

            containerView = (ViewGroup) itemView.findViewById(R.id.containerView);
            mainImageView = (ImageView) itemView.findViewById(R.id.mainImageView);
            logoImageView = (ImageView) itemView.findViewById(R.id.logoImageView);
            badgeImageView = (ImageView) itemView.findViewById(R.id.badgeImageView);
        }
    }
}
