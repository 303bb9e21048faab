/*
 * Reads and writes checkout settings in the same SharedPreferences file as Basket, with one key
 * per value, and each setter commits synchronously. When a value was never set, getters return
 * null for address, location and user fields, "" for change, comment, payment URL and payment
 * order id, 1 for persons count and 0 for delivery type. Payment type uses -1 and payment date
 * uses 0 to mean unset, and getters turn both into null. Delivery time goes through Serializer,
 * and the user id is generated on first read.
 */
package app.net.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.UUID;

public class OrderPrefs {
    /**
     * Shared with Basket, so the basket string and these order keys live in one preferences file.
     */
    final private static String _prefsName = "MyPreferences";
    final private static String _prefsDeliveryAddress = "ORDER_DELIVERY_ADDRESS";
    final private static String _prefsLocationId = "ORDER_LOCATION_ID";
    final private static String _prefsChangeFrom = "ORDER_CHANGE_FROM";
    final private static String _prefsComment = "ORDER_COMMENT";
    final private static String _prefsDeliveryTime = "ORDER_DELIVERY_TIME";
    final private static String _prefsDontCall = "DONT_CALL";
    /**
     * Read and turned off by Basket.updateOfferCount, which refuses adding a new offer once while
     * this is true.
     */
    final private static String _prefsNeedToAskClearBasket = "NEED_TO_ASK_CLEAR_BASKET";
    /**
     * Written only by getOrCreateUserId, the first time it finds no value.
     */
    final private static String _prefsUserId = "USER_ID";
    final private static String _prefsDeliveryType = "ORDER_DELIVERY_TYPE";
    final private static String _prefsPersonsCount = "ORDER_PERSONS_COUNT";
    final private static String _prefsUserName = "ORDER_USER_NAME";
    final private static String _prefsUserEmail = "ORDER_USER_EMAIL";
    final private static String _prefsUserPhone = "ORDER_USER_PHONE";
    final private static String _prefsPaymentType = "ORDER_PAYMENT_TYPE";
    final private static String _prefsPaymentDate = "PAYMENT_DATE";
    final private static String _prefsPaymentUrl = "PAYMENT_URL";
    final private static String _prefsPaymentOrderId = "PAYMENT_ORDER_ID";
    final private static String _prefsDeliveryInfo = "DELIVERY_INFO";

    static public void setPersonsCount(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // getPersonsCount returns 1 until a value is stored here.
        spe.putInt(_prefsPersonsCount, value);
        spe.commit();
    }
    static public void setPaymentType(Context context, Integer type) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // A null type is stored as -1, which getPaymentType turns back into null, so -1 cannot be
        // stored as a real type.
        spe.putInt(_prefsPaymentType, type != null ? type : -1);
        spe.commit();
    }
    static public void setUserEmail(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsUserEmail, value);
        spe.commit();
    }
    static public void setUserName(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsUserName, value);
        spe.commit();
    }
    static public void setUserPhone(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsUserPhone, value);
        spe.commit();
    }
    static public void setPaymentDateNow(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // Stores the current time in epoch milliseconds; getPaymentDate treats 0 as unset.
        spe.putLong(_prefsPaymentDate, (new Date()).getTime());
        spe.commit();
    }
    static public void setPaymentOrderId(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsPaymentOrderId, value);
        spe.commit();
    }
    static public void setPaymentUrl(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsPaymentUrl, value);
        spe.commit();
    }
    static public boolean isDontCall(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        // False until setDontCall stores a value.
        return sp.getBoolean(_prefsDontCall, false);
    }
    static public boolean isNeedToAskClearBasket(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        // False until set, so Basket adds new offers directly unless this was turned on.
        return sp.getBoolean(_prefsNeedToAskClearBasket, false);
    }
    static public String getChangeFrom(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        // Returns "" rather than null when unset, unlike the address and user getters.
        return sp.getString(_prefsChangeFrom, "");
    }
    static public String getComment(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        return sp.getString(_prefsComment, "");
    }
    static public String getDeliveryAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        // Null when no address was ever stored.
        return sp.getString(_prefsDeliveryAddress, null);
    }
    static public Date getDeliveryTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        // A never-set key gives null here. A stored "", which setDeliveryTime writes for a null
        // date, also ends as null because Serializer.deserialize returns null for an empty string
        // or unreadable data.
        String deliveryTime = sp.getString(_prefsDeliveryTime, null);
        if (deliveryTime == null) {
            return null;
        }
        return (Date)Serializer.deserialize(deliveryTime);
    }
    static public int getDeliveryType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        // Returns 0 until a delivery type is stored.
        return sp.getInt(_prefsDeliveryType, 0);
    }
    static public String getLocationId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        return sp.getString(_prefsLocationId, null);
    }
    static public int getPersonsCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        return sp.getInt(_prefsPersonsCount, 1);
    }
    static public Integer getPaymentType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        int value = sp.getInt(_prefsPaymentType, -1);
        // -1 is the unset sentinel written by setPaymentType for null.
        if (value == -1) return null;
        return value;
    }
    static public String getUserEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        return sp.getString(_prefsUserEmail, null);
    }
    static public String getUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        return sp.getString(_prefsUserName, null);
    }
    static public String getUserPhone(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        return sp.getString(_prefsUserPhone, null);
    }
    static public Date getPaymentDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        long date = sp.getLong(_prefsPaymentDate, 0);
        // 0 means no payment time was stored.
        if (date == 0) return null;
        return new Date(date);
    }
    static public String getPaymentOrderId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        // Returns "" rather than null when no payment order id is stored.
        return sp.getString(_prefsPaymentOrderId, "");
    }
    static public String getPaymentUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        return sp.getString(_prefsPaymentUrl, "");
    }
    /**
     * The first call stores a random UUID, and every later call returns the same stored string.
     */
    static public String getOrCreateUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        String userId = sp.getString(_prefsUserId, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            SharedPreferences.Editor spe = sp.edit();
            spe.putString(_prefsUserId, userId);
            spe.commit();
        }

        return userId;
    }
    /**
     * DateUtils.saveBrands calls this only after its brand transaction commits.
     */
    static public void setDeliveryInfo(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsDeliveryInfo, value);
        spe.commit();
    }
    static public void setDontCall(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(_prefsDontCall, value);
        spe.commit();
    }
    /**
     * Basket.updateOfferCount calls this with false after refusing a new offer.
     */
    static public void setNeedToAskClearBasket(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(_prefsNeedToAskClearBasket, value);
        spe.commit();
    }
    static public void setChangeFrom(Context context, String changeFrom) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsChangeFrom, changeFrom);
        spe.commit();
    }
    static public void setComment(Context context, String comment) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsComment, comment);
        spe.commit();
    }
    static public void setDeliveryAddress(Context context, String address) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(_prefsDeliveryAddress, address);
        spe.commit();
    }
    static public void setDeliveryTime(Context context, Date date) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // A null date serializes to "", which getDeliveryTime reads back as null.
        spe.putString(_prefsDeliveryTime, Serializer.serialize(date));
        spe.commit();
    }
    static public void setDeliveryType(Context context, int deliveryType) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(_prefsDeliveryType, deliveryType);
        spe.commit();
    }

    static public void setLocationId(Context context, String locationId) {
        SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // Null removes the key, so getLocationId returns null again; other strings are stored as
        // given.
        if (locationId == null) {
            spe.remove(_prefsLocationId);
        } else {
            spe.putString(_prefsLocationId, locationId);
        }
        spe.commit();
    }
}
