/*
 * Drives the quality control form against the test server's recorded messages. The screen is
 * opened for brand "2". On sending, the filled fields are posted as JSON, a success dialog is
 * shown, and the screen closes only after OK. Empty fields are checked in a fixed order (name,
 * phone, comment). The first empty one stops the send with a toast and takes focus, so the second
 * test fills them one at a time to reach each check.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.dalvanix.sdproject.View_Controllers.Main.Activities.QualityControlActivity;

/** The quality control form. */
public class QualityControlTest extends AppTest {

    private static QualityControlActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityControlActivity.class)
                .putExtra("brandId", "2");
        return Robolectric.buildActivity(QualityControlActivity.class, intent).setup().get();
    }

    @Test
    public void sendsTheMessageAndClosesOnOk() {
        QualityControlActivity a = open();
        ((EditText) a.findViewById(R.id.userNameEditText)).setText("Анна");
        ((EditText) a.findViewById(R.id.userPhoneEditText)).setText("+7 900 000-00-01");
        ((EditText) a.findViewById(R.id.commentEditText)).setText("Холодный ролл");
        // The new message is read at this index, so the test relies on the server appending.
        int before = server.qualityMessages().size();

        a.findViewById(R.id.sendButton).performClick();
        // The success dialog appears only after the server's reply, so the test waits for it and
        // does not assert at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Сообщение в службу качества успешно отправлено.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        JsonObject sent = server.qualityMessages().get(before);
        assertEquals("2", sent.get("brandId").getAsString());
        // The JSON keys are checked exactly as the server receives them.
        assertEquals("Анна", sent.get("cliendName").getAsString());
        assertEquals("+7 900 000-00-01", sent.get("clientPhone").getAsString());
        assertEquals("Холодный ролл", sent.get("comment").getAsString());

        // The screen stays open until OK is pressed on the success dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(a::isFinishing);
    }

    @Test
    public void firstEmptyFieldIsToldAndNothingIsSent() {
        QualityControlActivity a = open();
        EditText name = a.findViewById(R.id.userNameEditText);
        EditText phone = a.findViewById(R.id.userPhoneEditText);
        EditText comment = a.findViewById(R.id.commentEditText);
        int before = server.qualityMessages().size();

        // Only the comment is filled, so the name is the first empty field checked.
        comment.setText("Долго ждали");
        a.findViewById(R.id.sendButton).performClick();
        assertEquals("Необходимо указать имя", ShadowToast.getTextOfLatestToast());
        assertTrue(name.hasFocus());

        name.setText("Олег");
        // With the name filled, the phone is the first empty field.
        a.findViewById(R.id.sendButton).performClick();
        assertEquals("Необходимо указать телефон", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.hasFocus());

        phone.setText("+7 900 000-00-02");
        // The comment is cleared so the third check is reached with name and phone filled.
        comment.setText("");
        a.findViewById(R.id.sendButton).performClick();
        assertEquals("Необходимо ввести комментарий", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.hasFocus());

        waitUntil(() -> true);
        // None of the three attempts sent a message or opened a result dialog.
        assertEquals(before, server.qualityMessages().size());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
