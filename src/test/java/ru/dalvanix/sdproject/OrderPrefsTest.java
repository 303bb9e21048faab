/*
 * Checks what OrderPrefs returns when nothing has been stored, or when a stored value was set back
 * to null. Some getters give null and others give "", 0, 1 or false, so callers must handle both
 * kinds of unset value. It also checks that the user id is created once, tagged through OneSignal,
 * and survives an application restart. The restart, on the other hand, clears the stored delivery
 * time.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.onesignal.OneSignal;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.net.api.OrderPrefs;

/** What the order form and the stored order read when nothing (or nothing any more) is stored. */
public class OrderPrefsTest extends AppTest {

    /**
     * JUnit makes a new instance for each test, so each test gets this field afresh.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshPrefsGiveTheDefaults() {
        assertEquals(1, OrderPrefs.getPersonsCount(context));
        assertEquals(0, OrderPrefs.getDeliveryType(context));
        assertNull(OrderPrefs.getPaymentType(context));
        assertNull(OrderPrefs.getDeliveryTime(context));
        assertNull(OrderPrefs.getPaymentDate(context));
        // The text fields read as "", while the payment and delivery fields above read as null.
        assertEquals("", OrderPrefs.getChangeFrom(context));
        assertEquals("", OrderPrefs.getComment(context));
        assertEquals("", OrderPrefs.getPaymentOrderId(context));
        assertEquals("", OrderPrefs.getPaymentUrl(context));
        assertNull(OrderPrefs.getDeliveryAddress(context));
        assertNull(OrderPrefs.getLocationId(context));
        assertNull(OrderPrefs.getUserName(context));
        assertNull(OrderPrefs.getUserEmail(context));
        assertNull(OrderPrefs.getUserPhone(context));
        assertFalse(OrderPrefs.isDontCall(context));
        assertFalse(OrderPrefs.isNeedToAskClearBasket(context));
    }

    @Test
    public void clearedValuesReadAsUnsetAgain() {
        OrderPrefs.setPaymentType(context, 2);
        OrderPrefs.setDeliveryTime(context, new Date(1709650020000L));
        OrderPrefs.setLocationId(context, "77");
        assertEquals(Integer.valueOf(2), OrderPrefs.getPaymentType(context));
        assertEquals(new Date(1709650020000L), OrderPrefs.getDeliveryTime(context));
        assertEquals("77", OrderPrefs.getLocationId(context));

        // Setting null is accepted and makes each value read as unset again, like a fresh value.
        OrderPrefs.setPaymentType(context, null);
        OrderPrefs.setDeliveryTime(context, null);
        OrderPrefs.setLocationId(context, null);
        assertNull(OrderPrefs.getPaymentType(context));
        assertNull(OrderPrefs.getDeliveryTime(context));
        assertNull(OrderPrefs.getLocationId(context));
    }

    @Test
    public void userIdIsMadeOnceAndKeptOverAStart() {
        String userId = OrderPrefs.getOrCreateUserId(context);
        // Throws, and so fails the test, unless the id has the standard UUID form.
        UUID.fromString(userId);
        assertEquals(userId, OrderPrefs.getOrCreateUserId(context));
        AtomicReference<String> tagged = new AtomicReference<>();
        // The assertion follows right after, so it needs the callback to have already run by then.
        OneSignal.getTags(tags -> tagged.set(tags.optString("userId")));
        assertEquals("the id tagged at start", userId, tagged.get());

        OrderPrefs.setDeliveryTime(context, new Date());
        // Calling onCreate again stands for a new start. It keeps the user id but clears the
        // delivery time set just before.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(userId, OrderPrefs.getOrCreateUserId(context));
        assertNull("a start clears the delivery time", OrderPrefs.getDeliveryTime(context));
    }
}
