/*
 * Shows the categories of one brand as a list, taking them from the local Realm database, or first
 * having the server reload the brand's offers when the brand reports it needs it. onCreate finds
 * the brand from the "brandId" argument. onActivityCreated then sets up the toolbar, builds the
 * list and its adapter, and loads. setupRecycler has to run before loadCategories, because loading
 * refills the list the adapter holds and then notifies it. A failed server load shows a retry
 * dialog that runs the whole load again.
 */
package ru.dalvanix.sdproject.View_Controllers.catalog;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

import app.net.api.ServerApi;
import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Classes.RecyclerItemClickListener;
import ru.dalvanix.sdproject.Classes.API.OffersResponse;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.order.adapters.CategoryAdapter;

public class CategoriesFragment extends BaseFragment {

    private BrandEntity brand;
    private String brandId;

    private RecyclerView categoriesView;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter sees
     * new rows only after notifyDataSetChanged.
     */
    private ArrayList<CategoryEntity> categories;
    private ProgressBar progressBar;

    private CategoryAdapter adapter;

    /**
     * Handle of the offers request, replaced each time loadCategories starts a server load.
     */
    private retrofit2.Call<OffersResponse> request;

    /**
     * Overlay shown while a server load is running and hidden when its callback arrives.
     */
    private View loadingView;

    public CategoriesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the toolbar's up button.
        setHasOptionsMenu(true);

        // The "brandId" argument is required; the brand record is looked up by matching it against
        // idString.
        brandId = getArguments().getString("brandId");
        RealmQuery<BrandEntity> query = Realm.getDefaultInstance().where(BrandEntity.class);
        query.equalTo("idString", brandId);
        brand = query.findFirst();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_categories, container, false);

        categoriesView = result.findViewById(R.id.recyclerView);
        loadingView = result.findViewById(R.id.loadingView);
        progressBar = result.findViewById(R.id.progressBar);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is nulled as well, so a network callback that arrives after the view is gone
        // skips the list refresh (see the check in onResult).
        categoriesView.setAdapter(null);
        categoriesView = null;
        adapter = null;
    }
    
    /**
     * Shows the action bar with an up arrow and puts the brand title into the host's title view;
     * the host must be a TabBarActivity.
     */
    private void setupToolbar () {
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TabBarActivity)getActivity()).toolbarTitle.setText(brand.getTitle());
    }

    private void setupRecycler () {
        categoriesView.setHasFixedSize(true);
        categoriesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoriesView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                categoriesView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the header row, categories start after it
                if (position > 0)
                    ((TabBarActivity)getActivity()).showOffers(brandId, position - 1);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        categories = new ArrayList<>();

        // The adapter gets the brand along with the shared list and keeps a reference back to this
        // fragment.
        adapter = new CategoryAdapter(getActivity(), categories, brand);
        adapter.fragment = this;
        categoriesView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        setupRecycler();

        // Only before Lollipop is the spinner's indeterminate drawable tinted white with SRC_IN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        }

        loadCategories();
    }

    private void loadCategories () {
        // Cached categories are shown unless the brand data has to be refreshed from the server
        if (!brand.needToReloadAPI()) {
            categories.clear();
            // Categories appear in ascending orderId order, in both the cached and the reloaded
            // path.
            categories.addAll(brand.getCategories().sort("orderId"));
            adapter.notifyDataSetChanged();
        } else {
            loadingView.setVisibility(View.VISIBLE);

            request = ServerApi.loadOffers(getActivity(), brandId, new ServerApi.BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    // The callback can arrive after the fragment is detached, when getActivity and
                    // the dialog would have no host.
                    if (!isAdded())
                        return;

                    loadingView.setVisibility(View.GONE);

                    if (!success) {
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                        dialog.setMessage("Ошибка загрузки данных. Проверьте подключение к интернету или повторите попытку позднее.");
                        dialog.setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Retry runs loadCategories again, which checks needToReloadAPI
                                // again and shows the loading overlay once more.
                                loadCategories();
                            }
                        });
                        dialog.setNegativeButton("Отмена", null);
                        dialog.setCancelable(false);

                        dialog.show();
                        return;
                    }

                    // Realm objects can only be changed inside a write transaction, so the
                    // timestamp is set between begin and commit.
                    Realm.getDefaultInstance().beginTransaction();
                    brand.setLastUpdateTime(new Date());
                    Realm.getDefaultInstance().commitTransaction();

                    // The new timestamp is saved even when the view is gone and the list is not
                    // refreshed.
                    if (adapter != null) {
                        categories.clear();
                        categories.addAll(brand.getCategories().sort("orderId"));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
