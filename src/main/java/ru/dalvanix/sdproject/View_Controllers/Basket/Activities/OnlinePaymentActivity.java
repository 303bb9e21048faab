/*
 * Shows a bank payment form for one order in a WebView and reports the outcome. onCreate reads
 * orderId, amount and a JSON OrderBundle from the intent, then either restores the WebView's saved
 * state or calls checkPaymentStatus. That method reloads a stored form URL when OrderPrefs holds
 * one for the same order and it is under 20 minutes old, and blocks payment when it is older.
 * Otherwise it registers a new payment through ServerApi and saves the returned URL, order id and
 * time. The WebView client watches navigation for the success and failure pages, replaces the page
 * with a result panel and sets the activity result.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import retrofit2.Call;

import java.util.Date;

import app.logging.Logger;

import app.net.api.OrderPrefs;
import app.net.api.ServerApi;
import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Classes.API.Sberbank.OrderBundle;
import ru.dalvanix.sdproject.Classes.API.Sberbank.RegisterResponse;
import ru.dalvanix.sdproject.R;

public class OnlinePaymentActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private View resultLayout;
    private View loadingLayout;

    private ImageView resultImage;
    private TextView resultTitleLabel;
    private TextView resultSubtitleLabel;
    private WebView webView;

    /**
     * Filled by readIntentExtras, which requires each of these three values to be present before
     * setup continues.
     */
    private String orderId;
    private int amount;
    private OrderBundle orderBundle;
    /**
     * Kept so onDestroy can cancel a registration that is still in flight.
     */
    private Call<RegisterResponse> registerCall;

    private void closeActivity() {
        finish();
    }

    /**
     * Loads the URL last stored in OrderPrefs, which startPayment saves from the registration
     * response.
     */
    private void loadPaymentUrl() {
        webView.loadUrl(OrderPrefs.getPaymentUrl(this));
    }

    /**
     * Any missing extra shows a closing dialog. An amount of 0 counts as missing because 0 is the
     * default when the extra is absent. Checks stop at the first failure. The bundle is parsed
     * only when the string is non-empty. Returns false when the dialog is shown.
     */
    private boolean readIntentExtras() {

        orderId = getIntent().getStringExtra("orderId");
        amount = getIntent().getIntExtra("amount", 0);

        String bundleString = getIntent().getStringExtra("orderBundle");

        if(bundleString != null && bundleString.length() > 0) {
            // Malformed JSON makes Gson throw here instead of returning null.
            orderBundle = new Gson().fromJson(bundleString, OrderBundle.class);
        }

        boolean hasError = false;

        if(orderId == null || orderId.length() == 0) {
            hasError = true;
        }
        else if(amount == 0) {
            hasError = true;
        }
        else if(orderBundle == null) {
            hasError = true;
        }

        if(hasError) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setMessage("Ошибка получения данных о заказе. Оплата заказа онлайн невозможна.");
            builder.setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    closeActivity();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
        return !hasError;
    }

    /**
     * There are three outcomes. A different or absent stored order id starts a fresh registration.
     * The same order with no stored date reloads the saved form. The same order with a date
     * reloads the form only while it is under 20 minutes old.
     */
    private void checkPaymentStatus() {

        String storedOrderId = OrderPrefs.getPaymentOrderId(this);
        Date storedPaymentDate = OrderPrefs.getPaymentDate(this);

        if(orderId.equals(storedOrderId)) {

            if(storedPaymentDate != null) {
                long diff = new Date().getTime() - storedPaymentDate.getTime();
                // Integer division floors to whole minutes: 19 min 59 s gives 19 and still
                // reloads, while 20 min 0 s gives 20 and passes the > 19 check.
                long diffMinutes = diff / DateUtils.MINUTE_IN_MILLIS;

                if(diffMinutes > 19) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                    builder.setTitle("Внимание");
                    builder.setMessage("С момента оформления заказа прошло уже 20 минут. Если вы хотите оплатить заказ онлайн - его придется оформить заново.");
                    builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A result code distinct from RESULT_OK and RESULT_CANCELED, returned
                            // only in this expired-form case.
                            setResult(100500);
                            closeActivity();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                else {
                    loadPaymentUrl();
                }
            }
            else {
                loadPaymentUrl();
            }
        }
        else {
            startPayment();
        }
    }

    /**
     * Shows the loading overlay and registers the order with the server; the callback hides the
     * overlay again in every case.
     */
    private void startPayment() {

        loadingLayout.setVisibility(View.VISIBLE);
        registerCall = ServerApi.registerPayment(this, orderId, amount, orderBundle, new ServerApi.RegisterCallback() {
            @Override
            public void onResult(RegisterResponse response, boolean success) {

                loadingLayout.setVisibility(View.GONE);

                // On a transport failure the user can retry, which calls startPayment again with
                // the same data, or close the screen.
                if(!success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnlinePaymentActivity.this, R.style.DialogTheme);
                    builder.setTitle("Внимание");
                    builder.setMessage("Во время оплаты произошла ошибка. Попробуйте повторить попытку позднее.");
                    builder.setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPayment();
                        }
                    });
                    builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeActivity();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }

                // A server error message is shown as an alert and nothing is stored for this
                // attempt.
                if(response.errorMessage != null) {
                    ShopUtils.showAlert(OnlinePaymentActivity.this, "Ошибка оплаты", response.errorMessage);
                }
                else {
                    // URL, order id and current time are saved together, so checkPaymentStatus can
                    // reuse this form later and measure its age.
                    OrderPrefs.setPaymentUrl(OnlinePaymentActivity.this, response.formUrl);
                    OrderPrefs.setPaymentOrderId(OnlinePaymentActivity.this, orderId);
                    OrderPrefs.setPaymentDateNow(OnlinePaymentActivity.this);
                    loadPaymentUrl();
                }
            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        // No up arrow here; the screen is left through the close menu item or back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Sets the starting view state: the web page is visible, and the result panel and loading
     * overlay are hidden.
     */
    private void showWebView() {
        resultLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            // Decides by the last path segment only, so any URL ending in payment_success.php or
            // payment_fail.php ends the flow. Returning true stops the WebView from loading that
            // page, and false lets it load normally.
            private boolean handleUri(Uri uri) {

                // The query is stripped for the log line only; matching uses the full uri.
                Uri cropUri = uri.buildUpon().encodedQuery("").build();
                Logger.info("handleUri: %s", cropUri.toString());

                String lastSegment = uri.getLastPathSegment();
                Logger.info("shouldOverrideUrlLoading: %s", lastSegment);

                if("payment_success.php".equals(lastSegment)) {
                    showPaymentSuccess();
                    return true;
                }
                else if("payment_fail.php".equals(lastSegment)) {
                    showPaymentFailed();
                    return true;
                }

                return false;
            }

            // API 24+ variant. The string overload below serves older versions, and both feed
            // handleUri.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
               return handleUri(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(Uri.parse(url));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.info("onReceivedError: %s", error.toString());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only a log line is added; super keeps the default handling, which cancels the
                // load on an SSL error.
                Logger.info("onReceivedSslError: %s", error.toString());
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * Leaves the stored URL and order id in place, so reopening for the same order within 20
     * minutes reloads the saved form.
     */
    private void showPaymentFailed() {

        setResult(RESULT_CANCELED);

        resultImage.setImageResource(R.drawable.payment_fail);
        resultTitleLabel.setText("Ошибка оплаты");
        resultSubtitleLabel.setText("Вы можете оплатить заказ курьеру при получении или попробуйте оформить заказ повторно.\nДождитесь звонка оператора для подтверждения или отмены заказа.");

        resultLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Clears the stored URL and order id, so a later visit with the same order id registers anew
     * instead of reloading the paid form. The payment date is left as is.
     */
    private void showPaymentSuccess() {

        setResult(RESULT_OK);

        OrderPrefs.setPaymentUrl(this, null);
        OrderPrefs.setPaymentOrderId(this, null);

        resultImage.setImageResource(R.drawable.payment_success);
        resultTitleLabel.setText("Оплата получена");
        resultSubtitleLabel.setText("В течении 15 минут с вами свяжется оператор для подтверждения заказа.");

        resultLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Переопределения
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_payment);

        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        resultLayout = findViewById(R.id.resultView);
        loadingLayout = findViewById(R.id.loadingView);

        resultImage = findViewById(R.id.resultImageView);
        resultTitleLabel = findViewById(R.id.resultTitleLabel);
        resultSubtitleLabel = findViewById(R.id.resultSubtitleLabel);

        // When extras are missing, onCreate stops here; the toolbar and WebView are never set up
        // and only the error dialog appears.
        if(!readIntentExtras()) {
            return;
        }
        setupToolbar();
        showWebView();
        configureWebView();

        // A new payment is checked or registered on first creation. When the activity is recreated
        // from saved state, the form is restored, or checked again if the WebView had saved none.
        if(savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            checkPaymentStatus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history, so onCreate can restore the form instead of checking or
        // registering again.
        webView.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.online_payment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.id_close) {
            // Closing keeps whatever result was last set; with none set, the caller gets
            // RESULT_CANCELED.
            closeActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(registerCall != null) {
            // Cancels a registration still in flight when the activity goes away.
            registerCall.cancel();
        }
    }
}
