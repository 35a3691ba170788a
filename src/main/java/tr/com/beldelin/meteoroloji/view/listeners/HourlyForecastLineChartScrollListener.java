package tr.com.beldelin.meteoroloji.view.listeners;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Scroll listener that helps displaying line chart on recycler view. This listener
 * will prevent the line chart from being scrolled out of view area.
 *
 */
public class HourlyForecastLineChartScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Line chart that should not be scrolled out of view area
     */
    private LineChart lineChart;

    /**
     * Screen width of the displayed view
     */
    private int screenWidth;

    /**
     * The screen width is read once here and is not updated later.
     */
    public HourlyForecastLineChartScrollListener(LineChart lineChart, WindowManager windowManager) {
        DisplayMetrics displayMetrics = new DisplayMetrics(); 
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        this.lineChart = lineChart;
    }

    @Override 
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) { 
        // The chart's minimum width is treated as its full scrollable width.
        int lineChartWidth = lineChart.getMinimumWidth();
        // The chart moves by the same dx as the list so it stays aligned with the items. With
        // screenWidth 1080 and width 3000, scrollX may range over 0..1920. A step beyond that is
        // clamped to the nearest edge.
        int scrollX = lineChart.getScrollX() + dx;
        scrollX = Math.max(0, Math.min(scrollX, lineChartWidth - screenWidth));
        /* Check that line chart is in the view area */
        if(scrollX >= 0 && screenWidth + scrollX <=  lineChartWidth) {
            /* Scroll the line char */
            lineChart.setScrollX(scrollX);
        }
        /* If line chart is not in the view area, do not scroll */
    }
}
