/*
 * Shows a brand's events in a paged list. onCreate reads the brand id from the arguments, and
 * onActivityCreated builds the list, its adapter and the events list they share. Every onResume
 * reloads the first page from the server. When the adapter asks for more, the next page is
 * requested by the date of the last loaded event and added to that same list. Only the latest call
 * is kept in request, and onStop cancels it; callbacks check the fields that onDestroyView and
 * clearEvents set to null before using them.
 */
package ru.dalvanix.sdproject.View_Controllers.events2;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import app.net.api.ServerApi;
import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Classes.RecyclerItemClickListener;
import ru.dalvanix.sdproject.Classes.API.EventsResponse;
import ru.dalvanix.sdproject.Classes.Model.EventModel;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.events.EventListAdapter;

public class EventsFragment extends BaseFragment
{
    public interface OnEventSelectedListener { void onEventSelected(EventModel event); }

    /**
     * Must be set before the user taps a row, because the click handler calls it with no null
     * check.
     */
    public OnEventSelectedListener eventSelectedListener;

    private RecyclerView recyclerView;
    private EventListAdapter adapter;
    private View loadingView;

    private View emptyView;
    private ProgressBar progressBar;

    private String brandId;
    /**
     * The same list object is given to the adapter, so changing it changes what the list shows.
     */
    private ArrayList<EventModel> events;
    /**
     * Holds only the most recent load; starting another one replaces it.
     */
    private retrofit2.Call<EventsResponse> request;

    /**
     * Needs the list set up first. It leaves events null, so a pending first-page load skips its
     * update and a pending next page returns early. loadMoreEvents needs events to be non-null, so
     * it must not run again until setupRecyclerView makes a new list.
     */
    public void clearEvents()
    {
        events.clear();
        adapter.notifyDataSetChanged();
        events = null;
    }

    public void loadEvents() {
        // adapter is null before onActivityCreated and after onDestroyView, so a call outside that
        // window does nothing.
        if (adapter == null) return;

        // Paging is turned back on before each first-page load; a short reply turns it off again.
        adapter.setHasMore(true);
        loadingView.setVisibility(View.VISIBLE);

        // With both filters null this asks for the first page for the brand.
        request = ServerApi.loadEvents(brandId, null, null, new ServerApi.EventsCallback() {
            @Override
            public void onResult(EventsResponse response, boolean success) {
                loadingView.setVisibility(View.GONE);

                if (!success) {
                    // onDestroyView nulls recyclerView while a request can still be pending.
                    if (recyclerView == null) return;
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                if (adapter != null) {
                    // A page of fewer than 5 events counts as the last one. Example: a reply of 3
                    // events sets hasMore to false, so the adapter stops asking for more.
                    if (response.events.size() < 5) {
                        adapter.setHasMore(false);
                    }
                    if (events != null) {
                        // The first page replaces whatever events were shown rather than adding to
                        // them.
                        events.clear();
                        events.addAll(response.events);

                        adapter.resetLoading();

                        boolean isEmpty = events.size() == 0;
                        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_event_content, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        loadingView = view.findViewById(R.id.loadingView);

        emptyView = view.findViewById(R.id.emptyView);
        progressBar = view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so coming back to the screen refreshes the list from the start.
        loadEvents();
    }

    @Override
    public void onStop()
    {
        // Cancels only the call held in request, which is the most recent one started.
        if (request != null)
            request.cancel();

        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupRecyclerView();

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }

        // Stays hidden until loadEvents shows it again in onResume.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            brandId = getArguments().getString("brandId");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the adapter and setting the view fields to null lets pending callbacks see that
        // the view is gone.
        recyclerView.setAdapter(null);
        recyclerView = null;
        adapter = null;
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));

        recyclerView.addItemDecoration(itemDecor);

        // определили обработчик клика по events
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // position indexes events directly, because the adapter draws its rows from the
                // same list.
                EventModel item = events.get(position);
                eventSelectedListener.onEventSelected(item);
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        }));

        events = new ArrayList<EventModel>();

        adapter = new EventListAdapter(getActivity(), events);
        adapter.fragment = this;
        adapter.setLoadMoreListener(new EventListAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loading is posted to the view's message queue instead of running inside the
                // adapter's callback, so the list is changed later, outside that callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreEvents();
                    }
                });
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void loadMoreEvents() {
        // With an empty list there is nothing to page from, because the filter needs a last date.
        if (events.size() == 0) return;

        // построить фильтр по последней дате
        Date lastDate = events.get(events.size() - 1).date;

        // Asks for the page after the last loaded event, filtered by that event's date; the second
        // filter is left null.
        request = ServerApi.loadEvents(brandId, lastDate, null, new ServerApi.EventsCallback() {
            @Override
            public void onResult(EventsResponse response, boolean success) {
                // clearEvents and onDestroyView null events and adapter while a request can still
                // be pending.
                if (events == null || adapter == null) return;

                // On failure the user can retry, which repeats the same date-filtered request, or
                // press Cancel; the dialog can't be closed any other way.
                if (!success) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                    alert.setMessage("Ошибка загрузки данных. Проверьте подключение к интернету или повторите попытку позднее.");
                    alert.setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadMoreEvents();
                        }
                    });
                    alert.setNegativeButton("Отмена", null);
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    // The same 5-event rule as the first page decides whether more pages are
                    // requested.
                    if (response.events.size() < 5) {
                        adapter.setHasMore(false);
                    }
                    // New events go at the end of the shared list, and then the adapter's loading
                    // state is reset.
                    events.addAll(response.events);
                    adapter.resetLoading();
                }
            }
        });
    }
}
