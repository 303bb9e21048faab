/*
 * Stores one gallery picture as a Realm object: a small and a large image reference plus an order
 * position, all copied from a GalleryItemModel by initWithModel.
 */
package ru.dalvanix.sdproject.Database;

import io.realm.RealmObject;

import ru.dalvanix.sdproject.Classes.Model.GalleryItemModel;

public class GalleryItemEntity extends RealmObject {

    private String largeImg;
    private int orderId;
    private String smallImg;

    public GalleryItemEntity() {
    }

    public String getLargeImg() {
        return largeImg;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getSmallImg() {
        return smallImg;
    }

    /**
     * Copies the model's three values as they are, nulls included, with no key or derived field
     * built from them.
     */
    public void initWithModel(GalleryItemModel galleryItemModel) {
        setOrderId(galleryItemModel.orderId);
        setSmallImg(galleryItemModel.smallImg);
        setLargeImg(galleryItemModel.largeImg);
    }

    public void setLargeImg(String largeImg) {
        this.largeImg = largeImg;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }
}
