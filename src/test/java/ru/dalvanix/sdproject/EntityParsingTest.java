/*
 * Builds BrandEntity and ShopEntity from models made with HoursModels and checks the per-weekday
 * hours and the derived fields. Hours come as HH:MM strings for weekdays 1 to 7. A malformed one
 * stops a brand from reading further hours, but makes a shop refuse its model with an exception.
 * Entities are filled both as managed objects inside a Realm transaction and as plain objects
 * never added to Realm.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static ru.dalvanix.sdproject.HoursModels.brand;
import static ru.dalvanix.sdproject.HoursModels.day;
import static ru.dalvanix.sdproject.HoursModels.shop;
import static ru.dalvanix.sdproject.HoursModels.week;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import ru.dalvanix.sdproject.Classes.Model.AdditionalCategoryModel;
import ru.dalvanix.sdproject.Classes.Model.BrandModel;
import ru.dalvanix.sdproject.Classes.Model.ShopHoursModel;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.ShopEntity;

/** Brands and shops built from the server's models: "HH:MM" hours per weekday and the derived fields. */
public class EntityParsingTest extends AppTest {

    private static AdditionalCategoryModel extra(String catId) {
        AdditionalCategoryModel category = new AdditionalCategoryModel();
        category.catId = catId;
        return category;
    }

    @Test
    public void hoursAreReadPerWeekdayForBrandAndShops() {
        ShopHoursModel hours = new ShopHoursModel();
        for (int d = 1; d <= 7; d++) {
            // Each weekday gets distinct values. For example, d=3 gives 03:13 to 15:43, so an hour
            // read for the wrong weekday fails one of the assertions below.
            day(hours, d, String.format("%02d:%02d", d, 10 + d), String.format("%02d:%02d", 12 + d, 40 + d));
        }
        BrandModel model = brand("5", "Бренд", hours, shop("51", "ул. Тестовая, 1", hours));
        model.additionalCategories = Arrays.asList(extra("1"), extra("2"));
        // Empty offers must come back as an empty list, as the last assertion checks.
        model.additionalOffers = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A managed brand, so initWithModel runs inside the transaction and its shop is readable
        // from Realm after the commit.
        BrandEntity brand = realm.createObject(BrandEntity.class);
        brand.initWithModel(model);
        realm.commitTransaction();
        ShopEntity shop = brand.getShops().get(0);

        for (int d = 1; d <= 7; d++) {
            assertEquals(d, brand.getWorkStartHourForDayOfWeek(d));
            assertEquals(10 + d, brand.getWorkStartMinuteForDayOfWeek(d));
            assertEquals(12 + d, brand.getWorkEndHourForDayOfWeek(d));
            assertEquals(40 + d, brand.getWorkEndMinuteForDayOfWeek(d));
            assertEquals(d, shop.getWorkStartHourForDayOfWeek(d));
            assertEquals(10 + d, shop.getWorkStartMinuteForDayOfWeek(d));
            assertEquals(12 + d, shop.getWorkEndHourForDayOfWeek(d));
            assertEquals(40 + d, shop.getWorkEndMinuteForDayOfWeek(d));
        }
        // The address is upper-cased as given; digits and punctuation are unchanged.
        assertEquals("УЛ. ТЕСТОВАЯ, 1", shop.getUppercaseAddress());
        assertTrue(brand.isHasDelivery());
        assertEquals(Arrays.asList("1", "2"), brand.additionalCategories());
        assertEquals(Collections.emptyList(), brand.additionalOffers());
    }

    @Test
    public void oddBrandHoursStopTheHoursOnlyAndMissingOnesLeaveZero() {
        // Wednesday's "9:30" ends the reading of hours: Monday and Tuesday are read, the rest stay 0
        BrandModel model = brand("6", "Бренд", day(week("08:15", "20:45"), 3, "9:30", "20:45"));
        model.catalogUrl = "";
        model.additionalCategories = Arrays.asList(extra("3"));
        BrandEntity brand = new BrandEntity();
        // A plain BrandEntity, never added to Realm, can be filled from a model too.
        brand.initWithModel(model);

        // Weekday 2 still has the regular 08:15 to 20:45, because it is read before weekday 3's
        // 9:30.
        assertEquals(8, brand.getWorkStartHourForDayOfWeek(2));
        assertEquals(45, brand.getWorkEndMinuteForDayOfWeek(2));
        assertEquals(0, brand.getWorkStartHourForDayOfWeek(3));
        // Weekday 7 comes after the stop and keeps its default 0.
        assertEquals(0, brand.getWorkEndHourForDayOfWeek(7));
        assertEquals(Arrays.asList("3"), brand.additionalCategories());
        assertFalse(brand.isHasDelivery());

        // With no delivery hours at all, every weekday stays 0, yet additional categories are
        // still read.
        model.deliveryHours = null;
        BrandEntity noHours = new BrandEntity();
        noHours.initWithModel(model);
        assertEquals(0, noHours.getWorkEndHourForDayOfWeek(1));
        assertEquals(Arrays.asList("3"), noHours.additionalCategories());
    }

    @Test
    public void oddShopHoursOrAMissingAddressAreRefused() {
        ShopEntity shop = new ShopEntity();
        // A shop throws on the same one-digit hour the brand tolerates. The exception leaves
        // initWithModel, which is what lets a brands save abort.
        assertThrows(NumberFormatException.class,
                () -> shop.initWithModel(shop("52", "ул. Тестовая, 2", day(week("08:00", "20:00"), 5, "9:30", "20:00"))));
        // A null address also aborts the shop, here with a NullPointerException.
        assertThrows(NullPointerException.class,
                () -> shop.initWithModel(shop("53", null, week("08:00", "20:00"))));
    }
}
