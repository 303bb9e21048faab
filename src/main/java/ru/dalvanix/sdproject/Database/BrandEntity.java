/*
 * Realm-stored brand record that initWithModel fills from a BrandModel, which copies the plain
 * fields, creates gallery and shop child objects in the default Realm and parses each weekday's
 * open and close strings into hour and minute ints. Additional category and offer ids are
 * flattened into semicolon-joined strings and split back into lists by additionalCategories and
 * additionalOffers. The works* methods pick today's stored hours through
 * DateUtils.getWeekdayMondayBased, and needToReloadAPI compares lastUpdateTime with today. Because
 * initWithModel calls realm.createObject, it has to run inside a Realm write transaction.
 */
package ru.dalvanix.sdproject.Database;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.net.api.DateUtils;

import ru.dalvanix.sdproject.Classes.Model.AdditionalCategoryModel;
import ru.dalvanix.sdproject.Classes.Model.AdditionalOfferModel;
import ru.dalvanix.sdproject.Classes.Model.BrandModel;
import ru.dalvanix.sdproject.Classes.Model.GalleryItemModel;
import ru.dalvanix.sdproject.Classes.Model.ShopModel;

public class BrandEntity extends RealmObject {

    /**
     * Brand id copied from BrandModel.brandId; nothing here enforces that it is unique.
     */
    private String idString;

    private int orderId;

    private String title;
    private String logoImg;
    private String smallImg;
    private String largeImg;
    private String deliveryImg;

    private String info;
    private String catalogUrl;
    private int minDeliverySum;

    /**
     * Boxed Boolean, so it stays null when the model's value is null, unlike the primitive
     * hasDelivery.
     */
    private Boolean menuWithoutImg;
    private Boolean payedPackage;

    /**
     * Derived in initWithModel from catalogUrl rather than read from the model.
     */
    private boolean hasDelivery;

    /**
     * Semicolon-joined category ids; additionalCategories() turns this back into a list, and null
     * or empty means no ids.
     */
    private String additionalCategoriesInternal;
    private String additionalOffersInternal;

    private RealmList<CategoryEntity> categories;
    private RealmList<ShopEntity> shops;
    private RealmList<GalleryItemEntity> galleryItems;

    /**
     * initWithModel does not set this; a caller must set it after a load so that needToReloadAPI
     * stops returning true.
     */
    private Date lastUpdateTime;

    /**
     * The per-day open and close hours and minutes keep Realm's default of 0 until initWithModel
     * parses them successfully.
     */
    private int mon_open_hour;
    private int mon_open_minute;
    private int mon_close_hour;
    private int mon_close_minute;

    private int tue_open_hour;
    private int tue_open_minute;
    private int tue_close_hour;
    private int tue_close_minute;

    private int wed_open_hour;
    private int wed_open_minute;
    private int wed_close_hour;
    private int wed_close_minute;

    private int thu_open_hour;
    private int thu_open_minute;
    private int thu_close_hour;
    private int thu_close_minute;

    private int fri_open_hour;
    private int fri_open_minute;
    private int fri_close_hour;
    private int fri_close_minute;

    private int sat_open_hour;
    private int sat_open_minute;
    private int sat_close_hour;
    private int sat_close_minute;

    private int sun_open_hour;
    private int sun_open_minute;
    private int sun_close_hour;
    private int sun_close_minute;

    public BrandEntity() {
    }

    //------------------гетеры-сетеры--------------------------

    public RealmList<GalleryItemEntity> getGalleryItems() {
        return galleryItems;
    }

    public void setGalleryItems(RealmList<GalleryItemEntity> galleryItems) {
        this.galleryItems = galleryItems;
    }

    public Boolean getMenuWithoutImg() {
        return menuWithoutImg;
    }

    public Boolean getPayedPackage() {
        return payedPackage;
    }

    public void setPayedPackage(Boolean payedPackage) {
        this.payedPackage = payedPackage;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * Day 1 maps to the mon_* fields and day 7 to sun_*; any value outside 1..7 returns 0 instead
     * of throwing. The three methods below follow the same mapping.
     */
    public int getWorkStartHourForDayOfWeek(int weekDayMondayBased) {
        switch (weekDayMondayBased) {
            case 1:return mon_open_hour;
            case 2:return tue_open_hour;
            case 3:return wed_open_hour;
            case 4:return thu_open_hour;
            case 5:return fri_open_hour;
            case 6:return sat_open_hour;
            case 7:return sun_open_hour;
            default:return 0;
        }
    }

    public int getWorkStartMinuteForDayOfWeek(int weekDayMondayBased) {
        switch (weekDayMondayBased) {
            case 1:return mon_open_minute;
            case 2:return tue_open_minute;
            case 3:return wed_open_minute;
            case 4:return thu_open_minute;
            case 5:return fri_open_minute;
            case 6:return sat_open_minute;
            case 7:return sun_open_minute;
            default:return 0;
        }
    }

    public int getWorkEndHourForDayOfWeek(int weekDayMondayBased) {
        switch (weekDayMondayBased) {
            case 1:return mon_close_hour;
            case 2:return tue_close_hour;
            case 3:return wed_close_hour;
            case 4:return thu_close_hour;
            case 5:return fri_close_hour;
            case 6:return sat_close_hour;
            case 7:return sun_close_hour;
            default:return 0;
        }
    }

    public int getWorkEndMinuteForDayOfWeek(int weekDayMondayBased) {
        switch (weekDayMondayBased) {
            case 1:return mon_close_minute;
            case 2:return tue_close_minute;
            case 3:return wed_close_minute;
            case 4:return thu_close_minute;
            case 5:return fri_close_minute;
            case 6:return sat_close_minute;
            case 7:return sun_close_minute;
            default:return 0;
        }
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public boolean isHasDelivery() {
        return hasDelivery;
    }

    public void setHasDelivery(boolean hasDelivery) {
        this.hasDelivery = hasDelivery;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RealmList<CategoryEntity> getCategories() {
        return categories;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public String getLargeImg() {
        return largeImg;
    }

    public void setLargeImg(String largeImg) {
        this.largeImg = largeImg;
    }

    public String getDeliveryImg() {
        return deliveryImg;
    }

    public void setDeliveryImg(String deliveryImg) {
        this.deliveryImg = deliveryImg;
    }

    public RealmList<ShopEntity> getShops() {
        return shops;
    }

    public void setShops(RealmList<ShopEntity> shops) {
        this.shops = shops;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * True when DateUtils reports that lastUpdateTime is not today's date, so the cached brand is
     * reloaded at most once per calendar day once the caller updates the timestamp.
     */
    public boolean needToReloadAPI() {
        return DateUtils.isNotToday(lastUpdateTime);
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

    public int getMinDeliverySum() {
        return minDeliverySum;
    }

    public void setMinDeliverySum(int minDeliverySum) {
        this.minDeliverySum = minDeliverySum;
    }


    /**
     * Copies a server model into this object; must be called inside a write transaction on the
     * default Realm because it creates child objects.
     */
    public void initWithModel(BrandModel brandModel) {
        setIdString(brandModel.brandId);
        setOrderId(brandModel.orderId);
        setTitle(brandModel.title);
        setLogoImg(brandModel.logoImg);
        setSmallImg(brandModel.smallImg);
        setLargeImg(brandModel.largeImg);
        setDeliveryImg(brandModel.deliveryImg);
        setInfo(brandModel.info);
        setCatalogUrl(brandModel.catalogUrl);
        // Delivery counts as available only when catalogUrl is non-null and non-empty; an empty
        // string "" gives false.
        setHasDelivery(brandModel.catalogUrl != null && brandModel.catalogUrl.length() > 0);
        setMinDeliverySum(brandModel.minDeliverySum);

        // Each getDefaultInstance must be matched by close() to release the Realm reference;
        // close() is called after both loops.
        Realm realm = Realm.getDefaultInstance();
        //load new gallery items
        for (GalleryItemModel itemModel : brandModel.gallery) {
            // createObject adds a new managed row; the entity is filled and then appended to this
            // brand's list.
            GalleryItemEntity galleryItemEntity = realm.createObject(GalleryItemEntity.class);
            galleryItemEntity.initWithModel(itemModel);
            // Items are appended and existing entries are not removed, so calling initWithModel
            // again on the same object keeps the earlier gallery items next to the new ones. The
            // same holds for shops.
            getGalleryItems().add(galleryItemEntity);
        }

        //load new shops
        for (ShopModel shopModel : brandModel.cafes) {
            ShopEntity shopEntity = realm.createObject(ShopEntity.class);
            shopEntity.initWithModel(shopModel);
            getShops().add(shopEntity);
        }
        realm.close();

        //set remaining fields
        menuWithoutImg = brandModel.menuWithoutImg;
        payedPackage = brandModel.payedPackage;

        try {
            // Each time string gives its hour from characters 0-1 and its minute from index 3
            // onward, skipping the character at index 2; for example "09:30" gives 9 and 30.
            mon_open_hour = Integer.parseInt(brandModel.deliveryHours.mon_open.substring(0, 2));
            mon_open_minute = Integer.parseInt(brandModel.deliveryHours.mon_open.substring(3));
            mon_close_hour = Integer.parseInt(brandModel.deliveryHours.mon_close.substring(0, 2));
            mon_close_minute = Integer.parseInt(brandModel.deliveryHours.mon_close.substring(3));

            tue_open_hour = Integer.parseInt(brandModel.deliveryHours.tue_open.substring(0, 2));
            tue_open_minute = Integer.parseInt(brandModel.deliveryHours.tue_open.substring(3));
            tue_close_hour = Integer.parseInt(brandModel.deliveryHours.tue_close.substring(0, 2));
            tue_close_minute = Integer.parseInt(brandModel.deliveryHours.tue_close.substring(3));

            wed_open_hour = Integer.parseInt(brandModel.deliveryHours.wed_open.substring(0, 2));
            wed_open_minute = Integer.parseInt(brandModel.deliveryHours.wed_open.substring(3));
            wed_close_hour = Integer.parseInt(brandModel.deliveryHours.wed_close.substring(0, 2));
            wed_close_minute = Integer.parseInt(brandModel.deliveryHours.wed_close.substring(3));

            thu_open_hour = Integer.parseInt(brandModel.deliveryHours.thu_open.substring(0, 2));
            thu_open_minute = Integer.parseInt(brandModel.deliveryHours.thu_open.substring(3));
            thu_close_hour = Integer.parseInt(brandModel.deliveryHours.thu_close.substring(0, 2));
            thu_close_minute = Integer.parseInt(brandModel.deliveryHours.thu_close.substring(3));

            fri_open_hour = Integer.parseInt(brandModel.deliveryHours.fri_open.substring(0, 2));
            fri_open_minute = Integer.parseInt(brandModel.deliveryHours.fri_open.substring(3));
            fri_close_hour = Integer.parseInt(brandModel.deliveryHours.fri_close.substring(0, 2));
            fri_close_minute = Integer.parseInt(brandModel.deliveryHours.fri_close.substring(3));

            sat_open_hour = Integer.parseInt(brandModel.deliveryHours.sat_open.substring(0, 2));
            sat_open_minute = Integer.parseInt(brandModel.deliveryHours.sat_open.substring(3));
            sat_close_hour = Integer.parseInt(brandModel.deliveryHours.sat_close.substring(0, 2));
            sat_close_minute = Integer.parseInt(brandModel.deliveryHours.sat_close.substring(3));

            sun_open_hour = Integer.parseInt(brandModel.deliveryHours.sun_open.substring(0, 2));
            sun_open_minute = Integer.parseInt(brandModel.deliveryHours.sun_open.substring(3));
            sun_close_hour = Integer.parseInt(brandModel.deliveryHours.sun_close.substring(0, 2));
            sun_close_minute = Integer.parseInt(brandModel.deliveryHours.sun_close.substring(3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null list leaves the stored string unchanged, while an empty list stores "", which
        // additionalCategories() reads back as an empty list.
        if (brandModel.additionalCategories != null) {
            List<String> categoriesArray = new ArrayList<>();
            for (AdditionalCategoryModel item : brandModel.additionalCategories) {
                categoriesArray.add(item.catId);
            }
            // For example ids "a" and "b" are stored as "a;b".
            additionalCategoriesInternal = TextUtils.join(";", categoriesArray);
        }

        if (brandModel.additionalOffers != null) {
            List<String> offersArray = new ArrayList<>();
            for (AdditionalOfferModel item : brandModel.additionalOffers) {
                offersArray.add(item.offerId);
            }
            additionalOffersInternal = TextUtils.join(";", offersArray);
        }
    }

    /**
     * Start hour for the current weekday; for example, if getWeekdayMondayBased returns 3,
     * wed_open_hour is returned.
     */
    public int worksStartHour() {
        return getWorkStartHourForDayOfWeek(DateUtils.getWeekdayMondayBased());
    }

    public int worksStartMinute() {
        return getWorkStartMinuteForDayOfWeek(DateUtils.getWeekdayMondayBased());
    }

    /**
     * No check is made that the end time comes after the start time, so a closing time past
     * midnight is returned as stored.
     */
    public int worksEndHour() {
        return getWorkEndHourForDayOfWeek(DateUtils.getWeekdayMondayBased());
    }

    public int worksEndMinute() {
        return getWorkEndMinuteForDayOfWeek(DateUtils.getWeekdayMondayBased());
    }

    public String getAdditionalCategoriesInternal() {
        return additionalCategoriesInternal;
    }

    public String getAdditionalOffersInternal() {
        return additionalOffersInternal;
    }

    /**
     * Returns a new mutable ArrayList on each call, so callers may change it without affecting the
     * stored string; null or "" gives an empty list.
     */
    public List<String> additionalCategories() {
        List<String> result;
        if (getAdditionalCategoriesInternal() == null || getAdditionalCategoriesInternal().length() == 0) {
            result = new ArrayList<>();
        } else {
            // TextUtils.split takes a regex pattern, and ";" has no special meaning in one; "a;b"
            // splits into ["a", "b"].
            String[] items = TextUtils.split(getAdditionalCategoriesInternal(), ";");
            result = new ArrayList<>(Arrays.asList(items));
        }

        return result;
    }

    /**
     * Same decoding as additionalCategories, applied to the offer id string written by
     * initWithModel.
     */
    public List<String> additionalOffers() {
        List<String> result;
        if (getAdditionalOffersInternal() == null || getAdditionalOffersInternal().length() == 0) {
            result = new ArrayList<>();
        } else {
            String[] items = TextUtils.split(getAdditionalOffersInternal(), ";");
            result = new ArrayList<>(Arrays.asList(items));
        }

        return result;
    }
}
