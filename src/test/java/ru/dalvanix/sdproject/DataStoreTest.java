/*
 * Checks the storage rules that the loads rest on, using the stub server. Loading brands or a
 * catalog twice must not duplicate entities. A malformed shop hour must abort the whole brands
 * save. The signature and timestamp helpers must give fixed strings. loadOffers returns only after
 * ServerApi reports success, and assertBrandsStoredOnce holds the expected totals for the stub's
 * three brands.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static ru.dalvanix.sdproject.HoursModels.brand;
import static ru.dalvanix.sdproject.HoursModels.day;
import static ru.dalvanix.sdproject.HoursModels.shop;
import static ru.dalvanix.sdproject.HoursModels.week;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.net.api.DateUtils;
import app.net.api.ServerApi;
import ru.dalvanix.sdproject.Classes.API.BrandsResponse;
import ru.dalvanix.sdproject.Classes.Model.ShopModel;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.Database.ShopEntity;

/** DateUtils' rules the loads rest on: storing brands and catalogs again, the order signature, the time format. */
public class DataStoreTest extends AppTest {

    private static BrandEntity storedBrand(String id) {
        return Realm.getDefaultInstance().where(BrandEntity.class).equalTo("idString", id).findFirst();
    }

    private static void loadOffers(String brandId) {
        AtomicBoolean done = new AtomicBoolean();
        // The callback's result goes into the flag, so waitUntil(done::get) ends only after a true
        // result, not after a reported failure.
        ServerApi.loadOffers(RuntimeEnvironment.getApplication(), brandId, result -> done.set(result));
        waitUntil(done::get);
    }

    private static void assertBrandsStoredOnce() {
        assertEquals(3, Realm.getDefaultInstance().where(BrandEntity.class).count());
        assertEquals(5, Realm.getDefaultInstance().where(ShopEntity.class).count());
        // Expected shops and gallery images for brand ids 1, 2 and 3 in that order. The shop
        // column sums to 5, matching the ShopEntity total above.
        int[][] shopsAndImages = {{2, 3}, {1, 2}, {2, 1}};
        for (int i = 0; i < 3; i++) {
            BrandEntity brand = storedBrand(String.valueOf(i + 1));
            assertEquals(shopsAndImages[i][0], brand.getShops().size());
            assertEquals(shopsAndImages[i][1], brand.getGalleryItems().size());
        }
    }

    @Test
    public void secondBrandsLoadStoresEachBrandShopAndImageOnce() {
        loadBrands();
        loadBrands();

        assertBrandsStoredOnce();
        assertEquals("11", storedBrand("1").getShops().get(0).getIdString());
        assertFalse(storedBrand("3").isHasDelivery());
    }

    @Test
    public void secondCatalogLoadStoresEachCategoryAndOfferOnce() {
        loadBrands();
        loadOffers("1");
        loadOffers("1");
        loadOffers("2");

        Realm realm = Realm.getDefaultInstance();
        BrandEntity brand = storedBrand("1");
        assertEquals(4, brand.getCategories().size());
        assertEquals(4, realm.where(CategoryEntity.class).equalTo("brandId", "1").count());
        assertEquals(10, realm.where(OfferEntity.class).equalTo("brandId", "1").count());
        // Stored ids are the brand id, a plus sign and the server id, as 1+1 and 1+401 show.
        // Looking up by this key finds the one category 1 of brand 1.
        CategoryEntity pizzas = realm.where(CategoryEntity.class).equalTo("idString", "1+1").findFirst();
        assertEquals(3, pizzas.getOffers().size());
        OfferEntity sauce = realm.where(OfferEntity.class).equalTo("idString", "1+401").findFirst();
        // category is a backlink from the offer to the categories that hold it. first() takes the
        // single category holding the sauce, whose catId is 4.
        assertEquals("4", sauce.category.first().getCatId());
    }

    @Test
    public void aBadShopHourCancelsTheSaveAndKeepsTheStoredBrands() {
        loadBrands();
        ShopModel badShop = shop("91", "ул. Новая, 9", day(week("08:00", "20:00"), 2, "9:30", "20:00"));
        BrandsResponse response = new BrandsResponse();
        response.brands = Arrays.asList(brand("9", "Новый", week("08:00", "20:00"), badShop));

        // The new brand's shop has the one-digit 9:30 on weekday 2, which is not read as HH:MM, so
        // NumberFormatException escapes saveBrands. The earlier three brands are still stored
        // exactly once afterwards, so nothing of the failed save was kept.
        assertThrows(NumberFormatException.class, () -> DateUtils.saveBrands(RuntimeEnvironment.getApplication(), response));
        assertBrandsStoredOnce();
    }

    @Test
    public void signatureAndTimestampFormats() {
        // lower-case MD5 of the salt and the order id, a byte below 0x10 padded ("0a")
        assertEquals("5451fb8d470a1e88b3c943d13edaf3b5", DateUtils.md5Signature("1000"));
        // Day, month, year, hour and minute with no separators. The 59 seconds are dropped, not
        // rounded, so 19:07:59 gives 1907.
        assertEquals("050320241907", DateUtils.formatDateTime(
                new GregorianCalendar(2024, Calendar.MARCH, 5, 19, 7, 59).getTime()));
    }
}
