/*
 * Drives the order confirmation screen under Robolectric. Each test fills the basket, seeds
 * OrderPrefs or a stored address, builds the screen, then types, taps and answers dialogs as a
 * user would. Results are read back from the views, from Toast texts, from the intent the screen
 * started and from the values left in OrderPrefs. fillBasket must run first in every test, because
 * closeBrandOne looks up brand 1, which exists only after the brands are loaded.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;
import java.util.StringJoiner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.Classes.Model.BrandModel;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;

public class ConfirmOrderTest extends OrderFlowTest {

    @Test
    public void formIsSavedAndCompletedScreenOpens() {
        fillBasket("1+101", 2);
        AddressEntity address = storeAddress("Мира", "Код 45");
        // The stored address's id is saved as the chosen one. On start the screen therefore shows
        // its formatted text and takes its comment as the order comment.
        OrderPrefs.setDeliveryAddress(app(), address.getIdString());
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        assertEquals(address.formatAddressString(), text(a, R.id.deliveryAddressLabel));
        assertEquals("Код 45", text(a, R.id.commentEditText));

        type(a, R.id.userNameEditText, "Иван");
        type(a, R.id.userPhoneEditText, "+79000000001");
        type(a, R.id.userEmailEditText, "ivan@example.org");
        tap(a, R.id.plusButton);
        tap(a, R.id.plusButton);
        tap(a, R.id.minusButton);
        // Two taps up and one down leave 2, which reaches OrderPrefs as the persons count checked
        // below.
        assertEquals("2", text(a, R.id.numberOfPersonsLabel));

        // Three days ahead keeps the picked date and 14:30 well past the earliest allowed time, so
        // the pick is stored unchanged.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        tap(a, R.id.deliveryByTimeView);
        // Tapping the by-time row shows a date picker, and confirming it opens a time picker, so
        // the two dialogs must be answered in this order.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        tap(time.getButton(BUTTON_POSITIVE));
        // Only the ending after the comma is checked; the date part of the label is not.
        assertTrue(text(a, R.id.deliveryByTimeLabel).endsWith(", в 14:30"));
        assertEquals(View.VISIBLE, visibility(a, R.id.deliveryByTimeIcon));

        type(a, R.id.commentEditText, "Домофон 12");
        // One tap turns "don't call" on, which is the trailing true among the saved values.
        tap(a, R.id.dontCallView);
        // Cash payment shows the change field; the card choice in the next test hides it.
        tap(a, R.id.paymentCashView);
        assertEquals(View.VISIBLE, visibility(a, R.id.changeFromView));
        type(a, R.id.changeFromEditText, "5000");
        tap(a, R.id.acceptButton);

        // getNextStartedActivity takes the intent off Robolectric's queue; it is kept so it can be
        // handed back as the result below.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderCompletedActivity.class.getName(), next.getComponent().getClassName());
        Context c = app();
        // In %td.%<tm.%<tY, %< reuses the previous argument, so day, month and year come from one
        // value. The expected date comes from day and the stored one from getDeliveryTime, whose
        // hour and minute must read 14:30. The 1 after the persons count is the by-time delivery
        // type, and the next 1 is cash payment.
        assertEquals(String.format("Иван +79000000001 ivan@example.org 2 1 %td.%<tm.%<tY 14:30 1 5000 Домофон 12 true", day),
                String.format("%s %s %s %d %d %td.%<tm.%<tY %<tH:%<tM %d %s %s %b", OrderPrefs.getUserName(c), OrderPrefs.getUserPhone(c),
                        OrderPrefs.getUserEmail(c), OrderPrefs.getPersonsCount(c), OrderPrefs.getDeliveryType(c), OrderPrefs.getDeliveryTime(c),
                        OrderPrefs.getPaymentType(c), OrderPrefs.getChangeFrom(c), OrderPrefs.getComment(c), OrderPrefs.isDontCall(c)));

        // the order went through: this screen closes
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        fillBasket("1+101", 2);
        OrderPrefs.setDeliveryType(app(), 1);
        OrderPrefs.setDeliveryAddress(app(), "removed");
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        // The address id matches no stored address, so the label falls back to its prompt; with
        // delivery type 1 the address is then checked.
        assertEquals("Выберите адрес", text(a, R.id.deliveryAddressLabel));

        // Each submit reports only the first missing field, so filling them one at a time walks
        // name, phone, address, time and payment in that order. E-mail is never typed here and is
        // not required.
        assertEquals("Необходимо указать имя", submit(a));
        type(a, R.id.userNameEditText, "Иван");
        assertEquals("Необходимо указать телефон", submit(a));
        type(a, R.id.userPhoneEditText, "+79000000001");
        assertEquals("Необходимо указать адрес доставки", submit(a));

        // the address screen stores the pick, this one reloads it with its comment
        tap(a, R.id.deliveryAddressView);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressesActivity.class.getName(), pick.getComponent().getClassName());
        AddressEntity address = storeAddress("Ленина", "Код 7");
        OrderPrefs.setDeliveryAddress(app(), address.getIdString());
        OrderPrefs.setComment(app(), "Код 7");
        // Only the result code is delivered; the screen rereads address and comment from
        // OrderPrefs, which is why they are stored before the call.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(address.formatAddressString(), text(a, R.id.deliveryAddressLabel));
        assertEquals("Код 7", text(a, R.id.commentEditText));

        assertEquals("Необходимо указать время доставки", submit(a));
        // Choosing "now" satisfies the time check without any dialog.
        tap(a, R.id.deliveryNowView);
        assertEquals("Необходимо указать способ оплаты", submit(a));
        tap(a, R.id.paymentCardView);
        assertEquals(View.GONE, visibility(a, R.id.changeFromView));
        tap(a, R.id.acceptButton);
        assertEquals(OrderCompletedActivity.class.getName(), started(a));
    }

    @Test
    public void closedBrandAsksBeforeSending() {
        fillBasket("1+101", 2);
        // closeBrandOne must come after fillBasket, since it updates the stored brand 1.
        closeBrandOne();
        fillForm();
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();

        tap(a, R.id.acceptButton);
        // The hour shown is (now + 2) mod 24, so at 23 it is 01:00, matching the opening time
        // closeBrandOne wrote.
        assertEquals(String.format("Заведение \"Пиццерия «Пример»\" сейчас не работает, заказ будет обработан в %02d:00",
                (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24), message(latestAlert()));
        // Declining the prompt keeps the user here, so nothing is started.
        press(latestAlert(), BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());

        tap(a, R.id.acceptButton);
        press(latestAlert(), BUTTON_POSITIVE);
        assertEquals(OrderCompletedActivity.class.getName(), started(a));
    }

    /** Taps "accept", which must open nothing; gives the toast shown. */
    private static String submit(Activity a) {
        tap(a, R.id.acceptButton);
        assertNull(shadowOf(a).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Brand 1's delivery hours as the server would send them, opening in two hours every day. */
    private static void closeBrandOne() {
        // Every weekday gets the same window from hour + 2 to hour + 3, both mod 24, so the brand
        // is closed now whatever the day. At hour 22 the window is 00:00 to 01:00.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        StringJoiner hours = new StringJoiner(",");
        for (String d : new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"})
            hours.add(String.format("%1$s_open:'%2$02d:00',%1$s_close:'%3$02d:00'", d, (hour + 2) % 24, (hour + 3) % 24));
        // Gson reads this relaxed JSON with single quotes and bare names; deliveryHours holds keys
        // such as mon_open and mon_close built above.
        BrandModel model = new Gson().fromJson("{brandId:'1',title:'Пиццерия «Пример»',catalogUrl:'catalog/brand1.json',"
                + "cafes:[],gallery:[],deliveryHours:{" + hours + "}}", BrandModel.class);
        // The write runs inside a Realm transaction. If brand 1 was not stored first, findFirst
        // yields null and the call fails.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(BrandEntity.class).equalTo("idString", "1").findFirst().initWithModel(model);
        realm.commitTransaction();
    }

    @Test
    public void pickupNeedsNoPaymentAndPastTimesAreRefused() {
        fillBasket("1+101", 2);
        OrderPrefs.setUserName(app(), "Анна");
        OrderPrefs.setUserPhone(app(), "+79000000002");
        // Delivery type 2 hides the payment block, and with name and phone set the form passes
        // with no address, time or payment.
        OrderPrefs.setDeliveryType(app(), 2);
        ConfirmOrderActivity pickup = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        assertEquals(View.GONE, visibility(pickup, R.id.paymentTypeBlock));
        tap(pickup, R.id.acceptButton);
        assertEquals(OrderCompletedActivity.class.getName(), started(pickup));
        // A fresh completed screen, built without the form's intent, still sends the order from
        // the stored preferences and shows it received once its progress bar hides.
        OrderCompletedActivity sent = Robolectric.buildActivity(OrderCompletedActivity.class).setup().get();
        waitUntil(() -> visibility(sent, R.id.progressBar) == View.GONE);
        assertEquals("Заказ получен", text(sent, R.id.titleLabel));

        // a time saved yesterday is refused; a picked time before the earliest one becomes that one
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // fillForm leaves delivery type and time alone, so both are set here: by time, and a day
        // in the past.
        fillForm();
        OrderPrefs.setDeliveryType(app(), 1);
        OrderPrefs.setDeliveryTime(app(), yesterday.getTime());
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        assertEquals("Необходимо указать время доставки", submit(a));
        tap(a, R.id.deliveryByTimeView);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(BUTTON_POSITIVE));
        // The time picker is confirmed with its preset time, so the picked moment lies yesterday,
        // before the earliest allowed.
        tap(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE));
        // This is taken before accept. The stored time must come after now plus 90 minutes
        // (5,400,000 ms), which shows the past pick was raised.
        Date earliest = new Date(System.currentTimeMillis() + 90 * 60000L);
        tap(a, R.id.acceptButton);
        assertEquals(OrderCompletedActivity.class.getName(), started(a));
        assertTrue(OrderPrefs.getDeliveryTime(app()).after(earliest));
    }
}
