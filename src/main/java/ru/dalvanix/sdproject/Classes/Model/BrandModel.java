/*
 * Plain data for one brand: texts and image URLs, catalog URL, delivery hours and minimum delivery
 * sum, its shops, gallery, additional categories and offers, and a sort order.
 */
package ru.dalvanix.sdproject.Classes.Model;

import java.util.List;

public class BrandModel {

    public String brandId;
    public String title;
    public String info;
    public String logoImg;
    public String deliveryImg;
    public String catalogUrl;
    public ShopHoursModel deliveryHours;
    public int minDeliverySum;
    public List<ShopModel> cafes;
    public List<GalleryItemModel> gallery;
    public List<AdditionalCategoryModel> additionalCategories;
    public List<AdditionalOfferModel> additionalOffers;
    public String largeImg;
    public String smallImg;
    public int orderId;
    /**
     * These two flags are boxed Booleans, so they can be null when unset, while the int fields
     * default to 0.
     */
    public Boolean menuWithoutImg;
    public Boolean payedPackage;

}
