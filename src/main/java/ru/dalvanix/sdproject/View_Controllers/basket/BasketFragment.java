/*
 * Shows the basket tab: the offers held by Basket, the total price, and an accept button that
 * starts checkout. setupRecyclerView creates the offers and brandIds lists and hands them to
 * OfferAdapter. refreshBasket later refills those same lists in place and notifies the adapter, so
 * the fragment and the adapter share state. Checkout is blocked when the total is zero or when any
 * brand is below its minimum delivery sum; otherwise it opens either an extra-offers screen or
 * order confirmation. The helpers that need brand data each open the default Realm instance and
 * close it within the call.
 */
package ru.dalvanix.sdproject.View_Controllers.basket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;

import app.logging.Logger;
import app.net.api.Basket;
import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.Basket.Activities.AdditionalOffersActivity;
import ru.dalvanix.sdproject.View_Controllers.Basket.Activities.ConfirmOrderActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.offercallbacks.OfferCallbacks;
import ru.dalvanix.sdproject.View_Controllers.order.adapters.OfferAdapter;

public class BasketFragment
    extends BaseFragment
    implements OfferCallbacks {

    //
    // UI
    //

    private View contentView;
    private RecyclerView recyclerView;
    /**
     * Shown instead of contentView when the basket has no offers.
     */
    private View emptyView;
    private View acceptButton;

    private TextView priceLabel;

    //
    // State
    //

    private ArrayList<OfferEntity> offers;
    /**
     * Ids of basket brands whose payedPackage flag is set; collectPayedBrandIds fills it and the
     * adapter reads it.
     */
    private ArrayList<String> brandIds;
    private OfferAdapter adapter;

    //
    // Checkout
    //

    private void startCheckout() {
        // An empty basket does nothing instead of opening a checkout screen.
        if (Basket.getTotalPrice(getActivity()) == 0)
            return;
        // checkMinDeliverySums shows its own alert when it fails, so this returns without another
        // message.
        if (!checkMinDeliverySums())
            return;

        Intent nextActivity;
        // A basket with additional categories goes through the extra-offers step first; any other
        // goes straight to confirmation.
        if (Basket.hasAdditionalCategories(getActivity())) {
            nextActivity = new Intent(getActivity(), AdditionalOffersActivity.class);
        } else {
            nextActivity = new Intent(getActivity(), ConfirmOrderActivity.class);
        }

        // Request code 1030 comes back to onActivityResult, which only passes it to the
        // superclass.
        startActivityForResult(nextActivity, 1030);
    }

    //
    // Basket
    //

    private void showClearDialog() {
        // With a zero total there is nothing to clear, so no dialog is shown.
        if (Basket.getTotalPrice(getActivity()) == 0)
            return;

        Logger.info("clearClicked");

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        dialog.setMessage("Вы действительно хотите очистить корзину ?");
        dialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears storage first, then refreshBasket rereads it, so the list, total and
                // empty view update together.
                Basket.clearBasket(getActivity());
                refreshBasket();
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Keeps the id of each basket brand whose stored BrandEntity has payedPackage set. A brand
     * missing from Realm is left out. The order follows the map returned by getTotalByBrand.
     */
    private ArrayList<String> collectPayedBrandIds() {
        ArrayList<String> result = new ArrayList<>();
        Map<String,Integer> brandsSum =Basket.getTotalByBrand(getActivity());
        Realm realm = Realm.getDefaultInstance();
        for (Map.Entry<String,Integer> kvp : brandsSum.entrySet()) {
            String brandId = kvp.getKey();
            BrandEntity brand = realm.where(BrandEntity.class)
                    .equalTo("idString", brandId).findFirst();
            if (brand != null && brand.getPayedPackage())
                result.add(brandId);
        }
        // Closed before returning, so no BrandEntity from this instance is used after the method
        // ends.
        realm.close();
        return result;
    }

    private void refreshBasket() {
        // The lists are cleared and refilled rather than replaced, because OfferAdapter holds
        // these exact instances from setupRecyclerView.
        offers.clear();
        offers.addAll(Basket.getBasketOffers(getActivity()));

        brandIds.clear();
        brandIds.addAll(collectPayedBrandIds());

        adapter.notifyDataSetChanged();
        updatePriceLabel();

        // Exactly one of contentView and emptyView is visible.
        boolean noOffers = offers.size() == 0;
        contentView.setVisibility(noOffers ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(noOffers ? View.VISIBLE : View.GONE);
    }

    //
    // UI
    //

    private void configureToolbar() {
        // Expects the host to be an AppCompatActivity, and below a TabBarActivity for its title
        // label.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().show();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((TabBarActivity)getActivity()).toolbarTitle.setText(R.string.tab_basket);
    }

    private void setupAcceptButton() {
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startCheckout();
            }
        });
    }

    private void setupRecyclerView() {
        // Tells RecyclerView that changes to its content do not change its own size.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
        recyclerView.addItemDecoration(divider);

        offers = new ArrayList<>();
        brandIds = new ArrayList<>();
        // The fragment is passed as the OfferCallbacks listener, so row events come back to
        // onOfferClicked and onDataChanged.
        adapter = new OfferAdapter(getActivity(), offers, brandIds, this, true);
        adapter.fragment = this;
        recyclerView.setAdapter(adapter);
    }

    private void updatePriceLabel() {
        priceLabel.setText(Basket.getTotalPriceText(getActivity()));
    }

    /**
     * Adds one line per brand below its minimum, for example total 450 against minimum 500 gives
     * "Title: 450 из 500" after formatRubles. Returns true only when no line was added; otherwise
     * it shows the alert and returns false. A brand missing from Realm is skipped.
     */
    private boolean checkMinDeliverySums() {
        Map<String,Integer> brandsSum = Basket.getTotalByBrand(getActivity());
        String message = "";
        Realm realm = Realm.getDefaultInstance();
        for (Map.Entry<String,Integer> kvp : brandsSum.entrySet()) {
            String id = kvp.getKey();
            BrandEntity brand = realm.where(BrandEntity.class).
                    equalTo("idString",id).findFirst();
            if (brand != null && kvp.getValue() < brand.getMinDeliverySum()) {
                String currentSumStr = ShopUtils.formatRubles(kvp.getValue());
                String minSumStr = ShopUtils.formatRubles(brand.getMinDeliverySum());

                // Each brand below its minimum is appended after a newline. For example, one
                // failing brand turns "" into "\nTitle: 450 из 500", and the message stays empty
                // only when every brand meets its minimum.
                message = String.format("%s\n%s",message,String.format("%s: %s из %s",brand.getTitle(), currentSumStr,minSumStr));
            }
        }
        realm.close();
        if (message.length() == 0) {
            return true;
        }
        message = String.format("Для следующих заведений сумма заказов меньше минимальной:\n%s", message);
        ShopUtils.showAlert(getActivity(),"Внимание",message);
        return false;
    }

    //
    // Life cycle
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views here. Setup waits for onActivityCreated, when the host activity is
        // available for the toolbar and the adapter.
        View fragmentView = inflater.inflate(R.layout.fragment_basket, container, false);

        contentView  = fragmentView.findViewById(R.id.contentView);
        recyclerView = (RecyclerView)fragmentView.findViewById(R.id.recyclerView);
        emptyView    = fragmentView.findViewById(R.id.emptyView);
        acceptButton = fragmentView.findViewById(R.id.acceptButton);
        priceLabel   = (TextView)fragmentView.findViewById(R.id.priceLabel);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        configureToolbar();
        setupRecyclerView();
        setupAcceptButton();

        // First fill of the lists; onResume refreshes them again, so changes made on the checkout
        // screens show up on return.
        refreshBasket();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, so the clear item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.basket_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.id_clear) {
            showClearDialog();
            return true;
        } else
        if (id == android.R.id.home) {
            // The home item is routed to the activity's back handling.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and dropping these references releases the old views while the
        // fragment object lives on. The next onActivityCreated builds a new adapter through
        // setupRecyclerView.
        recyclerView.setAdapter(null);
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the basket each time the tab returns to the foreground.
        refreshBasket();
    }

    //
    // Offer interface
    //


    @Override
    public void onOfferAddRequested(OfferEntity offer) {

    }

    /**
     * Hands the offer id to the host TabBarActivity, which shows the offer's details.
     */
    @Override
    public void onOfferClicked(String offerId) {
        ((TabBarActivity)getActivity()).showOfferDetails(offerId);
    }

    @Override
    public void onDataChanged() {
        // A change inside a row only updates the total here; the list itself is not reloaded.
        updatePriceLabel();
    }
}
