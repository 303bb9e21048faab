/*
 * Builds an order body from the caller's arguments plus data read through the Context: the user id
 * from OrderPrefs, and the basket offers with their counts from Basket. All work happens in the
 * constructor, so the object reflects the basket at the moment it is built, and later basket
 * changes are not seen.
 */
package ru.dalvanix.sdproject.Classes.API;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.net.api.Basket;
import app.net.api.OrderPrefs;

import ru.dalvanix.sdproject.Classes.Model.DeliveryInfoModel;
import ru.dalvanix.sdproject.Classes.Model.OrderOfferModel;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;

public class OrderRequest {

    public String userId;

    public String clientName;

    public String clientPhone;

    public String clientEmail;

    public int personsCount;

    public int deliveryType;

    public DeliveryInfoModel deliveryInfo;

    public List<OrderOfferModel> offers;

    /**
     * Fixed text that formats to "Android v2.6.3 (build 107)", the same for every instance.
     */
    public String appVersion = String.format("Android v%s (build %s)", "2.6.3", 107);

    public boolean dontCall;

    public OrderRequest(Context context, String clientName, String clientPhone, String clientEmail, int personsCount, int deliveryType,
                        AddressEntity address, int paymentType, String changeFrom, Date deliveryTime, String comment, boolean dontCall){
        userId = OrderPrefs.getOrCreateUserId(context);
        this.clientName = clientName;
        this.clientPhone = clientPhone;
        this.clientEmail = clientEmail;
        this.personsCount = personsCount;
        this.deliveryType = deliveryType;
        this.dontCall = dontCall;
        // Delivery details are built only when deliveryType is below 2. For 2 and above,
        // deliveryInfo stays null and the address, payment, change, time and comment arguments are
        // not used.
        if (deliveryType < 2){
            this.deliveryInfo = new DeliveryInfoModel(address, paymentType, changeFrom, deliveryTime, comment);
        }

        List<OrderOfferModel> apiModels = new ArrayList<>();

        for (OfferEntity offerEntity : Basket.getBasketOffers(context)) {
            int count = Basket.getOfferCount(context, offerEntity.getIdString());
            // Offers with a basket count of zero or less are left out. An empty basket gives an
            // empty offers list, not null.
            if (count > 0 ) {
                apiModels.add(new OrderOfferModel(offerEntity, count));
            }
        }
        this.offers = apiModels;
    }
}
