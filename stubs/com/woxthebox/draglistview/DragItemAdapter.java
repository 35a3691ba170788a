/*
 * Stand-in for com.woxthebox.draglistview.DragItemAdapter (woxthebox DragListView, not served):
 * a RecyclerView adapter over mItemList whose rows start a drag from their handle view; the
 * DragListView moves items in mItemList through changeItemPosition while the row is dragged.
 */
package com.woxthebox.draglistview;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Holds the item list and the drag state shared with DragListView: a row's handle reaches
 * startDrag through the callback each holder copies when bound, and mDragItemId, set by the view,
 * keeps the dragged row invisible across rebinds until the drag ends.
 */
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    interface DragStartCallback {
        boolean startDrag(View itemView, long itemId);
    }

    protected List<T> mItemList;
    long mDragItemId = RecyclerView.NO_ID;
    private DragStartCallback mDragStartCallback;

    public abstract long getUniqueItemId(int position);

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    void setDragStartCallback(DragStartCallback dragStartCallback) {
        mDragStartCallback = dragStartCallback;
    }

    void changeItemPosition(int fromPos, int toPos) {
        T item = mItemList.remove(fromPos);
        mItemList.add(toPos, item);
        notifyItemMoved(fromPos, toPos);
    }

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.mItemId = getItemId(position);
        holder.itemView.setVisibility(holder.mItemId == mDragItemId ? View.INVISIBLE : View.VISIBLE);
        holder.mDragStartCallback = mDragStartCallback;
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public View mGrabView;
        public long mItemId;
        DragStartCallback mDragStartCallback;

        public ViewHolder(final View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            mGrabView = itemView.findViewById(handleResId);
            if (dragOnLongPress) {
                mGrabView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return mDragStartCallback != null && mDragStartCallback.startDrag(itemView, mItemId);
                    }
                });
            } else {
                mGrabView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getActionMasked() == MotionEvent.ACTION_DOWN
                                && mDragStartCallback != null && mDragStartCallback.startDrag(itemView, mItemId);
                    }
                });
            }
        }
    }
}
