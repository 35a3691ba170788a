/*
 * Stand-in for com.woxthebox.draglistview.DragListView (woxthebox DragListView, not served by any
 * Maven repository here). A FrameLayout around a RecyclerView: touching an item's drag handle
 * starts a drag, moving the finger over other rows moves the item in the adapter's list, and
 * lifting it reports (fromPosition, toPosition) to the DragListListener.
 */
package com.woxthebox.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag state lives in mDragStartPosition and mDragPosition, where NO_POSITION means idle.
 * startDrag sets both, marks the item in the adapter and shows the floating DragItem. While
 * dragging, onInterceptTouchEvent takes the touches from the RecyclerView, and onTouchEvent moves
 * the floating view, swaps the item into the row under the finger and, on up or cancel, resets
 * state before reporting both positions.
 */
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    public static abstract class DragListListenerAdapter implements DragListListener {
        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragging(int itemPosition, float x, float y) {
        }

        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
        }
    }

    private final RecyclerView mRecyclerView;
    private DragItemAdapter<?, ?> mAdapter;
    private DragListListener mDragListListener;
    private DragItem mDragItem;
    private boolean mCanDragHorizontally = true;
    private int mDragStartPosition = RecyclerView.NO_POSITION;
    private int mDragPosition = RecyclerView.NO_POSITION;
    private float mTouchX, mTouchY;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setMotionEventSplittingEnabled(false);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        mRecyclerView.setHasFixedSize(hasFixedItemSize);
        adapter.setDragStartCallback(new DragItemAdapter.DragStartCallback() {
            @Override
            public boolean startDrag(View itemView, long itemId) {
                return DragListView.this.startDrag(itemView, itemId);
            }
        });
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    public void setDragListListener(DragListListener listener) {
        mDragListListener = listener;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        mCanDragHorizontally = canDragHorizontally;
    }

    public void setCustomDragItem(DragItem dragItem) {
        if (mDragItem != null) {
            mDragItem.hide(this);
        }
        mDragItem = dragItem;
    }

    private boolean isDragging() {
        return mDragPosition != RecyclerView.NO_POSITION;
    }

    boolean startDrag(View itemView, long itemId) {
        int position = mRecyclerView.getChildAdapterPosition(itemView);
        if (isDragging() || position == RecyclerView.NO_POSITION) {
            return false;
        }
        mDragStartPosition = mDragPosition = position;
        mAdapter.mDragItemId = itemId;
        if (mDragItem != null) {
            mDragItem.show(this, itemView, mRecyclerView.getLeft() + itemView.getLeft(), mRecyclerView.getTop() + itemView.getTop());
        }
        itemView.setVisibility(View.INVISIBLE);
        if (mDragListListener != null) {
            mDragListListener.onItemDragStarted(position);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return isDragging() || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragItem != null) {
                    mDragItem.moveBy(mCanDragHorizontally ? event.getX() - mTouchX : 0, event.getY() - mTouchY);
                }
                mTouchX = event.getX();
                mTouchY = event.getY();
                // Rows are swapped only with ones already laid out under the finger; unlike the
                // library, this stub never scrolls the list when the drag nears an edge.
                View under = mRecyclerView.findChildViewUnder(event.getX() - mRecyclerView.getLeft(), event.getY() - mRecyclerView.getTop());
                int target = under == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(under);
                if (target != RecyclerView.NO_POSITION && target != mDragPosition) {
                    mAdapter.changeItemPosition(mDragPosition, target);
                    mDragPosition = target;
                }
                if (mDragListListener != null) {
                    mDragListListener.onItemDragging(mDragPosition, event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = mDragStartPosition;
                int to = mDragPosition;
                mDragStartPosition = mDragPosition = RecyclerView.NO_POSITION;
                if (mDragItem != null) {
                    mDragItem.hide(this);
                }
                mAdapter.mDragItemId = RecyclerView.NO_ID;
                mAdapter.notifyDataSetChanged();
                if (mDragListListener != null) {
                    mDragListListener.onItemDragEnded(from, to);
                }
                break;
        }
        return true;
    }
}
