/*
 * Basket callback that reports the clicked offer to the adapter's listener as an add request, and
 * does nothing when no listener is set.
 */
package ru.dalvanix.sdproject.View_Controllers.order.adapters;

import app.net.api.Basket;

class OfferSelectCallback implements Basket.Callback
{

    final OfferClickListener clickListener;

    OfferSelectCallback(OfferClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onDone() {
        if(clickListener.adapter.listener != null) clickListener.adapter.listener.onOfferAddRequested(clickListener.entity);
    }
}
