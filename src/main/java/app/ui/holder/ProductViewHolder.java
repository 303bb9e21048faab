/*
 * Holds a product row for a RecyclerView. The constructor caches the labels, the image, the basket
 * button and the count stepper with its plus and minus buttons. Public fields next to them hold
 * per-row measurements of the buttons. Every field is public and mutable, so binding code reads
 * and writes them directly.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.dalvanix.sdproject.R;

public class ProductViewHolder extends RecyclerView.ViewHolder
{
    /**
     * The buttons' measured translation and width are plain per-holder data, starting at false and
     * 0. Nothing here resets them when a recycled holder is rebound.
     */
    public boolean measured;
    /**
     * Widths are ints, like the widths Android views report, while translations are floats, like
     * the value View.setTranslationX takes.
     */
    public int stepperWidth;
    public int basketWidth;
    public float basketTranslationX;
    public float stepperTranslationX;

    public View container;
    public ImageView image;
    public TextView title;
    public TextView comment;
    public TextView price;
    public TextView count;
    public ImageButton basketButton;
    public View countStepper;
    public ImageButton plusButton;
    public ImageButton minusButton;

    public ProductViewHolder(View itemView)
    {
        super(itemView);
        this.container = itemView.findViewById(R.id.containerView);
        this.image = itemView.findViewById(R.id.imageView);
        this.title = itemView.findViewById(R.id.titleLabel);
        this.comment = itemView.findViewById(R.id.commentLabel);
        this.price = itemView.findViewById(R.id.priceLabel);
        this.count = itemView.findViewById(R.id.countLabel);

        // The basket button and the count stepper with its plus and minus buttons are looked up
        // separately from the labels above. A missing ID leaves the matching field null.
        this.basketButton = itemView.findViewById(R.id.basketButton);
        this.countStepper = itemView.findViewById(R.id.countStepperView);
        this.plusButton = itemView.findViewById(R.id.plusButton);
        this.minusButton = itemView.findViewById(R.id.minusButton);
    }
}
