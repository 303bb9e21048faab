/*
 * Collects a name, phone and comment for one brand's quality service and sends them with
 * ServerApi.sendQualityControl. onCreate binds the views and reads brandId from the launching
 * intent, then wires the listeners. Validation stops the send at the first empty field. While the
 * request runs, a loading overlay is visible; the callback hides it and shows a result dialog,
 * which closes the screen only on success. The call handle is kept in pendingRequest so onStop can
 * cancel it.
 */
package ru.dalvanix.sdproject.View_Controllers.Main.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import retrofit2.Call;

import app.net.api.ServerApi;

import ru.dalvanix.sdproject.R;

public class QualityControlActivity extends AppCompatActivity {

    /**
     * Row container around the name field; a tap anywhere on it moves focus into userNameEdit.
     */
    private View userNameView;
    private EditText userNameEdit;

    private View userPhoneView;
    private EditText userPhoneEdit;

    private View commentView;
    private EditText commentEdit;

    /**
     * Overlay that sendFeedback shows while the request is in flight; the result callback hides
     * it.
     */
    private View loadingView;

    private Button sendButton;

    /**
     * Brand id read from the "brandId" extra in onCreate and passed unchanged to the server call.
     */
    private String brandId;

    /**
     * Row holding the consent label; a tap opens the data policy page.
     */
    private View pdaView;
    private TextView pdaLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_control);

        userNameView = findViewById(R.id.userNameView);
        userNameEdit = findViewById(R.id.userNameEditText);

        userPhoneView = findViewById(R.id.userPhoneView);
        userPhoneEdit = findViewById(R.id.userPhoneEditText);

        commentView = findViewById(R.id.commentView);
        commentEdit = findViewById(R.id.commentEditText);

        sendButton = findViewById(R.id.sendButton);

        loadingView = findViewById(R.id.loadingView);

        pdaView = findViewById(R.id.pdaView);
        pdaLabel = findViewById(R.id.pdaLabel);

        // getExtras() is dereferenced directly, so the activity expects to be started with an
        // intent that carries extras.
        brandId = getIntent().getExtras().getString("brandId");

        // Runs after every findViewById above, because both helpers use the bound fields.
        setupToolbar();
        setupClickListeners();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and only the up arrow is shown; its tap arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupClickListeners() {
        // Each row forwards taps to its EditText, so the whole row acts as the input target, not
        // just the text box.
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEdit.requestFocus();
            }
        });

        userPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPhoneEdit.requestFocus();
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEdit.requestFocus();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        // Builds the consent sentence by inserting the policy phrase into the template, then
        // colours only that phrase.
        String consentTemplate = "Нажимая «Отправить», вы даёте согласие с %s.";
        String term = "политикой обработки персональных данных";
        String consentText = String.format(consentTemplate,term);
        SpannableString fullText = new SpannableString(consentText);

        ForegroundColorSpan color = new ForegroundColorSpan(
                ContextCompat.getColor(this,R.color.mainForegroundColor));
        // The span covers exactly the inserted phrase: start is where indexOf finds it, and end
        // adds the phrase length.
        int start = consentText.indexOf(term);
        int end = start + term.length();
        fullText.setSpan(color,start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pdaLabel.setText(fullText);

        pdaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http Uri leaves the choice of app to the system.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://policy.example/pda/"));
                startActivity(i);
            }
        });
    }

    /**
     * Checks the fields in screen order and stops at the first empty one. It shows a toast and
     * focuses that field, so a tap reports one problem at a time. Returns true only if all three
     * fields hold text.
     */
    private boolean validateForm() {
        String message = "";
        if (userNameEdit.getText() == null || userNameEdit.getText().length() == 0) {
            message = "Необходимо указать имя";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            userNameEdit.requestFocus();
            return false;
        }
        if (userPhoneEdit.getText() == null || userPhoneEdit.getText().length() == 0) {
            message = "Необходимо указать телефон";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            userPhoneEdit.requestFocus();
            return false;
        }
        if (commentEdit.getText() == null || commentEdit.getText().length() == 0) {
            message = "Необходимо ввести комментарий";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            commentEdit.requestFocus();
            return false;
        }
        loadingView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Handle of the most recent request; each send replaces it, and onStop cancels it.
     */
    private Call<Void> pendingRequest;

    private void sendFeedback() {
        if (!validateForm())
            return;

        // Read only after validateForm passed, so each string is non-empty.
        String name    = userNameEdit.getText().toString();
        String phone   = userPhoneEdit.getText().toString();
        String comment = commentEdit.getText().toString();

        // Shown before the call starts; onResult hides it again whatever the outcome.
        loadingView.setVisibility(View.VISIBLE);

        // The callback receives only a success flag, so the dialog can tell the user nothing more
        // specific than sent or not sent.
        pendingRequest = ServerApi.sendQualityControl(this, brandId, name, phone, comment,
                new ServerApi.BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        loadingView.setVisibility(View.GONE);
                        showResultDialog(success);
                    }
                });
    }

    /**
     * On failure OK only dismisses, which leaves the form filled for a retry. On success OK also
     * finishes the activity.
     */
    private void showResultDialog(boolean success) {
        String message;
        if (!success) {
            message = "Ошибка отправки сообщения в службу качества.\nПожалуйста, повторите оппытку позже.";
        } else {
            message = "Сообщение в службу качества успешно отправлено.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (success)
                    finish();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // Cancels the last request when the screen leaves the foreground. The field is copied to a
        // local, so the null check and the cancel use the same reference.
        Call request = pendingRequest;
        if (request != null) request.cancel();
        super.onStop();
    }
}
