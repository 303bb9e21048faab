/*
 * Gives the order tests one place to prepare state and drive screens. fillBasket, storeAddress and
 * fillForm seed Realm, the basket and OrderPrefs, while text, type, tap and the dialog helpers
 * read and act on views. Every tap runs the main looper until idle, so handlers, posted work and
 * the dialogs they show are done before the test looks. Helpers that write Realm open and commit
 * their own transaction.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.realm.Realm;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.api.Basket;
import app.net.api.OrderPrefs;
import app.net.api.Serializer;
import app.net.api.ServerApi;
import ru.dalvanix.sdproject.AppTest;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;

/** Shared steps of the order tests: basket, address, a filled form, views and dialogs. */
abstract class OrderFlowTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every task queued on the paused main looper; without it, a click's posted work or
     * dialog would not yet be visible.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brands and brand 1's catalog from the server, then the basket: offer id, count, ... */
    static void fillBasket(Object... idCounts) {
        loadBrands();
        AtomicBoolean done = new AtomicBoolean();
        ServerApi.loadOffers(app(), "1", done::set);
        waitUntil(done::get);
        for (int i = 0; i < idCounts.length; i += 2) {
            OfferEntity offer = Realm.getDefaultInstance().where(OfferEntity.class).equalTo("idString", (String) idCounts[i]).findFirst();
            Basket.setOfferCount(app(), offer, (Integer) idCounts[i + 1]);
        }
    }

    static void setPrice(String offerId, double price) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(OfferEntity.class).equalTo("idString", offerId).findFirst().setPrice(price);
        realm.commitTransaction();
    }

    /** Adds to the stored basket an offer with count 0 and one no longer in the catalog. */
    static void addZeroAndVanishedOffers() {
        HashMap<String, Integer> basket = Basket.getBasketInfo(app());
        basket.put("1+102", 0);
        basket.put("1+999", 3);
        // Writes the preference directly, past Basket's setters, so a zero count and an unknown id
        // are stored as they are. commit writes at once, so the next read sees them.
        app().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("BasketInfo", Serializer.serialize(basket)).commit();
    }

    /** As if the payment was registered the given minutes ago. */
    static void agePayment(int minutes) {
        // The long factor keeps the product from overflowing int; 20 minutes moves the date back
        // 1,200,000 ms.
        app().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putLong("PAYMENT_DATE", System.currentTimeMillis() - minutes * 60000L).commit();
    }

    static AddressEntity storeAddress(String street, String comment) {
        AddressEntity address = new AddressEntity();
        // A random id makes each call a new address, so a test can store several.
        address.setIdString(UUID.randomUUID().toString());
        address.setCity("Саратов");
        address.setStreet(street);
        address.setHouse("5");
        address.setComment(comment);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm returns the managed copy, whose id and formatted text the tests compare with
        // the screen.
        address = realm.copyToRealm(address);
        realm.commitTransaction();
        return address;
    }

    /** A form that passes validation: name, phone, e-mail, a stored address, card payment. */
    static void fillForm() {
        AddressEntity address = storeAddress("Мира", "Код 45");
        OrderPrefs.setUserName(app(), "Анна");
        OrderPrefs.setUserPhone(app(), "+79000000002");
        OrderPrefs.setUserEmail(app(), "anna@example.org");
        OrderPrefs.setDeliveryAddress(app(), address.getIdString());
        OrderPrefs.setPaymentType(app(), 0);
    }

    static String text(Activity activity, int id) {
        // The cast to TextView also covers EditText fields, which is how typed inputs are read
        // back.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** The class of the screen the activity opened last. */
    static String started(Activity activity) {
        // Robolectric removes the intent it returns, so each call sees the next one; if nothing
        // was started, it fails on null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // android.R.id.message is the view an AlertDialog puts its message in.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
    }
}
