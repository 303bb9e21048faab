/*
 * Shows one offer (header image, title, weight, comment and price) and lets the user put it in the
 * basket or change its quantity. Two controls share one spot: a price button while the offer is
 * not in the basket, and a count stepper once it is. expandBasket and collapseBasket morph the
 * button between the stepper's bounds and its own, and both end in bindOffer, which picks which
 * control is visible from the Basket count. onCreate finds the offer and its brand in Realm.
 * onViewCreated then builds the action bar, header and listeners, and binds.
 */
package ru.dalvanix.sdproject.View_Controllers.catalog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.RequestBuilder;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;

import io.realm.RealmQuery;
import io.realm.Realm;

import app.net.api.Basket;
import app.net.api.ShopUtils;
import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

public class OfferDetailsFragment extends BaseFragment {

    private String offerId;
    private OfferEntity offer;
    private BrandEntity brand;
    /**
     * Opened in onCreate and closed in onDestroy; offer and brand are live objects read through
     * it.
     */
    private Realm realm;

    private PullToZoomScrollViewEx scrollView;
    private View contentView;
    private ImageView imageView;
    private TextView titleLabel;
    private TextView commentLabel;
    private TextView weightLabel;
    private ImageButton plusButton;
    private ImageButton minusButton;

    private TextView priceLabel;
    private TextView countLabel;
    private Button basketButton;

    private View basketView;
    private View countStepperView;

    /**
     * Resting left, top and measured size of the price button, filled by a posted runnable in
     * setupListeners; all zero until it runs.
     */
    private float basketX;
    private float basketY;
    private int basketWidth;
    private int basketHeight;

    /**
     * Resting left, top and measured size of the stepper, filled the same way and used as the
     * small end of both morphs.
     */
    private float stepperX;
    private float stepperY;
    private int stepperWidth;
    private int stepperHeight;

    public OfferDetailsFragment() {

    }

    /**
     * Morphs the stepper back into the price button, used when minus takes the count from 1 to 0.
     * The button is first placed over the stepper at the stepper's size and made transparent.
     * Position, size and alpha then animate to the button's own bounds while the stepper fades
     * out. Plus and minus stay disabled during the morph so the count cannot change midway; at the
     * end bindOffer sets the final visibilities.
     */
    private void expandBasket (int duration) {
        minusButton.setEnabled(false);
        plusButton.setEnabled(false);

        basketButton.setX(stepperX);
        basketButton.setY(stepperY);

        // basketParams is the same object the width and height listeners later pass to setLayoutParams,
        // which is what applies these starting values.
        ViewGroup.LayoutParams basketParams = basketButton.getLayoutParams();
        basketParams.width = stepperWidth;
        basketParams.height = stepperHeight;

        // Alpha is zeroed before the button becomes visible so it does not flash at full opacity.
        basketButton.setAlpha(0);
        basketButton.setVisibility(View.VISIBLE);

        // With a single value, ObjectAnimator animates from the property's current value to that
        // value.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(basketView, "alpha",  0f);
        fadeOut.setDuration(duration);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(basketButton, "alpha",  1f);
        fadeIn.setDuration(duration);

        ObjectAnimator animationX = ObjectAnimator.ofFloat(basketButton, "x", basketX);
        animationX.setDuration(duration);

        ObjectAnimator animationY = ObjectAnimator.ofFloat(basketButton, "y", basketY);
        animationY.setDuration(duration);

        // Width and height are not animatable view properties, so each animated Integer is written
        // into the layout params and reapplied to trigger a new layout.
        ValueAnimator animationW = ValueAnimator.ofInt(stepperWidth, basketWidth);
        animationW.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = basketButton.getLayoutParams();
                layoutParams.width = val;
                basketButton.setLayoutParams(layoutParams);
            }
        });
        animationW.setDuration(duration);

        ValueAnimator animationH = ValueAnimator.ofInt(stepperHeight, basketHeight);
        animationH.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = basketButton.getLayoutParams();
                layoutParams.height = val;
                basketButton.setLayoutParams(layoutParams);
            }
        });
        animationH.setDuration(duration);

        // All six animators share one duration, so position, size and both fades finish together.
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animationX, animationY, animationW, animationH,
                fadeOut, fadeIn);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                minusButton.setEnabled(true);
                plusButton.setEnabled(true);

                bindOffer();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSet.start();
    }

    /**
     * Reverse morph, run after the offer's count is first set to 1: the price button shrinks from
     * its own bounds onto the stepper's while fading out, and the stepper fades in. The button is
     * disabled during the animation so a second tap cannot add again.
     */
    private void collapseBasket (int duration) {
        basketButton.setEnabled(false);

        // The stepper starts transparent and only then becomes visible, so its fade-in starts from
        // nothing.
        basketView.setAlpha(0);
        basketView.setVisibility(View.VISIBLE);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(basketButton, "alpha",  0f);
        fadeOut.setDuration(duration);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(basketView, "alpha",  1f);
        fadeIn.setDuration(duration);

        ObjectAnimator animationX = ObjectAnimator.ofFloat(basketButton, "x", stepperX);
        animationX.setDuration(duration);

        ObjectAnimator animationY = ObjectAnimator.ofFloat(basketButton, "y", stepperY);
        animationY.setDuration(duration);

        ValueAnimator animationW = ValueAnimator.ofInt(basketWidth, stepperWidth);
        animationW.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = basketButton.getLayoutParams();
                layoutParams.width = val;
                basketButton.setLayoutParams(layoutParams);
            }
        });
        animationW.setDuration(duration);

        ValueAnimator animationH = ValueAnimator.ofInt(basketHeight, stepperHeight);
        animationH.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = basketButton.getLayoutParams();
                layoutParams.height = val;
                basketButton.setLayoutParams(layoutParams);
            }
        });
        animationH.setDuration(duration);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animationX, animationY, animationW, animationH,
                fadeOut, fadeIn);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                basketButton.setEnabled(true);
                // The button stays at the stepper's position and size while invisible;
                // expandBasket resets it to those same values before animating.
                bindOffer();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSet.start();
    }

    /**
     * Fills every field from the offer and the basket; it is rerun after every count change and at
     * the end of each morph, so it must stay repeatable.
     */
    private void bindOffer () {
        // Only then does setupHeader create imageView, so the same brand check also keeps the
        // image load away from a missing view.
        if (!brand.getMenuWithoutImg() && offer.getLargeImg() != null && !offer.getLargeImg().isEmpty()) {
            RequestBuilder<Drawable> glide = com.bumptech.glide.Glide.with(this)
                    .load(offer.getLargeImg());

            glide.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            glide.into(imageView);
        }

        titleLabel.setText(offer.getTitle());
        weightLabel.setText(offer.getWeight());
        commentLabel.setText(offer.getComment());

        // The price is cut to whole rubles before formatting, so 199.9 is shown as 199.
        String price = ShopUtils.formatRubles((int) offer.getPrice());
        priceLabel.setText(price);
        basketButton.setText(price);

        int count = Basket.getOfferCount(getActivity(), offerId);

        boolean inBasket = (count > 0);

        // When the count is 0 the count label keeps its old text, but the stepper holding it is
        // hidden below.
        if (inBasket) {
            countLabel.setText(String.format("× %d", count));
        }

        // INVISIBLE keeps both views in the layout, so hiding one does not move the other or
        // change the bounds recorded in setupListeners.
        basketButton.setVisibility((inBasket) ? View.INVISIBLE : View.VISIBLE);
        basketView.setVisibility((inBasket) ? View.VISIBLE : View.INVISIBLE);

        if (brand.getMenuWithoutImg()) {
            // Without a header image the content is centered vertically
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that both views have been measured. For example, a 1000 px scroll
                    // view with 600 px of content gives a 200 px top margin. The result is
                    // negative when the content is taller than the scroll view.
                    // The measured content includes the title's current top margin (from the layout
                    // or the previous bind), so that margin is taken out first.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleLabel.getLayoutParams();
                    int topMargin = (scrollView.getMeasuredHeight() - contentView.getMeasuredHeight() + params.topMargin) / 2;
                    params.topMargin = topMargin;
                    titleLabel.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Shows the action bar with an up arrow and clears the shared title, since the offer's title
     * is shown in the content instead.
     */
    private void setupActionBar () {
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().show();
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TabBarActivity)getActivity()).toolbarTitle.setText("");
    }

    /**
     * Wires the price button and both stepper buttons to the basket, and records the resting
     * bounds of the two controls for the morphs.
     */
    private void setupListeners () {
        basketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks Basket for a count of 1 and hands it two callbacks: one opens the
                // clear-basket dialog, the other morphs the button into the stepper.
                Basket.updateOfferCount(getContext(), offer, 1, new Basket.Callback() {
                    @Override
                    public void onDone() {
                        showClearBasketDialog();
                    }
                }, new Basket.Callback() {
                    @Override
                    public void onDone() {
                        collapseBasket(250);
                    }
                });
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus writes count - 1 directly, with no callbacks. From 3 it goes to 2 and
                // bindOffer shows "× 2". From 1 it goes to 0 and expandBasket turns the stepper
                // back into the price button.
                int count = Basket.getOfferCount(getActivity(), offer.getIdString());
                Basket.setOfferCount(getActivity(), offer, count - 1);

                if (count > 1) {
                    bindOffer();
                } else {
                    expandBasket(250);
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus goes through updateOfferCount like the first add, so the clear-basket
                // dialog can appear here as well; otherwise it rebinds, for example 2 becomes "×
                // 3".
                int count = Basket.getOfferCount(getActivity(), offer.getIdString());
                Basket.updateOfferCount(getActivity(), offer, count + 1, new Basket.Callback() {
                    @Override
                    public void onDone() {
                        showClearBasketDialog();
                    }
                }, new Basket.Callback() {
                    @Override
                    public void onDone() {
                        bindOffer();
                    }
                });
            }
        });

        // Remember the resting bounds of the basket button and the stepper for the morph animations
        basketButton.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        // Posted so the runnable runs after the pending layout pass, when getLeft and getTop hold
        // laid-out positions.
        basketButton.post(new Runnable() {
            @Override
            public void run() {
                // Left and top are relative to the parent; the morphs apply them through setX and
                // setY, which add the difference as translation.
                basketX = basketButton.getLeft();
                basketY = basketButton.getTop();

                basketWidth = basketButton.getMeasuredWidth();
                basketHeight = basketButton.getMeasuredHeight();
            }
        });

        countStepperView.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        countStepperView.post(new Runnable() {
            @Override
            public void run() {
                stepperX = countStepperView.getLeft();
                stepperY = countStepperView.getTop();

                stepperWidth = countStepperView.getMeasuredWidth();
                stepperHeight = countStepperView.getMeasuredHeight();
            }
        });
    }

    /**
     * Builds the pull-to-zoom header. When the brand shows images, the zoom view is a
     * center-cropped image; otherwise it is an empty wrap-content frame and the header is hidden.
     * The header is screen width by screen width / 1.63; for a 1080 px screen that gives 1080 ×
     * 662, the 662.58 being truncated by the int cast.
     */
    private void setupHeader () {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setHeaderView(frameLayout);

        if (!brand.getMenuWithoutImg()) {
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            scrollView.setZoomView(imageView);
        } else {
            FrameLayout zoomView = new FrameLayout(getActivity());
            zoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.setHideHeader(true);
            scrollView.setZoomView(zoomView);
        }

        scrollView.setScrollContentView(contentView);

        int screenWidth = ShopUtils.getScreenSize(getActivity()).x;

        int headerHeight = (int) (screenWidth / 1.63f);
        scrollView.setHeaderViewSize(screenWidth, headerHeight);
    }

    /**
     * The dialog cannot be dismissed without a choice. Either choice sets this offer's count to 1
     * and runs collapseBasket; only the clearing choice empties the basket first.
     */
    private void showClearBasketDialog () {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.setMessage("Очистить прошлый заказ перед добавлением или добавить к нему?");
        dialog.setPositiveButton("Очистить и добавить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The basket is cleared before the count is set, so the new count of 1 is not
                // wiped with the rest.
                Basket.clearBasket(getActivity());
                Basket.setOfferCount(getActivity(), offer, 1);

                collapseBasket(250);
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton("Оставить и добавить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Keeps the rest of the basket and sets only this offer's count to 1.
                Basket.setOfferCount(getActivity(), offer, 1);

                collapseBasket(250);
                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The "offerId" argument is required; the offer is looked up by idString, and its brand is
     * then looked up through the offer's brand id, both in the same Realm instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        offerId = getArguments().getString("offerId");
        realm = Realm.getDefaultInstance();
        RealmQuery<OfferEntity> query = realm.where(OfferEntity.class);
        query.equalTo("idString", offerId);
        offer = query.findFirst();
        
        RealmQuery<BrandEntity> brandQuery = realm.where(BrandEntity.class);
        brandQuery.equalTo("idString", offer.getBrandId());
        brand = brandQuery.findFirst();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the Realm also makes offer and brand unreadable, so nothing may bind after this
        // point.
        realm.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_offer_details, container, false);

        scrollView = result.findViewById(R.id.scrollView);

        // Inflated without a parent because setupHeader hands it to the scroll view as scroll
        // content; all labels and buttons are looked up inside it, not in result.
        contentView =  inflater.inflate(R.layout.offer_details_content, null, false);
        titleLabel = contentView.findViewById(R.id.titleLabel);
        commentLabel = contentView.findViewById(R.id.commentLabel);
        weightLabel = contentView.findViewById(R.id.weightLabel);
        priceLabel = contentView.findViewById(R.id.priceLabel);
        countLabel = contentView.findViewById(R.id.countLabel);
        basketButton = contentView.findViewById(R.id.basketButton);
        basketView = contentView.findViewById(R.id.basketView);
        countStepperView = contentView.findViewById(R.id.countStepperView);
        plusButton = contentView.findViewById(R.id.plusButton);
        minusButton = contentView.findViewById(R.id.minusButton);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupHeader must run before bindOffer, since it creates imageView and attaches
        // contentView; setupListeners only posts the bounds measurement, so the bounds come in
        // after this first bind.
        setupActionBar();
        setupHeader();
        setupListeners();

        bindOffer();
    }
}
