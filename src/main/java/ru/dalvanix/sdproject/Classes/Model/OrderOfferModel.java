/*
 * One ordered offer with its count, either copied from a stored OfferEntity or left empty by the
 * no-argument constructor.
 */
package ru.dalvanix.sdproject.Classes.Model;

import ru.dalvanix.sdproject.Database.OfferEntity;

public class OrderOfferModel {
    public String brandId;
    public String offerId;
    public int count;
    public String title;
    public double price;

    public OrderOfferModel(OfferEntity offerEntity, int count){
        this.brandId = offerEntity.getBrandId();
        this.offerId = offerEntity.getOfferId();
        this.count = count;
        this.title = offerEntity.getTitle();
        this.price = offerEntity.getPrice();
    }

    /**
     * Leaves every field null or zero.
     */
    public OrderOfferModel(){}
}
