/*
 * Drives the brand catalog screen in TabBarActivity against the stub server's catalogs and the
 * Realm store. Each test loads the brands first, then openCategories shows one brand's categories
 * and returns that fragment's list. The helpers read rows, row text and stored counts straight
 * from Realm. Row 0 of the list is always a header with the brand's hours and minimum order, so
 * the category at list position N is the N-th category. A brand's needToReloadAPI flag tells
 * whether today's catalog is already stored.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.RealmList;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.catalog.CategoriesFragment;
import ru.dalvanix.sdproject.View_Controllers.catalog.OffersPagerFragment;

/** The catalog of a brand (CategoriesFragment), its daily reload and its retry dialog. */
public class CatalogTest extends AppTest {

    /**
     * Built on the first openCategories call and then reused. A second call in the same test goes
     * through the same activity and fragment manager, which is why the tests call onBackPressed
     * between openings.
     */
    private TabBarActivity tabs;

    private RecyclerView openCategories(String brandId) {
        if (tabs == null)
            tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        tabs.showCategories(brandId);
        // Runs the posted fragment transaction so that the fragment tagged categories exists and
        // has a view. Without it, the lookup below would find nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        return ((CategoriesFragment) tabs.getSupportFragmentManager().findFragmentByTag("categories"))
                .getView().findViewById(R.id.recyclerView);
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Lets 50 ms of main-looper time pass so pending layout runs.
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static BrandEntity brand(String brandId) {
        return Realm.getDefaultInstance().where(BrandEntity.class).equalTo("idString", brandId).findFirst();
    }

    /**
     * Counts every stored entity of the type whose brandId matches, not only those linked from the
     * brand. A leftover duplicate would therefore raise the count.
     */
    private static long count(Class<? extends io.realm.RealmObject> type, String brandId) {
        return Realm.getDefaultInstance().where(type).equalTo("brandId", brandId).count();
    }

    @Test
    public void catalogLoadsShowsHeaderAndCategoriesAndOpensOffersAtTappedOne() {
        loadBrands();
        RecyclerView list = openCategories("1");
        // Five rows are the header plus the brand's four categories, the same four counted in
        // Realm below.
        waitUntil(() -> rows(list) == 5);

        assertEquals("Пиццерия «Пример»", tabs.toolbarTitle.getText().toString());
        assertEquals("Сегодня работаем с 0:00 до 23:59", rowText(list, 0, R.id.titleLabel));
        assertEquals("Минимальная сумма заказа 500 ₽", rowText(list, 0, R.id.subtitleLabel));
        assertEquals("Пицца", rowText(list, 1, R.id.titleLabel));
        assertEquals("Салаты", rowText(list, 2, R.id.titleLabel));
        assertEquals(4, count(CategoryEntity.class, "1"));
        assertEquals(10, count(OfferEntity.class, "1"));
        // Becomes false once the loaded catalog is stored, and that is what stops the next visit
        // from reloading.
        assertFalse(brand("1").needToReloadAPI());

        View salads = list.findViewHolderForAdapterPosition(2).itemView;
        // The centre of the Salads row in list coordinates. The down and up 50 ms apart at this
        // point are handled by the list as a tap on that row.
        float x = salads.getLeft() + salads.getWidth() / 2f, y = salads.getTop() + salads.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        OffersPagerFragment offers = (OffersPagerFragment) tabs.getSupportFragmentManager().findFragmentByTag("offers");
        assertNotNull(offers);
        ViewPager pager = offers.getView().findViewById(R.id.viewPager);
        // The tapped row is position 2, and the header takes row 0, so it is the second category
        // and the pager opens at page index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void catalogIsReloadedOnlyOnANewDayAndThenHoldsEachCategoryOnce() {
        loadBrands();
        RecyclerView first = openCategories("2");
        waitUntil(() -> rows(first) == 4);

        // Stored data of today is shown as stored (no reload), still by orderId.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmList<CategoryEntity> categories = brand("2").getCategories();
        categories.get(0).setTitle("Изменено");
        // Renames the first category and moves it to the end of the brand's list. The screen still
        // sorts by orderId, so the renamed category shows at row 1, right after the header, and
        // not last.
        categories.add(categories.remove(0));
        realm.commitTransaction();
        tabs.onBackPressed();
        RecyclerView cached = openCategories("2");
        assertEquals(4, rows(cached));
        assertEquals("Изменено", rowText(cached, 1, R.id.titleLabel));

        // From yesterday on, the server's catalog replaces it.
        realm.beginTransaction();
        // Sets the last update 86400000 ms (one day) back. needToReloadAPI then turns true, and
        // the next opening fetches the catalog again.
        brand("2").setLastUpdateTime(new Date(System.currentTimeMillis() - 86400000L));
        realm.commitTransaction();
        tabs.onBackPressed();
        RecyclerView reloaded = openCategories("2");
        // Waits for both conditions because four rows alone could still be the old stored list.
        // The fresh-store flag shows the reload has finished.
        waitUntil(() -> !brand("2").needToReloadAPI() && rows(reloaded) == 4);
        assertEquals("Роллы", rowText(reloaded, 1, R.id.titleLabel));
        // Four rows are now the header plus three categories. The brand's list and the brandId
        // counts both give 3, so the server's catalog replaced the stored one instead of being
        // merged into it.
        assertEquals(3, brand("2").getCategories().size());
        assertEquals(3, count(CategoryEntity.class, "2"));
        assertEquals(6, count(OfferEntity.class, "2"));
        assertEquals(3, brand("2").getCategories().sort("orderId").get(0).getOffers().size());
    }

    @Test
    public void failedCatalogLoadOffersRetry() {
        loadBrands();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Points the brand at a catalog path that fails to load, so the load ends in the retry
        // dialog.
        brand("1").setCatalogUrl("catalog/missing.json");
        realm.commitTransaction();
        RecyclerView list = openCategories("1");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ошибка загрузки данных. Проверьте подключение к интернету или повторите попытку позднее.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the failure the list keeps only its header row. The reload flag stays set, so a
        // later visit tries again.
        assertEquals(1, rows(list));
        assertEquals(View.GONE, tabs.findViewById(R.id.loadingView).getVisibility());
        assertTrue(brand("1").needToReloadAPI());

        realm.beginTransaction();
        // Restores the working path before retry is tapped, so the retried request succeeds. The
        // positive button both dismisses the dialog and reloads the list.
        brand("1").setCatalogUrl("catalog/brand1.json");
        realm.commitTransaction();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list) == 5);
        assertFalse(dialog.isShowing());
        assertEquals(4, count(CategoryEntity.class, "1"));
    }
}
