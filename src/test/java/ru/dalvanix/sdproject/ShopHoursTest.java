/*
 * Checks how ShopUtils decides whether a brand or a shop is open, and the hours texts it builds,
 * all against the real clock. Each case makes a ShopHoursModel with the HoursModels helpers, whose
 * at(n) times sit n minutes from now by the test's own labels. The model is wrapped in a fresh
 * BrandEntity and ShopEntity so one call to assertOpen checks both entity kinds against the same
 * hours. The closed-brands message case also stores brands and offers through DateUtils and fills
 * the Basket, so it depends on the Realm set up by AppTest.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ru.dalvanix.sdproject.HoursModels.after;
import static ru.dalvanix.sdproject.HoursModels.at;
import static ru.dalvanix.sdproject.HoursModels.before;
import static ru.dalvanix.sdproject.HoursModels.brand;
import static ru.dalvanix.sdproject.HoursModels.day;
import static ru.dalvanix.sdproject.HoursModels.shop;
import static ru.dalvanix.sdproject.HoursModels.today;
import static ru.dalvanix.sdproject.HoursModels.week;

import android.content.Context;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.net.api.Basket;
import app.net.api.DateUtils;
import app.net.api.ShopUtils;
import ru.dalvanix.sdproject.Classes.API.BrandsResponse;
import ru.dalvanix.sdproject.Classes.API.OffersResponse;
import ru.dalvanix.sdproject.Classes.Model.CategoryModel;
import ru.dalvanix.sdproject.Classes.Model.OfferModel;
import ru.dalvanix.sdproject.Classes.Model.ShopHoursModel;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.Database.ShopEntity;

/** Opening hours of brands and shops, set around the current time. */
public class ShopHoursTest extends AppTest {

    /**
     * Builds an entity straight from the model through initWithModel, with brand id "1", so the
     * ShopUtils checks read exactly the hours given.
     */
    private static BrandEntity brandWith(ShopHoursModel hours) {
        BrandEntity brand = new BrandEntity();
        brand.initWithModel(brand("1", "Бренд", hours));
        return brand;
    }

    /**
     * Builds a shop entity the same way as brandWith, with shop id "11", so the shop-side checks
     * get the same hours as the brand side.
     */
    private static ShopEntity shopWith(ShopHoursModel hours) {
        ShopEntity shop = new ShopEntity();
        shop.initWithModel(shop("11", "ул. Тестовая, 1", hours));
        return shop;
    }

    /** Brand and shop follow the same rule. */
    private static void assertOpen(String message, boolean open, ShopHoursModel hours) {
        // The brand and shop messages carry their prefix, so a failure shows which side disagreed.
        assertEquals("brand " + message, open, ShopUtils.isBrandOpenNow(brandWith(hours)));
        assertEquals("shop " + message, open, ShopUtils.isShopOpenNow(shopWith(hours)));
    }

    /** "07:05" as the texts print it: "7:05". */
    private static String text(String hhmm) {
        // Strips only a single leading zero, so "07:05" becomes "7:05", "00:30" becomes "0:30",
        // and "10:00" stays as it is.
        return hhmm.startsWith("0") ? hhmm.substring(1) : hhmm;
    }

    @Test
    public void todaysHoursDecideOpenOrClosed() {
        assertOpen("open an hour ago", true, week(at(-60), at(60)));
        // Opening exactly at the current minute counts as open, so the start bound is inclusive.
        assertOpen("opening this minute", true, week(at(0), at(60)));
        assertOpen("opening in an hour", false, week(at(60), at(120)));
        assertOpen("closed an hour ago", false, week(at(-120), at(-60)));
        // an end hour below the start hour ends the shift tomorrow
        assertOpen("open an hour ago until tomorrow", true, week(at(-60), at(-120)));

        // today's weekday slot is the one read, not tomorrow's
        assertOpen("open all day today", true, day(week(at(60), at(120)), today(), "00:00", "23:59"));
        // Tomorrow's all-day slot must not leak into today: the week's own hours start an hour
        // from now, so the brand is still closed.
        assertOpen("open all day tomorrow", false, day(week(at(60), at(120)), after(today()), "00:00", "23:59"));
    }

    @Test
    public void yesterdaysShiftPastMidnightKeepsItOpen() {
        // the code's overnight rule needs the end hour below the start hour: no such shift reaches past 23:00,
        // so from 22:00 on there is no case to set up
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22) return;
        // The end is an hour earlier than the start, so this shift runs past midnight and, set on
        // yesterday's slot, lasts until an hour from now.
        String opens = at(120), ends = at(60);
        ShopHoursModel hours = day(week(at(60), at(120)), before(today()), opens, ends);

        assertOpen("in yesterday's shift", true, hours);
        // While yesterday's shift is still running, both texts show yesterday's hours and not
        // today's weekly slot.
        assertEquals("Сегодня работаем с " + text(opens) + " до " + text(ends), ShopUtils.brandWorkHours(brandWith(hours)));
        assertEquals(text(opens) + " – " + text(ends), ShopUtils.shopWorkHours(shopWith(hours)));

        // yesterday's shift ended an hour ago: today's hours count and show
        hours = day(week(at(60), at(120)), before(today()), at(120), at(-60));
        // Yesterday's overnight shift ended an hour ago, so today's weekly slot applies, and that
        // slot opens an hour from now.
        assertOpen("after yesterday's shift", false, hours);
        assertEquals(text(at(60)) + " – " + text(at(120)), ShopUtils.shopWorkHours(shopWith(hours)));
    }

    @Test
    public void workHoursTextsShowTodaysHours() {
        ShopHoursModel hours = day(week("10:00", "20:00"), today(), "09:05", "18:30");

        // Today's day override wins over the weekly 10:00–20:00, and text() drops the leading zero
        // of "09:05".
        assertEquals("Сегодня работаем с 9:05 до 18:30", ShopUtils.brandWorkHours(brandWith(hours)));
        assertEquals("9:05 – 18:30", ShopUtils.shopWorkHours(shopWith(hours)));
    }

    @Test
    public void closedBrandsMessageNamesTheOpeningTimeOfTodayBeforeNoonElseOfTomorrow() {
        Context context = RuntimeEnvironment.getApplication();
        // Brand "2" opens at this time today under its weekly slot, and its opening hour is also
        // an hour from now, so it is closed at the moment of the check.
        String todayOpens = at(60);
        BrandsResponse brands = new BrandsResponse();
        brands.brands = Arrays.asList(
                brand("1", "Открыто", week("00:00", "23:59")),
                brand("2", "Закрыто", day(week(todayOpens, at(120)), after(today()), "06:45", "07:15")));
        DateUtils.saveBrands(context, brands);
        // Each brand gets the same one-offer catalog, so the offer appears as "1+5" and "2+5": the
        // brand id and the offer id joined by "+".
        DateUtils.saveOffers("1", catalog());
        DateUtils.saveOffers("2", catalog());

        Basket.setOfferCount(context, offer("1+5"), 1);
        // A basket holding only the brand open 00:00–23:59 yields no message.
        assertNull(ShopUtils.closedBrandsMessage(context));

        Basket.setOfferCount(context, offer("2+5"), 2);
        // Before noon the message names today's opening time; from noon on it names tomorrow's
        // "06:45". For example, at 10:20 it expects at(60), while at 15:00 it expects "06:45".
        String opens = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? todayOpens : "06:45";
        assertEquals("Заведение \"Закрыто\" сейчас не работает, заказ будет обработан в " + opens,
                ShopUtils.closedBrandsMessage(context));
    }

    /**
     * The smallest catalog that gives one priced offer inside one category, where the offer's
     * catId matches the category's.
     */
    private static OffersResponse catalog() {
        CategoryModel category = new CategoryModel();
        category.catId = "1";
        OfferModel offer = new OfferModel();
        offer.catId = "1";
        offer.offerId = "5";
        offer.price = 100;
        OffersResponse response = new OffersResponse();
        response.categories = new ArrayList<>(Arrays.asList(category));
        response.offers = new ArrayList<>(Arrays.asList(offer));
        return response;
    }

    private static OfferEntity offer(String idString) {
        // Realm's findFirst returns null when no offer has this idString, which would make the
        // Basket calls fail.
        return Realm.getDefaultInstance().where(OfferEntity.class).equalTo("idString", idString).findFirst();
    }
}
