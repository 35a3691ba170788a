package tr.com.beldelin.meteoroloji.view.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tr.com.beldelin.meteoroloji.view.adapter.VerticalRecyclerAdapter;
import tr.com.beldelin.meteoroloji.view.viewholder.VerticalItemViewHolder;

/**
 * Click listener for alert items in current weather screen
 *
 */
public class VerticalExpandCollapseListener implements View.OnClickListener {
    /**
     * Adapter that contains alert item data
     */
    private VerticalRecyclerAdapter adapter;

    /**
     * Corresponding alert item view holder
     */
    private VerticalItemViewHolder holder;

    /**
     * Constructor for adapter and holder
     * @param adapter Adapter that contains alert item data
     * @param holder Corresponding alert item view holder
     */
    public VerticalExpandCollapseListener(VerticalRecyclerAdapter adapter,
                                          VerticalItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Click listener which sets corresponding expansion data for recent and old clicked items and
     * notifies the changes to the adapter
     * @param v callback view
     */
    @Override
    public void onClick(View v) {
        // The adapter holds one expanded position, so opening an item closes whichever was open
        // before.
        int expannedPosition = adapter.getExpandedPosition();
        /* Collapse the item if it is expanded */
        if( expannedPosition == holder.getAdapterPosition() ) {
            adapter.setOldExpandedPosition(holder.getLayoutPosition());
            adapter.setExpandedPosition(RecyclerView.NO_POSITION);
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
        /* Expand the item if it is collapsed */
        else {
            adapter.setExpandedPosition(holder.getAdapterPosition());
            // NO_POSITION (-1) means no alert was expanded, so only the clicked row needs
            // rebinding.
            if( expannedPosition != RecyclerView.NO_POSITION ) {
                adapter.setOldExpandedPosition(expannedPosition);
                adapter.notifyItemChanged(expannedPosition);
            }
            // The clicked row is always rebound. When another row was open it was rebound above,
            // so it collapses in the same pass.
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
    }
}
