/*
 * Animates a view's layout height linearly, from the height measured when the animation is
 * constructed to a target height, and requests a new layout on every frame.
 */
package ru.dalvanix.sdproject.Classes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    View view;
    int startHeight;
    int targetHeight;

    public HeightAnimation(View v, int targetHeight) {
        this.view = v;
        this.startHeight = v.getMeasuredHeight();
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 100 to 300 at interpolatedTime 0.25 gives 150. The cast truncates toward
        // zero.
        int newHeight = (int) (startHeight+(targetHeight - startHeight) * interpolatedTime);

        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
