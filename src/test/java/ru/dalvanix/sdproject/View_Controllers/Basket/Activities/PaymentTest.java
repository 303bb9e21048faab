/*
 * Exercises the in-app payment screen, which registers a payment with the test bank server and
 * shows its form in a WebView. open builds the screen from orderId, amount and orderBundle extras.
 * follow asks the WebView's client about a link the way the WebView would, so success and fail
 * pages can be played without a browser. The tests also check the order bundle built from the
 * basket, the 20-minute reuse of a registered payment, and screens left, recreated or missing
 * data.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.Classes.API.Sberbank.OrderBundle;
import ru.dalvanix.sdproject.R;

public class PaymentTest extends OrderFlowTest {

    @Test
    public void bankFormShownUntilSuccessPage() {
        fillBasket("1+101", 2, "1+301", 1);
        String bundle = bundleJson();
        // nanoTime makes the order number new, since the bank refuses one it has already seen.
        String orderId = "order-" + System.nanoTime();
        OnlinePaymentActivity a = open(orderId, bundle);
        WebView web = a.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        JsonObject payment = server.payments().get(server.payments().size() - 1);
        assertEquals(orderId, payment.get("orderNumber").getAsString());
        assertEquals("105000", payment.get("amount").getAsString());
        // Compared as parsed JSON, so key order and spacing do not matter.
        assertEquals(JsonParser.parseString(bundle), JsonParser.parseString(payment.get("orderBundle").getAsString()));
        String form = server.baseUrl() + "payment/form?mdOrder=" + payment.get("mdOrder").getAsString();
        assertEquals(form, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // false lets the WebView load the form itself. The success page returns true: the client
        // handled it and shows the result instead.
        assertFalse(follow(web, form));
        assertTrue(follow(web, server.baseUrl() + "payment/payment_success.php?orderId=" + payment.get("mdOrder").getAsString()));
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, visibility(a, R.id.resultView));
        assertEquals("Оплата получена", text(a, R.id.resultTitleLabel));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Success clears the stored payment order id to an empty string.
        assertEquals("", OrderPrefs.getPaymentOrderId(app()));
    }

    @Test
    public void paymentIsReusedForTwentyMinutesThenRefused() {
        fillBasket("1+101", 1);
        String bundle = bundleJson();
        String orderId = "R-" + System.nanoTime();
        OnlinePaymentActivity first = open(orderId, bundle);
        WebView web = first.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String form = shadowOf(web).getLastLoadedUrl();

        // the fail page on any host, with any query, ends the form; the payment is kept for a retry
        assertTrue(follow(web, "https://bank.example/pay/payment_fail.php?orderId=1"));
        assertEquals("Ошибка оплаты", text(first, R.id.resultTitleLabel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        // The form URL stays stored, which is what the second open reuses.
        assertEquals(form, OrderPrefs.getPaymentUrl(app()));

        int registered = server.payments().size();
        // With the same order id within 20 minutes, the stored form loads and the server's payment
        // count stays put.
        OnlinePaymentActivity second = open(orderId, bundle);
        assertEquals(form, shadowOf((WebView) second.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(registered, server.payments().size());

        agePayment(20);
        // Once aged 20 minutes, nothing loads, and the alert's positive button ends the screen
        // with result code 100500.
        OnlinePaymentActivity third = open(orderId, bundle);
        assertNull(shadowOf((WebView) third.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(message(latestAlert()).contains("прошло уже 20 минут"));
        press(latestAlert(), BUTTON_POSITIVE);
        assertEquals(100500, shadowOf(third).getResultCode());
        assertTrue(third.isFinishing());

        // registered anew, the bank refuses an order number it already has
        OrderPrefs.setPaymentOrderId(app(), null);
        OnlinePaymentActivity fourth = open(orderId, bundle);
        // Waits for loading to end, since the refusal comes back from the server.
        waitUntil(() -> visibility(fourth, R.id.loadingView) == View.GONE);
        assertEquals("Заказ с таким номером уже обработан", message(latestAlert()));
        assertNull(shadowOf((WebView) fourth.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void bundleListsCountedOffersInKopecks() {
        fillBasket("1+101", 2, "1+301", 1);
        addZeroAndVanishedOffers();
        JsonArray items = JsonParser.parseString(bundleJson()).getAsJsonObject().getAsJsonObject("cartItems").getAsJsonArray("items");
        assertEquals(2, items.size());
        // Prices go in kopecks: 450 becomes 45000, and two of them 90000. itemCode joins brand and
        // offer id with an underscore, and positions count from 0.
        assertEquals(JsonParser.parseString("{positionId:0,name:'Пицца «Маргарита»',itemPrice:45000,itemAmount:90000,"
                + "itemCode:'1_101',quantity:{value:2,measure:'штук'},tax:{taxType:0}}"), items.get(0));
        assertEquals(JsonParser.parseString("{positionId:1,name:'Морс клюквенный',itemPrice:15000,itemAmount:15000,"
                + "itemCode:'1_301',quantity:{value:1,measure:'штук'},tax:{taxType:0}}"), items.get(1));
    }

    private static String bundleJson() {
        // Built from the stored basket and serialized with Gson; the same string is passed as the
        // extra and compared with what the bank received.
        OrderBundle bundle = new OrderBundle();
        bundle.initWithBasket(app());
        return new Gson().toJson(bundle);
    }

    private static OnlinePaymentActivity open(String orderId, String bundle) {
        Intent intent = new Intent(app(), OnlinePaymentActivity.class)
                .putExtra("orderId", orderId).putExtra("amount", 105000).putExtra("orderBundle", bundle);
        OnlinePaymentActivity activity = Robolectric.buildActivity(OnlinePaymentActivity.class, intent).setup().get();
        // Runs queued work so the screen's first state and any dialog are visible.
        idle();
        return activity;
    }

    /** Asks the WebView's client about a link, as the WebView does before following it. */
    private static boolean follow(WebView web, String url) {
        // true means the client took the link and the WebView will not load it. The request is
        // faked as a main-frame GET redirect.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void bundleKeepsTheKopecksOfAPrice() {
        fillBasket("1+101", 3);
        setPrice("1+101", 450.99);

        JsonObject item = JsonParser.parseString(bundleJson()).getAsJsonObject().getAsJsonObject("cartItems")
                .getAsJsonArray("items").get(0).getAsJsonObject();
        // 450.99 gives 45099 kopecks, and three of them give 135297.
        assertEquals(45099, item.get("itemPrice").getAsInt());
        assertEquals(135297, item.get("itemAmount").getAsInt());
    }

    @Test
    public void missingOrderDataStopsAtTheClosingDialog() {
        fillBasket("1+101", 1);
        String bundle = bundleJson();
        // With no orderId, the screen shows its data error at once, and the neutral button
        // finishes it.
        OnlinePaymentActivity noId = Robolectric.buildActivity(OnlinePaymentActivity.class, new Intent(app(), OnlinePaymentActivity.class)
                .putExtra("amount", 15000).putExtra("orderBundle", bundle)).setup().get();
        assertTrue(message(latestAlert()).startsWith("Ошибка получения данных о заказе"));
        press(latestAlert(), BUTTON_NEUTRAL);
        assertTrue(noId.isFinishing());

        // with no amount nothing is registered at the bank
        synchronized (server) {
            OnlinePaymentActivity noAmount = Robolectric.buildActivity(OnlinePaymentActivity.class, new Intent(app(), OnlinePaymentActivity.class)
                    .putExtra("orderId", "N-" + System.nanoTime()).putExtra("orderBundle", bundle)).setup().get();
            assertEquals(View.GONE, visibility(noAmount, R.id.loadingView));
        }
    }

    @Test
    public void formComesAfterLeavingAndStaysWhenTurned() {
        fillBasket("1+101", 1);
        Intent intent = new Intent(app(), OnlinePaymentActivity.class)
                .putExtra("orderId", "T-" + System.nanoTime()).putExtra("amount", 15000).putExtra("orderBundle", bundleJson());
        ActivityController<OnlinePaymentActivity> controller = Robolectric.buildActivity(OnlinePaymentActivity.class, intent);
        // the user switches away while the payment is being registered
        synchronized (server) {
            // Code synchronized on server waits until the screen has been stopped.
            controller.setup().pause().stop();
        }
        controller.start().resume();
        waitUntil(() -> shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl() != null);
        String form = shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl();

        // After a rotation, the new instance must show the same form URL.
        controller.recreate();
        assertEquals(form, shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
