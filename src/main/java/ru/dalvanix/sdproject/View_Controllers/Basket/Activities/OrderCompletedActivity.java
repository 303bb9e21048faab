/*
 * Sends the checkout details kept in OrderPrefs to the server as an order, shows whether it was
 * accepted, and lets the user pay online on a payment page opened in the browser. onCreate places
 * the order once. When the activity is recreated it rebuilds the answer screen from saved state
 * instead. The order callback fills orderId, orderAmount and basketBundle, which startPayment
 * needs before it can either register a new payment or reopen the saved payment URL. The browser
 * comes back through a "sdproject" deep link, handled in onCreate or onNewIntent, which swaps the
 * sending screen for the payment result screen.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.realm.Realm;

import retrofit2.Call;

import java.util.Date;

import app.logging.Logger;
import app.net.api.Basket;
import app.net.api.OrderPrefs;
import app.net.api.ServerApi;
import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Classes.API.OrderResponse;
import ru.dalvanix.sdproject.Classes.API.Sberbank.OrderBundle;
import ru.dalvanix.sdproject.Classes.API.Sberbank.SberbankItem;
import ru.dalvanix.sdproject.Classes.API.Sberbank.RegisterResponse;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.R;

/**
 * One layout holds two screens: sendingOrderView shows the order answer and resultView shows the
 * payment outcome. setupButtons starts with the first one, and the deep-link handlers switch to
 * the second.
 */
public class OrderCompletedActivity
        extends AppCompatActivity {

    private Toolbar toolbar;

    private View sendingOrderView;
    private ProgressBar progressBar;

    private ImageView statusImageView;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private Button payOnlineButton;

    private View resultView;
    private ImageView resultImageView;
    private TextView resultTitleLabel;
    private TextView resultSubtitleLabel;
    private Button resultPayOnlineButton;

    private View loadingView;

    /**
     * Both calls are kept so that onDestroy can cancel whichever request is still running.
     */
    private Call<OrderResponse> orderCall;
    private Call<RegisterResponse> registerCall;

    /**
     * Set while the create-order request is in flight so that placeOrder cannot send a second
     * order. The order callback clears it.
     */
    private boolean placingOrder;
    /**
     * Picks the activity result in finishWithResult and is saved across recreation, so it must
     * reflect the last order answer shown.
     */
    private boolean orderSucceeded;

    private String contactName;
    private String contactPhone;
    private String contactEmail;
    private int personsCount;
    private int deliveryType;
    private AddressEntity deliveryAddress;
    private Date deliveryDate;
    private int paymentType;
    private String changeFrom;
    private String comment;

    private boolean paymentStarted;

    private String orderId;
    /**
     * Amount in kopecks summed in showOrderResult. Zero is treated as missing data, and
     * startPayment refuses to pay in that case.
     */
    private int orderAmount;
    private OrderBundle basketBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_completed);
        toolbar = findViewById(R.id.toolbar);
        sendingOrderView = findViewById(R.id.sendingOrderView);
        progressBar = findViewById(R.id.progressBar);
        statusImageView = findViewById(R.id.imageView);
        titleLabel = findViewById(R.id.titleLabel);
        subtitleLabel = findViewById(R.id.subtitleLabel);
        payOnlineButton = findViewById(R.id.payOnlineButton);
        resultView = findViewById(R.id.resultView);
        resultImageView = findViewById(R.id.resultImageView);
        resultTitleLabel = findViewById(R.id.resultTitleLabel);
        resultSubtitleLabel = findViewById(R.id.resultSubtitleLabel);
        resultPayOnlineButton = findViewById(R.id.resultPayOnlineButton);
        loadingView = findViewById(R.id.loadingView);

        // On older platforms the indeterminate drawable is tinted by hand so that the spinner is
        // white.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }

        setupToolbar();
        setupButtons();

        // An activity launched from a payment deep link only shows the payment outcome. No order
        // is sent in that case.
        if (handleDeepLink(getIntent())) {
            return;
        }

        // A fresh start sends the order. After recreation before the answer arrived, neither
        // branch runs, so the order is not sent twice.
        if (savedInstanceState == null) {
            placeOrder();
            placingOrder = false;
            orderSucceeded = false;
        } else if (savedInstanceState.getBoolean("orderAnswered")) {
            // Recreated, e.g. on rotation: the answer is shown again, which also restores the
            // order id, amount and bundle that online payment needs.
            OrderResponse result = new OrderResponse();
            result.orderId = savedInstanceState.getString("orderId");
            progressBar.setVisibility(View.GONE);
            showOrderResult(result, savedInstanceState.getBoolean("orderSucceeded"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The progress bar is hidden only once the order callback has run or an answer was
        // restored, so its visibility marks whether an answer exists.
        outState.putBoolean("orderAnswered", progressBar.getVisibility() == View.GONE);
        outState.putBoolean("orderSucceeded", orderSucceeded);
        outState.putString("orderId", orderId);
    }

    @Override
    protected void onDestroy() {
        // Stops requests that are still running once the activity is going away.
        if (orderCall != null)
            orderCall.cancel();

        if (registerCall != null)
            registerCall.cancel();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back and the close menu item both leave through finishWithResult, so the caller sees the
        // same result either way.
        finishWithResult();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_completed_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.id_close) {
            return super.onOptionsItemSelected(item);
        }
        finishWithResult();
        return true;
    }

    private void finishWithResult() {
        // This replaces any result that showPaymentSuccess or showPaymentFailed set earlier, so
        // the caller learns only whether the order was accepted.
        setResult(orderSucceeded ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("onNewIntent: %s", intent);
        handleDeepLink(intent);
    }

    /**
     * Returns true for any link with the "sdproject" scheme, even when its target matches neither
     * case. onCreate then skips placing the order.
     */
    private boolean handleDeepLink(Intent intent) {
        if (intent == null) return false;

        Uri data = intent.getData();
        if (data == null) return false;

        String scheme = data.getScheme();
        if (!scheme.equals("sdproject"))
            return false;

        String uri = data.toString();
        // Skip the "sdproject://" prefix
        String linkTarget = uri.substring(12);
        if (linkTarget.startsWith("payment_success"))
            showPaymentSuccess();

        if (linkTarget.startsWith("payment_fail"))
            showPaymentFailed();

        return true;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupButtons() {
        payOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null message means online payment needs the user's consent first.
                // showMessageDialog calls startPayment directly when the user agrees.
                String closedMessage = ShopUtils.closedBrandsMessage(OrderCompletedActivity.this);
                if (closedMessage != null)
                {
                    showMessageDialog(closedMessage);
                    return;
                }

                startPayment();

            }
        });

        resultPayOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String closedMessage = ShopUtils.closedBrandsMessage(OrderCompletedActivity.this);
                if (closedMessage != null)
                {
                    showMessageDialog(closedMessage);
                    return;
                }

                startPayment();
            }
        });

        // Initial screen: the order answer area, with the payment result hidden until a deep link
        // arrives.
        resultView.setVisibility(View.GONE);
        sendingOrderView.setVisibility(View.VISIBLE);
    }

    private void startPayment() {
        AlertDialog.Builder builder;

        // All four values are set only by a successful showOrderResult. If any is missing, payment
        // is impossible and closing the dialog ends the activity.
        if (orderId == null || orderId.length()==0 || orderAmount == 0 || basketBundle == null) {
            builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setMessage("Ошибка получения данных о заказе. Оплата заказа онлайн невозможна.");
            builder.setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    OrderCompletedActivity.this.finish();
                }
            });
            builder.setCancelable(true);
            builder.show();
            return;
        }

        String savedOrderId = OrderPrefs.getPaymentOrderId(this);
        Date date = OrderPrefs.getPaymentDate(this);

        // A different order, or no saved one, needs a new registration. The same order reuses the
        // form URL saved earlier.
        if (!orderId.equals(savedOrderId)) {
            registerPayment();
        } else {
            // 20 min
            if (date != null) {
                // Integer division truncates, so 19 min 59 s gives 19 and still opens the page,
                // while 20 min gives 20 and shows the notice.
                long minutes = (new Date().getTime() - date.getTime()) / DateUtils.MINUTE_IN_MILLIS;
                if (minutes > 19) {
                    builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                    builder.setTitle("Внимание");
                    builder.setMessage("С момента оформления заказа прошло уже 20 минут. Если вы хотите оплатить заказ онлайн - его придется оформить заново.");
                    builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
            }

            // With no saved date, the saved URL is opened without a time check.
            openPaymentPage();
        }
    }

    private void registerPayment() {
        // The overlay covers the screen until the register callback hides it, whatever the
        // outcome.
        loadingView.setVisibility(View.VISIBLE);

        registerCall = ServerApi.registerPayment(this, orderId, orderAmount, basketBundle, new ServerApi.RegisterCallback() {
            @Override
            public void onResult(RegisterResponse result, boolean isOk) {
                loadingView.setVisibility(View.GONE);

                if (!isOk) {
                    // Error
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderCompletedActivity.this, R.style.DialogTheme);
                    builder.setTitle("Внимание");
                    builder.setMessage("Во время оплаты произошла ошибка. Попробуйте повторить попытку позднее.");
                    builder.setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry starts a new registration and replaces registerCall with the
                            // new call.
                            registerPayment();
                        }
                    });
                    builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }

                // The server answered but refused the payment. Its message is shown and nothing is
                // saved, so the next attempt registers again.
                if (result.errorMessage != null) {
                    ShopUtils.showAlert(OrderCompletedActivity.this, "Ошибка оплаты", result.errorMessage);
                    return;
                }

                // Saving the URL, order id and time is what lets a later startPayment for this
                // order reopen the page instead of registering again.
                OrderPrefs.setPaymentUrl(OrderCompletedActivity.this, result.formUrl);
                OrderPrefs.setPaymentOrderId(OrderCompletedActivity.this, orderId);
                OrderPrefs.setPaymentDateNow(OrderCompletedActivity.this);

                openPaymentPage();
            }
        });
    }

    private void openPaymentPage() {
        String paymentUrl = OrderPrefs.getPaymentUrl(this);
        // The URL is opened in any app that handles ACTION_VIEW for it, usually a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
        startActivity(browserIntent);
    }

    private void placeOrder() {
        // Ignores repeated calls while a request is pending.
        if (placingOrder)
            return;

        statusImageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        placingOrder = true;

        // Get order params
        contactName = OrderPrefs.getUserName(this);
        contactPhone = OrderPrefs.getUserPhone(this);
        contactEmail = OrderPrefs.getUserEmail(this);

        personsCount = OrderPrefs.getPersonsCount(this);
        deliveryType = OrderPrefs.getDeliveryType(this);
        String addressIdString = OrderPrefs.getDeliveryAddress(this);
        Realm realm = Realm.getDefaultInstance();
        // Realm's findFirst returns null when no address has this idString. That null is then sent
        // with the order as the delivery address.
        deliveryAddress = realm.where(AddressEntity.class).equalTo("idString", addressIdString).findFirst();
        deliveryDate = OrderPrefs.getDeliveryTime(this);

        // Delivery type 2 needs no payment type, so none may be stored: -1 stands for it, as in OrderPrefs.
        Integer storedPaymentType = OrderPrefs.getPaymentType(this);
        paymentType = storedPaymentType != null ? storedPaymentType : -1;

        changeFrom = OrderPrefs.getChangeFrom(this);
        comment = OrderPrefs.getComment(this);

        paymentStarted = false;

        // The callback clears the in-flight flag and hides the spinner before showing the answer,
        // which is the state onSaveInstanceState reads.
        orderCall = ServerApi.createOrder(this, contactName, contactPhone, contactEmail, personsCount, deliveryType, deliveryAddress, paymentType, changeFrom, deliveryDate, comment, OrderPrefs.isDontCall(this), new ServerApi.OrderCallback() {
            @Override
            public void onResult(OrderResponse result, boolean isOk) {
                placingOrder = false;
                progressBar.setVisibility(View.GONE);

                showOrderResult(result, isOk);
            }
        });
        // The request has read the address, which is not used after this.
        realm.close();
    }

    private void showOrderResult(OrderResponse result, boolean success) {
        // The same view shows both outcomes. Only the drawable differs.
        statusImageView.setImageResource(success ? R.drawable.order_success : R.drawable.order_error);
        statusImageView.setVisibility(View.VISIBLE);

        // Payment type 2 is online payment
        Integer storedPaymentType = OrderPrefs.getPaymentType(this);
        paymentType = storedPaymentType != null ? storedPaymentType : -1;
        boolean payOnline = (paymentType == 2);

        String title = success ? "Заказ получен" : "Что-то пошло не так";
        String subtitle = success
                ? (payOnline
                    ? "Перейдите к оплате нажав кнопку ниже. Оплатить заказ можно в течении 20 минут."
                    : "В течение 15 минут с вами свяжется оператор для подтверждения заказа.")
                : "Не удалось отправить заказ, пожалуйста повторите попытку позднее";

        titleLabel.setText(title);
        subtitleLabel.setText(subtitle);

        if (success) {
            // orderId, basketBundle and orderAmount are set only here, and only on success. They
            // are what startPayment checks before paying.
            this.orderId = result.orderId;
            basketBundle = new OrderBundle();
            basketBundle.initWithBasket(this);
            // The amount in kopecks is the sum of the bundle's lines, kopecks of each price included.
            int amount = 0;
            // For example, lines of 15000 and 9990 kopecks give orderAmount 24990.
            for (SberbankItem item : basketBundle.cartItems.items)
                amount += item.itemAmount;
            this.orderAmount = amount;

            // Ask to clear the basket and reset the saved delivery settings
            OrderPrefs.setNeedToAskClearBasket(this, true);
            // Delivery type and time are reset for the next checkout. The payment type is kept,
            // which lets the online-pay button reappear after recreation.
            OrderPrefs.setDeliveryType(this, 0);
            OrderPrefs.setDeliveryTime(this, null);

            // The pay button is offered only when the order was accepted and the stored payment
            // type is online.
            payOnlineButton.setVisibility(payOnline ? View.VISIBLE : View.GONE);
        } else {
            payOnlineButton.setVisibility(View.GONE);
        }

        this.orderSucceeded = success;
    }

    private void showPaymentSuccess() {
        setResult(Activity.RESULT_OK);

        // Clearing the saved URL and order id means any later payment for this order starts with a
        // new registration.
        OrderPrefs.setPaymentUrl(this, null);
        OrderPrefs.setPaymentOrderId(this, null);

        resultImageView.setImageResource(R.drawable.payment_success);
        resultTitleLabel.setText("Оплата получена");
        resultSubtitleLabel.setText("В течении 15 минут с вами свяжется оператор для подтверждения заказа.");

        resultPayOnlineButton.setVisibility(View.GONE);

        sendingOrderView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    private void showPaymentFailed() {
        // On failure the saved URL, order id and time are kept, so retrying within 20 minutes
        // reopens the same payment page.
        setResult(Activity.RESULT_CANCELED);

        resultImageView.setImageResource(R.drawable.payment_fail);
        resultTitleLabel.setText("Ошибка оплаты");
        resultSubtitleLabel.setText("Вы можете оплатить заказ курьеру при получении или попробуйте оформить заказ повторно.\nДождитесь звонка оператора для подтверждения или отмены заказа.");

        // This button goes through the same consent check and startPayment path as the first
        // screen's button.
        resultPayOnlineButton.setVisibility(View.VISIBLE);

        sendingOrderView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Agreeing goes straight to startPayment without checking closedBrandsMessage again. Cancel
     * only dismisses the dialog.
     */
    private void showMessageDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton("Согласен", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPayment();
            }
        });
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }
}
