package app.location;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

public class ChartScrollListener extends RecyclerView.OnScrollListener {

    private int screenWidth;
    private LineChart chart;

    public ChartScrollListener(LineChart chart, WindowManager windowManager) {

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.chart = chart;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int chartWidth = chart.getMinimumWidth();
        int proposed = chart.getScrollX() + dx;
        proposed = Math.max(0, Math.min(proposed, chartWidth - screenWidth));

        // Keeps the scroll within 0 to chartWidth minus screenWidth. Example: a 2000 px chart on a
        // 1080 px screen allows at most 920. A move past either bound is clamped to the nearest
        // edge; a chart narrower than the screen is not scrolled.
        if(proposed < 0 || screenWidth + proposed > chartWidth)
            return;

        chart.setScrollX(proposed);
    }
}
