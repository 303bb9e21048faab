/*
 * Shows one page of events for each stored brand in a ViewPager, with a SmartTabLayout above it
 * whose tabs show the brand titles. onCreateView only finds the pager and the tabs.
 * onActivityCreated then sets up the action bar, builds the pages and attaches the tabs. Brands
 * are read from Realm sorted by orderId, and each one gets an EventsFragment with its brandId and
 * a listener that opens EventDetailsActivity with the event as Gson JSON. createTabView looks up a
 * brand by page position, so the brand list and the pages must stay in the same order.
 */
package ru.dalvanix.sdproject.View_Controllers.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Classes.FragmentsPagerAdapter;
import ru.dalvanix.sdproject.Classes.Model.EventModel;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.Events.Activities.EventDetailsActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.events2.EventsFragment;

/**
 * Root of the "info" tab: one pager page of events per brand, with tab views supplied through
 * TabProvider. A tap on an event opens its details with the event passed as JSON.
 */
public class InfoFragment extends BaseFragment implements SmartTabLayout.TabProvider {

    private SmartTabLayout tabs;
    private ViewPager pager;
    private FragmentsPagerAdapter pagerAdapter;

    /**
     * Live query results read in setupPager; index i is the brand of page i, because one page is
     * added per brand in the same loop.
     */
    private RealmResults<BrandEntity> brands;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabs = (SmartTabLayout) rootView.findViewById(R.id.tabs);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Depends on onActivityCreated having created the adapter; afterwards the adapter and the
        // pager are dropped.
        pagerAdapter.clearFragments();
        pagerAdapter = null;

        pager = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupActionBar();
        setupPager();

        // Set before setViewPager, so the tabs built when the pager is attached come from
        // createTabView and not from the adapter's empty page titles.
        tabs.setCustomTabView(this);
        tabs.setViewPager(pager);
    }

    /**
     * The casts require the host to be an AppCompatActivity with a support action bar, and in fact
     * a TabBarActivity for the toolbar title.
     */
    private void setupActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((TabBarActivity) getActivity()).toolbarTitle.setText(R.string.tab_info);
    }

    private void setupPager() {

        pagerAdapter = new FragmentsPagerAdapter(getActivity(), getChildFragmentManager());

        // Sorted by orderId in ascending order; this order fixes both the page order and the tab
        // titles.
        brands = Realm.getDefaultInstance().where(BrandEntity.class).findAll().sort("orderId");

        for (BrandEntity brand : brands) {
            EventsFragment fragment = new EventsFragment();
            Bundle args = new Bundle();
            args.putString("brandId", brand.getIdString());
            fragment.setArguments(args);
            // The listener is set on the fragment's field rather than passed in the arguments
            // Bundle, so only the brand id travels in the arguments.
            fragment.eventSelectedListener = new EventsFragment.OnEventSelectedListener() {
                @Override
                public void onEventSelected(EventModel event) {
                    Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    // EventDetailsActivity receives the whole event as JSON under the key "event",
                    // not just an id.
                    intent.putExtra("event", new Gson().toJson(event));
                    startActivity(intent);
                }
            };

            // Page titles are left empty because every tab's text comes from createTabView.
            pagerAdapter.addFragment(fragment, "");
        }

        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter pagerAdapter) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View tab = inflater.inflate(R.layout.event_tab, container, false);

        TextView title = (TextView) tab.findViewById(R.id.title_label);
        // toUpperCase without a Locale uses the device's default locale.
        title.setText(brands.get(position).getTitle().toUpperCase());

        return tab;
    }
}
