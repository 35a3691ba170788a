/*
 * Drives a list of hourly forecast items with a temperature chart drawn behind them. Data arrives
 * through setData, setChart configures the chart, and updateChart rebuilds it from each item's
 * sicaklik value. The chart can only be rebuilt once an item's width is known, because its minimum
 * width is that width times the item count. onBindViewHolder binds each item, measures its width
 * on the next layout pass, and expands or collapses the extras of the selected or previously
 * expanded position. Selection and expansion state is set from outside through the setters.
 */
package app.weather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.location.SelectionToggleListener;
import app.forecast.viewholder.HourlyForecastViewHolder;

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
import tr.com.beldelin.meteoroloji.view.util.ViewAnimationHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastViewHolder> {

    /**
     * Configured by setChart. updateChart dereferences it, so setChart must run before any item's
     * first layout pass with data.
     */
    private LineChart chart = null;
    private WeatherLocation location;
    private ArrayList<Resource> forecastItems;
    private Context context;
    /**
     * Measured width of one item in pixels, or -1 until the first layout pass.
     */
    private int chartWidth = -1;
    private RecyclerView recyclerView;

    /**
     * Position whose extras are shown expanded, or -1 for none.
     */
    private int selectedPosition = -1;
    /**
     * Position whose extras are collapsed on bind when it is not the selected one, or -1 for none.
     */
    private int expandedPosition = -1;

    public HourlyForecastAdapter(Context context) {
        this.context = context;
    }

    private void updateChart() {
        ArrayList<Integer> temperatures = extractTemperatures();
        if (temperatures == null || temperatures.size() == 0) {
            // Nothing to show
            return;
        }

        // Example: temperatures 3, 7 and 5 have a minimum of 3 and become 10, 14 and 12, so every
        // value is at least 10.
        int minVal = Collections.min(temperatures);

        // Normalize so the lowest value becomes 10
        for (int i = 0; i < temperatures.size(); i++) {
            temperatures.set(i, temperatures.get(i) - minVal + 10);
        }
        // Two filled curves are stacked. The line set is raised by 10, so with the values above it
        // plots 20, 24 and 22, while the shade plots 10, 14 and 12.
        LineDataSet dataSet = createTemperatureDataSet(temperatures, true);
        LineDataSet shade = createTemperatureDataSet(temperatures, false);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        dataSets.add(shade);

        LineData data = new LineData(dataSets);
        data.setDrawValues(false);

        // The chart gets one item width per entry, so 24 items of 120 px give 2880 px.
        // setMinimumWidth is skipped when the width is unchanged.
        if (chart.getMinimumWidth() != chartWidth * temperatures.size()) {
            chart.setMinimumWidth(chartWidth * temperatures.size());
        }

        chart.setData(data);

    }

    private LineDataSet createTemperatureDataSet(ArrayList<Integer> temperatures, boolean isLine) {
        int shiftDown = isLine ? 10 : 0;
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < temperatures.size(); i++) {
            int value = temperatures.get(i) + shiftDown;
            entries.add(new Entry(i, value));
        }
        LineDataSet dataSet = new LineDataSet(entries, "temperature");
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);

        dataSet.setDrawFilled(true);
        dataSet.setDrawVerticalHighlightIndicator(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setCubicIntensity(0.2f);
        // A zero line width leaves only the filled areas visible.
        dataSet.setLineWidth(0.0f);
        dataSet.setHighLightColor(Color.TRANSPARENT);
        dataSet.setColor(Color.WHITE);

        dataSet.setFillColor(Color.WHITE);
        dataSet.setDrawFilled(true);

        // On newer platforms with a context, the fill is the gradient drawable at full alpha.
        // Otherwise the fill is white, with alpha 0x55 for the line set and opaque for the shade.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.context != null) {
            dataSet.setFillDrawable(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.hourly_forecast_gradient));
            dataSet.setFillAlpha(0xFF);
        } else {
            dataSet.setFillColor(Color.WHITE);
            dataSet.setFillAlpha(isLine ? 0x55 : 0xFF);
        }
        return dataSet;
    }

    private ArrayList<Integer> extractTemperatures() {
        ArrayList<Integer> temperatures = new ArrayList<>();
        if (forecastItems != null) {
            for (Object forecastItem : forecastItems) {
                // Each item must be a LinkedHashMap holding an Integer under the key sicaklik.
                // With no items an empty list is returned and updateChart does nothing.
                temperatures.add(((Integer) ((LinkedHashMap) forecastItem).get("sicaklik")).intValue());
            }
        }
        return temperatures;
    }

    private void configureChart() {
        // Zero offsets and disabled gestures, axes and legend leave the chart as a bare shape
        // filling its view.
        chart.setViewPortOffsets(0, 0, 0, 0);
        chart.setNoDataText("");
        chart.setDescription(null);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);

        //axes
        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        //legend
        chart.getLegend().setEnabled(false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(final HourlyForecastViewHolder holder, int position) {
        if(forecastItems != null && forecastItems.size() > 0){
            // A one-shot listener reads the item's width after layout and rebuilds the chart only
            // when that width changed. It then removes itself so it does not fire on later passes.
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (chartWidth != holder.itemView.getWidth()) {
                                chartWidth = holder.itemView.getWidth();
                                updateChart();
                            }
                            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
            holder.itemView.setOnClickListener(new SelectionToggleListener(this, holder));

            // The holder's layout position is used rather than the bound position, and it is
            // checked against the item count before indexing.
            if(holder.getLayoutPosition() < forecastItems.size()){
                holder.bindHourly(location, forecastItems.get(holder.getLayoutPosition()));

            }

            View expandButton = holder.itemView.findViewById(R.id.hourly_handle_button);
            // The selected position shows its extras and turns the handle to 90 degrees. The
            // expanded position, when not selected, turns the handle back to 0 and hides its
            // extras, and other rows are left as they are.
            if (holder.getLayoutPosition() == selectedPosition) {
                holder.bindExtras(forecastItems.get(holder.getLayoutPosition()));
                // Rotate!
                holder.itemView.findViewById(R.id.hourly_handle_button).animate().rotation(90).start();
                ViewAnimationHelper.expandWidth(holder.getExtrasView(),
                        holder.getItemHeight(), recyclerView, holder.getLayoutPosition(), expandButton);
            } else if (expandedPosition == holder.getLayoutPosition()) {
                // Rotate!
                holder.itemView.findViewById(R.id.hourly_handle_button).animate().rotation(0).start();
                ViewAnimationHelper.hideItem(holder.getExtrasView(), recyclerView,
                        holder.getLayoutPosition(), expandButton);
            }
        }
    }

    @Override
    public HourlyForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.hourly_weather_forecast, parent, false);

        HourlyForecastViewHolder hvh = new HourlyForecastViewHolder(v);
        return hvh;
    }

    /**
     * The chart is redrawn here only when both a chart and a measured width exist. Otherwise the
     * first layout pass draws it. With null items the fields are still replaced and getItemCount
     * becomes 0. The item count may change, so the whole list is reported changed.
     */
    public void setData(WeatherLocation location, ArrayList<Resource> forecastItems){
        this.forecastItems = forecastItems;
        this.location = location;
        if (forecastItems != null) {
            if (chart != null && chartWidth != -1) {
                updateChart();
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    void setChart(LineChart chart) {
        this.chart = chart;
        configureChart();
    }

    public void setExpandedPosition(int expandedPosition) {
        this.expandedPosition = expandedPosition;
    }

    @Override
    public int getItemCount() {
        return forecastItems == null ? 0 : forecastItems.size();
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The attached list is kept for the expand and hide animations and cleared on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
