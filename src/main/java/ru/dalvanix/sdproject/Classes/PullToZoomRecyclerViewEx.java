/*
 * Lets the user stretch a list's top row by pulling down once the list is at its top; letting go
 * puts the row back. The zoom view and the header view live together in one FrameLayout, and that
 * frame becomes the adapter's header row. handleStyledAttributes creates that frame, so it must
 * run before the view setters, setHeaderViewSize or setAdapterAndLayoutManager. The row's height
 * is always headerHeight plus the pull distance, so a pull of zero gives back the resting height.
 */
package ru.dalvanix.sdproject.Classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ecloud.pulltozoomview.PullToZoomBase;

/**
 * Pull-to-zoom list on a RecyclerView. The zoom image with the header view over it is the one
 * header row (type 0) of the HeaderFooterAdapter it is given, so data rows start at position 1.
 * Pulling down while the list is at its top grows that row; letting go restores its height.
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {

    /**
     * Holds the zoom view and then the header view, so the header is drawn over the zoom view; it
     * is null until handleStyledAttributes runs.
     */
    private FrameLayout headerContainer;
    /**
     * Resting height of the header row, set only by setHeaderViewSize; it stays 0 until then, so a
     * pull would make the row exactly as tall as the pull distance.
     */
    private int headerHeight;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null adapter only detaches the current one.
     */
    public void setAdapterAndLayoutManager(HeaderFooterAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        mRootView.setLayoutManager(layoutManager);
        if (adapter != null) {
            // A View can have only one parent, so a frame still attached to an earlier
            // RecyclerView is detached before a new adapter gets it; the cast assumes that parent
            // is a RecyclerView.
            if (headerContainer.getParent() != null) {
                ((RecyclerView) headerContainer.getParent()).removeView(headerContainer);
            }
            // The holder wraps the same frame every time, so every adapter given here shows this
            // one header view.
            adapter.addHeader(new HeaderFooterAdapter.FixedViewInfo<>(0, new RecyclerView.ViewHolder(headerContainer) {}));
        }
        mRootView.setAdapter(adapter);
    }

    @Override
    public void setHeaderView(View headerView) {
        // A null view is ignored and the current view is kept.
        if (headerView != null) {
            mHeaderView = headerView;
            updateHeaderView();
        }
    }

    @Override
    public void setZoomView(View zoomView) {
        if (zoomView != null) {
            mZoomView = zoomView;
            updateHeaderView();
        }
    }

    public void setHeaderViewSize(int width, int height) {
        // The params must be RecyclerView.LayoutParams, because pullHeaderToZoom casts the frame's
        // params back to that type.
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        headerHeight = height;
    }

    private void updateHeaderView() {
        // Clearing first keeps a repeated setter call from adding the same view twice, and
        // rebuilds the order: zoom view below, header view on top.
        headerContainer.removeAllViews();
        if (mZoomView != null) {
            headerContainer.addView(mZoomView);
        }
        if (mHeaderView != null) {
            headerContainer.addView(mHeaderView);
        }
    }

    @Override
    public void handleStyledAttributes(TypedArray a) {
        headerContainer = new FrameLayout(getContext());
        updateHeaderView();
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerContainer.getLayoutParams();
        // The sign of the pull is dropped; for example, headerHeight 600 and newScrollValue -150
        // give a height of 750.
        params.height = Math.abs(newScrollValue) + headerHeight;
        headerContainer.setLayoutParams(params);
    }

    @Override
    protected void smoothScrollToTop() {
        // A value of 0 gives height = headerHeight, so the row snaps straight back to its resting
        // height with no animation.
        pullHeaderToZoom(0);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false only when the list cannot scroll further up, that is,
        // when it is at its top.
        return !mRootView.canScrollVertically(-1);
    }
}
