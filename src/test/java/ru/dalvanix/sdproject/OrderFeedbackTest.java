/*
 * Exercises the order rating screen against the test server's recorded feedback. Each test opens
 * the activity for an order id, sets the rating bar and comment, and presses accept. Success is
 * checked through the toast text, the activity finishing and the JSON the server received. Failure
 * is checked by taking the server down, which must produce an error dialog and leave the form as
 * it was.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dalvanix.sdproject.View_Controllers.Main.Activities.OrderFeedbackActivity;

/** Rating an order. */
public class OrderFeedbackTest extends AppTest {

    private static OrderFeedbackActivity open(String orderId) {
        // The order id travels as the "orderId" extra and must come back unchanged in the sent
        // JSON.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderFeedbackActivity.class)
                .putExtra("orderId", orderId);
        // setup() takes the activity through its start-up, so its views exist before the test
        // reads them.
        return Robolectric.buildActivity(OrderFeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void sendsRatingAndCommentThenThanksAndCloses() {
        OrderFeedbackActivity a = open("5501");
        // The new entry is read at this index later, so the test relies on the server appending
        // each feedback it receives.
        int before = server.feedback().size();

        a.findViewById(R.id.acceptButton).performClick();
        // Accepting with no rating gives only a warning. The size check below fails if a request
        // was sent anyway.
        assertEquals("Пожалуйста оцените заказ", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> true);
        assertEquals(before, server.feedback().size());

        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) a.findViewById(R.id.commentEditText)).setText("Всё вкусно");
        a.findViewById(R.id.acceptButton).performClick();
        // The activity finishes only after a successful send, and only then is the thanks toast
        // checked.
        waitUntil(a::isFinishing);

        assertEquals("Спасибо за отзыв", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.feedback().get(before);
        assertEquals("5501", sent.get("orderId").getAsString());
        assertEquals(4, sent.get("rating").getAsInt());
        assertEquals("Всё вкусно", sent.get("comment").getAsString());
    }

    @Test
    public void failedSendShowsErrorAndKeepsTheForm() throws Exception {
        OrderFeedbackActivity a = open("5502");
        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(2);
        // Restored in finally, so the server is back up even if the wait fails.
        server.setDown(true);
        try {
            a.findViewById(R.id.acceptButton).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.setDown(false);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Ошибка отправки оценки. Повторите попытку позднее.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());
        // The rating is still 2, so a failed send does not reset the form.
        assertTrue(((RatingBar) a.findViewById(R.id.ratingBar)).getRating() == 2);
    }
}
