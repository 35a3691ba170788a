package tr.com.beldelin.meteoroloji.view.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tr.com.beldelin.meteoroloji.view.adapter.HorizontalRecyclerAdapter;
import tr.com.beldelin.meteoroloji.view.viewholder.HorizontalItemViewHolder;

/**
 * Click listener for forecast items in weekly forecast screen
 *
 */
public class HorizontalExpandCollapseListener implements View.OnClickListener {
    /**
     * Adapter that contains forecast item data
     */
    private HorizontalRecyclerAdapter adapter;

    /**
     * Corresponding forecast item view holder
     */
    private HorizontalItemViewHolder holder;

    /**
     * Constructor for adapter and holder
     * @param adapter Adapter that contains forecast item data
     * @param holder Corresponding forecast item view holder
     */
    public HorizontalExpandCollapseListener(HorizontalRecyclerAdapter adapter,
                                            HorizontalItemViewHolder holder) {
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
        // The adapter holds a single expanded position, so at most one item is open. The old
        // position is recorded so the adapter can collapse the previous item.
        int expannedPosition = adapter.getExpandedPosition();
        /* Collapse the item if it is expanded */
        if( expannedPosition == holder.getLayoutPosition() ) {
            adapter.setOldExpandedPosition(holder.getLayoutPosition());
            adapter.setExpandedPosition(RecyclerView.NO_POSITION);
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
        /* Expand the item if it is collapsed */
        else {
            adapter.setExpandedPosition(holder.getAdapterPosition());
            // NO_POSITION (-1) means nothing was open, so there is no previous item to collapse.
            if( expannedPosition != RecyclerView.NO_POSITION ) {
                adapter.setOldExpandedPosition(expannedPosition);
                adapter.notifyItemChanged(expannedPosition);
            }
            // Both the previous and the clicked rows are rebound, so one collapses while the other
            // expands.
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
    }
}
