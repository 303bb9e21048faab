/*
 * Shows a brand's gallery images full screen, one per page, starting at a chosen page. loadBrand
 * reads the brand from Realm by the "brand" extra and the start page from "pos". setupGallery then
 * collects the large image URL of each gallery item, in order, into a UrlPagerAdapter. loadBrand
 * must run first because it supplies the brand. The Realm instance it opens stays open for the
 * activity's lifetime and is closed in onDestroy.
 */
package ru.dalvanix.sdproject.View_Controllers.Main.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.GalleryItemEntity;
import ru.dalvanix.sdproject.R;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryActivity extends AppCompatActivity {

    //Vars
    private BrandEntity brand;
    private Realm realm;
    private int position;

    //Ui
    private GalleryViewPager viewPager;
    private ImageButton closeButton;

    //methods
    private void loadBrand() {

        // A missing "pos" extra defaults to the first page.
        position = getIntent().getIntExtra("pos", 0);

        String brandId = getIntent().getStringExtra("brand");

        realm = Realm.getDefaultInstance();
        RealmQuery<BrandEntity> brandsQuery = realm.where(BrandEntity.class);
        brandsQuery.equalTo("idString", brandId);

        brand = brandsQuery.findFirst();
    }

    private void setupGallery() {

        ArrayList<String> images = new ArrayList<>();

        // Page order follows the brand's gallery item order, so "pos" indexes that list; for
        // example, pos 2 opens the third item's large image.
        for (GalleryItemEntity item : brand.getGalleryItems()) {
            images.add(item.getLargeImg());
        }

        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, images);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // Called after setAdapter so the pager already has pages to jump to.
        viewPager.setCurrentItem(position);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button acts like the system back button.
                onBackPressed();
            }
        });

    }

    //Standart hooks
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        viewPager = findViewById(R.id.viewPager);
        closeButton = findViewById(R.id.closeButton);

        loadBrand();
        setupGallery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
