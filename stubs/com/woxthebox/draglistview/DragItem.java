/*
 * Stand-in for com.woxthebox.draglistview.DragItem (woxthebox DragListView, not served): the
 * floating view that follows the finger while a row is dragged. It is inflated from the given
 * layout and filled from the pressed row by onBindDragView.
 */
package com.woxthebox.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DragItem {
    private final View mDragView;

    public DragItem(Context context, int layoutId) {
        mDragView = View.inflate(context, layoutId, null);
    }

    /** By default the floating view shows a picture of the pressed row. */
    public void onBindDragView(View clickedView, View dragView) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, clickedView.getWidth()), Math.max(1, clickedView.getHeight()), Bitmap.Config.ARGB_8888);
        clickedView.draw(new Canvas(bitmap));
        dragView.setBackground(new BitmapDrawable(clickedView.getResources(), bitmap));
    }

    void show(FrameLayout parent, View clickedView, float x, float y) {
        onBindDragView(clickedView, mDragView);
        hide(parent);
        parent.addView(mDragView, new FrameLayout.LayoutParams(clickedView.getWidth(), clickedView.getHeight()));
        mDragView.setTranslationX(x);
        mDragView.setTranslationY(y);
    }

    void moveBy(float dx, float dy) {
        mDragView.setTranslationX(mDragView.getTranslationX() + dx);
        mDragView.setTranslationY(mDragView.getTranslationY() + dy);
    }

    void hide(ViewGroup parent) {
        if (mDragView.getParent() == parent) {
            parent.removeView(mDragView);
        }
    }
}
