/*
 * Shows a splash screen while brand data loads, then hands off to the tab screen. onCreate starts
 * ServerApi.loadBrands, and its callback counts BrandEntity rows in the default Realm; that count,
 * not the callback's boolean, picks the next step. With no rows, an alert offers a retry that runs
 * the same load again. With rows, the logo is moved and resized for one second, and when that
 * animation ends TabBarActivity opens and this activity finishes.
 */
package ru.dalvanix.sdproject.View_Controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.realm.Realm;

import app.logging.Logger;
import app.net.api.ServerApi;
import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;

/******************************
 * class SplashScreenActivity *
 ******************************/
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Logo image. Its measured size is the starting point of the move and resize animation, and
     * its post queue schedules the delayed start.
     */
    private View logoView;
    private ProgressBar progressBar;

    /**
     * Called from onCreate and again from the retry button in the error dialog; each result
     * delivered to the callback leads to checkBrandsAndProceed.
     */
    private void loadBrands() {
        ServerApi.loadBrands(this, new ServerApi.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                // The boolean is only logged. Whether to go on is decided from the stored rows, so
                // brands stored by an earlier run still let the app continue when this load
                // reports false.
                Logger.info("loadBrands: %s", result);
                checkBrandsAndProceed();
            }
        });
    }

    private void checkBrandsAndProceed() {
        // The Realm instance can be closed right after the query because only the primitive count
        // is used afterwards.
        Realm realm = Realm.getDefaultInstance();
        long brandsCount = realm.where(BrandEntity.class).count();
        realm.close();
        if (brandsCount == 0) {
            showLoadError();
        } else {
            // Posting through logoView runs animateLogo on the UI thread 500 ms later; animateLogo
            // reads the logo's measured size, which is zero until the view has been laid out.
            logoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateLogo();
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        logoView = findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Before Lollipop the indeterminate drawable is tinted white with SRC_IN, which keeps the
        // drawable's shape but replaces its colours; newer versions keep the drawable as styled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        }

        // Starts the chain of load, check, then animate or show an error; nothing else moves the
        // app past the splash.
        loadBrands();
    }

    private void openTabBar() {
        Intent tabBarIntent = new Intent(this, TabBarActivity.class);
        startActivity(tabBarIntent);
        // overridePendingTransition must come right after startActivity for the fade to apply;
        // finish takes the splash off the stack, so Back from the tab screen cannot return to it.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void animateLogo() {
        // logoFinalSize is used only in the targetY formula below.
        int logoFinalSize = ShopUtils.dpToPx(this, 90);
        int logoWidth = logoView.getMeasuredWidth();
        int logoHeight = logoView.getMeasuredHeight();
        // keep the logo's aspect ratio, sized from 1/18 of the screen width
        int targetHeight = (int)(ShopUtils.getScreenSize(this).x / 18 * ((float) logoWidth / (float) logoHeight));
        // Example: a 1080×1920 screen and a 300×200 logo give targetHeight = 1080/18 = 60, times
        // 1.5, = 90; if dpToPx returns 270, targetY = 1920 - (270 + 90)/2 - 8 = 1920 - 180 - 8 =
        // 1732.
        int targetY = ShopUtils.getScreenSize(this).y - (logoFinalSize + targetHeight) / 2 - 8;

        // Animates the view's y property, its top edge within the parent, to targetY; neither
        // animator changes the width.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(logoView, "y", targetY);
        moveAnimator.setDuration(1000);
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        /* resize */
        ValueAnimator resizeAnimator = ValueAnimator.ofInt(logoHeight, targetHeight);
        resizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int val = (Integer) valueAnimator.getAnimatedValue();
                // Only the height changes, and setLayoutParams requests a new layout on every
                // frame.
                ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
                layoutParams.height = val;
                logoView.setLayoutParams(layoutParams);
            }
        });
        resizeAnimator.setDuration(1000);
        resizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet logoAnimatorSet = new AnimatorSet();
        // Both animators run 1000 ms with the same interpolator, so the move and the resize finish
        // together, and the set's end triggers openTabBar.
        logoAnimatorSet.playTogether(moveAnimator, resizeAnimator);
        logoAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openTabBar();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // setFrameDelay is static on ValueAnimator, which ObjectAnimator extends, so both lines
        // set the same process-wide 1 ms frame delay for every animator.
        ObjectAnimator.setFrameDelay(1);
        ValueAnimator.setFrameDelay(1);
        logoAnimatorSet.start();

    }

    private void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        builder.setTitle("Внимание");
        builder.setMessage("Не удалось загрузить данные.\nПопробуйте повторить попытку позже.");
        builder.setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry restarts the whole chain, so this dialog reappears each time the stored
                // count is still zero.
                loadBrands();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
