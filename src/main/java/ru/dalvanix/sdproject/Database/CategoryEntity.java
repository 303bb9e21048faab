/*
 * Stores one category of a brand as a Realm object. The category is linked to its offers through a
 * list, and OfferEntity reads that list back as a backlink. initWithModel copies the model fields
 * and builds a composite key from the brand and category ids.
 */
package ru.dalvanix.sdproject.Database;

import io.realm.RealmList;
import io.realm.RealmObject;

import ru.dalvanix.sdproject.Classes.Model.CategoryModel;

/**
 * Категория
 */
public class CategoryEntity extends RealmObject {

    private String idString;
    private String catId;
    private int orderId;
    private String title;
    private String img;
    private String brandId;
    /**
     * Each OfferEntity's category backlink is resolved through this list.
     */
    private RealmList<OfferEntity> offers;

    public CategoryEntity() {
    }

    public String getBrandId() {
        return brandId;
    }

    public String getCatId() {
        return catId;
    }

    public String getIdString() {
        return idString;
    }

    public String getImg() {
        return img;
    }

    public RealmList<OfferEntity> getOffers() {
        return offers;
    }

    public String getTitle() {
        return title;
    }

    public void initWithModel(CategoryModel categoryModel, String brandId) {
        setCatId(categoryModel.catId);
        // orderId is assigned directly because this class has no setter for it.
        this.orderId = categoryModel.orderId;
        setTitle(categoryModel.title);
        setImg(categoryModel.image);
        setBrandId(brandId);
        // The composite key keeps equal category ids under different brands distinct: brandId "b1"
        // and catId "c7" give "b1+c7", and a null part is written as "null".
        this.idString = String.format("%s+%s", brandId, getCatId());
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setOffers(RealmList<OfferEntity> offers) {
        this.offers = offers;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
