/*
 * Shows a brand's categories as swipeable pages under a custom tab strip, one
 * OffersContentFragment per category. onCreate reads "brandId" and a starting "index" from the
 * arguments and loads the brand through a Realm instance that stays open until onDestroy.
 * onActivityCreated then sets the action bar title, builds the pager from the brand's categories
 * sorted by "orderId", and attaches the tabs. The same sorted categories field drives both the
 * page fragments and the tab labels, so page and tab positions line up, and selecting a page makes
 * its fragment reload its offers.
 */
package ru.dalvanix.sdproject.View_Controllers.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.net.api.ShopUtils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Classes.FragmentsPagerAdapter;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

public class OffersPagerFragment extends BaseFragment implements SmartTabLayout.TabProvider{

    /**
     * Position of the page shown first; it is 0 when the arguments lack "index".
     */
    int index;
    String brandId;

    private SmartTabLayout tabs;
    private ViewPager pager;
    private FragmentsPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageListener;

    private BrandEntity brand;
    private Realm realm;
    private RealmResults<CategoryEntity> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onOptionsItemSelected receives the up button.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            brandId = getArguments().getString("brandId");
            index = getArguments().getInt("index");

            // The Realm stays open for the fragment's lifetime because brand and categories are
            // managed objects that setupActionBar, setupPager and createTabView read later.
            realm = Realm.getDefaultInstance();
            RealmQuery<BrandEntity> query = realm.where(BrandEntity.class);
            query.equalTo("idString", brandId);
            brand = query.findFirst();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_offers, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabs = (SmartTabLayout) rootView.findViewById(R.id.tabs);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the child fragments held by the adapter before dropping it. Realm is closed last,
        // and after that brand and categories can no longer be read.
        pagerAdapter.clearFragments();
        pagerAdapter = null;

        pager = null;
        realm.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here: setupPager must fill categories and set the pager adapter before the
        // tabs are bound, because setViewPager builds one tab per page through createTabView.
        setupActionBar();
        setupPager();

        tabs.setCustomTabView(this);
        tabs.setViewPager(pager);
    }

    private void setupActionBar(){

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TabBarActivity) getActivity()).toolbarTitle.setText(brand.getTitle());
    }

    private void setupPager(){

        pagerAdapter = new FragmentsPagerAdapter(getActivity(), getChildFragmentManager());

        categories = brand.getCategories().sort("orderId");

        // Each page fragment receives only the category id under "catId" and looks the category up
        // itself. Page titles are empty because createTabView draws the labels from categories.
        for(CategoryEntity category : categories) {
            Fragment fragment = new OffersContentFragment();
            Bundle args = new Bundle();
            args.putString("catId", category.getIdString());
            fragment.setArguments(args);

            pagerAdapter.addFragment(fragment, "");
        }

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(index);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);

        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Reloads the selected page's offers on every page change, in addition to the
                // reload in its onResume. The cast holds because setupPager adds only
                // OffersContentFragment pages, and the null check covers a missing item.
                OffersContentFragment fragment = (OffersContentFragment) pagerAdapter.getItem(position);
                if(fragment != null){
                    fragment.reloadOffers();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves like the back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter pagerAdapter) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View tab = inflater.inflate(R.layout.event_tab, container, false);

        TextView title = (TextView) tab.findViewById(R.id.title_label);

        title.setText(categories.get(position).getTitle().toUpperCase());

        boolean first = position == 0;
        boolean last = position == categories.size()-1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = ShopUtils.dpToPx(getActivity(), first?10:8);
        params.rightMargin = ShopUtils.dpToPx(getActivity(), last?10:8);
        tab.setLayoutParams(params);

        return tab;
    }
}
