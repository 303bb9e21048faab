/*
 * Checks the saved-address list and the new-address form of the basket flow through
 * OrderFlowTest's helpers for dialogs, taps and typing. The list shows one row per stored
 * AddressEntity plus one more row; a long hold on an address asks before deleting it, while a
 * short touch picks it into OrderPrefs and closes the list. The form refuses to save without a
 * city and a street, and once saved it stores the address and makes it the delivery address. touch
 * presses a row through real touch events, so the hold time decides between a tap and a long
 * press.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.R;

public class AddressesTest extends OrderFlowTest {

    @Test
    public void pickAndDeleteStoredAddresses() {
        AddressEntity first = storeAddress("Мира", "Код 45");
        AddressEntity second = storeAddress("Ленина", "");
        OrderPrefs.setDeliveryAddress(app(), second.getIdString());
        AddressesActivity a = Robolectric.buildActivity(AddressesActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Two stored addresses give three rows; the extra row is the one that opens the
        // new-address form when no address is stored.
        assertEquals(3, list.getChildCount());
        assertEquals(first.formatAddressString(), ((TextView) list.getChildAt(0).findViewById(R.id.titleLabel)).getText().toString());
        // The accessory icon marks only the address chosen for delivery, here the second one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.accessory_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.accessory_icon).getVisibility());

        // A 1000 ms hold on the chosen address counts as a long press and asks for confirmation
        // before deleting it.
        touch(list, 1, 1000);
        assertEquals("Вы действительно хотите удалить этот адрес ?", message(latestAlert()));
        press(latestAlert(), BUTTON_POSITIVE);
        // Confirming removes the address from Realm and from the list, and the screen stays open.
        assertEquals(1, Realm.getDefaultInstance().where(AddressEntity.class).count());
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(a.isFinishing());

        touch(list, 0, 10);
        // A short touch picks the address and copies its comment into the order's comment.
        assertEquals(first.getIdString(), OrderPrefs.getDeliveryAddress(app()));
        assertEquals("Код 45", OrderPrefs.getComment(app()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void newAddressNeedsCityAndStreet() {
        AddressesActivity a = Robolectric.buildActivity(AddressesActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // With no addresses stored, row 0 is the add row, which opens EditAddressActivity.
        touch(list, 0, 10);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(EditAddressActivity.class.getName(), add.getComponent().getClassName());
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, add).setup().get();
        shadowOf(edit).clickMenuItem(R.id.id_done);
        assertEquals("Необходимо указать город", ShadowToast.getTextOfLatestToast());
        tap(edit, R.id.cityView);
        // Position 1 of the city dialog's list gives "Энгельс".
        latestAlert().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Энгельс", text(edit, R.id.cityLabel));
        shadowOf(edit).clickMenuItem(R.id.id_done);
        assertEquals("Необходимо указать улицу", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.streetEditText, "Мира");
        type(edit, R.id.houseEditText, "5");
        type(edit, R.id.commentEditText, "Код 7");
        shadowOf(edit).clickMenuItem(R.id.id_done);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        AddressEntity saved = Realm.getDefaultInstance().where(AddressEntity.class).findFirst();
        // The saved address joins city, street, house and comment in this fixed form.
        assertEquals("Энгельс, ул. Мира, д. 5, комментарий: Код 7", saved.formatAddressString());
        assertEquals(saved.getIdString(), OrderPrefs.getDeliveryAddress(app()));

        // Sending the form's result back to the list reloads it: one address plus the extra row.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A finger on the row at the position, held for the time given. */
    private static void touch(RecyclerView list, int position, long holdMillis) {
        View row = list.getChildAt(position);
        // Both events land at the row's centre, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by the hold time lets the long-press timeout fire for the
        // longer holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // The release keeps the press's down time, so the list treats both events as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
