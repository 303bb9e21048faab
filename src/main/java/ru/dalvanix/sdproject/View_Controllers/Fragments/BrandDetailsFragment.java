/*
 * Shows the details screen for one brand, found in the default Realm by the "brandId" argument.
 * onCreate opens the Realm and loads the brand, and onDestroy closes that Realm. onCreateView
 * finds the pull-to-zoom list by its tag, and onActivityCreated then sets up the toolbar and
 * builds the adapter and the zoomable header. The adapter reports taps back through the
 * ShopEventListener methods, which either call TabBarActivity or start other activities and the
 * dialer. brand must be non-null by onActivityCreated, because both setup methods read it
 * directly.
 */
package ru.dalvanix.sdproject.View_Controllers.Fragments;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.realm.Realm;
import io.realm.RealmQuery;

import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Classes.PullToZoomRecyclerViewEx;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.AboutBrandActivity;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.GalleryActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.brands.BrandDetailsAdapter;
import ru.dalvanix.sdproject.View_Controllers.callbacks.ShopEventListener;
import app.net.api.ShopUtils;

public class BrandDetailsFragment extends BaseFragment implements ShopEventListener {

    /**
     * Realm result loaded in onCreate and read again in later callbacks, so it relies on realm
     * staying open until onDestroy.
     */
    private BrandEntity brand;
    private Realm realm;
    /**
     * Key taken from the arguments and passed to the about screen, quality control and categories;
     * the gallery gets brand.getIdString() instead.
     */
    private String brandId;
    private PullToZoomRecyclerViewEx recyclerView;

    private BrandDetailsAdapter adapter;

    /**
     * The casts require the host to be an AppCompatActivity with an action bar that is also a
     * TabBarActivity; this shows the bar with an up arrow and puts the brand title in
     * toolbarTitle.
     */
    private void setupToolbar () {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TabBarActivity)getActivity()).toolbarTitle.setText(brand.getTitle());
    }

    /**
     * headerView supplies the logo and the delivery button, and imageView is the separate zoom
     * view, which must be an ImageView. Each image loads only when its URL is non-null and
     * non-empty; otherwise the view keeps its layout content.
     */
    private void bindHeader (View headerView, View imageView) {

        ImageView largeImageView = (ImageView)imageView;

        ImageView logoImageView = (ImageView)headerView.findViewById(R.id.logoImageView);
        Button deliveryButton = headerView.findViewById(R.id.deliveryButton);

        ViewGroup containerView = (ViewGroup)headerView.findViewById(R.id.containerView);

        if (brand.getLargeImg() != null && !brand.getLargeImg().isEmpty()) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(
                    brand.getLargeImg());
            // The large image fades in with a cross-fade, while the logo below loads without a
            // transition.
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(largeImageView);
        }
        if (brand.getLogoImg() != null && !brand.getLogoImg().isEmpty()) {
            Glide.with(this).load(
                    brand.getLogoImg()).into(logoImageView);
        }

        // GONE removes the button from the layout when the brand has no delivery; the listener is
        // set either way but can only be tapped while the button is visible.
        deliveryButton.setVisibility(brand.isHasDelivery() ? View.VISIBLE : View.GONE);
        deliveryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderScreen();
            }
        });
    }

    /**
     * The adapter is attached first. Then the header and zoom views are inflated with no parent
     * and handed to the pull-to-zoom view with an explicit size.
     */
    private void setupRecyclerView () {

        adapter = new BrandDetailsAdapter(getActivity());
        adapter.setBrand(brand);
        // Registering the fragment as listener routes taps inside adapter rows to onShopSelected,
        // onAboutSelected and the other callbacks below.
        adapter.listener = BrandDetailsFragment.this;
        adapter.fragment = this;

        recyclerView.setAdapterAndLayoutManager(adapter, new LinearLayoutManager(getActivity()));

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.brand_details_header, null);
        View imageView = LayoutInflater.from(getActivity()).inflate(R.layout.brand_details_header_image, null);
        bindHeader(headerView, imageView);

        // the zoomable header is a square as wide as the screen
        Point size = ShopUtils.getScreenSize(getActivity());
        int headerWidth = size.x;
        // The height comes from size.x rather than size.y, so a 1080×1920 screen gives a 1080×1080
        // header.
        int headerHeight = size.x;

        recyclerView.setHeaderView(headerView);
        recyclerView.setHeaderViewSize(headerWidth, headerHeight);
        recyclerView.setZoomView(imageView);
    }

    /**
     * Hands the shop id to the host activity, which shows that shop's map.
     */
    @Override
    public void onShopSelected(String shopId) {
        TabBarActivity activity = (TabBarActivity)getActivity();
        activity.showCafeMap(shopId);
    }

    @Override
    public void onAboutSelected() {
        Intent intent = new Intent (getActivity(), AboutBrandActivity.class);
        intent.putExtra("brandId", brandId);
        startActivity(intent);
    }

    @Override
    public void onGalleryImageSelected(int position) {
        // position is the index of the tapped image, sent under "pos" together with the brand id
        // under "brand".
        Intent intent = new Intent (getActivity(), GalleryActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("brand", brand.getIdString());
        startActivity(intent);
    }

    @Override
    public void onQualityControlSelected() {
        TabBarActivity activity = (TabBarActivity)getActivity();
        activity.openQualityControl(brandId);
    }

    @Override
    public void onPhoneSelected(String phoneNumber) {

        // Returns quietly when ShopUtils reports the SIM not ready, so no dialer opens.
        if (!ShopUtils.isSimReady(getActivity())) {
            return;
        }

        String phone = ShopUtils.cleanPhone(phoneNumber);
        String url = String.format("tel:%s", phone);
        // ACTION_DIAL only pre-fills the dialer with the cleaned number and places no call by
        // itself.
        Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Triggered by the delivery button in the header; asks the host to show this brand's
     * categories.
     */
    public void openOrderScreen() {
        TabBarActivity activity = (TabBarActivity)getActivity();
        activity.showCategories(brandId);
    }

    /**
     * Runs after onCreateView, so recyclerView is already assigned when setupRecyclerView uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The arguments must carry "brandId". findFirst returns null when no BrandEntity has that
        // idString, and the later setup dereferences brand, so a matching record is expected.
        brandId = getArguments().getString("brandId");
        realm = Realm.getDefaultInstance();
        RealmQuery<BrandEntity> query = realm.where(BrandEntity.class);
        query.equalTo("idString", brandId);
        brand = query.findFirst();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate; after this the brand object can no longer be read.
        realm.close();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_brand_details, container, false);
        // Found by view tag rather than id, so the layout must tag this view
        // "brandDetailsRecyclerView".
        recyclerView = (PullToZoomRecyclerViewEx)rootView.findViewWithTag("brandDetailsRecyclerView");

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and drops the view references. A new view goes through
        // onActivityCreated again, which rebuilds both.
        recyclerView.setAdapterAndLayoutManager(null, new LinearLayoutManager(getActivity()));
        recyclerView = null;
        adapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id)
        {
            // The up arrow pops the activity's fragment back stack; every other item goes to the
            // superclass.
            case android.R.id.home:
            {
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
