package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that holds the drawer's drag-to-reorder list (refresh_layout in right_menu).
 */
public class DragListViewRefreshLayout extends SwipeRefreshLayout {

    public DragListViewRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
