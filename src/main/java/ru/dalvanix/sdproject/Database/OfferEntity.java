/*
 * Stores one menu offer of a brand as a Realm object, filled by initWithModel from an OfferModel
 * plus a separately passed brand id. Besides the copied fields it keeps a composite brand+offer
 * key. It also has a read-only backlink to the categories whose offers lists hold it, so an offer
 * reaches its category without storing a reference itself.
 */
package ru.dalvanix.sdproject.Database;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;

import ru.dalvanix.sdproject.Classes.Model.OfferModel;

public class OfferEntity extends RealmObject {

    private String idString;
    private String offerId;
    private int orderId;
    private String title;
    private String smallImg;
    private String largeImg;
    private String weight;
    private double price;
    private String comment;
    private String brandId;
    // Categories whose offers list contains this offer
    @LinkingObjects("offers")
    public final RealmResults<CategoryEntity> category = null;

    public OfferEntity() {
    }

    public String getBrandId() {
        return brandId;
    }

    public String getComment() {
        return comment;
    }

    public String getIdString() {
        return idString;
    }

    public String getLargeImg() {
        return largeImg;
    }

    public String getOfferId() {
        return offerId;
    }

    public double getPrice() {
        return price;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public String getTitle() {
        return title;
    }

    public String getWeight() {
        return weight;
    }

    public void initWithModel(OfferModel offerModel, String brandId) {
        // orderId has no setter here, so it is assigned directly.
        this.orderId = offerModel.orderId;
        setOfferId(offerModel.offerId);
        setTitle(offerModel.title);
        setSmallImg(offerModel.smallImg);
        setLargeImg(offerModel.largeImg);
        setWeight(offerModel.weight);
        setPrice(offerModel.price);
        setComment(offerModel.comment);
        setBrandId(brandId);
        // The key uses the same format as CategoryEntity's: brandId "b1" and offerId "42" give
        // "b1+42", which keeps equal offer ids of different brands apart.
        this.idString = String.format("%s+%s", brandId, getOfferId());

    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setLargeImg(String largeImg) {
        this.largeImg = largeImg;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
