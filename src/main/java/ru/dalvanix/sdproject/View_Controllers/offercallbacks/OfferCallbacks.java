/*
 * Callbacks through which a list of offers reports a request to add an offer to the basket, a tap
 * on an offer by its id, and a change in its data.
 */
package ru.dalvanix.sdproject.View_Controllers.offercallbacks;

import ru.dalvanix.sdproject.Database.OfferEntity;

public interface OfferCallbacks {

    void onOfferAddRequested(OfferEntity offer);
    void onOfferClicked(String offerId);
    void onDataChanged();
}
