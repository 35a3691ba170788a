package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
    /**
     * Sets the ListView height to the total measured height of its items and dividers.
     */
    public static boolean setListViewHeightToContent(ListView listView) {

        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            // pre-condition
            return false;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView means every item view is created afresh just for measuring.
            View listItem = adapter.getView(i, null, listView);
            // 0 is an UNSPECIFIED measure spec, so each item reports its natural height regardless
            // of the list width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n items have n - 1 dividers between them, and no items have none.
        params.height = totalHeight + (listView.getDividerHeight()
                * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

        return true;
    }
}
