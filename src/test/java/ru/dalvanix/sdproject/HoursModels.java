/*
 * Builds server-side brand, cafe and hours models for the tests that check opening hours and
 * parsing, with times given relative to the current clock. Days are numbered 1 to 7 throughout,
 * and today, before and after convert and wrap that numbering. week fills every day through day.
 * day writes the per-day open and close fields by reflection. shop and brand then wrap the hours
 * into a cafe or brand with fixed, predictable titles and catalog paths.
 */
package ru.dalvanix.sdproject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import ru.dalvanix.sdproject.Classes.Model.BrandModel;
import ru.dalvanix.sdproject.Classes.Model.ShopHoursModel;
import ru.dalvanix.sdproject.Classes.Model.ShopModel;

/** Server models with "HH:MM" hours for the hours and parsing tests; days run 1 (Monday) to 7. */
final class HoursModels {

    /**
     * Indexed by day - 1, so index 0 is day 1; the entries are the prefixes of the field names
     * that day looks up.
     */
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    /** The time of day the given minutes from now, as "HH:MM". */
    static String at(int minutesFromNow) {
        // Calendar.add rolls over midnight, so 20 minutes after 23:50 gives "00:10"; the date
        // change is lost because only hour and minute are formatted.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    static int today() {
        // Converts Calendar's numbering, where Sunday is 1, to this one: Monday 2 gives (2 + 5) %
        // 7 + 1 = 1, Sunday 1 gives 7, Saturday 7 gives 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    static int before(int day) {
        // Wraps backwards, so day 1 gives 7.
        return day == 1 ? 7 : day - 1;
    }

    static int after(int day) {
        // Wraps forwards, so day 7 gives 7 % 7 + 1 = 1, and day 3 gives 4.
        return day % 7 + 1;
    }

    static ShopHoursModel week(String open, String close) {
        ShopHoursModel hours = new ShopHoursModel();
        for (int day = 1; day <= 7; day++) {
            day(hours, day, open, close);
        }
        return hours;
    }

    static ShopHoursModel day(ShopHoursModel hours, int day, String open, String close) {
        try {
            // getField finds only public fields. A missing field becomes an AssertionError, so the
            // test fails at once. A day outside 1..7 throws ArrayIndexOutOfBoundsException, which
            // the catch does not take.
            ShopHoursModel.class.getField(DAYS[day - 1] + "_open").set(hours, open);
            ShopHoursModel.class.getField(DAYS[day - 1] + "_close").set(hours, close);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return hours;
    }

    static ShopModel shop(String id, String address, ShopHoursModel hours) {
        ShopModel shop = new ShopModel();
        shop.cafeId = id;
        shop.title = "Кафе " + id;
        shop.address = address;
        shop.hours = hours;
        return shop;
    }

    static BrandModel brand(String id, String title, ShopHoursModel hours, ShopModel... cafes) {
        BrandModel brand = new BrandModel();
        brand.brandId = id;
        brand.title = title;
        // For example, id "1" gives "catalog/brand1.json".
        brand.catalogUrl = "catalog/brand" + id + ".json";
        brand.deliveryHours = hours;
        brand.gallery = new ArrayList<>();
        // Arrays.asList is fixed-size, so the cafes are copied into an ArrayList that code under
        // test can add to or remove from.
        brand.cafes = new ArrayList<>(Arrays.asList(cafes));
        return brand;
    }
}
