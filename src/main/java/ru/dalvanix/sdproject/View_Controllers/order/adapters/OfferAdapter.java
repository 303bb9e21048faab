/*
 * Binds offers to product rows that show an image, title, comment, price and the offer's basket
 * count, and turns taps into basket updates. A row whose count is 0 shows a basket button; a
 * positive count shows a stepper with plus and minus buttons instead. Adding the first item goes
 * through OfferClickListener and its callbacks, which animate the basket button into the stepper
 * via collapseBasket; removing the last item runs the reverse in expandBasket. After each change,
 * every row is rebound with notifyDataSetChanged and the optional OfferCallbacks listener is told.
 */
package ru.dalvanix.sdproject.View_Controllers.order.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import io.realm.Realm;

import java.util.ArrayList;

import app.net.api.Basket;
import app.net.api.ShopUtils;
import app.ui.holder.ProductViewHolder;
import app.ui.holder.OfferViewHolder;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.offercallbacks.OfferCallbacks;

public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backs every row; position p binds offers.get(p).
     */
    private ArrayList<OfferEntity> offers;

    /**
     * Package-private so OfferClickListener can pass it to Basket.
     */
    Context context;

    /**
     * Optional scope for Glide image requests; when null, the context is used instead.
     */
    public Fragment fragment = null;

    /**
     * May be null, and every use checks first. Package-private so OfferSelectCallback can reach
     * it.
     */
    OfferCallbacks listener;

    /**
     * Only context, offers and listener are stored; brandIds and is_test_pkg are not kept.
     */
    public OfferAdapter(Context context, ArrayList<OfferEntity> offers, ArrayList<String> brandIds,  OfferCallbacks listener, boolean is_test_pkg)
    {
        this.context = context;
        this.offers = offers;
        this.listener = listener;
    }

    public OfferAdapter(Context context, ArrayList<OfferEntity> offers, OfferCallbacks listener)
    {
        this(context,offers, null, listener, false);
    }

    @Override
    public int getItemCount() {
        if(offers!= null && offers.size() != 0) return offers.size();
        else return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
       // Positions inside the list are type 0, product rows; type 1 is returned only for positions
       // past the end.
       if(position < offers.size()) return 0;
       else return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;

        if(viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.offer_cell, parent, false);
            result = new ProductViewHolder(view);
        }
         else
         if(viewType == 1)
         {
             View view = LayoutInflater.from(context).inflate(R.layout.package_cell, parent, false);
             result = new OfferViewHolder(view);
         }
        return result;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemType = getItemViewType(position);

        if(itemType == 0)
        {
            OfferEntity offer = offers.get(position);

            // A default Realm instance is opened for each bind to find the offer's brand by
            // idString. The brand must exist, because its flag is read without a null check. The
            // instance is closed only after the last read of brandEntity, since a managed object
            // cannot be read once its Realm is closed.
            Realm realm = Realm.getDefaultInstance();
            BrandEntity brandEntity = realm.where(BrandEntity.class).equalTo("idString", offer.getBrandId()).findFirst();

            final ProductViewHolder productHolder = (ProductViewHolder) holder;

            // Brands flagged as having a menu without images hide the image view and skip loading.
            productHolder.image.setVisibility(brandEntity.getMenuWithoutImg() ? View.GONE : View.VISIBLE);

            if(!brandEntity.getMenuWithoutImg()) {
                // The image is requested as a 110dp square, center-cropped.
                int area_size = ShopUtils.dpToPx(context, 110);
                if (offer.getSmallImg() != null && !offer.getSmallImg().isEmpty()) {
                    RequestBuilder<Drawable> request;
                    if (fragment != null) {
                        request = com.bumptech.glide.Glide.with(fragment)
                                                      .load(offer.getSmallImg())
                                                      .apply(new com.bumptech.glide.request.RequestOptions().override(area_size,area_size).centerCrop());
                    } else {
                        request = com.bumptech.glide.Glide.with(context)
                                                      .load(offer.getSmallImg())
                                                      .apply(new com.bumptech.glide.request.RequestOptions().override(area_size,area_size).centerCrop());
                    }
                    request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    request.into(productHolder.image);
                }
            }
            realm.close();

            productHolder.title.setText(offer.getTitle());
            productHolder.comment.setText(offer.getComment());
            String price = ShopUtils.formatRubles((int) offer.getPrice());
            productHolder.price.setText(price);
            // The count is captured at bind time. The plus and minus handlers compute from it, so
            // they rely on every change being followed by a rebind that captures the new value.
            final int  count = Basket.getOfferCount(context, offer.getIdString());

            // For example, a count of 2 shows "× 2" and the stepper; a count of 0 shows an empty
            // counter and the basket button.
            boolean is_selected = count > 0;

            if(is_selected)
            {
                String counter_text = String.format("× %d" , count);
                productHolder.count.setText(counter_text);
            }
            else
            {
                productHolder.count.setText("");
            }

            // INVISIBLE rather than GONE keeps both views laid out, so their widths can be
            // measured and the animations can swap them in place.
            productHolder.basketButton.setVisibility(is_selected ? View.INVISIBLE : View.VISIBLE);
            productHolder.countStepper.setVisibility( is_selected ? View.VISIBLE : View.INVISIBLE);


            // Recycled holders keep the measured flag, so each holder is measured once.
            if(!productHolder.measured)
            {
                productHolder.measured = true;

                // remember the laid-out position and width of both buttons for the swap animations
                productHolder.container.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after layout, when the measured widths are known; reading them
                        // directly in onBindViewHolder could give zero.
                        productHolder.basketTranslationX = productHolder.basketButton.getTranslationX();
                        productHolder.basketWidth = productHolder.basketButton.getMeasuredWidth();

                        productHolder.stepperTranslationX = productHolder.countStepper.getTranslationX();
                        productHolder.stepperWidth = productHolder.countStepper.getMeasuredWidth();
                    }
                });
            }


            // Tapping the basket button sets the count to 1.
            productHolder.basketButton.setOnClickListener(new OfferClickListener(this, offer, productHolder));


            productHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Raises the count by one. The first callback reports the add to the listener;
                    // the second rebinds every row and reports the data change.
                    Basket.updateOfferCount(context, offer, count + 1, new Basket.Callback() {
                        @Override
                        public void onDone() {
                            if(listener != null) listener.onOfferAddRequested(offer);
                        }
                    }, new Basket.Callback() {
                        @Override
                        public void onDone() {
                            notifyDataSetChanged();
                            if(listener != null) listener.onDataChanged();
                        }
                    });

                }
            });

            productHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Lowers the count by one. If the old count was above 1, the row stays in
                    // stepper form and is simply rebound. If it was 1, the count is now 0 and
                    // expandBasket animates the basket button back before rebinding.
                    Basket.setOfferCount(context, offer, count - 1);

                        if(count > 1)
                        {
                            notifyDataSetChanged();

                            if(listener != null) listener.onDataChanged();
                        }
                        else
                        {
                            expandBasket(productHolder, 250);
                        }
                }
            });


            productHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the row container report the offer's id string.
                    if(listener != null)  listener.onOfferClicked(offer.getIdString());
                }
            });

        }

    }

    /**
     * Places a fully transparent basket button over the stepper, at the stepper's translation and
     * width. Over one duration, it then moves and widens the button to its own recorded
     * translation and width, fading it in and the stepper out. All four values come from the
     * measurement posted in onBindViewHolder.
     */
    private void expandBasket(final ProductViewHolder holder, int duration)
    {
        holder.basketButton.setTranslationX(holder.stepperTranslationX);
        holder.basketButton.getLayoutParams().width = holder.stepperWidth;
        holder.basketButton.setAlpha(0);
        holder.basketButton.setVisibility(View.VISIBLE);
        // The minus button stays disabled until the animation ends, so no second decrement runs
        // from the stale captured count before the rebind.
        holder.minusButton.setEnabled(false);

        float targetTranslationX = holder.basketTranslationX;
        int startWidth = holder.stepperWidth;
        int endWidth = holder.basketWidth;

        // A single-value ObjectAnimator starts from the property's current value, so the basket
        // button moves from the stepper position set above.
        ObjectAnimator counterAlphaAnimator = ObjectAnimator.ofFloat(holder.countStepper, "alpha",  0.f);
        counterAlphaAnimator.setDuration(duration);

        ObjectAnimator basketAlphaAnimator = ObjectAnimator.ofFloat(holder.basketButton, "alpha",  1.f);
        basketAlphaAnimator.setDuration(duration);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.basketButton, "translationX", targetTranslationX);
        objectAnimator.setDuration(duration);

        // Width is animated by rewriting the layout params on each frame, for example from a 240px
        // stepper down to a 120px basket button over 250ms.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int animated_value = (int) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = holder.basketButton.getLayoutParams();
                layoutParams.width = animated_value;
                holder.basketButton.setLayoutParams(layoutParams);

            }
        });
        widthAnimator.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        // All four animators run in parallel for the same duration.
        set.playTogether(objectAnimator, counterAlphaAnimator, widthAnimator, basketAlphaAnimator);
        set.addListener(new  Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.minusButton.setEnabled(true);
                // The rebind sets visibility from the new count of 0: basket button visible,
                // stepper invisible.
                notifyDataSetChanged();
                if(listener != null) listener.onDataChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        set.start();
    }

    /**
     * Reverse of expandBasket: the basket button moves and narrows from its own translation and
     * width to the stepper's while fading out, and the stepper fades in.
     */
    final void collapseBasket(final ProductViewHolder holder, int duration)
    {
        // The stepper is shown at alpha 0 first, so its fade-in starts from transparent.
        holder.countStepper.setAlpha(0);
        holder.countStepper.setVisibility(View.VISIBLE);

        // The same motion as expandBasket, run backwards: from the basket button's own translation
        // and width to the stepper's.
        float targetTranslationX = holder.stepperTranslationX;
        int startWidth = holder.basketWidth;
        int endWidth = holder.stepperWidth;

        ObjectAnimator basketAlphaAnimator = ObjectAnimator.ofFloat(holder.basketButton, "alpha",  0.f);
        basketAlphaAnimator.setDuration(duration);

        ObjectAnimator counterAlphaAnimator = ObjectAnimator.ofFloat(holder.countStepper, "alpha",  1.f);
        counterAlphaAnimator.setDuration(duration);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.basketButton, "translationX", targetTranslationX);
        objectAnimator.setDuration(duration);

        ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int animated_value = (int) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = holder.basketButton.getLayoutParams();
                layoutParams.width = animated_value;
                holder.basketButton.setLayoutParams(layoutParams);
            }
        });
        widthAnimator.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator, basketAlphaAnimator, widthAnimator, counterAlphaAnimator);
        set.addListener(new  Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The rebind sets visibility from the new positive count, making the faded-out
                // basket button INVISIBLE and the stepper VISIBLE.
                notifyDataSetChanged();
                if(listener != null) listener.onDataChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        set.start();
    }
}
