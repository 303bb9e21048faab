/*
 * Provides date and weekday helpers, an MD5 signature for order ids, and two methods that replace
 * brand and offer data in the default Realm with data from API responses. Weekdays are numbered
 * from 1 to 7 starting on Monday, and the Sunday-based and previous-day numbers are derived from
 * that. saveBrands replaces all brands and shops and then stores the response's delivery info in
 * OrderPrefs. saveOffers replaces one brand's categories and offers and links each offer to its
 * category, so it expects that brand to have been saved already.
 */
package app.net.api;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.dalvanix.sdproject.Classes.API.BrandsResponse;
import ru.dalvanix.sdproject.Classes.API.OffersResponse;
import ru.dalvanix.sdproject.Classes.Model.BrandModel;
import ru.dalvanix.sdproject.Classes.Model.CategoryModel;
import ru.dalvanix.sdproject.Classes.Model.OfferModel;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.Database.ShopEntity;

public class DateUtils {

    public static String formatDateTime(Date time) {
        // Day, month, four-digit year, hour and minute with no separators, 12 digits in all, in
        // the default time zone.
        DateFormat tf = new SimpleDateFormat("ddMMyyyyHHmm");
        return tf.format(time);
    }

    /**
     * Uses the current time in the default time zone. Because all seven Calendar constants are
     * covered, the result is always 1 (Monday) to 7 (Sunday), never the initial 0.
     */
    public static int getWeekdayMondayBased() {
        Calendar c = new GregorianCalendar();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int weekday = 0;
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                weekday = 1;
                break;
            case Calendar.TUESDAY:
                weekday = 2;
                break;
            case Calendar.WEDNESDAY:
                weekday = 3;
                break;
            case Calendar.THURSDAY:
                weekday = 4;
                break;
            case Calendar.FRIDAY:
                weekday = 5;
                break;
            case Calendar.SATURDAY:
                weekday = 6;
                break;
            case Calendar.SUNDAY:
                weekday = 7;
                break;
        }

        return weekday;
    }

    /**
     * Sunday becomes 1 and Monday to Saturday become 2 to 7, the same numbering as
     * Calendar.DAY_OF_WEEK.
     */
    public static int getWeekdaySundayBased() {
        int weekday = getWeekdayMondayBased();
        if (weekday == 7) {
            weekday = 1;
        } else {
            weekday += 1;
        }

        return weekday;
    }

    public static int getPreviousWeekday() {
        int weekday = getWeekdayMondayBased();
        // Monday (1) wraps back to Sunday (7); any other day steps down by one.
        if (weekday == 1) {
            weekday = 7;
        } else {
            weekday -= 1;
        }
        return weekday;
    }

    /**
     * Hashes a fixed prefix followed by orderId, using the platform's default charset, and returns
     * 32 lowercase hex characters. Returns "" if MD5 is not available.
     */
    public static String md5Signature(String orderId) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            String sig = String.format("SALT_PLACEHOLDER%s", orderId);
            m.update(sig.getBytes());
            byte[] digest = m.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns negative bytes into 0 to 255, and the loop pads single
                // digits, so 0x0a becomes "0a" and each byte takes exactly two characters.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
    public static boolean isNotToday(Date someDate) {
        if (someDate == null) {
            // A missing date counts as not today.
            return true;
        }
        // Compares only the day, month and year strings, so any two times on the same calendar day
        // in the default time zone count as today.
        DateFormat sf = new SimpleDateFormat("ddMMyyyy");
        String todayDate = sf.format(new Date());
        return !todayDate.equals(sf.format(someDate));
    }

    static public void saveBrands(Context context, BrandsResponse brandsResponse) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // All ShopEntity rows are deleted along with the brands. Any exception reaches realm.cancelTransaction()
        // and is rethrown.
        try {
            // clean
            realm.delete(ShopEntity.class);
            realm.delete(BrandEntity.class);

            // create
            for (BrandModel b : brandsResponse.brands) {
                // Each brand is created inside the transaction and filled from its model.
                BrandEntity brand = realm.createObject(BrandEntity.class);
                brand.initWithModel(b);
                realm.copyToRealm(brand);
            }
            realm.commitTransaction();
            realm.close();
            // This runs only after realm.commitTransaction(), so delivery info is saved only when every brand was
            // written.
            OrderPrefs.setDeliveryInfo(context, brandsResponse.deliveryInfo);
        } catch(Exception e) {
            realm.cancelTransaction();
            throw e;
        }
    }
    /**
     * Replaces all categories and offers for brandId inside one transaction. New categories are
     * added to the brand's category list, and each offer is attached to the category with the same
     * brandId and catId. An offer whose catId matches no category is not added to any list. The
     * BrandEntity for brandId must already exist, because it is used without a null check.
     */
    static public void saveOffers(String brandId, OffersResponse offersResponse) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<BrandEntity> query = realm.where(BrandEntity.class);
        query.equalTo("idString", brandId);
        BrandEntity brandEntity = query.findFirst();

        // clean
        realm.beginTransaction();
        RealmQuery<CategoryEntity> categoryQuery = realm.where(CategoryEntity.class);
        categoryQuery.equalTo("brandId", brandId);
        // Deleting by brandId leaves the categories of other brands untouched.
        categoryQuery.findAll().deleteAllFromRealm();
        // create
        for (CategoryModel c : offersResponse.categories) {
            CategoryEntity categoryEntity = new CategoryEntity();
            categoryEntity.initWithModel(c, brandId);
            // Adding to the brand's managed list is what stores the new category in Realm.
            brandEntity.getCategories().add(categoryEntity);
        }

        // offers
        RealmQuery<OfferEntity> offerQuery = realm.where(OfferEntity.class);
        offerQuery.equalTo("brandId", brandId);
        offerQuery.findAll().deleteAllFromRealm();
        for (OfferModel o : offersResponse.offers) {
            OfferEntity offerEntity = new OfferEntity();
            offerEntity.initWithModel(o, brandId);
            // category
            RealmQuery<CategoryEntity> catq = realm.where(CategoryEntity.class);
            catq.equalTo("brandId", brandId);
            catq.equalTo("catId", o.catId);
            CategoryEntity categoryEntity = catq.findFirst();
            if (categoryEntity != null) {
                categoryEntity.getOffers().add(offerEntity);
            }
        }

        realm.commitTransaction();
        realm.close();
    }
}
