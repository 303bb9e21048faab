/*
 * Lists the saved delivery addresses from the default Realm, with one extra row after them for
 * adding a new address. Tapping an address writes its id and comment into OrderPrefs and closes
 * the screen. Tapping the extra row opens EditAddressActivity for a result, and a long press on an
 * address offers to delete it. Every reload clears and refills one shared list from a fresh query,
 * and that list holds Realm objects, so the Realm opened in onCreate stays open until onDestroy.
 */
package ru.dalvanix.sdproject.View_Controllers.Basket.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.Classes.RecyclerItemClickListener;
import ru.dalvanix.sdproject.Database.AddressEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.addresses.AddressAdapter;

public class AddressesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private ArrayList<AddressEntity> addresses;
    private AddressAdapter adapter;
    /**
     * Request code for EditAddressActivity; onActivityResult compares against it to decide which
     * result to act on.
     */
    private int requestCode = 1000;
    /** Holds the listed addresses; closed when the screen ends. */
    private Realm realm;

    /**
     * Needs realm to be open and setupRecyclerView to have created the list and adapter. With no
     * saved addresses the list is empty, so a tap at position 0 counts as the add row.
     */
    private void reloadAddresses(){
        addresses.clear();
        Collection<AddressEntity> items = realm.where(AddressEntity.class).findAll();
        addresses.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private void setupToolbar(){
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupRecyclerView(){
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        this.recyclerView.addItemDecoration(itemDecorator);

        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row after the last address opens the form for a new one
                if(position==addresses.size()){
                    Intent intent = new Intent(AddressesActivity.this, EditAddressActivity.class);
                    startActivityForResult(intent, requestCode);
                }else {
                    AddressEntity address = addresses.get(position);

                    // The chosen address's id and comment become the order's delivery settings
                    // before the screen closes.
                    OrderPrefs.setDeliveryAddress(AddressesActivity.this, address.getIdString());
                    OrderPrefs.setComment(AddressesActivity.this, address.getComment());

                    finish();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The add row has no address behind it, and addresses.get(size) would throw.
                if(position==addresses.size())return;
                AddressEntity address = addresses.get(position);
                showDeleteDialog(address);
            }
        }));

        this.addresses = new ArrayList<>();
        this.adapter = new AddressAdapter(this, addresses);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void showDeleteDialog(final AddressEntity address){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setMessage("Вы действительно хотите удалить этот адрес ?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A managed Realm object can only be deleted inside a write transaction.
                realm.beginTransaction();
                address.deleteFromRealm();
                realm.commitTransaction();
                // Reloads at once because the deleted object is still in addresses, and Realm
                // objects become invalid after deletion, so the list must drop it before the
                // adapter binds it again.
                reloadAddresses();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter shadows the field, hence this.requestCode. A cancelled edit, meaning any
        // result other than RESULT_OK, leaves the list as it is.
        if(requestCode==this.requestCode && resultCode==Activity.RESULT_OK){
            reloadAddresses();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        setupToolbar();
        setupRecyclerView();
        // Opened after setupRecyclerView but before the first reloadAddresses, which queries it.
        realm = Realm.getDefaultInstance();
        reloadAddresses();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm after the activity is torn down; the address objects in the list cannot
        // be used from then on.
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
