/*
 * Turns the current basket into payment line items. Each basket offer with a positive count
 * becomes a SberbankItem with its name, unit price, line total, code, quantity and tax data. The
 * collected list is wrapped in a CartItems object and stored in cartItems, which stays null until
 * initWithBasket runs.
 */
package ru.dalvanix.sdproject.Classes.API.Sberbank;

import android.content.Context;

import java.util.ArrayList;

import app.net.api.Basket;

import ru.dalvanix.sdproject.Database.OfferEntity;

public class OrderBundle {

    public CartItems cartItems;

    public void initWithBasket(Context context) {
        ArrayList<SberbankItem> itemList = new ArrayList<SberbankItem>();
        int itemCnt = 0;
        // The count is looked up separately for each offer by its id string, so an offer listed
        // without a count is treated by the check below.
        for (OfferEntity offer : Basket.getBasketOffers(context)) {

            int offerCount = Basket.getOfferCount(context, offer.getIdString());

            // Offers with a zero or negative count are skipped and do not consume a position
            // number, so positionId values run 0, 1, 2 over the added items only.
            if (offerCount > 0) {
                SberbankItem sberItem = new SberbankItem();
                sberItem.positionId = itemCnt;
                sberItem.nameStr = offer.getTitle();
                // amounts are sent in minor currency units
                sberItem.itemPrice = (int) Math.round(offer.getPrice() * 100);
                // The line total is built from the rounded unit price, e.g. price 99.9 gives 9990
                // and count 3 gives 29970.
                sberItem.itemAmount = sberItem.itemPrice * offerCount;
                // The code joins brand id and offer id with an underscore, e.g. brand b1 and offer
                // 7 give b1_7.
                sberItem.itemCode = String.format("%s_%s", offer.getBrandId(), offer.getOfferId());

                QuantityInfo quantityInfo = new QuantityInfo();
                quantityInfo.valueNumber = offerCount;
                quantityInfo.measure = "штук";
                sberItem.quantity = quantityInfo;

                TaxInfo taxInfo = new TaxInfo();
                taxInfo.taxType = 0;
                sberItem.tax = taxInfo;

                itemList.add(sberItem);
                itemCnt++;
            }
        }
        cartItems = new CartItems();
        cartItems.items = itemList;
    }
}
