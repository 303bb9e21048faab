/*
 * Shows one event's details in a list under a toolbar with an up arrow. The event comes from one
 * of two intent extras: a non-empty "eventId", which starts a server fetch through
 * ServerApi.loadEvents, or "event", which holds the event as JSON and is parsed with Gson. Both
 * paths end in setupList, which hands the event to EventDetailsAdapter. onCreate calls it when the
 * event is already set after reading the intent; on the server path the fetch callback calls it
 * once an event arrives.
 */
package ru.dalvanix.sdproject.View_Controllers.Events.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.api.ServerApi;
import app.net.api.ShopUtils;

import com.google.gson.Gson;

import ru.dalvanix.sdproject.Classes.API.EventsResponse;
import ru.dalvanix.sdproject.Classes.Model.EventModel;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.events.EventDetailsAdapter;

public class EventDetailsActivity extends AppCompatActivity {

    //vars and lets
    private EventModel event;
    private EventDetailsAdapter adapter;

    private String eventId;

    //UI
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private void loadEventFromIntent() {

        eventId = getIntent().getStringExtra("eventId");

        // A non-empty id takes priority over the JSON extra; a null or empty id falls back to
        // parsing it.
        if (eventId != null && eventId.length() > 0) {
            loadEventsFromServer();
        }
        else {
            // Event passed as JSON in the intent
            String intentEventStr = getIntent().getStringExtra("event");
            // Gson returns null for a null string, so a missing "event" extra leaves event null
            // and onCreate skips building the list.
            event = new Gson().fromJson(intentEventStr, EventModel.class);
        }
    }

    private void loadEventsFromServer() {

        ServerApi.loadEvents(null, null, eventId, new ServerApi.EventsCallback() {
            @Override
            public void onResult(EventsResponse response, boolean success) {

                // A failed call, a null response, a null event list or an empty one all end in an
                // alert and leave the list unbuilt. Otherwise only the first returned event is
                // shown, even if the server sent several.
                if (!success || response == null || response.events == null || response.events.size() == 0) {

                    ShopUtils.showAlert(EventDetailsActivity.this, "Внимание", "Ошибка загрузки деталей события");
                }
                else {
                    event = response.events.get(0);
                    setupList();
                }
            }
        });
    }

    //UI setups
    private void setupToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupList() {

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is rebuilt around the current event each time this runs, replacing any
        // adapter set earlier.
        adapter = new EventDetailsAdapter(this, event);
        recyclerView.setAdapter(adapter);
    }

    //settings hook
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);

        loadEventFromIntent();

        setupToolbar();

        // On the server path event is usually still null here, and the fetch callback builds the
        // list instead.
        if (event != null) {
            setupList();
        }
    }

    //Menu appearance
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes this screen rather than navigating to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
