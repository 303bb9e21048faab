/*
 * Adapter for an event details screen with exactly two rows: a header with the event's image,
 * title, date and brand name, and a row that renders the event's HTML in a WebView. Row type
 * equals position, so position 0 always gets a HeaderHolder and position 1 a WebViewHolder, and
 * the casts in onBindViewHolder depend on that pairing. The event is fixed at construction, and
 * the brand title is looked up in the database each time the header binds.
 */
package ru.dalvanix.sdproject.View_Controllers.events;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.api.ShopUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.dalvanix.sdproject.Classes.Model.EventModel;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.R;

public class EventDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private EventModel event;
    private Context context;

    public EventDetailsAdapter(Context context, EventModel event){
        this.context = context;
        this.event = event;
    }

    @Override
    public int getItemCount() {
        // Always two rows, whatever the event holds; an event with no HTML still gets the web row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position other than 0 maps to type 1.
        return position==0?0:1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if(viewType == 0) {

            HeaderHolder hHolder = (HeaderHolder) holder;

            int screenWidth = ShopUtils.getScreenSize(context).x;

            // drawing image
            if (event.img != null && !event.img.isEmpty()) {
                // With a null or empty URL no request is made, and the ImageView keeps whatever it
                // showed before.
                RequestBuilder<Drawable> requestBuilder = Glide
                        .with(context)
                        .load(event.img)
                        .transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(hHolder.imageView);
            }

            hHolder.titleLabel.setText(event.title);

            // Formats the date as the day without a leading zero, the full month name in Russian,
            // and a four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("ru"));
            String date = dateFormat.format(event.date);
            hHolder.dateLabel.setText(date);

            // drawing brand label
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<BrandEntity> query = realm
                    .where(BrandEntity.class);
            query.equalTo("idString", event.brandId);
            BrandEntity brand = query.findFirst();

            if (brand != null) {
                hHolder.brandLabel.setText(brand.getTitle());
            }
            realm.close();
        }

        if(viewType == 1){
            WebViewHolder wHolder = (WebViewHolder) holder;
            String html = event.info;
            // With no base URL, relative links and images in the HTML have nothing to resolve
            // against; the empty string is the history URL.
            wHolder.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any type other than 0 or 1; getItemViewType produces only those two.
        RecyclerView.ViewHolder holder = null;

        if(viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.event_details_header, parent, false);
            holder = new HeaderHolder(view);
        }
        if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.event_details_cell, parent, false);
            holder = new WebViewHolder(view);
        }

        return holder;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleLabel;
        public TextView dateLabel;
        public TextView brandLabel;

        public HeaderHolder( View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            titleLabel = (TextView) itemView.findViewById(R.id.titleLabel);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            brandLabel = (TextView) itemView.findViewById(R.id.brandLabel);
        }
    }

    public static class WebViewHolder extends RecyclerView.ViewHolder {

        public WebView webView;

        public WebViewHolder( View itemView) {
            super(itemView);

            webView = (WebView) itemView.findViewById(R.id.webView);
        }
    }
}
