/*
 * Handles a tap on a product row's basket button by setting that offer's basket count to 1. It
 * keeps the adapter, offer and holder so that its two Basket callbacks can reach them.
 */
package ru.dalvanix.sdproject.View_Controllers.order.adapters;

import android.view.View;

import app.net.api.Basket;
import app.ui.holder.ProductViewHolder;

import ru.dalvanix.sdproject.Database.OfferEntity;

class OfferClickListener implements View.OnClickListener
{

    final OfferAdapter adapter;
    final OfferEntity entity;
    final ProductViewHolder holder;

    OfferClickListener(OfferAdapter adapter, OfferEntity entity, ProductViewHolder holder)
    {
        this.adapter = adapter;
        this.entity = entity;
        this.holder = holder;
    }



    @Override
    public void onClick(View v) {

        Basket.updateOfferCount(adapter.context, entity, 1, new OfferSelectCallback(this), new OfferRevealCallback(this));

    }
}
