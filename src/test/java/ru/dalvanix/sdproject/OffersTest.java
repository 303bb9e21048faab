/*
 * Drives the offers pager, its list rows and the offer details screen. The tests press their
 * basket, plus and minus buttons and check both the views and the stored basket. Each test first
 * loads brands and brand "1"'s offers into Realm, then builds the tab bar activity in the shared
 * tabs field. The helpers read offers from Realm, advance the main looper past animations, and
 * answer the question asked when a previous order is still in the basket. After every click the
 * looper is settled before views are read, because counts and visibility change only after the
 * posted work runs.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import app.net.api.Basket;
import app.net.api.OrderPrefs;
import app.net.api.ServerApi;
import app.ui.holder.ProductViewHolder;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.catalog.OffersContentFragment;

/** The offers pager and list, and offer details, with the basket behind their buttons. */
public class OffersTest extends AppTest {

    /**
     * answerClearQuestion compares the dialog message to this text exactly, so any change of
     * wording fails the tests that answer it.
     */
    private static final String CLEAR_QUESTION = "Очистить прошлый заказ перед добавлением или добавить к нему?";

    /**
     * Set by openTabsWithCatalog, so that call must come first in every test. orderPlacedWith and
     * the Basket calls also use it as their Context.
     */
    private TabBarActivity tabs;

    private void openTabsWithCatalog() {
        loadBrands();
        AtomicBoolean done = new AtomicBoolean();
        // The callback may run later, so the flag is polled until the offers are in Realm. The
        // activity is built only after that, so its screens find the catalog.
        ServerApi.loadOffers(RuntimeEnvironment.getApplication(), "1", result -> done.set(result));
        waitUntil(done::get);
        tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
    }

    /** A previous order left in the basket, as after an order was placed. */
    private void orderPlacedWith(String offerId) {
        // Count 1 of an offer other than the one the test adds, plus the ask flag, is what makes
        // the next add show the clear question.
        Basket.setOfferCount(tabs, offer(offerId), 1);
        OrderPrefs.setNeedToAskClearBasket(tabs, true);
    }

    private static OfferEntity offer(String idString) {
        // Reads the default Realm by idString and returns the first match, or null when there is
        // none.
        return Realm.getDefaultInstance().where(OfferEntity.class).equalTo("idString", idString).findFirst();
    }

    /** Runs the main looper past the 250 ms button animations and the next layout. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void answerClearQuestion(int button) {
        // The message is checked before clicking, so the button pressed belongs to the clear
        // question and not to some other dialog. The looper is settled afterwards, so the chosen
        // action has finished when the caller asserts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(CLEAR_QUESTION, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    private static String text(View root, int id) {
        // Fails the test if the view is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void offersPagerShowsATabPerCategoryAndItsButtonsChangeTheBasket() {
        openTabsWithCatalog();
        // Opens brand "1" at tab index 2, which the pager's current item must match.
        tabs.showOffers("1", 2);
        settle();

        View pagerRoot = tabs.getSupportFragmentManager().findFragmentByTag("offers").getView();
        ViewPager pager = pagerRoot.findViewById(R.id.viewPager);
        SmartTabLayout tabLayout = pagerRoot.findViewById(R.id.tabs);
        // Four category pages. Tab titles are read from each tab's own title label and appear in
        // upper case.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("ПИЦЦА", text(tabLayout.getTabAt(0), R.id.title_label));
        assertEquals("НАПИТКИ", text(tabLayout.getTabAt(2), R.id.title_label));
        assertEquals(2, pager.getCurrentItem());

        OffersContentFragment page = (OffersContentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        ProductViewHolder row = (ProductViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Морс клюквенный", row.title.getText().toString());
        assertEquals("150 ₽", row.price.getText().toString());

        // The first click puts count 1 in the basket and replaces the button with the count
        // stepper.
        row.basketButton.performClick();
        settle();
        // The holder is fetched again after each settle instead of reused, as the list may have
        // bound a new one for the changed row.
        row = (ProductViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("× 1", row.count.getText().toString());
        assertEquals(View.VISIBLE, row.countStepper.getVisibility());
        row.plusButton.performClick();
        settle();
        // 2 × 150 ₽ gives the 300 ₽ badge.
        assertEquals(2, (int) Basket.getOfferCount(tabs, "1+301"));
        assertEquals("300 ₽", text(tabs.getWindow().getDecorView(), R.id.basketBadgeLabel));
        ((ProductViewHolder) list.findViewHolderForAdapterPosition(0)).minusButton.performClick();
        settle();
        ((ProductViewHolder) list.findViewHolderForAdapterPosition(0)).minusButton.performClick();
        settle();
        // Two minus clicks from 2 reach 0. The row shows its basket button again and the badge is
        // hidden once the basket is empty.
        assertEquals(0, (int) Basket.getOfferCount(tabs, "1+301"));
        assertEquals(View.VISIBLE, ((ProductViewHolder) list.findViewHolderForAdapterPosition(0)).basketButton.getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.basketBadgeView).getVisibility());

        // After an order was placed, adding asks first; "clear and add" leaves only the new offer.
        orderPlacedWith("1+101");
        ((ProductViewHolder) list.findViewHolderForAdapterPosition(1)).basketButton.performClick();
        settle();
        // Row 1 is offer "1+302". With the positive answer, the basket holds only it, so the old
        // "1+101" line was removed.
        answerClearQuestion(DialogInterface.BUTTON_POSITIVE);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("1+302", 1);
        assertEquals(expected, Basket.getBasketInfo(tabs));
    }

    @Test
    public void offerDetailsShowTheOfferAndChangeItsCount() {
        openTabsWithCatalog();
        // The details screen is found by the fragment tag "offer_details".
        tabs.showOfferDetails("1+201");
        settle();

        View root = tabs.getSupportFragmentManager().findFragmentByTag("offer_details").getView();
        assertEquals("Салат «Цезарь»", text(root, R.id.titleLabel));
        assertEquals("250 г", text(root, R.id.weightLabel));
        assertEquals("Курица, салат романо, сухарики, соус", text(root, R.id.commentLabel));
        assertEquals("350 ₽", text(root, R.id.priceLabel));
        // Before anything is added, the basket button is labelled with the price.
        assertEquals("350 ₽", text(root, R.id.basketButton));
        ImageView image = (ImageView) ((PullToZoomScrollViewEx) root.findViewById(R.id.scrollView)).getZoomView();
        // A tag under Glide's custom view target id shows that an image request was attached to
        // the zoom header's image.
        assertNotNull(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));

        root.findViewById(R.id.basketButton).performClick();
        settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.basketView).getVisibility());
        assertEquals("× 1", text(root, R.id.countLabel));
        root.findViewById(R.id.plusButton).performClick();
        settle();
        assertEquals("× 2", text(root, R.id.countLabel));
        root.findViewById(R.id.minusButton).performClick();
        settle();
        assertEquals("× 1", text(root, R.id.countLabel));
        root.findViewById(R.id.minusButton).performClick();
        settle();
        assertEquals(0, (int) Basket.getOfferCount(tabs, "1+201"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.basketButton).getVisibility());
        // The stepper must be exactly INVISIBLE, not GONE, after the count drops to 0.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.basketView).getVisibility());

        // After an order was placed, adding asks first; "keep and add" adds to the old order.
        orderPlacedWith("1+101");
        // No settle between the click and the answer, since the question is already the latest
        // dialog. answerClearQuestion settles after pressing the button.
        root.findViewById(R.id.basketButton).performClick();
        answerClearQuestion(DialogInterface.BUTTON_NEGATIVE);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("1+101", 1);
        expected.put("1+201", 1);
        // The negative answer keeps the old line and adds the new offer with count 1.
        assertEquals(expected, Basket.getBasketInfo(tabs));
    }

    /** "Keep and add" ends like an ordinary add: the stepper shows the count, the button is hidden. */
    @Test
    public void keepingThePreviousOrderShowsTheStepper() {
        openTabsWithCatalog();
        tabs.showOfferDetails("1+201");
        settle();
        View root = tabs.getSupportFragmentManager().findFragmentByTag("offer_details").getView();

        orderPlacedWith("1+101");
        root.findViewById(R.id.basketButton).performClick();
        answerClearQuestion(DialogInterface.BUTTON_NEGATIVE);
        // The state after answering the question must match the one an ordinary add gave in the
        // test above.
        assertEquals(View.VISIBLE, root.findViewById(R.id.basketView).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.basketButton).getVisibility());
        assertEquals("× 1", text(root, R.id.countLabel));
    }

    /** A brand shown without images: its offer opens centred, and stays centred when the count changes. */
    @Test
    public void offerOfBrandWithoutImagesOpensCentred() throws Exception {
        openTabsWithCatalog();
        // Set through reflection because the field is not public. It is set before
        // showOfferDetails, so the screen reads it when it opens.
        Field withoutImg = BrandEntity.class.getDeclaredField("menuWithoutImg");
        withoutImg.setAccessible(true);
        withoutImg.set(Realm.getDefaultInstance().where(BrandEntity.class).equalTo("idString", "1").findFirst(), true);
        tabs.showOfferDetails("1+201");
        settle();

        View root = tabs.getSupportFragmentManager().findFragmentByTag("offer_details").getView();
        assertCentred(root);
        root.findViewById(R.id.basketButton).performClick();
        settle();
        root.findViewById(R.id.plusButton).performClick();
        settle();
        assertEquals("× 2", text(root, R.id.countLabel));
        // Checked again after the count change, because the stepper replacing the button must not
        // shift the layout.
        assertCentred(root);
    }

    /** The space above the title (its top margin) equals the space below the content, give or take a pixel. */
    private static void assertCentred(View root) {
        View title = root.findViewById(R.id.titleLabel);
        int above = ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).topMargin;
        int below = root.findViewById(R.id.scrollView).getHeight() - ((View) title.getParent()).getHeight();
        // For example, a top margin of 120, a scroll view 900 high and a title container 780 high
        // give 120 below, which passes. A difference of 1 allows for rounding.
        assertEquals(above, below, 1);
    }
}
