/*
 * Looks up a brand in the local Realm database by the "brandId" extra and shows its stored HTML
 * info in a WebView under a toolbar with an up arrow. The Realm instance opened in onCreate stays
 * open while the brand object is shown and is closed in onDestroy.
 */
package ru.dalvanix.sdproject.View_Controllers.Main.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.realm.Realm;
import io.realm.RealmQuery;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;

public class AboutBrandActivity extends AppCompatActivity {

    //VARS
    private String brandId;
    private BrandEntity brand;
    private Realm realm;

    //UI
    private WebView webView;
    private Toolbar toolbar;

    private void showBrandInfo() {

        String html = brand.getInfo();
        // With a null base URL and an empty history URL, the HTML string is rendered directly as
        // UTF-8 text/html.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
    }

    //toolbar setup
    private void setupToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    //Standarts hook
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_brand);

        //UI
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);

        //VARS
        if (getIntent().getExtras() != null) {

            brandId = getIntent().getStringExtra("brandId");

            realm = Realm.getDefaultInstance();
            RealmQuery<BrandEntity> brandsQuery = realm.where(BrandEntity.class);
            brandsQuery.equalTo("idString", brandId);

            brand = brandsQuery.findFirst();
        }

        setupToolbar();
        // Runs after the lookup because it reads the brand found there.
        showBrandInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    //Menu appearance
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow behaves like the system back button.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
