/*
 * Holds a RecyclerView row and caches its container, main image and title views, looked up once by
 * ID so binding code can set them without repeated findViewById calls. A view whose ID is absent
 * from the layout is stored as null.
 */
package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalvanix.sdproject.R;

public class ContainerViewHolder extends RecyclerView.ViewHolder
{
    public ViewGroup container;
    public ImageView image;
    public TextView title;
    public ContainerViewHolder(View itemView)
    {
        super(itemView);
        this.container = itemView.findViewById(R.id.containerView);
        this.image = itemView.findViewById(R.id.mainImageView);
        this.title = itemView.findViewById(R.id.titleLabel);
    }
}
