/*
 * Robolectric tests of the basket tab in TabBarActivity, of AdditionalOffersActivity, and of
 * Basket's totals, counts, clear-basket question and extras. Each test loads brands and then the
 * chosen brands' offers from the stub server into Realm. It fills the basket through
 * Basket.setOfferCount and checks labels, dialogs and which activity was started. Prices follow
 * from the totals checked: 1+101 is 450, 1+301 is 150, 2+11 is 590, 2+12 is 490 and 1+402 is 50.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import app.net.api.Basket;
import app.net.api.OrderPrefs;
import app.net.api.Serializer;
import app.net.api.ServerApi;
import app.ui.holder.ProductViewHolder;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.View_Controllers.Basket.Activities.AdditionalOffersActivity;
import ru.dalvanix.sdproject.View_Controllers.Basket.Activities.ConfirmOrderActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

/** The basket tab, the additional offers and the rules of Basket they rest on. */
public class BasketTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Brands come first; then the offers of each brand id are loaded in turn, each one waited on
     * until it reports success.
     */
    private static void loadCatalogs(String... brandIds) {
        loadBrands();
        for (String brandId : brandIds) {
            AtomicBoolean done = new AtomicBoolean();
            ServerApi.loadOffers(RuntimeEnvironment.getApplication(), brandId, result -> done.set(result));
            waitUntil(done::get);
        }
    }

    /**
     * Returns null when the offer is not stored.
     */
    private static OfferEntity offer(String idString) {
        return Realm.getDefaultInstance().where(OfferEntity.class).equalTo("idString", idString).findFirst();
    }

    private void put(String offerId, int count) {
        Basket.setOfferCount(app, offer(offerId), count);
    }

    private static void settle() {
        // Unlike idle, this also moves the looper clock forward 400 ms, so delayed main-thread
        // tasks run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen's total, beside its accept button (rows have price labels of their own). */
    private static String total(View root) {
        // Searching from the accept button's parent finds the screen's total; searching from root
        // could match a row's price label first.
        return text((View) root.findViewById(R.id.acceptButton).getParent(), R.id.priceLabel);
    }

    private static String rowTitle(View root, int position) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Returns a holder only for rows that are laid out; an off-screen row gives a
        // NullPointerException here.
        return ((ProductViewHolder) list.findViewHolderForAdapterPosition(position)).title.getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static TabBarActivity openBasketTab() {
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        tabs.findViewById(R.id.tab_5).performClick();
        settle();
        return tabs;
    }

    private static String nextActivity(Activity activity) {
        // Robolectric removes the intent it returns, so each call sees only activities started
        // since the previous call.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void basketTabListsOffersWithTotalStopsBelowMinimumSumAndClears() {
        loadCatalogs("1", "2");
        put("2+12", 2);
        put("1+101", 1);
        TabBarActivity tabs = openBasketTab();

        View root = tabs.getSupportFragmentManager().findFragmentByTag("basket").getView();
        // Two offers give two rows. The pizza added second is row 0, so rows do not follow the
        // order offers were added.
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Пицца «Маргарита»", rowTitle(root, 0));
        assertEquals("Ролл «Калифорния»", rowTitle(root, 1));
        // 2 × 490 for the rolls plus 450 for the pizza gives 1430.
        assertEquals("1430 ₽", total(root));

        root.findViewById(R.id.acceptButton).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // The pizzeria's share is 450, below its 500 minimum, so checkout stops with this alert.
        assertEquals("Для следующих заведений сумма заказов меньше минимальной:\n\nПиццерия «Пример»: 450 ₽ из 500 ₽",
                message(alert));
        // The alert is the only effect of the click; no screen is opened.
        assertNull(nextActivity(tabs));
        alert.dismiss();

        shadowOf(tabs).clickMenuItem(R.id.id_clear);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Вы действительно хотите очистить корзину ?", message(confirm));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(Basket.getBasketInfo(tabs).isEmpty());
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.contentView).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.basketBadgeView).getVisibility());
    }

    @Test
    public void checkoutGoesThroughExtrasOnlyWhenABasketCategoryHasThem() {
        loadCatalogs("1", "2");
        TabBarActivity tabs = openBasketTab();
        View accept = tabs.findViewById(R.id.acceptButton);

        // An empty basket goes nowhere.
        accept.performClick();
        // Because nextActivity consumes intents, each check below sees only what the last click
        // started.
        assertNull(nextActivity(tabs));
        assertNull(ShadowDialog.getLatestDialog());

        // Rolls: their brand lists no extras.
        put("2+11", 2);
        accept.performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), nextActivity(tabs));

        // Pizza: brand 1 lists sauces as extras for its category "1".
        put("1+101", 2);
        accept.performClick();
        assertEquals(AdditionalOffersActivity.class.getName(), nextActivity(tabs));
    }

    @Test
    public void additionalOffersListsTheExtrasAddsThemAndGoesOnToConfirm() {
        loadCatalogs("1");
        put("1+103", 1);
        AdditionalOffersActivity screen = Robolectric.buildActivity(AdditionalOffersActivity.class).setup().get();
        settle();

        View root = screen.getWindow().getDecorView();
        // One pizza of category "1" brings its three sauces as rows.
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Соус сырный", rowTitle(root, 0));
        assertEquals("Соус чесночный", rowTitle(root, 2));
        // Extras are not yet in the basket, so the total is still the pizza alone.
        assertEquals("620 ₽", total(root));

        RecyclerView list = root.findViewById(R.id.recyclerView);
        ((ProductViewHolder) list.findViewHolderForAdapterPosition(1)).basketButton.performClick();
        // Adding row 1, offer 1+402, raises the total from 620 to 670, so that sauce costs 50.
        settle();
        assertEquals(1, (int) Basket.getOfferCount(screen, "1+402"));
        assertEquals("670 ₽", total(root));

        root.findViewById(R.id.acceptButton).performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), nextActivity(screen));
    }

    @Test
    public void totalsCountPerOfferAndBrandAndDropOffersNoLongerInTheCatalog() {
        loadCatalogs("1", "2");
        put("1+101", 2);
        put("1+301", 1);
        put("2+11", 1);
        // 2 × 450 + 150 + 590 = 1640; per brand, 900 + 150 = 1050 for "1" and 590 for "2".
        assertEquals(1640, (int) Basket.getTotalPrice(app));
        assertEquals("1640 ₽", Basket.getTotalPriceText(app));
        Map<String, Integer> byBrand = new HashMap<>();
        byBrand.put("1", 1050);
        byBrand.put("2", 590);
        assertEquals(byBrand, Basket.getTotalByBrand(app));
        assertEquals(2, (int) Basket.getOfferCount(app, "1+101"));
        // An offer that was never added counts as 0, not null.
        assertEquals(0, (int) Basket.getOfferCount(app, "1+102"));

        put("1+301", 0);
        // Setting a count to 0 removes the offer's key rather than keeping a zero.
        assertFalse(Basket.getBasketInfo(app).containsKey("1+301"));

        // An offer gone from the catalog counts for nothing and leaves the basket when it is listed.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(OfferEntity.class).equalTo("idString", "2+11").findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // With 1+301 removed and 2+11 gone from Realm, only 2 × 450 = 900 is left.
        assertEquals(900, (int) Basket.getTotalPrice(app));
        // Brand "2" has no offers left, so it drops out of the per-brand map instead of showing 0.
        byBrand.remove("2");
        byBrand.put("1", 900);
        assertEquals(byBrand, Basket.getTotalByBrand(app));
        assertEquals(1, Basket.getBasketOffers(app).size());
        // Listing the offers has pruned 2+11 from the stored basket.
        assertEquals(Arrays.asList("1+101"), new ArrayList<>(Basket.getBasketInfo(app).keySet()));
    }

    @Test
    public void clearBasketQuestionStopsOnlyTheFirstNewOfferAfterAnOrder() {
        loadCatalogs("1");
        put("1+101", 1);
        // Marks the clear-basket question as due, which is the state the test's name ties to a
        // placed order.
        OrderPrefs.setNeedToAskClearBasket(app, true);
        AtomicInteger asked = new AtomicInteger(), stored = new AtomicInteger();
        // ask counts the times the question is raised; done counts stored updates.
        Basket.Callback ask = asked::incrementAndGet, done = stored::incrementAndGet;

        // An offer already in the basket changes without the question; the question stays due.
        Basket.updateOfferCount(app, offer("1+101"), 2, ask, done);
        assertEquals(2, (int) Basket.getOfferCount(app, "1+101"));
        assertTrue(OrderPrefs.isNeedToAskClearBasket(app));
        // Removing one does not touch it either.
        put("1+101", 0);
        assertTrue(OrderPrefs.isNeedToAskClearBasket(app));

        // A new offer is refused once and the question is asked; the next try is stored.
        Basket.updateOfferCount(app, offer("1+201"), 1, ask, done);
        assertEquals(0, (int) Basket.getOfferCount(app, "1+201"));
        assertEquals(1, asked.get());
        assertFalse(OrderPrefs.isNeedToAskClearBasket(app));
        Basket.updateOfferCount(app, offer("1+201"), 1, ask, done);
        assertEquals(1, (int) Basket.getOfferCount(app, "1+201"));
        assertEquals(1, asked.get());
        // done ran for the 1+101 change and the second 1+201 try, not for the refused one; put
        // uses setOfferCount and never calls it.
        assertEquals(2, stored.get());
    }

    @Test
    public void extrasComeOnceEachOnlyForBasketCategoriesThatHaveThem() {
        loadCatalogs("1", "2");
        put("1+201", 1);
        put("2+11", 1);
        // Neither 1+201 nor the brand "2" rolls belong to a category with extras.
        assertFalse(Basket.hasAdditionalCategories(app));
        assertTrue(Basket.getAdditionalOffers(app).isEmpty());

        put("1+101", 1);
        put("1+102", 3);
        assertTrue(Basket.hasAdditionalCategories(app));
        List<String> ids = new ArrayList<>();
        for (OfferEntity extra : Basket.getAdditionalOffers(app))
            ids.add(extra.getIdString());
        // Two basket offers of category "1" (one with count 3) still list each sauce once, in this
        // order.
        assertEquals(Arrays.asList("1+401", "1+402", "1+403"), ids);
    }

    @Test
    public void aStoredBasketThatCannotBeReadCountsAsEmpty() {
        loadCatalogs("1");
        HashMap<String, Integer> stored = new HashMap<>();
        stored.put("1+101", 2);
        // Cutting the last two characters leaves a stored value that Basket cannot read back.
        String cut = Serializer.serialize(stored);
        app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("BasketInfo", cut.substring(0, cut.length() - 2)).commit();

        assertTrue(Basket.getBasketInfo(app).isEmpty());
        assertTrue(Basket.getBasketOffers(app).isEmpty());
        assertFalse(Basket.hasAdditionalCategories(app));
        assertTrue(Basket.getTotalByBrand(app).isEmpty());
        assertTrue(Basket.getAdditionalOffers(app).isEmpty());
        assertEquals(0, (int) Basket.getOfferCount(app, "1+101"));
        // Setting a count still works and replaces the unreadable value.
        put("1+101", 1);
        assertEquals(1, (int) Basket.getOfferCount(app, "1+101"));
    }

    @Test
    public void checkoutSkipsABrandNoLongerStored() {
        // The brand row is deleted after its offer is in the basket, so the minimum-sum check has
        // no brand to compare with and checkout still reaches ConfirmOrderActivity.
        loadCatalogs("2");
        put("2+11", 2);
        TabBarActivity tabs = openBasketTab();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(BrandEntity.class).equalTo("idString", "2").findAll().deleteAllFromRealm();
        realm.commitTransaction();

        tabs.findViewById(R.id.acceptButton).performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), nextActivity(tabs));
    }
}
