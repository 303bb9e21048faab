/*
 * Hosts the main screen: a toolbar, a bottom bar of five tabs and one content container that shows
 * one fragment at a time. selectedTab is the central state. updateTabs repaints the tab icons and
 * titles from it, pops the fragment back stack and commits that tab's root fragment under a fixed
 * tag (shops, info, main, delivery or basket). The public show* methods push detail fragments on
 * top with back-stack entries. currentTag reads the visible fragment's tag, so Back, reselecting a
 * tab and forwarded activity results can tell a root screen from a pushed one and reach
 * ShopMapFragment. The basket badge is refreshed from Basket's total on resume and whenever
 * refreshBasketBadge is called.
 */
package ru.dalvanix.sdproject.View_Controllers;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.logging.Logger;
import app.net.api.Basket;
import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.Events.Activities.EventDetailsActivity;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.QualityControlActivity;
import ru.dalvanix.sdproject.View_Controllers.basket.BasketFragment;
import ru.dalvanix.sdproject.View_Controllers.catalog.CategoriesFragment;
import ru.dalvanix.sdproject.View_Controllers.catalog.OfferDetailsFragment;
import ru.dalvanix.sdproject.View_Controllers.catalog.OffersPagerFragment;
import ru.dalvanix.sdproject.View_Controllers.Fragments.BrandDetailsFragment;
import ru.dalvanix.sdproject.View_Controllers.Fragments.BrandListFragment;
import ru.dalvanix.sdproject.View_Controllers.Fragments.CafeMapFragment;
import ru.dalvanix.sdproject.View_Controllers.Fragments.OrderLocationFragment;
import ru.dalvanix.sdproject.View_Controllers.shopmap.ShopMapFragment;
import ru.dalvanix.sdproject.View_Controllers.info.InfoFragment;

public class TabBarActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Public, so code outside this class can set the text shown in place of the hidden action-bar
     * title.
     */
    public TextView toolbarTitle;
    /**
     * Active tab: 0 shops map, 1 info, 2 brand list, 3 order location, 4 basket. It is kept across
     * recreation through onSaveInstanceState; any other value makes updateTabs grey out every tab
     * and add no fragment.
     */
    private int selectedTab;

    private View tab1;
    private ImageView tab1Image;
    private TextView tab1Title;

    private View tab2;
    private ImageView tab2Image;
    private TextView tab2Title;

    /**
     * The third tab has an image but no title, so updateTabs only swaps its icon.
     */
    private View tab3;
    private ImageView tab3Image;

    private View tab4;
    private ImageView tab4Image;
    private TextView tab4Title;

    private View tab5;
    private ImageView tab5Image;
    private TextView tab5Title;

    /**
     * Container hidden whenever the basket total is zero; basketBadgeLabel inside it shows the
     * formatted total.
     */
    private View basketBadge;
    private TextView basketBadgeLabel;

    /************
     * override *
     ************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbar);

        // Order matters. Views must be bound before listeners and updateTabs touch them.
        // selectedTab must be set before updateTabs creates the first fragment: from the start
        // extras on a fresh start, else the tab saved before the activity was recreated.
        bindViews();
        setupTabListeners();
        setupToolbar();
        applyTaskDescription();
        if (savedInstanceState == null)
            handleIntentExtras();
        else
            selectedTab = savedInstanceState.getInt("selectedTab");
        // Runs on recreation as well: the saved tab gets a newly built root fragment, replacing
        // the one the fragment manager restored.
        updateTabs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putInt("selectedTab", selectedTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, without the pulse, so the badge follows basket
        // changes made while this activity was hidden.
        refreshBasketBadge(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception thrown while forwarding is printed and swallowed, so a result callback
        // cannot crash the activity.
        try {
            forwardActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.info("onActivityResult error");
            e.printStackTrace();
        }
    }

    private void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the shops root receives results; on any other screen the result is dropped. The tag
        // shops is given only by updateTabs case 0, which adds a ShopMapFragment.
        if (currentTag().equals("shops")) {
            ShopMapFragment currentFragment = (ShopMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
            if (currentFragment != null)
                currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // The map fragment gets the first chance at Back; when its handleBackPressed returns true,
        // the event is used up here.
        if (currentTag().equals("shops")) {
            ShopMapFragment currentFragment = (ShopMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
            if (currentFragment.handleBackPressed())
                return;
        }
        // When getSupportFragmentManager().getBackStackEntryCount() is 0, the task is moved to the background instead of falling through to
        // super.onBackPressed().
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            moveTaskToBack(true);
        } else
            super.onBackPressed();
    }

    private String currentTag() {
        // Returns the tag given when the fragment now in the container was added: one of the five
        // root tags from updateTabs, or the name used by a show* method. A fragment must already
        // be in the container.
        return getSupportFragmentManager().findFragmentById(R.id.content_view).getTag();
    }

    private void openEventDetails(String eventId) {
        Intent intent = new Intent(TabBarActivity.this, EventDetailsActivity.class);
        intent.putExtra("eventId", eventId);
        startActivity(intent);
    }

    /**
     * Runs only on a fresh start. orderLocation takes priority over eventId, and with neither
     * extra the brand list tab (2) is chosen.
     */
    private void handleIntentExtras() {
        if (getIntent().getBooleanExtra("orderLocation", false)) {
            selectedTab = 3;
        } else {
            final String eventId = getIntent().getStringExtra("eventId");
            if (eventId != null) {
                selectedTab = 1;
                // The no-argument Handler posts to the current (main) thread's looper, so the
                // details activity opens 500 ms later over the info tab that updateTabs commits in
                // the same onCreate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openEventDetails(eventId);
                    }
                }, 500);
            } else
                selectedTab = 2;
        }
    }

    private void updateTabs() {
        // Each icon and title colour depends only on selectedTab, so calling this again with the
        // same value repaints the same state.
        tab1Image.setImageResource(selectedTab == 0 ? R.drawable.tab_map_active : R.drawable.tab_map);
        tab1Title.setTextColor(selectedTab == 0 ? ContextCompat.getColor(this,R.color.mainForegroundColor) : ContextCompat.getColor(this, R.color.tabBarGray));
        tab2Image.setImageResource(selectedTab == 1 ? R.drawable.tab_info_active : R.drawable.tab_info);
        tab2Title.setTextColor(selectedTab == 1 ? ContextCompat.getColor(this,R.color.mainForegroundColor) : ContextCompat.getColor(this, R.color.tabBarGray));
        tab3Image.setImageResource(selectedTab == 2 ? R.drawable.tab_main_active : R.drawable.tab_main);
        tab4Image.setImageResource(selectedTab == 3 ? R.drawable.tab_catalog_active : R.drawable.tab_catalog);
        tab4Title.setTextColor(selectedTab == 3 ? ContextCompat.getColor(this,R.color.mainForegroundColor) : ContextCompat.getColor(this, R.color.tabBarGray));
        tab5Image.setImageResource(selectedTab == 4 ? R.drawable.tab_basket_active : R.drawable.tab_basket);
        tab5Title.setTextColor(selectedTab == 4 ? ContextCompat.getColor(this,R.color.mainForegroundColor) : ContextCompat.getColor(this, R.color.tabBarGray));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // clear the whole back stack before switching tabs
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            // Pops back to and including the bottom entry, found by its name. The pop is queued
            // before this transaction commits, so it runs first.
            String backStackEntryName = getSupportFragmentManager().getBackStackEntryAt(0).getName();
            getSupportFragmentManager().popBackStack(backStackEntryName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Each case builds a new root fragment and replaces the container without addToBackStack,
        // so a root screen adds no back-stack entry; onBackPressed relies on this when it checks
        // for a count of zero.
        switch (selectedTab) {
            case 0:
                // commit throws IllegalStateException once the activity's state has been saved;
                // the catch prints it and leaves the current fragment in place.
                try {
                    transaction.replace(R.id.content_view, new ShopMapFragment(), "shops");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    transaction.replace(R.id.content_view, new InfoFragment(), "info");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    transaction.replace(R.id.content_view, new BrandListFragment(), "main");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    transaction.replace(R.id.content_view, new OrderLocationFragment(), "delivery");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    transaction.replace(R.id.content_view, new BasketFragment(), "basket");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // An out-of-range selectedTab only repaints the bar, with every tab inactive.
            default:
                break;
        }
    }

    private void setupToolbar() {
        this.setSupportActionBar(toolbar);
        // The built-in title is turned off, so the title shown comes only from the toolbarTitle
        // view.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void bindViews() {
        // Must run before every other setup step in onCreate, because each of them reads these
        // fields.
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        tab1 = findViewById(R.id.tab_1);
        tab1Image = findViewById(R.id.tab_image_1);
        tab1Title = findViewById(R.id.tab_title_1);
        tab2 = findViewById(R.id.tab_2);
        tab2Image = findViewById(R.id.tab_image_2);
        tab2Title = findViewById(R.id.tab_title_2);
        tab3 = findViewById(R.id.tab_3);
        tab3Image = findViewById(R.id.tab_image_3);
        tab4 = findViewById(R.id.tab_4);
        tab4Image = findViewById(R.id.tab_image_4);
        tab4Title = findViewById(R.id.tab_title_4);
        tab5 = findViewById(R.id.tab_5);
        tab5Image = findViewById(R.id.tab_image_5);
        tab5Title = findViewById(R.id.tab_title_5);
        basketBadge = findViewById(R.id.basketBadgeView);
        basketBadgeLabel = findViewById(R.id.basketBadgeLabel);
    }

    private void setupTabListeners() {
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reselecting the map tab never rebuilds it; it only collapses an expanded map
                // through the same path Back uses.
                if (selectedTab == 0) {
                    ShopMapFragment fragment = (ShopMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
                    if (fragment.mapExpanded)
                        fragment.handleBackPressed();
                    return;
                }
                selectedTab = 0;
                updateTabs();
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reselecting the info tab does nothing.
                if (selectedTab == 1)
                    return;
                selectedTab = 1;
                updateTabs();
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the selected tab while a pushed screen is showing drops the pushed screens
                // and swaps in a fresh root fragment with a fade. Unlike the show* methods, this
                // transaction does not call addToBackStack().
                if (selectedTab == 2) {
                    if (!currentTag().equals("main")) {
                        // With a null name and the inclusive flag every entry is popped, and a
                        // fresh root then replaces whatever pushed fragment was showing.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        BrandListFragment newFragment = new BrandListFragment();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.replace(R.id.content_view, newFragment, "main");
                        transaction.commit();
                    }
                    return;
                }
                selectedTab = 2;
                updateTabs();
            }
        });
        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reselect rule as the third tab, with OrderLocationFragment under the tag
                // delivery.
                if (selectedTab == 3) {
                    if (!currentTag().equals("delivery")) {
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        OrderLocationFragment newFragment = new OrderLocationFragment();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.replace(R.id.content_view, newFragment, "delivery");
                        transaction.commit();
                    }
                    return;
                }
                selectedTab = 3;
                updateTabs();
            }
        });
        tab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reselect rule again, with BasketFragment under the tag basket.
                if (selectedTab == 4) {
                    if (!currentTag().equals("basket")) {
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        BasketFragment newFragment = new BasketFragment();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.replace(R.id.content_view, newFragment, "basket");
                        transaction.commit();
                    }
                    return;
                }
                selectedTab = 4;
                updateTabs();
            }
        });
    }

    private void applyTaskDescription() {
        // Sets the recents-screen label, icon and colour; TaskDescription needs Lollipop, so older
        // versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String title = getString(R.string.app_name);
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            int colorPrimary = ContextCompat.getColor(this, R.color.mainForegroundColor);
            this.setTaskDescription(new ActivityManager.TaskDescription(title, iconBitmap, colorPrimary));
        }
    }


    /***********************************************
     * push to categories fragment
     ***********************************************/
    public void showCategories(String brandId) {
        // The tag and the name passed to addToBackStack() are the same string. Because it differs from every
        // root tag, a tab tap treats this screen as "not root".
        Bundle args = new Bundle();
        // The new fragment reads brandId from its arguments bundle.
        args.putString("brandId", brandId);
        CategoriesFragment newFragment = new CategoriesFragment();
        newFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every show* method follows this pattern: an open transition, replace the container, then
        // add a back-stack entry so Back undoes the replace and brings back the screen underneath.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_view, newFragment, "categories");
        transaction.addToBackStack("categories");
        transaction.commit();
    }

    /***********************************************
     * push to brandDetails fragment
     ***********************************************/
    public void showBrandDetails(String brandId) {
        // Same push pattern as showCategories, with the tag and back-stack name brand_details.
        Bundle args = new Bundle();
        args.putString("brandId", brandId);
        BrandDetailsFragment newFragment = new BrandDetailsFragment();
        newFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_view, newFragment, "brand_details");
        transaction.addToBackStack("brand_details");
        transaction.commit();
    }

    /***********************************************
     * push to CafeMap fragment
     ***********************************************/
    public void showCafeMap(String cafeId) {
        // Passes cafeId; like every push, it stacks over whichever screen is showing, on any tab.
        Bundle args = new Bundle();
        args.putString("cafeId", cafeId);
        CafeMapFragment newFragment = new CafeMapFragment();
        newFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_view, newFragment, "cafe_map");
        transaction.addToBackStack("cafe_map");
        transaction.commit();
    }

    /**************************************
     * push to offerDetails fragment
     **************************************/
    public void showOfferDetails(String offerId) {
        // Same push pattern, with offerId as the only argument.
        Bundle args = new Bundle();
        args.putString("offerId", offerId);
        OfferDetailsFragment newFragment = new OfferDetailsFragment();
        newFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_view, newFragment, "offer_details");
        transaction.addToBackStack("offer_details");
        transaction.commit();
    }

    /**************************************
     * push to offers fragment
     **************************************/
    public void showOffers(String brandId, int index) {
        Bundle args = new Bundle();
        args.putString("brandId", brandId);
        // index is passed through unchanged as an int argument next to brandId.
        args.putInt("index", index);
        OffersPagerFragment newFragment = new OffersPagerFragment();
        newFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_view, newFragment, "offers");
        transaction.addToBackStack("offers");
        transaction.commit();
    }

    /************************************ QualityControl *********************************************/
    public void openQualityControl(String brandId) {
        // Quality control is a separate activity, so it is not tracked by getSupportFragmentManager().
        Intent feedback = new Intent(this, QualityControlActivity.class);
        // QualityControlActivity receives brandId under the same key the fragments use.
        feedback.putExtra("brandId", brandId);
        startActivity(feedback);
    }

    /********** basket badge ***********/
    public void refreshBasketBadge(boolean animated) {
        // A total of zero hides the badge and returns before the label is set and before any
        // animation, so an empty basket never pulses.
        int totalPrice = Basket.getTotalPrice(this);
        if (totalPrice == 0) {
            basketBadge.setVisibility(View.GONE);
            return;
        }
        String labelStr = ShopUtils.formatRubles(totalPrice);
        basketBadgeLabel.setText(labelStr);
        basketBadge.setVisibility(View.VISIBLE);

        if (!animated)
            return;

        // pulse: zoom in, then zoom back out when the first animation ends
        ScaleAnimation zoomIn   = new ScaleAnimation(1, 1.5f,1,  1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Pivots at 0.5 of the view's own width and height, so the badge scales about its centre:
        // 1 to 1.5 and back, 100 ms each, 200 ms in all.
        ScaleAnimation zoomOut = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );

        zoomIn.setDuration(100);
        zoomIn.setInterpolator(new AccelerateDecelerateInterpolator());
        zoomOut.setDuration(100);
        zoomOut.setInterpolator(new AccelerateDecelerateInterpolator());

        // start only schedules the animation for the next frame, so the listener attached just
        // after still receives its end.
        basketBadge.setAnimation(zoomIn);
        zoomIn.start();
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swaps the finished zoomIn for zoomOut on the badge, shrinking it back to its
                // normal size.
                basketBadge.setAnimation(zoomOut);
                zoomOut.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

}
