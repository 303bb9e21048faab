/*
 * Collects a new delivery address from a form and stores it. onCreate binds the views, sets up the
 * toolbar, attaches listeners and creates an empty AddressEntity. Each text watcher then copies
 * its field into that entity as the user types, while the city is set only through a picker
 * dialog. The done menu item runs saveAddress, which validates, writes the entity to the default
 * Realm under a fresh UUID, records its id as the delivery address in OrderPrefs and finishes with
 * RESULT_OK. Back or the up arrow finishes with RESULT_CANCELED and stores nothing.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.realm.Realm;

import java.util.UUID;

import app.net.api.OrderPrefs;

import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.R;

public class EditAddressActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText streetEditText;
    private EditText houseEditText;
    private EditText apartmentEditText;
    private EditText floorEditText;
    private EditText roomEditText;
    private EditText commentEditText;
    private TextView cityLabel;

    /**
     * Unmanaged entity that the listeners fill in and saveAddress writes out; it must exist before
     * any text change or city pick reaches a listener.
     */
    private AddressEntity address;

    private View cityLayout;
    private View streetLayout;
    private View apartmentLayout;
    private View houseLayout;
    private View floorLayout;
    private View roomLayout;
    private View commentLayout;

    /**
     * Order matters: validation runs first so an invalid form writes nothing. persistAddress then
     * assigns the id that OrderPrefs stores next, so reading the id before it would miss the new
     * value.
     */
    private void saveAddress() {

        if(!validateAddress())
            return;

        persistAddress();

        OrderPrefs.setDeliveryAddress(this, address.getIdString());

        // The caller sees RESULT_OK only after the address is both stored and selected for
        // delivery.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each field has a tappable row and the EditText inside it; setupListeners uses both, so this
     * must run before it.
     */
    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);

        cityLayout = findViewById(R.id.cityView);
        cityLabel = findViewById(R.id.cityLabel);

        streetLayout = findViewById(R.id.streetView);
        streetEditText = findViewById(R.id.streetEditText);

        houseLayout = findViewById(R.id.houseView);
        houseEditText = findViewById(R.id.houseEditText);

        apartmentLayout = findViewById(R.id.apartmentView);
        apartmentEditText = findViewById(R.id.apartmentEditText);

        floorLayout = findViewById(R.id.floorView);
        floorEditText = findViewById(R.id.floorEditText);

        roomLayout = findViewById(R.id.roomView);
        roomEditText = findViewById(R.id.roomEditText);

        commentLayout = findViewById(R.id.commentView);
        commentEditText = findViewById(R.id.commentEditText);
    }

    private void createAddress() {
        address = new AddressEntity();
    }

    /**
     * A new random UUID is set on every call, so saving the same entity twice would insert two
     * rows with different ids. copyToRealm stores a managed copy, and later edits to the unmanaged
     * address do not reach the stored row.
     */
    private void persistAddress() {

        address.setIdString(UUID.randomUUID().toString());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            realm.copyToRealm(address);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        }
        realm.close();
    }

    private void setupToolbar() {

        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this call
        // must come first. The up arrow it enables is handled in onOptionsItemSelected as a back
        // press.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Tapping a row focuses its EditText. Each watcher copies the whole text into the matching
     * setter after every edit, so the entity mirrors the form; a field typed then cleared stores
     * an empty string rather than null.
     */
    private void setupListeners() {

        // The city has no text field; its row opens the picker dialog instead.
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });

        streetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streetEditText.requestFocus();
            }
        });
        streetEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                address.setStreet(s.toString());
            }
        });

        houseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                houseEditText.requestFocus();
            }
        });
        houseEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                address.setHouse(s.toString());
            }
        });

        apartmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apartmentEditText.requestFocus();
            }
        });
        apartmentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                address.setApartment(s.toString());
            }
        });

        floorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floorEditText.requestFocus();
            }
        });
        floorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                address.setFloor(s.toString());
            }
        });

        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomEditText.requestFocus();
            }
        });
        roomEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                address.setRoom(s.toString());
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEditText.requestFocus();
            }
        });
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                address.setComment(s.toString());
            }
        });
    }

    /**
     * The chosen item goes both to the entity and to the label. Dismissing the dialog without a
     * choice leaves the city as it was.
     */
    private void showCityDialog() {

        final CharSequence[] cities = new CharSequence[] { "Саратов", "Энгельс" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выбор города");

        builder.setItems(cities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the index of the tapped item, 0 or 1 for this two-entry array.
                String city = cities[which].toString();

                address.setCity(city);
                cityLabel.setText(city);
            }
        });

        builder.show();
    }

    /**
     * Only city and street are required; all other fields may stay empty. City is checked first,
     * so with both missing only the city message shows. Street fails when null, because it was
     * never typed, or empty, because it was typed then erased.
     */
    private boolean validateAddress() {

        String errorMessage = null;

        if(address.getCity() == null) {
            errorMessage = "Необходимо указать город";
        }
        else if(address.getStreet() == null || address.getStreet().length() == 0) {
            errorMessage = "Необходимо указать улицу";
        }

        if(errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Переопределения
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Marks the result canceled before the default back handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        bindViews();
        setupToolbar();
        setupListeners();
        // Runs after the listeners are attached; they only touch address on a text change or city
        // pick, which comes after onCreate returns.
        createAddress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_address_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.id_done) {
            // When validation fails, saveAddress returns without finishing, leaving the form open
            // with a toast.
            saveAddress();
            return true;
        }
        else if(id == android.R.id.home) {
            // Routing the up arrow through onBackPressed makes it return RESULT_CANCELED as well.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
