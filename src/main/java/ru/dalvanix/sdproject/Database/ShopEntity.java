/*
 * Stores one café of a brand as a Realm object with contact data, coordinates, a cached distance
 * to the user, and separate opening and closing hour and minute ints for every weekday.
 * initWithModel fills everything except distance from a ShopModel by parsing each day's time
 * strings, and updateDistance recomputes distance from a Location. The per-day getters map weekday
 * index 1 (Monday) through 7 (Sunday) onto those fields. The worksStart and worksEnd methods apply
 * the getters to the current weekday from DateUtils.
 */
package ru.dalvanix.sdproject.Database;

import android.location.Location;

import io.realm.RealmObject;

import app.net.api.DateUtils;

import ru.dalvanix.sdproject.Classes.Model.ShopModel;

/**
 * Отдельная кофейня (заведение) бренда
 */
public class ShopEntity extends RealmObject {
    private String idString;
    private String title;
    private String address;
    /**
     * This is an upper-cased copy of address written only by initWithModel; calling setAddress
     * alone does not refresh it.
     */
    private String uppercaseAddress;
    private String phone;
    private double lat;
    private double lng;
    /**
     * Distance in whole metres to the last location passed to updateDistance, or 100000 if that
     * location was null; it stays 0 until updateDistance runs.
     */
    private int distance;
    /**
     * Times are split into hour and minute ints per day and filled only by initWithModel.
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

    public ShopEntity() {
    }

    public String getAddress() {
        return address;
    }

    public int getDistance() {
        return distance;
    }

    public String getIdString() {
        return idString;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPhone() {
        return phone;
    }

    public String getTitle() {
        return title;
    }

    public String getUppercaseAddress() {
        return uppercaseAddress;
    }

    /**
     * Maps 1 to Monday through 7 to Sunday; any other index returns 0, which cannot be told apart
     * from a stored hour of 0.
     */
    public int getWorkEndHourForDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1: return this.mon_close_hour;
            case 2: return this.tue_close_hour;
            case 3: return this.wed_close_hour;
            case 4: return this.thu_close_hour;
            case 5: return this.fri_close_hour;
            case 6: return this.sat_close_hour;
            case 7: return this.sun_close_hour;
            default: return 0;
        }
    }

    public int getWorkEndMinuteForDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1: return this.mon_close_minute;
            case 2: return this.tue_close_minute;
            case 3: return this.wed_close_minute;
            case 4: return this.thu_close_minute;
            case 5: return this.fri_close_minute;
            case 6: return this.sat_close_minute;
            case 7: return this.sun_close_minute;
            default: return 0;
        }
    }

    /**
     * Uses the same 1–7 mapping as the closing getters, applied to the opening fields.
     */
    public int getWorkStartHourForDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1: return this.mon_open_hour;
            case 2: return this.tue_open_hour;
            case 3: return this.wed_open_hour;
            case 4: return this.thu_open_hour;
            case 5: return this.fri_open_hour;
            case 6: return this.sat_open_hour;
            case 7: return this.sun_open_hour;
            default: return 0;
        }
    }

    /**
     * Returns the opening minute with the same mapping; any out-of-range index gives 0.
     */
    public int getWorkStartMinuteForDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1: return this.mon_open_minute;
            case 2: return this.tue_open_minute;
            case 3: return this.wed_open_minute;
            case 4: return this.thu_open_minute;
            case 5: return this.fri_open_minute;
            case 6: return this.sat_open_minute;
            case 7: return this.sun_open_minute;
            default: return 0;
        }
    }

    /**
     * Every hours string must be HH:MM with a two-digit hour: "09:30" gives hour 9 from characters
     * 0–1 and minute 30 from index 3 on. A shorter string throws StringIndexOutOfBoundsException,
     * and non-digits throw NumberFormatException. A null address or hours value throws
     * NullPointerException. In each of these cases the fields set before the failure stay set.
     */
    public void initWithModel(ShopModel cafeModel) {
        setIdString(cafeModel.cafeId);
        setTitle(cafeModel.title);
        setAddress(cafeModel.address);
        // toUpperCase() uses the default locale, so the stored copy can differ between device
        // locales.
        setUppercaseAddress(cafeModel.address.toUpperCase());
        setPhone(cafeModel.phone);
        setLat(cafeModel.lat);
        setLng(cafeModel.lng);

        // substring(3) skips the separator at index 2 and keeps the rest, so "09:30" yields 30 but
        // "09:30:00" leaves "30:00" and fails to parse.
        this.mon_open_hour = Integer.parseInt(cafeModel.hours.mon_open.substring(0, 2));
        this.mon_open_minute = Integer.parseInt(cafeModel.hours.mon_open.substring(3));
        this.mon_close_hour = Integer.parseInt(cafeModel.hours.mon_close.substring(0, 2));
        this.mon_close_minute = Integer.parseInt(cafeModel.hours.mon_close.substring(3));

        this.tue_open_hour = Integer.parseInt(cafeModel.hours.tue_open.substring(0, 2));
        this.tue_open_minute = Integer.parseInt(cafeModel.hours.tue_open.substring(3));
        this.tue_close_hour = Integer.parseInt(cafeModel.hours.tue_close.substring(0, 2));
        this.tue_close_minute = Integer.parseInt(cafeModel.hours.tue_close.substring(3));

        this.wed_open_hour = Integer.parseInt(cafeModel.hours.wed_open.substring(0, 2));
        this.wed_open_minute = Integer.parseInt(cafeModel.hours.wed_open.substring(3));
        this.wed_close_hour = Integer.parseInt(cafeModel.hours.wed_close.substring(0, 2));
        this.wed_close_minute = Integer.parseInt(cafeModel.hours.wed_close.substring(3));

        this.thu_open_hour = Integer.parseInt(cafeModel.hours.thu_open.substring(0, 2));
        this.thu_open_minute = Integer.parseInt(cafeModel.hours.thu_open.substring(3));
        this.thu_close_hour = Integer.parseInt(cafeModel.hours.thu_close.substring(0, 2));
        this.thu_close_minute = Integer.parseInt(cafeModel.hours.thu_close.substring(3));

        this.fri_open_hour = Integer.parseInt(cafeModel.hours.fri_open.substring(0, 2));
        this.fri_open_minute = Integer.parseInt(cafeModel.hours.fri_open.substring(3));
        this.fri_close_hour = Integer.parseInt(cafeModel.hours.fri_close.substring(0, 2));
        this.fri_close_minute = Integer.parseInt(cafeModel.hours.fri_close.substring(3));

        this.sat_open_hour = Integer.parseInt(cafeModel.hours.sat_open.substring(0, 2));
        this.sat_open_minute = Integer.parseInt(cafeModel.hours.sat_open.substring(3));
        this.sat_close_hour = Integer.parseInt(cafeModel.hours.sat_close.substring(0, 2));
        this.sat_close_minute = Integer.parseInt(cafeModel.hours.sat_close.substring(3));

        this.sun_open_hour = Integer.parseInt(cafeModel.hours.sun_open.substring(0, 2));
        this.sun_open_minute = Integer.parseInt(cafeModel.hours.sun_open.substring(3));
        this.sun_close_hour = Integer.parseInt(cafeModel.hours.sun_close.substring(0, 2));
        this.sun_close_minute = Integer.parseInt(cafeModel.hours.sun_close.substring(3));

    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUppercaseAddress(String uppercaseAddress) {
        this.uppercaseAddress = uppercaseAddress;
    }

    /**
     * With a null location the distance falls back to 100000. Otherwise distanceTo returns metres
     * as a float, and the cast truncates it, so 1234.9 becomes 1234.
     */
    public void updateDistance(Location currentLocation) {
        int distance = 100000;
        if (currentLocation != null) {
            // The provider name only labels this temporary Location; distanceTo uses just its
            // coordinates.
            Location shopLocation = new Location("gps");
            shopLocation.setLatitude(lat);
            shopLocation.setLongitude(lng);
            distance = (int)currentLocation.distanceTo(shopLocation);
        }
        setDistance(distance);
    }

    /**
     * Gives today's closing hour: the weekday value from DateUtils.getWeekdayMondayBased() goes
     * through the 1–7 switch, so an out-of-range value yields 0.
     */
    public int worksEndHour() {
        return getWorkEndHourForDayOfWeek(DateUtils.getWeekdayMondayBased());

    }

    public int worksEndMinute() {
        return getWorkEndMinuteForDayOfWeek(DateUtils.getWeekdayMondayBased());
    }

    /**
     * Gives today's opening hour, read the same way as worksEndHour.
     */
    public int worksStartHour() {
        return getWorkStartHourForDayOfWeek(DateUtils.getWeekdayMondayBased());
    }

    public int worksStartMinute() {
        return getWorkStartMinuteForDayOfWeek(DateUtils.getWeekdayMondayBased());
    }
}
