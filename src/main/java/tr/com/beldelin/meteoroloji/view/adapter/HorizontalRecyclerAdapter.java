/*
 * Binds hourly forecast items into a horizontal RecyclerView and draws a temperature curve on a
 * separate LineChart passed in through setLineChart. The chart's minimum width is one item width
 * times the number of forecasts. That width is measured from a bound item after layout, and the
 * chart is rebuilt when the width changes or new data arrives. Taps go to
 * HorizontalExpandCollapseListener, and on each bind the item at expandedPosition is expanded and
 * the one at oldExpandedPosition collapsed.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.listeners.HorizontalExpandCollapseListener;
import tr.com.beldelin.meteoroloji.view.util.ExpandCollapseUtil;
import tr.com.beldelin.meteoroloji.view.viewholder.HorizontalItemViewHolder;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class HorizontalRecyclerAdapter extends RecyclerView.Adapter<HorizontalItemViewHolder> {

    private Context context = null;
    private LineChart hourlyForecastLineChart = null;
    private WeatherLocation location = null;
    private ArrayList<Resource> hourlyForecasts = null;
    private RecyclerView recyclerView;
    /**
     * Width in pixels of one item as last measured. It is -1 until the first global layout, and
     * setData skips the chart rebuild while it is -1.
     */
    private int hourlyForecastMainWidth = -1;
    /**
     * Adapter position of the expanded item, or -1 for none; oldExpandedPosition holds the item to
     * collapse on its next bind.
     */
    private int expandedPosition = -1;
    private int oldExpandedPosition = -1;

    public HorizontalRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the data and, if the chart and item width are already known, rebuilds the chart at
     * once; otherwise the first layout pass of a bound item builds it.
     */
    public void setData(WeatherLocation location, ArrayList<Resource> resources) {
        hourlyForecasts = resources;
        this.location = location;
        if (resources != null) {
            if(hourlyForecastLineChart != null && hourlyForecastMainWidth != -1) {
                arrangeForecastChart();
            }
        }
        // The item count may change, so the whole list is reported changed.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so ExpandCollapseUtil can act on the list; it becomes null after detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public HorizontalItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_weather_forecast, parent, false);
        return new HorizontalItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HorizontalItemViewHolder holder, int position) {
        if (hourlyForecasts != null && hourlyForecasts.size() > 0) {

            // Each bind registers a listener that measures the item after layout and removes
            // itself on its first call. The chart is rebuilt only when the width differs, for
            // example going from -1 to 120 px on the first bind, and not on later binds of items
            // with the same width.
            holder.itemView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (hourlyForecastMainWidth != holder.itemView.getWidth()) {
                                hourlyForecastMainWidth = holder.itemView.getWidth();
                                arrangeForecastChart();
                            }
                            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

            holder.itemView.setOnClickListener(new HorizontalExpandCollapseListener(this, holder));

            // Reads the layout position, not the position argument, and skips binding data when it
            // falls outside the forecast list.
            if (holder.getLayoutPosition() < hourlyForecasts.size()) {
                holder.setData(location, hourlyForecasts.get(holder.getLayoutPosition()));
            }

            // Checked on every bind, so notifyDataSetChanged runs the expand again on the expanded
            // item and the collapse on the previously expanded one.
            if (holder.getLayoutPosition() == expandedPosition) {
                holder.setExtras(hourlyForecasts.get(holder.getLayoutPosition()));
                ExpandCollapseUtil.expandHorizontal(holder.getExtras(), holder.getParentHeight(), recyclerView, holder.getLayoutPosition());
            } else if (oldExpandedPosition == holder.getLayoutPosition()) {
                ExpandCollapseUtil.collapseHorizontal(holder.getExtras(), recyclerView, holder.getLayoutPosition());
            }

        }
    }

    @Override
    public int getItemCount() {
        return hourlyForecasts == null ? 0 : hourlyForecasts.size();
    }

    /**
     * Takes an adapter position or -1; nothing is redrawn until the items are bound again.
     */
    public void setExpandedPosition(int expandedPosition) {
        this.expandedPosition = expandedPosition;
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    /**
     * Records the previously expanded position so that its next bind collapses it.
     */
    public void setOldExpandedPosition(int expandedPosition) {
        this.oldExpandedPosition = expandedPosition;
    }

    private ArrayList<Integer> extractTemperatures() {
        ArrayList<Integer> hourlyTemperatures = new ArrayList<>();
        if (hourlyForecasts != null) {
            // Each Resource is read as a map, and its "sicaklik" value is cast to Integer in list
            // order.
            for (LinkedHashMap resource : hourlyForecasts) {
                hourlyTemperatures.add((Integer) resource.get("sicaklik"));
            }
        }
        return hourlyTemperatures;
    }

    private void initializeLineChart() {
        // Zero offsets, with axes, legend, zoom and drag disabled, leave only the filled curves
        // spanning the chart's bounds edge to edge.
        hourlyForecastLineChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        hourlyForecastLineChart.setNoDataText("");
        hourlyForecastLineChart.setDescription(null);
        hourlyForecastLineChart.setDragEnabled(false);
        hourlyForecastLineChart.setDoubleTapToZoomEnabled(false);
        hourlyForecastLineChart.setScaleEnabled(false);
        hourlyForecastLineChart.setPinchZoom(false);
        hourlyForecastLineChart.setDrawGridBackground(false);


        hourlyForecastLineChart.getXAxis().setEnabled(false);
        hourlyForecastLineChart.getAxisLeft().setEnabled(false);
        hourlyForecastLineChart.getAxisRight().setEnabled(false);
        hourlyForecastLineChart.getLegend().setEnabled(false);
    }

    private void arrangeForecastChart() {
        ArrayList<Integer> hourlyTemperatures = extractTemperatures();
        // Empty data leaves the chart as it was.
        if (hourlyTemperatures == null || hourlyTemperatures.size() == 0) {
            return;
        }

        // Shifts the values so the lowest becomes 10 and only the spread between hours matters.
        // Example: 5, 8 and 3 become 12, 15 and 10.
        int minTemperature = Collections.min(hourlyTemperatures);
        for (int i = 0; i < hourlyTemperatures.size(); i++) {
            hourlyTemperatures.set(i, hourlyTemperatures.get(i) - minTemperature + 10);
        }

        // The same values feed two sets, and the upper set is raised by 10 more, giving 22, 25 and
        // 20 in the example, so it draws a second band above the lower one.
        LineDataSet dataSet = createDataSet(hourlyTemperatures, true);
        LineDataSet dataSet2 = createDataSet(hourlyTemperatures, false);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        dataSets.add(dataSet2);

        LineData lineData = new LineData(dataSets);
        lineData.setDrawValues(false);

        // Example: items 120 px wide and 24 forecasts give a minimum width of 2880 px; the value
        // is set only when it differs.
        if (hourlyForecastLineChart.getMinimumWidth() != hourlyForecastMainWidth * hourlyTemperatures.size()) {
            hourlyForecastLineChart.setMinimumWidth(hourlyForecastMainWidth * hourlyTemperatures.size());
        }

        hourlyForecastLineChart.setData(lineData);
    }

    private LineDataSet createDataSet(ArrayList<Integer> hourlyTemperatures, boolean above) {
        ArrayList<Entry> values = new ArrayList<>();
        int verticalShift = 0;

        // Only the upper set gets the extra 10.
        if (above) {
            verticalShift = 10;
        }
        for (int i = 0; i < hourlyTemperatures.size(); i++) {
            int value = hourlyTemperatures.get(i) + verticalShift;
            values.add(new Entry(i, value));
        }
        LineDataSet set = new LineDataSet(values, "temperature");

        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setDrawVerticalHighlightIndicator(false);
        set.setDrawHorizontalHighlightIndicator(false);

        // Cubic Bézier at intensity 0.2 smooths the curve between the hourly points.
        set.setCubicIntensity(.20f);
        set.setLineWidth(0f);
        set.setHighLightColor(Color.TRANSPARENT); // Remove high light touch lines
        set.setColor(Color.WHITE);

        set.setFillColor(Color.WHITE);
        set.setDrawFilled(true);

        // On older API levels the upper set is white at alpha 85 over a lower set at full alpha.
        if (Utils.getSDKInt() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && this.context != null) {
            set.setFillDrawable(ContextCompat.getDrawable(this.context, R.drawable.hourly_forecast_gradient)); // fill drawable only supported on api level 18 and above

            set.setFillAlpha(255);
        } else {
            set.setFillColor(Color.WHITE);
            set.setFillAlpha(above ? 85 : 255);
        }
        return set;
    }

    /**
     * Package-private. Call it before any item is laid out, because the global-layout callback
     * rebuilds the chart without checking that it is set.
     */
    void setLineChart(LineChart hourlyForecastLineChart) {
        this.hourlyForecastLineChart = hourlyForecastLineChart;
        initializeLineChart();
    }
}
