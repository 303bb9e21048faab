/*
 * Basket callback that, once done, animates the clicked row's basket button into its count stepper
 * over 250ms through the adapter's collapseBasket.
 */
package ru.dalvanix.sdproject.View_Controllers.order.adapters;

import app.net.api.Basket;

class OfferRevealCallback implements Basket.Callback {

        final OfferClickListener clickListener;

        OfferRevealCallback(OfferClickListener listener)
        {
            clickListener = listener;
        }

        @Override
        public void onDone() {
        clickListener.adapter.collapseBasket( clickListener.holder, 250);
        }
}
