// Stand-in for PageIndicatorView: draws one dot per page of its ViewPager, the current page's dot filled.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#ffffff");
    private static final int UNSELECTED_COLOR = Color.parseColor("#33ffffff");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radiusPx;
    private int paddingPx;
    private ViewPager viewPager;
    private int selection;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * The attribute set reaches only View. The library's own attributes, such as dot radius,
     * padding and colours, are not read here, so they stay at 6 dp, 8 dp and the fixed colours
     * unless the setters are called.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radiusPx = dpToPx(6);
        paddingPx = dpToPx(8);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager = pager;
        selection = 0;
        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            selection = pager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    /** Radius in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = dpToPx(radiusDp);
        requestLayout();
        invalidate();
    }

    /** Space between dots in dp. */
    public void setPadding(int paddingDp) {
        paddingPx = dpToPx(paddingDp);
        requestLayout();
        invalidate();
    }

    /** The selection always jumps without animation, which is what NONE asks for. */
    public void setAnimationType(AnimationType type) {
    }

    /** The number of pages of the ViewPager, 0 without one. */
    public int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = dotsWidth();
        int height = 2 * radiusPx;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float x = (getWidth() - dotsWidth()) / 2f + radiusPx;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, radiusPx, paint);
            x += 2 * radiusPx + paddingPx;
        }
    }

    private int dotsWidth() {
        int count = getCount();
        return count == 0 ? 0 : count * 2 * radiusPx + (count - 1) * paddingPx;
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
