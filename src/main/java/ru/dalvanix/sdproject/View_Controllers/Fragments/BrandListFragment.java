/*
 * Lists every brand in the default Realm, sorted by orderId, and opens a brand's details on tap.
 * onCreateView finds the RecyclerView, then onActivityCreated hides the action bar and builds the
 * list. The Realm opened during that setup is closed in onDestroyView. Taps come through an item
 * touch listener rather than the adapter, and the tapped position indexes the same brands results
 * that the adapter shows.
 */
package ru.dalvanix.sdproject.View_Controllers.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;

import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Classes.RecyclerItemClickListener;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.brands.BrandsAdapter;

public class BrandListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    /**
     * Live Realm results shared by the adapter and the click handler, so a list position maps to
     * the same brand in both.
     */
    private RealmResults<BrandEntity> brands;
    private Realm realm;

    private BrandsAdapter adapter;

    private void setupToolbar () {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    private void setupList () {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only single taps act; onItemLongClick is left empty, so long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BrandEntity brand = brands.get(position);
                TabBarActivity activity = (TabBarActivity)getActivity();
                activity.showBrandDetails(brand.getIdString());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        realm = Realm.getDefaultInstance();
        // Results are ordered by the orderId field in ascending order.
        brands = realm.where(BrandEntity.class).findAll().sort("orderId");

        adapter = new BrandsAdapter(getActivity(), brands);
        adapter.fragment = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        setupList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Realm is closed along with the view, not in onDestroy, because setupList opens a new
        // one each time the view is rebuilt.
        realm.close();
    }
}
