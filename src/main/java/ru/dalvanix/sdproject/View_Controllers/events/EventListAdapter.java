/*
 * Adapter for a paged list of events that shows an extra spinner row at the end while more pages
 * may exist. The caller shares the list it passes in and appends fetched events to it. Binding the
 * spinner row fires the LoadMoreListener once, and the loading flag blocks further requests until
 * resetLoading is called after new data arrives. setHasMore(false) removes the spinner row and
 * stops the requests. Each event row loads its image through Glide bound to the fragment field and
 * looks up its brand title in the database.
 */
package ru.dalvanix.sdproject.View_Controllers.events;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.net.api.ShopUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.dalvanix.sdproject.Classes.Model.EventModel;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<EventModel> events;
    private Context context;
    /**
     * Glide.with(fragment) in onBindViewHolder uses this field, so it must be set before event
     * rows bind.
     */
    public Fragment fragment;

    /**
     * True from the moment a load is requested until resetLoading runs.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    LoadMoreListener listener;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public EventListAdapter(Context context, ArrayList<EventModel> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getItemCount() {

        int count = events.size();
        // The spinner row is added only when the list is not empty. With 10 events and hasMore the
        // count is 11; with 0 events it is 0, so the caller must load the first page itself
        // because nothing here triggers it.
        if(hasMore && count > 0) count += 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The extra position equals events.size(): with 10 events, positions 0 to 9 are type 0 and
        // position 10 is type 1.
        return (position==events.size()&&hasMore)?1:0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        // FOR EVENTS
        if(viewType == 0) {

            EventModel event = events.get(position);
            EventCellHolder evHolder = (EventCellHolder) holder;

            int screenWidth = ShopUtils.getScreenSize(context).x;
            // Images are requested at screen width by width/2.5 and center-cropped; for example,
            // 1080 px gives a height of 432 px.
            int height = (int) (screenWidth / 2.5f);

            // drawing image
            if (event.img != null && !event.img.isEmpty()) {
                RequestBuilder<Drawable> requestBuilder = Glide
                        .with(fragment)
                        .load(event.img)
                        .apply(new RequestOptions().override(screenWidth, height).centerCrop());
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(evHolder.imageView);
            }

            evHolder.titleLabel.setText(event.title);

            // Formats the date as the day without a leading zero, the full month name in Russian,
            // and a four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("ru"));
            String date = dateFormat.format(event.date);
            evHolder.dateLabel.setText(date);

            // drawing brand label
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<BrandEntity> query = realm
                    .where(BrandEntity.class);
            query.equalTo("idString", event.brandId);
            BrandEntity brand = query.findFirst();

            if(brand != null) {
                evHolder.brandLabel.setText(brand.getTitle());
            }
            realm.close();
        }

        // FOR LOAD MORE
        if(viewType == 1) {
            LoadMoreHolder lmHolder = (LoadMoreHolder) holder;
            // The spinner's indeterminate drawable is tinted here only on API levels below
            // Lollipop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                lmHolder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.mainForegroundColor), PorterDuff.Mode.SRC_IN);
            }

            // Binding the spinner row means the end of the list is being shown, so the bind itself
            // is the trigger. loading is set before the call, so a re-bind while the request runs
            // does not fire it again.
            if (hasMore && !loading && listener != null) {
                loading = true;
                listener.onLoadMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if(viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.event_cell, parent, false);
            holder = new EventCellHolder(view);
        }
        if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_cell, parent, false);
            holder = new LoadMoreHolder(view);

        }

        return holder;
    }

    /**
     * Called after new events are appended or hasMore changes. It redraws the list and clears the
     * flag, so the spinner row can trigger the next page.
     */
    public void resetLoading(){
        notifyDataSetChanged();
        loading = false;
    }

    public static class EventCellHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleLabel;
        public TextView dateLabel;
        public TextView brandLabel;

        public EventCellHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            titleLabel = (TextView) itemView.findViewById(R.id.titleLabel);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            brandLabel = (TextView) itemView.findViewById(R.id.brandLabel);
        }
    }

    private class LoadMoreHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public LoadMoreHolder( View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Called from onBindViewHolder when the spinner row binds, at most once until resetLoading
     * runs.
     */
    public interface LoadMoreListener{
        void onLoadMore();
    }

    public void setLoadMoreListener(LoadMoreListener listener){
        this.listener = listener;
    }
}
