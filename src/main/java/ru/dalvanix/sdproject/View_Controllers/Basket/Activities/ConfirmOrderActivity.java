package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.jjobes.slidedatetimepicker.DateFragment;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.github.jjobes.slidedatetimepicker.TimeFragment;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.logging.Logger;
import app.net.api.OrderPrefs;
import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.R;

/**
 * View controller for ConfirmOrderActivity - Screen where you can only submit order
 * If user want to change some specific data, adress changes, for instance,
 * it would be send to specific aciivity and then returned back to this one.
 */
public class ConfirmOrderActivity extends AppCompatActivity implements TimeFragment.TimeChangedListener, DateFragment.DateChangedListener {

    /**
     *  Request codes for the address selection screen
     *  and for the order completed screen
     */
    private static int addressRequestCode = 1010;
    /**
     * Used to tell the two results apart in onActivityResult.
     */
    private static int orderCompletedRequestCode = 1020;
    /**
     * Submits user order. Checks all the required fields and either show in dialog
     * message that shop is closed or submits order itself
     */
    private void submitOrder() {
        if (!validateOrder()) { return; }

        // A non-null message means some brands are closed. The user can still send the order from
        // the dialog, while cancelling does nothing and keeps the screen open.
        String closedMessage = ShopUtils.closedBrandsMessage(this);
        if (closedMessage != null) {
            showConfirmDialog(closedMessage);
            return;
        }
        sendOrder();
    }
    /**
     * Saves order data and opens the order completed screen
     */
    private void sendOrder() {
        Logger.info("Sending Order");
        // The current state is written to preferences before the completed screen starts, so
        // preferences match what the user sees.
        saveOrderData();
        Intent orderCompletedIntent = new Intent(this, OrderCompletedActivity.class);
        startActivityForResult(orderCompletedIntent, orderCompletedRequestCode);
    }

    //region Helper Methods
    /** Builds the title for the delivery by time option */
    private String deliveryTimeLabel() {
        String deliveryTimeTitle;
        if (deliveryDate == null) {
            deliveryTimeTitle = "Доставка ко времени";
        } else {
            Calendar deliveryDateCalendar = Calendar.getInstance();
            deliveryDateCalendar.setTime(deliveryDate);
            Integer deliveryDateDay = deliveryDateCalendar.get(Calendar.YEAR) * 1000 + deliveryDateCalendar.get(Calendar.DAY_OF_YEAR);

            // The same Calendar is reused. The delivery day number has already been read, so
            // overwriting the time with now is safe here.
            deliveryDateCalendar.setTime(new Date());
            Integer currentDateDay = deliveryDateCalendar.get(Calendar.YEAR) * 1000 + deliveryDateCalendar.get(Calendar.DAY_OF_YEAR);
            // Calendar.add rolls over the month and year. Days are compared by year and day of the
            // year, so a delivery on the same day number of another month gets its own date.
            deliveryDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
            Integer nextDay = deliveryDateCalendar.get(Calendar.YEAR) * 1000 + deliveryDateCalendar.get(Calendar.DAY_OF_YEAR);


            String dayNameString = null;
            if (deliveryDateDay.equals(currentDateDay)) { dayNameString = "сегодня, "; }
            if (deliveryDateDay.equals(nextDay)) { dayNameString = "завтра, "; }
            if (dayNameString == null) {

                // Dates that are neither today nor tomorrow get the day, short month and short
                // weekday in Russian, with a trailing comma and space so the time part can be
                // appended directly.
                dayNameString = (new SimpleDateFormat("dd MMM, EE, ", new Locale("ru"))).format(deliveryDate);
            }
            deliveryTimeTitle = "Доставка ".concat(dayNameString).concat((new SimpleDateFormat("в HH:mm", new Locale("ru"))).format(deliveryDate));
        }
        return deliveryTimeTitle;
    }
    /** Binds Xml views with activity */
    private void findViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        this.userNameView = findViewById(R.id.userNameView);
        this.userNameEditText = findViewById(R.id.userNameEditText);

        this.userPhoneView = findViewById(R.id.userPhoneView);
        this.userPhoneEditText = findViewById(R.id.userPhoneEditText);

        this.userEmailView = findViewById(R.id.userEmailView);
        this.userEmailEditText = findViewById(R.id.userEmailEditText);

        this.numberOfPersonsLabel = findViewById(R.id.numberOfPersonsLabel);
        this.plusButton = findViewById(R.id.plusButton);
        this.minusButton = findViewById(R.id.minusButton);

        this.deliveryNowView = findViewById(R.id.deliveryNowView);
        this.deliveryNowIcon = findViewById(R.id.deliveryNowIcon);


        this.deliveryByTimeView = findViewById(R.id.deliveryByTimeView);
        this.deliveryByTimeLabel = findViewById(R.id.deliveryByTimeLabel);
        this.deliveryByTimeIcon = findViewById(R.id.deliveryByTimeIcon);

        this.deliveryAddressBlock = findViewById(R.id.deliveryAddressBlock);
        this.deliveryAddressView = findViewById(R.id.deliveryAddressView);
        this.deliveryAddressLabel = findViewById(R.id.deliveryAddressLabel);

        this.commentView = findViewById(R.id.commentView);
        this.commentEditText = findViewById(R.id.commentEditText);

        this.dontCallView = findViewById(R.id.dontCallView);
        this.dontCallIcon = findViewById(R.id.dontCallIcon);

        this.paymentOnlineView = findViewById(R.id.paymentOnlineView);
        this.paymentOnlineIcon = findViewById(R.id.paymentOnlineIcon);
        this.paymentTypeBlock = findViewById(R.id.paymentTypeBlock);
        this.paymentCardView = findViewById(R.id.paymentCardView);
        this.paymentCardIcon = findViewById(R.id.paymentCardIcon);
        this.paymentCashView = findViewById(R.id.paymentCashView);
        this.paymentCashIcon = findViewById(R.id.paymentCashIcon);

        this.changeFromView = findViewById(R.id.changeFromView);
        this.changeFromEditText = findViewById(R.id.changeFromEditText);

        this.pdaView = findViewById(R.id.pdaView);
        this.pdaLabel = findViewById(R.id.pdaLabel);

        this.acceptButton = findViewById(R.id.acceptButton);
    }
    /**
     * Checks that the remembered address id still points
     * to an existing address in the database.
     */
    private boolean hasSavedAddress() {
        // A null or empty id returns false without touching the database.
        if (addressId == null || addressId.length() == 0) { return false; }

        Realm realm = Realm.getDefaultInstance();
        RealmQuery<AddressEntity> addressQuery = realm.where(AddressEntity.class);
        addressQuery.equalTo("idString", addressId);
        AddressEntity address = addressQuery.findFirst();
        realm.close();

        return address != null;
    }
    /** Loads order data from OrderPrefs class */
    private void loadOrderData() {
        this.userName = OrderPrefs.getUserName(this);
        this.userPhone = OrderPrefs.getUserPhone(this);
        this.userEmail = OrderPrefs.getUserEmail(this);
        this.numberOfPersons = OrderPrefs.getPersonsCount(this);
        this.deliveryType = OrderPrefs.getDeliveryType(this);
        this.deliveryDate = OrderPrefs.getDeliveryTime(this);
        this.addressId = OrderPrefs.getDeliveryAddress(this);
        this.paymentType = OrderPrefs.getPaymentType(this);
        this.changeFrom = OrderPrefs.getChangeFrom(this);
        this.comment = OrderPrefs.getComment(this);
        this.dontCall = OrderPrefs.isDontCall(this);

        // The comment is filled from the saved address only when the stored comment is null or
        // empty and the address id still resolves. A non-empty stored comment always wins.
        if (this.comment == null || this.comment.length() == 0) {
            if (!this.hasSavedAddress()) { return; }

            Realm realm = Realm.getDefaultInstance();
            RealmQuery<AddressEntity> addressQuery = realm.where(AddressEntity.class);
            addressQuery.equalTo("idString", this.addressId);
            AddressEntity address = addressQuery.findFirst();
            this.comment = address.getComment();
            realm.close();
        }
    }
    /** Updates all views to what is reloaded in class variables */
    private void refreshViews() {
        this.userNameEditText.setText(this.userName);
        this.userPhoneEditText.setText(this.userPhone);
        this.userEmailEditText.setText(this.userEmail);
        this.commentEditText.setText(this.comment);

        this.dontCallIcon.setVisibility(this.dontCall ? View.VISIBLE : View.GONE);

        // Listeners are attached before the first refresh, so every setText here fires its
        // TextWatcher and writes the text back into the field. A null name, phone, email, comment
        // or change value therefore becomes an empty string after the first refresh.
        this.numberOfPersonsLabel.setText(String.format("%d", this.numberOfPersons));

        this.deliveryNowIcon.setVisibility(this.deliveryType == 0 ? View.VISIBLE : View.GONE);
        this.deliveryByTimeIcon.setVisibility(this.deliveryType == 1 ? View.VISIBLE : View.GONE);
        this.deliveryByTimeLabel.setText(this.deliveryTimeLabel());

        // Delivery type 2 hides both the address block and the payment block. Types 0 and 1 show
        // them.
        this.deliveryAddressBlock.setVisibility(this.deliveryType != 2 ? View.VISIBLE : View.GONE);
        // The address id is read from preferences again rather than from the field. The local
        // variable shadows the field, and setting it to null below affects only this method.
        String addressId = OrderPrefs.getDeliveryAddress(this);
        if (addressId != null) {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<AddressEntity> addressQuery = realm.where(AddressEntity.class);
            addressQuery.equalTo("idString", addressId);
            AddressEntity address = addressQuery.findFirst();
            if (address != null) {
                this.deliveryAddressLabel.setText(address.formatAddressString());
                this.deliveryAddressLabel.setTextColor(Color.BLACK);
            } else {
                // An id whose address no longer exists in the database is shown the same way as no
                // id: with the prompt text in the main colour.
                addressId = null;
            }
            realm.close();
        }
        if (addressId == null) {
            this.deliveryAddressLabel.setText("Выберите адрес");
            this.deliveryAddressLabel.setTextColor(ContextCompat.getColor(this, R.color.mainForegroundColor));
        }

        this.paymentTypeBlock.setVisibility(this.deliveryType == 2 ? View.GONE : View.VISIBLE);

        // paymentType is an Integer and may be null. The null check must come before the
        // comparison, because unboxing null would throw. With null, no payment icon is shown.
        this.paymentCardIcon.setVisibility(this.paymentType != null && this.paymentType == 0 ? View.VISIBLE : View.GONE);
        this.paymentCashIcon.setVisibility(this.paymentType != null && this.paymentType == 1 ? View.VISIBLE : View.GONE);
        this.paymentOnlineIcon.setVisibility(this.paymentType != null && this.paymentType == 2 ? View.VISIBLE : View.GONE);

        this.changeFromEditText.setText(this.changeFrom);
        // The change amount field is only visible for cash payment. Its text is still kept and
        // saved for the other types.
        this.changeFromView.setVisibility(this.paymentType != null && this.paymentType == 1 ? View.VISIBLE : View.GONE);
    }
    /** Saves all current state to preferences */
    private void saveOrderData() {
        OrderPrefs.setUserName(this, this.userName);
        OrderPrefs.setUserPhone(this, this.userPhone);
        OrderPrefs.setUserEmail(this, this.userEmail);
        OrderPrefs.setPersonsCount(this, this.numberOfPersons);
        OrderPrefs.setDeliveryType(this, this.deliveryType);
        OrderPrefs.setDeliveryTime(this, this.deliveryDate);
        OrderPrefs.setPaymentType(this, this.paymentType);
        OrderPrefs.setChangeFrom(this, this.changeFrom);
        OrderPrefs.setComment(this, this.comment);
        OrderPrefs.setDontCall(this, this.dontCall);
    }
    //endregion

    //region UI Methods
    /** Setups action bar to use in custom way */
    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    /**
     * - List of listeners for all the interactive elements:
     * - User forms
     * - Delivery time
     * - Payment type
     * - PDA
     * - Accept button
     */
    private void setListeners() {
        this.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.requestFocus();
            }
        });
        this.userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                userName = s.toString();
            }
        });

        this.userPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPhoneEditText.requestFocus();
            }
        });
        this.userPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                userPhone = s.toString();
            }
        });

        this.userEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userEmailEditText.requestFocus();
            }
        });
        this.userEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                userEmail = s.toString();
            }
        });

        this.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The persons count stays within 1 to 100. Buttons at either limit do nothing and
                // don't refresh.
                if (numberOfPersons < 100) {
                    numberOfPersons++;
                    refreshViews();
                }
            }
        });
        this.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberOfPersons > 1) {
                    numberOfPersons--;
                    refreshViews();
                }
            }
        });

        this.deliveryNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryType = 0;
                refreshViews();
            }
        });
        this.deliveryByTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });
        this.deliveryAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmOrderActivity.this, AddressesActivity.class);
                startActivityForResult(intent, addressRequestCode);
            }
        });
        this.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEditText.requestFocus();
            }
        });
        this.commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                comment = s.toString();
            }
        });
        this.dontCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontCall = !dontCall;
                refreshViews();
            }
        });

        this.paymentCashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = 1;
                refreshViews();
            }
        });
        this.paymentCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = 0;
                refreshViews();
            }
        });
        this.paymentOnlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = 2;
                refreshViews();
            }
        });
        this.changeFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFromEditText.requestFocus();
            }
        });
        this.changeFromEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                changeFrom = s.toString();
            }
        });

        String formFormat = "Нажимая «Оформить заказ», вы даёте согласие с %s.";
        String policyString = "политикой обработки персональных данных";
        String formatedString = String.format(formFormat, policyString);

        SpannableString styledText = new SpannableString(formatedString);
        int greenColor = ContextCompat.getColor(this, R.color.mainForegroundColor);
        // The policy text is inserted by the format call above, so indexOf always finds it. The
        // span covers exactly that phrase.
        int startIndex = formatedString.indexOf(policyString);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(greenColor);
        styledText.setSpan(foregroundSpan, startIndex, startIndex + policyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.pdaLabel.setText(styledText);

        this.pdaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/pda/"));
                startActivity(browserIntent);
            }
        });

        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }
    /**
     * Shows alert dialog on the screen with some custom style
     * @param message - text which you want to show
     */
    private void showConfirmDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton("Согласен", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Confirming sends the order without validating it again. Validation already
                // passed in submitOrder before this dialog was shown.
                sendOrder();
            }
        });
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }
    /** Shows to user date/time picker to change delivery time by custom library */
    private void showDateTimePicker() {
        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());
        // The earliest delivery time offered is now plus 1 hour 31 minutes. At 12:00 this gives
        // 13:31.
        cal.add(Calendar.HOUR, 1);
        cal.add(Calendar.MINUTE, 31);
        Date minimumDate = cal.getTime();
        Date initialSelectionDate = minimumDate;
        final Date earliestDate = minimumDate;

        // A saved delivery date is only used as the starting selection when it is later than that
        // minimum. Otherwise the picker opens on the minimum.
        if (this.deliveryDate != null && this.deliveryDate.after(minimumDate)) {
            initialSelectionDate = this.deliveryDate;
        }

        SlideDateTimeListener dateTimeListener = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                // Picking a date also switches the delivery type to "by time". Closing the picker
                // without a choice leaves both the type and the date unchanged. A time before the
                // earliest one offered is replaced by that one.
                deliveryType = 1;
                deliveryDate = date.before(earliestDate) ? earliestDate : date;
                refreshViews();
            }
        };
        SlideDateTimePicker dateTimePicker = new SlideDateTimePicker.Builder(this.getSupportFragmentManager()).setListener(dateTimeListener).setInitialDate(initialSelectionDate).setIs24HourTime(true).setTheme(SlideDateTimePicker.HOLO_LIGHT).setIndicatorColor(ContextCompat.getColor(this, R.color.mainForegroundColor)).build();
        dateTimePicker.show();
    }
    //endregion

    //region Validation
    /**
     * Validates if order is full and good to submit to the server
     * Required fields:
     *  - User name
     *  - User phone
     * - Address, unless delivery type is 2
     * - Delivery time if user selected manual selected deliverty time, not in the past
     * - Payment type, unless delivery type is 2
     */
    private boolean validateOrder() {
        // Checks run in order and stop at the first failure, so only one message is shown at a
        // time. Only the name and phone failures move focus to their field.
        if (this.userName == null || this.userName.length() == 0) {

            Toast.makeText(this, "Необходимо указать имя", Toast.LENGTH_SHORT).show();
            this.userNameEditText.requestFocus();
            return false;
        }
        if (this.userPhone == null || this.userPhone.length() == 0) {

            Toast.makeText(this, "Необходимо указать телефон", Toast.LENGTH_SHORT).show();
            this.userPhoneEditText.requestFocus();
            return false;
        }
        // An address is required for types 0 and 1 only. It must still exist in the database, not
        // just be remembered as an id.
        if (this.deliveryType < 2 && !this.hasSavedAddress()) {

            Toast.makeText(this, "Необходимо указать адрес доставки", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.deliveryType == 1 && (this.deliveryDate == null || this.deliveryDate.before(new Date()))) {

            Toast.makeText(this, "Необходимо указать время доставки", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The payment type is required for types 0 and 1 only, as type 2 hides the payment block.
        if (this.deliveryType < 2 && this.paymentType == null) {

            Toast.makeText(this, "Необходимо указать способ оплаты", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    //endregion

    //region Activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The address screen's result code is ignored. The address id and comment are always
        // reloaded from preferences, so the comment may be replaced by whatever that screen
        // stored.
        if (requestCode == addressRequestCode) {
            this.addressId = OrderPrefs.getDeliveryAddress(this);
            this.comment = OrderPrefs.getComment(this);
            this.refreshViews();
        }

        // Only a successful return from the order completed screen closes this screen. Every other
        // result, including the address result above, is passed on to the superclass.
        if (requestCode == orderCompletedRequestCode && resultCode == RESULT_OK) {
            this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // Order matters: views must be bound before the toolbar and listeners use them, and data
        // must be loaded before the refresh shows it.
        this.findViews();
        this.setupToolbar();
        this.setListeners();
        this.loadOrderData();
        this.refreshViews();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's home button behaves like the system back button.
                this.onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // State is saved every time the screen is paused, so edits survive leaving the screen even
        // without submitting.
        this.saveOrderData();
    }
    //endregion

    //region Interfaces
    @Override
    public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {

    }
    @Override
    public void onTimeChanged(int hourOfDay, int minute) {

    }
    //endregion

    //region User Interface
    /** View that handle user name form*/
    private View userNameView;
    /** Edit text to type name*/
    private EditText userNameEditText;
    /** View that handle user phone form*/
    private View userPhoneView;
    /** Edit text to type phone*/
    private EditText userPhoneEditText;
    /** View that handle user email form*/
    private View userEmailView;
    /** Edit text to type email*/
    private EditText userEmailEditText;

    /** Label shows total count of persons*/
    private TextView numberOfPersonsLabel;
    /** Button to increase number of persons*/
    private ImageButton plusButton;
    /** Button to decrease number of persons*/
    private ImageButton minusButton;

    /** Delivery now option view*/
    private View deliveryNowView;
    /** Icon to show if user selected this option*/
    private View deliveryNowIcon;

    /** Delivery by time option view*/
    private View deliveryByTimeView;
    /** Label with the selected delivery time*/
    private TextView deliveryByTimeLabel;
    /** Icon to show if user selected this option*/
    private View deliveryByTimeIcon;

    /** Delivery block, where options of address selection are available*/
    private View deliveryAddressBlock;
    /** Opens the address selection screen*/
    private View deliveryAddressView;
    /** Label with inforamtion about current address*/
    private TextView deliveryAddressLabel;

    /** Submits to user to input any custom comment to the order.*/
    private View commentView;
    /** His own comment for order, if he writes something*/
    private EditText commentEditText;

    /** Toggles the "don't call" option*/
    private View dontCallView;
    /** Icon shown when the "don't call" option is on*/
    private ImageView dontCallIcon;

    /** Block with payment options, hidden for delivery type 2*/
    private View paymentTypeBlock;
    /** This view toggles if user wants to pay online.*/
    private View paymentOnlineView;
    /** That icon, that appears when user selects online payment.*/
    private View paymentOnlineIcon;

    /** Payment view, that toggles that he want so pay with their card*/
    private View paymentCardView;
    /** That icon, that appears when user selects paying with card.*/
    private View paymentCardIcon;

    /** Toggles that user choose to pay cash*/
    private View paymentCashView;
    /** That icon, that appears when user selects cash payment.*/
    private View paymentCashIcon;

    /** This view is shown when user selects pay cash option*/
    private View changeFromView;
    /** Here user can input the amount the change is needed from*/
    private EditText changeFromEditText;

    /** PDA Label view*/
    private View pdaView;
    /** PDA Label string itself*/
    private TextView pdaLabel;

    /** Button that submits the order*/
    private Button acceptButton;
    //endregion

    //region Data, Toolbar
    private Toolbar toolbar;
    /**
     * Data which user sets.
     * It is loaded from and saved to the preferences.
     */
    private String userName, userPhone, userEmail;
    /**
     * Kept between 1 and 100 by the plus and minus buttons.
     */
    private int numberOfPersons;
    /** 0 - deliver now, 1 - deliver by time, 2 - no delivery address and payment needed */
    private int deliveryType;
    /**
     * Only meaningful when deliveryType is 1. It is still saved and loaded for the other types.
     */
    private Date deliveryDate;
    /**
     * Id of an AddressEntity, matched against its "idString" field. It may point to an address
     * that was since removed.
     */
    private String addressId;
    /** 0 - card, 1 - cash, 2 - online */
    private Integer paymentType;
    /**
     * Entered as free text and not checked as a number here.
     */
    private String changeFrom;
    private String comment;
    private boolean dontCall;
    //endregion
}
