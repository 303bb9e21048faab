/*
 * Feeds a RecyclerView with one delivery-info header row followed by one row per category. The
 * header shows the brand's work hours and minimum order sum. Each category row shows a title and,
 * when the category has an image URL, a screen-wide image loaded through Glide. Positions are
 * shifted by one against the category list, so position p binds categories.get(p - 1). The public
 * fragment field must be set before a category row with an image is bound, because image requests
 * are scoped to it.
 */
package ru.dalvanix.sdproject.View_Controllers.order.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

import app.net.api.ShopUtils;
import app.ui.holder.ContainerViewHolder;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.R;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CategoryEntity> categories;
    private Context context;

    /**
     * Read only when binding the header row, where it is dereferenced, so it must be set whenever
     * categories is non-null.
     */
    private BrandEntity brand;

    public Fragment fragment;

    public CategoryAdapter(Context context, ArrayList<CategoryEntity> categories, BrandEntity brand)
    {
        this.context = context;
        this.categories = categories;
        this.brand = brand;
    }

    // one extra row for the delivery info header
    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the header; three categories yield four
        // rows.
        if(categories!= null) return categories.size() + 1;
        else return 0;
    }


    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is the header at position 0; every later position is a category row.
        if(position == 0) return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        if(viewType == 0)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.category_delivery_info_cell, parent,false);
            result = new DeliveryInfoHolder(view);
        }
        if(viewType == 1)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.category_cell, parent,false);
            result = new ContainerViewHolder(view);
        }
        // getItemViewType only produces types 0 and 1; any other type would return null here.
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if(viewType == 0)
        {
            DeliveryInfoHolder deliveryHolder = (DeliveryInfoHolder) holder;

            String workhours =  ShopUtils.brandWorkHours(brand);
            deliveryHolder.titleView.setText(workhours);
            String info_string = String.format("Минимальная сумма заказа %s", ShopUtils.formatRubles(brand.getMinDeliverySum()));
            deliveryHolder.subtitleView.setText(info_string);

        }

        if(viewType == 1) {

            // Undo the header offset: position 1 maps to index 0.
            int rowIndex = position - 1;

            CategoryEntity category = categories.get(rowIndex);

            ContainerViewHolder container = (ContainerViewHolder) holder;

            Point size = ShopUtils.getScreenSize(context);
            int width = size.x;
            // Images are requested at full screen width and half that height, center-cropped; for
            // example, a 1080-wide screen gives 1080×540.
            int height = width / 2;

            // With a null or empty URL, no request is made and the image view is not changed here.
            if(category.getImg()!= null && !category.getImg().isEmpty()) {
                RequestBuilder<Drawable> request =
                        com.bumptech.glide.Glide.with(fragment)
                                .load(category.getImg()).apply(new com.bumptech.glide.request.RequestOptions().override(width, height).centerCrop());
                                request.transition(DrawableTransitionOptions.withCrossFade());
                                request.into(container.image);
            }
            container.title.setText(category.getTitle());

            // With three categories, only rowIndex 2 is last and gets a 5dp bottom margin. The
            // others are set back to 0 because holders are recycled between rows.
            boolean isLast = rowIndex == categories.size() - 1;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.container.getLayoutParams();

            params.bottomMargin = isLast ? ShopUtils.dpToPx(context, 5) : 0;

        }



    }

    /**
     * Holds the header's two labels: titleView gets the work hours and subtitleView the minimum
     * order sum.
     */
    public class DeliveryInfoHolder extends RecyclerView.ViewHolder
    {
        public TextView subtitleView, titleView;

        public DeliveryInfoHolder(View cell)
        {
            super(cell);

            titleView = (TextView) cell.findViewById(R.id.titleLabel);
            subtitleView = (TextView) cell.findViewById(R.id.subtitleLabel);
        }
    }
}
