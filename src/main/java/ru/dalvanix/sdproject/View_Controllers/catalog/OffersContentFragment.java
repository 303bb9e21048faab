/*
 * Shows one category's offers as a vertical list inside a pager page, and sends taps on offers
 * either to the basket or to the details screen. The category id comes from the "catId" argument
 * in onCreate. onViewCreated builds the adapter around an empty list that this fragment owns, and
 * each reload, on resume or when the pager selects the page, refills that same list from the
 * database sorted by "orderId". The Realm instance is opened lazily on the first lookup and closed
 * in onDestroy, while the list view and adapter are dropped earlier, in onDestroyView.
 */
package ru.dalvanix.sdproject.View_Controllers.catalog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.api.Basket;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;

import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.order.adapters.OfferAdapter;
import ru.dalvanix.sdproject.View_Controllers.offercallbacks.OfferCallbacks;

public class OffersContentFragment extends BaseFragment implements OfferCallbacks{

    private String categoryId;

    private RecyclerView offersView;
    private OfferAdapter adapter;
    private ArrayList<OfferEntity> offers;
    private CategoryEntity category;
    private Realm realm;

    /**
     * Returns the cached category, querying the default Realm by "idString" only while nothing is
     * cached. The Realm is left open so the managed category and its offers stay readable until
     * onDestroy closes it. If no category matches, null stays cached and the query runs again on
     * the next call.
     */
    private CategoryEntity getCategory(){

        if(category == null ){
            realm = Realm.getDefaultInstance();
            RealmQuery<CategoryEntity> query = realm.where(CategoryEntity.class);
            query.equalTo("idString", categoryId);
            category = query.findFirst();
        }

        return category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString("catId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_offers_content, container, false);

        offersView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The category is looked up only once the page first reloads.
        if (realm != null) realm.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter before dropping both references lets the view and adapter be
        // released while the fragment instance lives on in the pager.
        offersView.setAdapter(null);
        offersView = null;
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up any database changes made while the fragment was
        // paused.
        reloadOffers();
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupList();
    }

    /**
     * Sets up the list once per view with a fixed size, a vertical linear layout and a drawable
     * divider between rows. The offers list is created here, so reloadOffers returns early until
     * the view exists.
     */
    private void setupList(){
        offersView.setHasFixedSize(true);
        offersView.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
        offersView.addItemDecoration(dividerItemDecoration);

        offers = new ArrayList<>();

        adapter = new OfferAdapter(getActivity(), offers, this);
        // The adapter receives this fragment twice: as OfferCallbacks through the constructor and
        // through its public fragment field.
        adapter.fragment = this;
        offersView.setAdapter(adapter);
    }

    /**
     * Asks whether to empty the basket before adding the offer. Because the dialog is not
     * cancelable, one of the two buttons always runs, and both set this offer's count to 1.
     */
    private void showClearDialog(final OfferEntity offer){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setCancelable(false);
        builder.setMessage("Очистить прошлый заказ перед добавлением или добавить к нему?");
        builder.setPositiveButton("Очистить и добавить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Clearing first and then setting the count to 1 leaves a basket that holds only
                // this offer. Only this branch redraws the list after the basket changes.
                Basket.clearBasket(getActivity());
                Basket.setOfferCount(getActivity(), offer, 1);

                adapter.notifyDataSetChanged();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Оставить и добавить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the existing basket contents and adds the offer without redrawing the
                // list.
                Basket.setOfferCount(getActivity(), offer, 1);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onOfferAddRequested(OfferEntity offer) {

        showClearDialog(offer);
    }

    @Override
    public void onOfferClicked(String offerId){
        ((TabBarActivity)getActivity()).showOfferDetails(offerId);
    }

    @Override
    public void onDataChanged() {

    }

    /**
     * Empties the shared list and notifies the adapter before dropping it. Any exception, for
     * example when offers is still null because setupList has not run, is printed and ignored.
     */
    public void releaseAdapter() {
        try {
            offers.clear();
            adapter.notifyDataSetChanged();
            adapter = null;
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Replaces the list contents with the category's offers sorted by "orderId" and notifies the
     * adapter. Clearing and refilling the same ArrayList keeps the adapter's reference to it
     * valid.
     */
    public void reloadOffers(){

        if(offers == null) return;

        offers.clear();

        offers.addAll(getCategory().getOffers().sort("orderId"));
        adapter.notifyDataSetChanged();
    }
}
