/*
 * Wraps a row view that has no child views to cache.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder
{
    public EmptyViewHolder(View itemView)
    {
        super(itemView);
    }
}
