/*
 * Wraps an offer row for a RecyclerView; its constructor finds the container, image, and the
 * title, comment and price labels by their IDs.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalvanix.sdproject.R;

public class OfferViewHolder extends RecyclerView.ViewHolder
{
    public OfferViewHolder(View itemView)
    {
        super(itemView);
        
        // findViewById returns null for any of these IDs that the inflated layout lacks.
        View containerView = itemView.findViewById(R.id.containerView);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        TextView titleLabel = itemView.findViewById(R.id.titleLabel);
        TextView commentLabel = itemView.findViewById(R.id.commentLabel);
        TextView priceLabel = itemView.findViewById(R.id.priceLabel);
    }
}
