/*
 * Shows the basket's additional offers in a vertical list with dividers, shows the basket's total
 * price below them, and lets the user go on to order confirmation. onCreate binds the views and
 * sets up the toolbar, list and button once. onResume then reloads the offers from Basket and
 * re-reads the total, so both are fresh each time the screen comes back into view. Changes
 * reported through the OfferCallbacks methods refresh only the price label, not the list.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.net.api.Basket;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.order.adapters.OfferAdapter;
import ru.dalvanix.sdproject.View_Controllers.offercallbacks.OfferCallbacks;

public class AdditionalOffersActivity extends AppCompatActivity implements OfferCallbacks {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private View acceptButton;
    private TextView priceLabel;

    private ArrayList<OfferEntity> offers;
    private OfferAdapter adapter;

    /**
     * Starts confirmation on top of this screen without finishing it, so going back returns here
     * and onResume reloads the offers.
     */
    private void openConfirmOrder(){
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        startActivity(intent);
    }

    /**
     * Clears and refills the same list object the adapter was built with, instead of assigning a
     * new one, so the adapter sees the new contents. It relies on setupRecyclerView having already
     * run in onCreate.
     */
    private void refreshOffers(){
        offers.clear();
        offers.addAll(Basket.getAdditionalOffers(this));
        adapter.notifyDataSetChanged();

        updatePriceLabel();
    }

    private void setupToolbar(){
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupAcceptButton(){
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConfirmOrder();
            }
        });
    }

    private void setupRecyclerView(){
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        this.recyclerView.addItemDecoration(itemDecorator);

        this.offers = new ArrayList<>();
        // The list starts empty, and rows appear only after the first refreshOffers call in
        // onResume.
        this.adapter = new OfferAdapter(this, offers, null, this, false);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void updatePriceLabel(){
        priceLabel.setText(Basket.getTotalPriceText(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_offers);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.acceptButton = findViewById(R.id.acceptButton);
        this.priceLabel = (TextView)findViewById(R.id.priceLabel);

        setupToolbar();
        setupRecyclerView();
        setupAcceptButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate when the screen is first shown, and again after every return, for
        // example back from ConfirmOrderActivity.
        refreshOffers();
    }

    @Override
    public void onOfferAddRequested(OfferEntity offer) {

    }

    @Override
    public void onOfferClicked(String offerId) {

    }

    @Override
    public void onDataChanged() {
        updatePriceLabel();
    }
}
