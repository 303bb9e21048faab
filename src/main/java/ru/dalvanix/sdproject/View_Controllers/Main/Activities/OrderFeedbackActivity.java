/*
 * Collects a star rating and an optional comment for the order named by the "orderId" extra and
 * sends them to the server. Pressing the accept button first checks that a rating was chosen, then
 * shows a loading overlay and calls ServerApi.sendFeedback. The callback hides the overlay on
 * either outcome. On failure it shows an error dialog and keeps the form for another try; on
 * success it shows a thank-you toast and closes the screen. The cancel menu item closes the screen
 * without sending anything.
 */
package ru.dalvanix.sdproject.View_Controllers.Main.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.net.api.ServerApi;

import ru.dalvanix.sdproject.R;

public class OrderFeedbackActivity extends AppCompatActivity {

    //UI
    private Toolbar toolbar;
    private RatingBar ratingBar;
    private EditText commentEditText;
    private Button acceptButton;
    private View loadingView;

    //vars
    private String orderId;

    private void submitFeedback() {

        //Если не выставлена оценка
        if (ratingBar.getRating() == 0) {
            Toast.makeText(this, "Пожалуйста оцените заказ", Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay stays visible until the server callback hides it.
        loadingView.setVisibility(View.VISIBLE);

        //Send feedback to server
        int mark = ratingBar.getProgress();
        // An untouched comment field is sent as an empty string.
        String feedbackText = commentEditText.getText().toString();

        ServerApi.sendFeedback(this, orderId, mark, feedbackText, new ServerApi.BooleanCallback() {
            @Override
            public void onResult(boolean success) {

                loadingView.setVisibility(View.GONE);

                // On failure the activity stays open with the rating and comment intact, so the
                // user can press accept again.
                if (!success) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderFeedbackActivity.this, R.style.DialogTheme);
                    builder.setTitle("Внимание");
                    builder.setMessage("Ошибка отправки оценки. Повторите попытку позднее.");
                    builder.setPositiveButton("OK", null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {

                    Toast.makeText(OrderFeedbackActivity.this, "Спасибо за отзыв", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    //vars setups
    private void readOrderId() {
        orderId = getIntent().getStringExtra("orderId");
    }

    //UI setups
    private void setupToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupListeners() {

        // Starts unrated so the zero check in submitFeedback forces the user to choose.
        ratingBar.setRating(0);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    //hook
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_feedback);

        toolbar = findViewById(R.id.toolbar);
        ratingBar = findViewById(R.id.ratingBar);
        commentEditText = findViewById(R.id.commentEditText);
        acceptButton = findViewById(R.id.acceptButton);
        loadingView = findViewById(R.id.loadingView);

        readOrderId();
        setupToolbar();
        setupListeners();
    }

    //Menu setups
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_feedback_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Cancel closes the screen without sending any feedback.
            case R.id.id_cancel:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
