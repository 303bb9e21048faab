/*
 * Builds a brand's detail screen as one list of mixed rows. Up to four fixed rows come first: an
 * optional delivery phone row, then two info cards, then an image gallery. After them comes one
 * row per shop of the brand. setBrand fixes deliveryOffset, and every position calculation shifts
 * by that 0 or 1. Each row type has its own layout and view holder, chosen in createDataViewHolder
 * and filled in bindDataItem. Taps go to the optional listener.
 */
package ru.dalvanix.sdproject.View_Controllers.brands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import app.net.api.ShopUtils;
import ru.dalvanix.sdproject.Classes.HeaderFooterAdapter;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.ShopEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.callbacks.ShopEventListener;

public class BrandDetailsAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder>
{
    private Context context;
    private BrandEntity brand;
    /**
     * Either 0 or 1: the number of rows before the two info cards. Only setBrand changes it.
     */
    public  int deliveryOffset;
    /**
     * May stay null; every click handler checks it before calling it.
     */
    public  ShopEventListener listener;
    /**
     * Passed on to each gallery pager adapter, which hands it to Glide; it must be set before the
     * gallery row is bound.
     */
    public  Fragment fragment;

    public BrandDetailsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must run before the list asks for its count or row types, since getDataCount and
     * getDataViewType read brand with no null check. It does not notify the adapter itself.
     */
    public void setBrand(BrandEntity brand) {
        this.brand = brand;
        deliveryOffset = (brand.isHasDelivery()) ? 1: 0; // телефон будет только при наличии
    }

    @Override
    public int getDataViewType(int position) {
        // Rows are counted from position 1, so offset 0 is the first row. With delivery: offset 0
        // is the phone, 1–2 the cards, 3 the gallery and 4 on the shops. Without delivery the
        // cards take offsets 0–1 and the gallery 2.
        int offset = position - 1;

        // 0: телефон
        if ((offset == 0) && (brand.isHasDelivery())) {
            return 1;
        }

        // карточки
        if ((offset == deliveryOffset) || (offset == deliveryOffset + 1)) {
            return 2;
        }

        // галерея
        if (offset == deliveryOffset + 2) {
            return 3;
        }

        // Shop rows cover every offset from deliveryOffset + 3 on; getDataCount limits them to the
        // number of shops.
        return 4; // заведения
    }

    @Override
    public void bindDataItem(RecyclerView.ViewHolder vHolder, int position) {

        // The type picks the holder class, so each cast below matches the holder that
        // createDataViewHolder built for the same type.
        int viewType = getItemViewType(position);

        if (viewType == 1) {
            PhoneViewHolder holder = (PhoneViewHolder) vHolder;

            // The shown number is fixed, and the same string is passed to onPhoneSelected on tap.
            holder.phoneView.setText("+7 (000) 000-000");

            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPhoneSelected("+7 (000) 000-000");
                }
            });
        }

        if (viewType == 2) {
            InfoViewHolder holder = (InfoViewHolder) vHolder;
            // любимый хардкод

            final int infoIndex = position - deliveryOffset - 1;
            int imageResId = 0;
            String text = "";
            if (infoIndex == 0) {
                imageResId = R.drawable.about_icon; text = "О заведении"; }
            if (infoIndex == 1) {
                imageResId = R.drawable.quality_icon; text = "Контроль качества"; }

            holder.iconView.setImageResource(imageResId);
            holder.titleView.setText(text);

            // infoIndex is final so the listener captures the card's own index: 0 opens the about
            // screen and 1 the quality-control screen.
            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (infoIndex == 0)
                            listener.onAboutSelected();
                        if (infoIndex == 1)
                            listener.onQualityControlSelected();
                    }
                }
            });
        }

        if (viewType == 3) {
            GalleryViewHolder holder = (GalleryViewHolder) vHolder;

            // A new pager adapter is made each time the gallery row is bound. The fragment is
            // copied in before setAdapter because creating a page loads its image through it.
            GalleryPagerAdapter galleryPagerAdapter = new GalleryPagerAdapter(context, brand, listener);
            galleryPagerAdapter.fragment = fragment;

            holder.viewPager.setAdapter(galleryPagerAdapter);

            // The dots use no animation, a 1 dp radius and 2 dp padding, converted to pixels for
            // the screen density.
            holder.pageIndicator.setAnimationType(com.rd.animation.type.AnimationType.NONE);
            holder.pageIndicator.setRadius(ShopUtils.dpToPx(context, 1));
            holder.pageIndicator.setPadding(ShopUtils.dpToPx(context, 2));
            holder.pageIndicator.setViewPager(holder.viewPager);
        }

        if (viewType == 4) {
            ShopViewHolder holder = (ShopViewHolder) vHolder;

            // Skips the fixed rows, four with delivery or three without. Example with delivery:
            // position 5 gives 5 - 1 - 4 = 0, the first shop.
            int dataIndex = position - deliveryOffset - 4;
            final ShopEntity shop = brand.getShops().get(dataIndex);

            holder.addressView.setText(shop.getAddress());

            // The status text and its colour come from one isOpened value, so they always agree;
            // the distance label is hidden for every shop here.
            boolean isOpened = ShopUtils.isShopOpenNow(shop);
            holder.statusView.setText( isOpened? "ОТКРЫТО": "ЗАКРЫТО" );
            holder.statusView.setTextColor( ContextCompat.getColor(context,
                    isOpened? R.color.status_open: R.color.status_close) );

            holder.workTimeView.setText( ShopUtils.shopWorkHours(shop) );
            holder.distanceView.setVisibility(View.GONE);

            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shop is final so each row's listener reports the id of its own shop.
                    if (listener != null) listener.onShopSelected(shop.getIdString());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType)
    {
        // телефон доставки
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.brand_details_phone_cell, parent, false);
            return new PhoneViewHolder(itemView);
        }

        // контроль качества... об услуге
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.brand_details_cell, parent, false);
            return new InfoViewHolder(itemView);
        }

        if (viewType == 3) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.brand_details_gallery, parent, false);
            return new GalleryViewHolder(itemView);
        }

        // заведение
        if (viewType == 4) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.brand_details_shop_cell, parent, false);
            return new ShopViewHolder(itemView);
        }

        // Any other type gets no holder; getDataViewType only returns 1 to 4.
        return null;
    }

    /**
     * Fixed rows are phone + 2 cards + gallery = 4 with delivery, or 3 without. Example: a brand
     * with delivery and 2 shops has 6 data rows.
     */
    @Override
    public int getDataCount()
    {
        // телефон + 2 для инфы + галерея + кол-во заведений
        return ((brand.isHasDelivery())? 4: 3) + brand.getShops().size();
    }

    /**
     * The number goes into the view with id titleLabel, the same id the info cards use for their
     * title.
     */
    public static class PhoneViewHolder extends RecyclerView.ViewHolder
    {
        public View containerView;
        public TextView phoneView;

        public PhoneViewHolder(View itemView)
        {
            super(itemView);

            containerView = itemView.findViewById(R.id.containerView);
            phoneView = (TextView) itemView.findViewById(R.id.titleLabel);
        }
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder
    {
        public View containerView;
        public ImageView iconView;
        public TextView titleView;

        public InfoViewHolder(View itemView)
        {
            super(itemView);

            containerView = itemView.findViewById(R.id.containerView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            titleView = (TextView) itemView.findViewById(R.id.titleLabel);
        }
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder
    {
        public ViewPager viewPager;
        public PageIndicatorView pageIndicator;

        public GalleryViewHolder(View itemView)
        {
            super(itemView);

            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            pageIndicator = (PageIndicatorView) itemView.findViewById(R.id.pageIndicatorView);
        }
    }

    /**
     * distanceView is kept on the holder, but bindDataItem always hides it.
     */
    public static class ShopViewHolder extends RecyclerView.ViewHolder
    {
        public View containerView;
        public TextView addressView;
        public TextView statusView;
        public TextView workTimeView;
        public TextView distanceView;

        public ShopViewHolder(View itemView)
        {
            super(itemView);

            containerView = itemView.findViewById(R.id.containerView);
            addressView = (TextView) itemView.findViewById(R.id.addressLabel);
            statusView = (TextView) itemView.findViewById(R.id.statusLabel);
            workTimeView = (TextView) itemView.findViewById(R.id.workTimeLabel);
            distanceView = (TextView) itemView.findViewById(R.id.distanceLabel);
        }
    }
}
