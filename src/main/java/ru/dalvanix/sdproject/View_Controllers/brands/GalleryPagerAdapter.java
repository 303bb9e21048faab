/*
 * Pages through a brand's gallery, one image per page. Each page is inflated on demand, its small
 * image is loaded by Glide through the public fragment, and a tap sends the page index to the
 * listener. Page views act as their own keys: instantiateItem returns the view, destroyItem
 * removes it, and isViewFromObject compares the two.
 */
package ru.dalvanix.sdproject.View_Controllers.brands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.GalleryItemEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.callbacks.ShopEventListener;

public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private BrandEntity brand;
    private ShopEventListener listener;
    /**
     * Must be set before the pager creates its first page, since createGalleryItemView passes it
     * to Glide.
     */
    public Fragment fragment;

    public GalleryPagerAdapter(Context context, BrandEntity brand, ShopEventListener listener) {
        super();

        this.context = context;
        this.brand = brand;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        GalleryItemEntity item = brand.getGalleryItems().get(position);

        View view = createGalleryItemView(item, position);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return brand.getGalleryItems().size();
    }

    /**
     * Returning POSITION_NONE for every page makes ViewPager destroy and rebuild all pages
     * whenever notifyDataSetChanged is called.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    private View createGalleryItemView(GalleryItemEntity item, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so layout params from the XML root are not applied;
        // instantiateItem attaches the view with addView.
        ViewGroup galleryItemView = (ViewGroup) inflater.inflate(R.layout.brand_details_gallery_item, null);

        ImageView imageView = (ImageView) galleryItemView.findViewById(R.id.imageView);
        // position is captured when the page is made, so the listener gets the gallery index of
        // the tapped page.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onGalleryImageSelected(position);
            }
        });

        String imageLink = item.getSmallImg();

        if ((imageLink != null) && (!imageLink.isEmpty())) {
            Glide.with(fragment).load(imageLink).into(imageView);
        }

        return galleryItemView;
    }
}
