/*
 * Builds the delivery part of an order from a saved address, payment type, an optional change
 * amount, an optional delivery date and an address comment.
 */
package ru.dalvanix.sdproject.Classes.Model;

import java.util.Date;

import app.net.api.DateUtils;

import ru.dalvanix.sdproject.Database.AddressEntity;

public class DeliveryInfoModel {

    public String city;
    public String address;
    public int paymentType;
    public String changeFrom;
    public String deliveryTime;

    public DeliveryInfoModel(AddressEntity addressEntity,
            int payment,
            String changeFrom,
            Date deliveryDate,
            String addressComment){

        this.city = addressEntity.getCity();
        // The passed comment replaces any comment stored on the address in the resulting string.
        this.address = addressEntity.formatAddressStringForAPI(addressComment);
        this.paymentType = payment;
        // A null or empty change string leaves changeFrom null rather than storing an empty value.
        if (changeFrom != null && changeFrom.length() > 0){
            this.changeFrom = changeFrom;
        }
        // Without a date deliveryTime stays null; otherwise DateUtils formats it.
        if (deliveryDate != null){
            this.deliveryTime = DateUtils.formatDateTime(deliveryDate);
        }
    }
}
