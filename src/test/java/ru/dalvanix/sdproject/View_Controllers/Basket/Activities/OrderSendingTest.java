/*
 * Checks what the order-completed screen sends and how it reports back. It covers the JSON the
 * test server got for a full basket and form, the error screen when an order cannot be built, and
 * the don't-call flag. It also covers the online payment round trip through the bank's form, and
 * answers that arrive while the screen is stopped or recreated. The screen sends on creation, so
 * each test seeds the basket and OrderPrefs first; send waits for the progress bar to hide, and
 * lastOrder and server.payments give the newest request stored.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.Classes.API.OrderRequest;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.R;

public class OrderSendingTest extends OrderFlowTest {

    @Test
    public void orderWithBasketReachesServer() {
        fillBasket("1+101", 2, "1+301", 1);
        fillForm();
        Context c = app();
        OrderPrefs.setPersonsCount(c, 3);
        OrderPrefs.setDeliveryType(c, 1);
        // The request carries this moment as twelve digits, day, month, year, hour and minute run
        // together.
        OrderPrefs.setDeliveryTime(c, new GregorianCalendar(2031, Calendar.MARCH, 5, 18, 45).getTime());
        OrderPrefs.setPaymentType(c, 1);
        OrderPrefs.setChangeFrom(c, "2000");
        OrderPrefs.setComment(c, "Позвонить в домофон");
        OrderCompletedActivity a = send(null).get();

        assertEquals("Заказ получен", text(a, R.id.titleLabel));
        assertEquals(View.GONE, visibility(a, R.id.payOnlineButton));
        JsonObject order = lastOrder().getValue();
        // The user id and app version differ per run, so they are removed before the whole object
        // is compared; the id must equal the one OrderPrefs holds.
        assertEquals(OrderPrefs.getOrCreateUserId(c), order.remove("userId").getAsString());
        order.remove("appVersion");
        // The address line is the formatted stored address followed by the order comment from
        // OrderPrefs, not the address's own comment. Prices are per item, so 450 and 150 appear
        // unsummed.
        assertEquals(JsonParser.parseString("{clientName:'Анна',clientPhone:'+79000000002',clientEmail:'anna@example.org',"
                + "personsCount:3,deliveryType:1,dontCall:false,deliveryInfo:{city:'Саратов',"
                + "address:'Саратов, ул. Мира, д. 5, комментарий: Позвонить в домофон',paymentType:1,changeFrom:'2000',"
                + "deliveryTime:'050320311845'},offers:[{brandId:'1',offerId:'101',count:2,title:'Пицца «Маргарита»',price:450},"
                + "{brandId:'1',offerId:'301',count:1,title:'Морс клюквенный',price:150}]}"), order);

        // the next order starts as "now" and asks before a new basket is started
        assertEquals(0, OrderPrefs.getDeliveryType(c));
        assertNull(OrderPrefs.getDeliveryTime(c));
        assertTrue(OrderPrefs.isNeedToAskClearBasket(c));
        // Closing from the menu reports RESULT_OK once the order was taken.
        shadowOf(a).clickMenuItem(R.id.id_close);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void orderThatCannotBeSentShowsError() {
        fillBasket("1+101", 2);
        fillForm();
        OrderPrefs.setPaymentType(app(), 2);
        OrderPrefs.setDeliveryAddress(app(), "removed");
        // Counted before the screen is built, so an unchanged count afterwards shows the request
        // never reached the server.
        int before = server.orders().size();
        OrderCompletedActivity a = Robolectric.buildActivity(OrderCompletedActivity.class).setup().get();
        idle();

        assertEquals("Что-то пошло не так", text(a, R.id.titleLabel));
        // Payment type 2 is online, yet the pay button stays hidden when sending failed.
        assertEquals(View.GONE, visibility(a, R.id.payOnlineButton));
        assertEquals(before, server.orders().size());
        // A failed order leaves the basket-clear prompt unset, and going back gives
        // RESULT_CANCELED.
        assertFalse(OrderPrefs.isNeedToAskClearBasket(app()));
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void dontCallChoiceReachesServer() {
        fillBasket("1+101", 2);
        fillForm();
        // Each call builds a fresh form from the stored flag and taps once, so the flag flips: on,
        // then off again.
        assertTrue(orderWithDontCallToggled());
        assertFalse(orderWithDontCallToggled());
    }

    @Test
    public void onlinePaymentOpensBankFormForTwentyMinutes() throws Exception {
        // 2 × 450 plus 1 × 150 make 1050, sent to the bank as 105000 in kopecks.
        fillBasket("1+101", 2, "1+301", 1);
        fillForm();
        OrderPrefs.setPaymentType(app(), 2);
        ActivityController<OrderCompletedActivity> controller = send(null);
        OrderCompletedActivity a = controller.get();
        String orderId = lastOrder().getKey();
        assertEquals(View.VISIBLE, visibility(a, R.id.payOnlineButton));

        tap(a, R.id.payOnlineButton);
        // A one-slot array lets the lambda keep the intent, since lambdas capture only effectively
        // final locals.
        Intent[] browser = new Intent[1];
        waitUntil(() -> (browser[0] = shadowOf(a).getNextStartedActivity()) != null);
        List<JsonObject> payments = server.payments();
        JsonObject payment = payments.get(payments.size() - 1);
        assertEquals(orderId, payment.get("orderNumber").getAsString());
        assertEquals("105000", payment.get("amount").getAsString());
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertEquals(server.baseUrl() + "payment/form?mdOrder=" + payment.get("mdOrder").getAsString(), browser[0].getDataString());

        // not paid: the bank's form sends the browser to the fail link, which comes back here
        returnFromBank(controller, browser[0]);
        assertEquals(View.VISIBLE, visibility(a, R.id.resultView));
        assertEquals("Ошибка оплаты", text(a, R.id.resultTitleLabel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // within 20 minutes the same form opens again, not registered anew; then it is too late
        tap(a, R.id.resultPayOnlineButton);
        // Within the 20 minutes, the stored form URL is opened again and the bank registers
        // nothing new.
        assertEquals(browser[0].getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(payments.size(), server.payments().size());
        // Once the payment is aged 20 minutes, nothing opens and an alert explains it is too late.
        agePayment(20);
        tap(a, R.id.resultPayOnlineButton);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(message(latestAlert()).contains("прошло уже 20 минут"));

        // With the order marked paid, the same return link gives success, RESULT_OK and an emptied
        // stored payment URL.
        server.markPaid(orderId);
        returnFromBank(controller, browser[0]);
        assertEquals("Оплата получена", text(a, R.id.resultTitleLabel));
        assertEquals(View.GONE, visibility(a, R.id.resultPayOnlineButton));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("", OrderPrefs.getPaymentUrl(app()));
    }

    @Test
    public void requestCarriesDeliveryInfoBelowTypeTwoAndCountedOffers() {
        fillBasket("1+101", 2, "1+301", 1);
        addZeroAndVanishedOffers();
        AddressEntity address = storeAddress("Мира", "Код 45");

        // Arguments follow the constructor's order: persons 1, delivery type 0 with the address,
        // payment type 0, empty change, no time, empty comment, don't call on. The empty comment
        // adds no suffix to the address, and the change and time come out null.
        OrderRequest now = new OrderRequest(app(), "Анна", "+7900", "", 1, 0, address, 0, "", null, "", true);
        assertEquals("Саратов, ул. Мира, д. 5", now.deliveryInfo.address);
        assertNull(now.deliveryInfo.changeFrom);
        assertNull(now.deliveryInfo.deliveryTime);
        // The zero-count and vanished entries are dropped, leaving 101 and 301 in that order.
        assertEquals(2, now.offers.size());
        assertEquals("301", now.offers.get(1).offerId);

        OrderRequest pickup = new OrderRequest(app(), "Анна", "+7900", "", 1, 2, null, 0, "", null, "", false);
        // Delivery type 2 sends no delivery info at all, while the offers stay.
        assertNull(pickup.deliveryInfo);
        assertEquals(2, pickup.offers.size());
    }

    /** Starts the screen, which sends the order, and waits for the server's answer. */
    private static ActivityController<OrderCompletedActivity> send(Intent intent) {
        ActivityController<OrderCompletedActivity> controller = Robolectric.buildActivity(OrderCompletedActivity.class, intent).setup();
        // The screen posts the order on setup; the hidden progress bar marks that the answer was
        // handled.
        waitUntil(() -> controller.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return controller;
    }

    /** Opens the bank's form as the browser does and delivers the link it sends back to. */
    private static void returnFromBank(ActivityController<OrderCompletedActivity> controller, Intent browser) throws Exception {
        // Redirects are turned off so the bank's redirect is not followed. Its Location header is
        // the return link, handed to the screen as a new VIEW intent, as a browser would.
        HttpURLConnection form = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        form.setInstanceFollowRedirects(false);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(form.getHeaderField("Location"))));
    }

    private static Map.Entry<String, JsonObject> lastOrder() {
        // Copies the entries to a list and takes the last in the map's iteration order; the key is
        // the order id the payment sends as orderNumber.
        List<Map.Entry<String, JsonObject>> orders = new ArrayList<>(server.orders().entrySet());
        return orders.get(orders.size() - 1);
    }

    /** Toggles "don't call" on the form, places the order and gives what the server got. */
    private static boolean orderWithDontCallToggled() {
        ConfirmOrderActivity form = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        tap(form, R.id.dontCallView);
        tap(form, R.id.acceptButton);
        // Counted after the form's accept, because only the completed screen that send builds
        // posts the order, and exactly one more must arrive.
        int before = server.orders().size();
        send(shadowOf(form).getNextStartedActivity());
        assertEquals(before + 1, server.orders().size());
        return lastOrder().getValue().get("dontCall").getAsBoolean();
    }

    @Test
    public void answerReachesScreenLeftOrTurnedMeanwhile() {
        fillBasket("1+101", 2);
        fillForm();
        OrderPrefs.setPaymentType(app(), 2);
        ActivityController<OrderCompletedActivity> controller = Robolectric.buildActivity(OrderCompletedActivity.class);
        // the user switches away while the order is being sent
        synchronized (server) {
            controller.setup().pause().stop();
        }
        controller.start().resume();
        waitUntil(() -> visibility(controller.get(), R.id.progressBar) == View.GONE);
        String orderId = lastOrder().getKey();

        // turned: the answer and what online payment needs are kept
        controller.recreate();
        OrderCompletedActivity a = controller.get();
        assertEquals("Заказ получен", text(a, R.id.titleLabel));
        tap(a, R.id.payOnlineButton);
        waitUntil(() -> shadowOf(a).getNextStartedActivity() != null);
        assertEquals(orderId, server.payments().get(server.payments().size() - 1).get("orderNumber").getAsString());
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void paymentAmountKeepsTheKopecksOfAPrice() {
        // 3 × 450.99 = 1352.97, so the bank must get 135297 kopecks.
        fillBasket("1+101", 3);
        setPrice("1+101", 450.99);
        fillForm();
        OrderPrefs.setPaymentType(app(), 2);
        OrderCompletedActivity a = send(null).get();
        tap(a, R.id.payOnlineButton);
        waitUntil(() -> shadowOf(a).getNextStartedActivity() != null);
        assertEquals("135297", server.payments().get(server.payments().size() - 1).get("amount").getAsString());
    }
}
