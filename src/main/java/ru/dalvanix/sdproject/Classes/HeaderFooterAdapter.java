/*
 * Base RecyclerView adapter that places fixed header rows before the subclass's data rows and
 * footer rows after them. The subclass supplies the data count, view types, holders and binding.
 * Headers and footers are prebuilt view holders matched by view type. Positions are not shifted
 * for the subclass, so data callbacks receive absolute positions that include the header count.
 */
package ru.dalvanix.sdproject.Classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    private View emptyView;
    private final List<FixedViewInfo> headers = new ArrayList<>();
    private final List<FixedViewInfo> footers = new ArrayList<>();

    public HeaderFooterAdapter(Context ctx) {
    }

    public static class FixedViewInfo<V extends RecyclerView.ViewHolder> {

        public final int type;
        public final V viewHolder;

        public FixedViewInfo(int type, V viewHolder) {
            this.type = type;
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Returns null instead of throwing when idx is at or past the header count.
     */
    public FixedViewInfo getHeader(int idx){
        if (headers != null && headers.size() > idx){
            return headers.get(idx);
        }else {
            return null;
        }
    }

    public abstract int getDataCount();
    public abstract int getDataViewType(int position);

    public abstract void bindDataItem(V viewHolder, int position);
    public abstract V createDataViewHolder(ViewGroup parent, int viewType);

    public void addHeader(FixedViewInfo viewInfo) {
        headers.add(viewInfo);
        // Headers are appended, so only the last header position is reported as inserted, and the
        // data rows shift down by one.
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(FixedViewInfo viewInfo) {
        int index = headers.indexOf(viewInfo);
        // A header that is not in the list is ignored. Otherwise its row position, which equals
        // its list index, is reported as removed.
        if (index >= 0) {
            headers.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public final int getItemCount() {
        // Example: 2 headers, 5 data items and 1 footer give 8 rows, with positions 0–1 for
        // headers, 2–6 for data and 7 for the footer.
        int output = headers.size() + getDataCount() + footers.size();
        if (emptyView != null){
            emptyView.setVisibility(getDataCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return output;
    }

    @Override
    public final int getItemViewType(int position) {
        // Each header reports its own type, so onCreateViewHolder returns the first header or footer
        // of that type.
        if (position < headers.size()) {
            return headers.get(position).type;
        } else {
            // Data and footer positions both reach getDataViewType as absolute positions. The
            // subclass must return a footer's own type for footer positions.
            return getDataViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position < headers.size() || position - headers.size() >= getDataCount()) {
            // Headers and footers span the full row; layouts other than a staggered grid are ignored.
            try {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }

        } else {
            // The subclass gets the absolute position. With two headers, the first data row
            // arrives as 2.
            bindDataItem((V)viewHolder, position);
        }
    }

    @Override
    public final V onCreateViewHolder(ViewGroup parent, int viewType) {
        for (FixedViewInfo viewInfo : headers) {
            if (viewType == viewInfo.type) {
                // Returns the stored holder instance itself. A header or footer type must
                // therefore differ from every data view type, and each such type can back only one
                // row.
                return (V)viewInfo.viewHolder;
            }
        }
        for (FixedViewInfo viewInfo : footers) {
            if (viewType == viewInfo.type) {
                return (V)viewInfo.viewHolder;
            }
        }
        return createDataViewHolder(parent, viewType);
    }
}
