/*
 * Lays out the weather page as a fixed list of eight rows: row 0 shows current conditions, row 1
 * the hourly forecast with its line chart, rows 2 to 6 the daily forecast, and row 7 the sunrise
 * and sunset curve. The setters store data in fields and notify only the rows that show it, and
 * onBindViewHolder reads those fields back when each row is bound. Which daily row is expanded is
 * kept in two position fields that outside listeners set. The attached RecyclerView and the last
 * bound top holder are kept so that collapsing and the turbine animation can reach them.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.IconLegendItem;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.view.listeners.HourlyForecastLineChartScrollListener;
import tr.com.beldelin.meteoroloji.view.listeners.VerticalExpandCollapseListener;
import tr.com.beldelin.meteoroloji.view.util.ExpandCollapseUtil;
import tr.com.beldelin.meteoroloji.view.viewholder.HorizontalRecyclerViewHolder;
import tr.com.beldelin.meteoroloji.view.viewholder.SunriseSunsetViewHolder;
import tr.com.beldelin.meteoroloji.view.viewholder.VerticalItemViewHolder;
import tr.com.beldelin.meteoroloji.view.viewholder.WeatherTopViewHolder;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class VerticalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * 1 current-condition row + 1 hourly row + DAILY_FORECAST_SIZE (5) daily rows + 1 sunrise row
     * = 8, so the last index (7) is the sunrise curve.
     */
    private static final int TOTAL_COMPONENT_COUNT = 8; //total component count of main (weather/temperature) page
    /**
     * Daily rows occupy positions 2 through 6; this count is the range passed to
     * notifyItemRangeChanged when daily data arrives.
     */
    private static final int DAILY_FORECAST_SIZE = 5; //number of daily forecast items

    //view types according to their ordering
    private static final int CURRENT_CONDITION_VIEW = 0,
                                HOURLY_FORECAST_RECYCLER_VIEW = 1,
                                    DAILY_FORECAST = 2,
                                        SUNRISE_CURVE = 3;

    /**
     * Fraction of daylight elapsed between sunrise and sunset; binding treats a value from 0 to 1
     * as day and anything outside that range as night.
     */
    private double sunriseSunsetPercentage;
    /**
     * -1 means no daily row is expanded; oldExpandedPosition starts at 0, the current-condition
     * row, which the daily-row collapse check never matches, so nothing collapses before a
     * listener sets it.
     */
    private int expandedPosition = -1, oldExpandedPosition;
    private Resource currentPrediction = null;
    private Resource dailyPredictions = null;
    private String[] sunriseSunsetTime;
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; it is handed to
     * the collapse animation for daily rows.
     */
    private RecyclerView recyclerView;
    private ArrayList<Resource> hourlyPredictions = null;

    private LayoutInflater inflater; //to inflate the layout items
    /**
     * Holder of row 0 from its most recent bind; null until that row is first bound, which is why
     * the turbine methods check it.
     */
    private WeatherTopViewHolder topHolder = null;
    private boolean isUpToDate = true;
    private Context context;
    private WindowManager windowManager;
    private WeatherLocation location;
    private String lastUpdateTime;

    /**
     * The context must be an Activity because it is cast to get the WindowManager; any other
     * context throws ClassCastException here.
     */
    public VerticalRecyclerAdapter(Context context) {

        //horizontal/vertical scroll support
        windowManager = ((Activity)context).getWindowManager();
        // One inflater is reused by onCreateViewHolder for every row type.
        inflater = LayoutInflater.from(context);

        //viewHolder
        this.setHasStableIds(false);

        // Kept for resources, the legend dialog, header units and the sunrise computations.
        this.context = context;
    }

    /***********************************************
     * Setters
     ***********************************************/


    public void setDailyPredictions(Resource dailyPredictions){
        // Only the five daily rows are refreshed: the range starts at position 2 and covers 5
        // items, ending at position 6.
        this.dailyPredictions = dailyPredictions;
        notifyItemRangeChanged(DAILY_FORECAST,DAILY_FORECAST_SIZE );
    }

    public void setHourlyPredictions(ArrayList<Resource> hourlyPredictions, WeatherLocation location){
        // The location is also read when row 0 binds, but only row 1 is notified here, so row 0
        // shows it at its next bind.
        this.location = location;
        this.hourlyPredictions = hourlyPredictions;

        notifyItemChanged(HOURLY_FORECAST_RECYCLER_VIEW);
    }

    public void setCurrentPrediction(Resource currentPrediction, WeatherLocation location, String lastUpdateTime, boolean isUpToDate){
        this.location = location;
        // All four values are used together in row 0's setData, so they are stored before that row
        // is notified.
        this.currentPrediction = currentPrediction;
        this.lastUpdateTime = lastUpdateTime;
        this.isUpToDate = isUpToDate;
        notifyItemChanged(CURRENT_CONDITION_VIEW);
    }

    /**
     * computes sunrise and sunset times of the location and the progress of the day between them
     */
    public void setSunrise(WeatherLocation location){

        // With a null location, the previous times and percentage stay as they are, but row 7 is
        // still notified and rebinds with them.
        if(location != null) {
            //get sunrise and sunset times
            sunriseSunsetTime = DateTimeUtil.getSunriseSunsetTime(context, location.enlem, location.boylam);
            // The percentage is derived from the times just computed, so the two calls must stay
            // in this order.
            sunriseSunsetPercentage = DateTimeUtil.getSunriseSunsetPercentage(context, sunriseSunsetTime);
        }
        // TOTAL_COMPONENT_COUNT - 1 is 7, the sunrise curve row.
        notifyItemChanged(TOTAL_COMPONENT_COUNT - 1);
    }






    /***********************************************
     * Adapter Override Methods
     ***********************************************/

    @Override
    public int getItemCount() {
        // The row count is fixed regardless of which data has arrived; rows with no data yet bind
        // with what the fields hold.
        return TOTAL_COMPONENT_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions map to view types by index; for example, position 3 is not 0, 1 or 7, so it
        // gets DAILY_FORECAST, as do positions 2 to 6.
        if (position == 0)
            return CURRENT_CONDITION_VIEW;
        else if (position == 1)
            return HOURLY_FORECAST_RECYCLER_VIEW;
        else if (position == TOTAL_COMPONENT_COUNT-1)
            return SUNRISE_CURVE;
        else
            return DAILY_FORECAST;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v;
        RecyclerView.ViewHolder holder = null;

        // getItemViewType only yields these four types, so each case produces a holder.
        switch (viewType) {

            case CURRENT_CONDITION_VIEW:
                v = inflater.inflate(R.layout.weather_top_view, parent, false);
                holder = new WeatherTopViewHolder(v);
                break;

            case HOURLY_FORECAST_RECYCLER_VIEW:
                v = inflater.inflate(R.layout.hourly_weather_forecast_recycler_view, parent, false);

                //header texts
                TextView tempTextLow = (TextView) v.findViewById(R.id.header_degree_units_low);
                TextView tempTextHigh = (TextView) v.findViewById(R.id.header_degree_units_high);
                // The temperature unit is read only when this row's view is created, so an
                // existing holder keeps its header text until it is inflated again.
                tempTextLow.setText("(°" + ConversionUtil.getTemperatureUnitAccordingToPreference(context) + " )");
                tempTextHigh.setText("(°" + ConversionUtil.getTemperatureUnitAccordingToPreference(context) + " )");


                ImageView legendButton = (ImageView)v.findViewById(R.id.legend_button);
                legendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the full-screen icon legend built by showLegendView.
                        showLegendView();

                    }
                });

                holder = new HorizontalRecyclerViewHolder(v);
                break;


            case DAILY_FORECAST:
                v = inflater.inflate(R.layout.daily_weather_forecast, parent, false);
                holder = new VerticalItemViewHolder(v);
                break;

            case SUNRISE_CURVE:
                v = inflater.inflate(R.layout.sunrise_sunset_parent, parent, false);
                holder = new SunriseSunsetViewHolder(v);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The view type is taken from the holder's adapter position, while the daily-row index
        // below uses the position parameter.
        switch (getItemViewType(holder.getAdapterPosition())) {

            case CURRENT_CONDITION_VIEW: {

                // Remembered so that startTurbines and stopTurbines act on the row currently on
                // screen.
                topHolder = ((WeatherTopViewHolder) holder);

                topHolder.setData(context, location, currentPrediction, lastUpdateTime, isUpToDate);

                break;
            }
            case HOURLY_FORECAST_RECYCLER_VIEW:


                View divider  = holder.itemView.findViewById(R.id.hourly_forecast_divider);
                LineChart hourlyForecastLineChartView =  (LineChart) holder.itemView.
                        findViewById(R.id.hourly_forecast_graph_view);
                //display the no hourly forecast data available
                LinearLayout hourly_no_forecast_view =  (LinearLayout) holder.itemView.
                        findViewById(R.id.hourly_no_forecast_view);

                // The chart and divider appear only when hourly data has at least one item;
                // otherwise the no-forecast message replaces them.
                if(hourlyPredictions != null && hourlyPredictions.size() > 0) {
                    hourly_no_forecast_view.setVisibility(View.GONE);
                    hourlyForecastLineChartView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);

                    ((HorizontalRecyclerViewHolder) holder).getHorizontalAdapter().setLineChart(hourlyForecastLineChartView);

                }else{
                    hourlyForecastLineChartView.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    hourly_no_forecast_view.setVisibility(View.VISIBLE);
                }


                //it can scroll horizontally recycler view temperature items in together with line chart
                RecyclerView horizontalList = (RecyclerView) ((HorizontalRecyclerViewHolder)holder).itemView.
                        findViewById(R.id.horizontal_list);
                // The previous scroll listener is stored as a tag keyed on the list's id, so each
                // rebind removes it before adding a new one; without this, rebinds would stack
                // listeners that all drive the chart.
                Object oldScrollListener = horizontalList.getTag(R.id.horizontal_list);
                if (oldScrollListener instanceof RecyclerView.OnScrollListener)
                    horizontalList.removeOnScrollListener((RecyclerView.OnScrollListener) oldScrollListener);
                // Ties horizontal scrolling of the hourly items to the line chart, using the
                // window manager for screen measurements.
                HourlyForecastLineChartScrollListener scrollListener = new HourlyForecastLineChartScrollListener(hourlyForecastLineChartView, windowManager);
                horizontalList.addOnScrollListener(scrollListener);
                horizontalList.setTag(R.id.horizontal_list, scrollListener);

                ((HorizontalRecyclerViewHolder) holder).getHorizontalAdapter().setData(location, hourlyPredictions );


                break;

            case DAILY_FORECAST:

                // When daily data is null or empty, the row is left untouched and keeps whatever a
                // recycled view last showed.
                if(dailyPredictions != null && dailyPredictions.size() > 0) {
                    VerticalItemViewHolder itemViewHolder = (VerticalItemViewHolder) holder;
                    // Adapter position minus 2 gives the day index: position 2 is day 0 and
                    // position 6 is day 4.
                    itemViewHolder.setData(dailyPredictions, (position - 2));

                    // A new listener is set on each bind, replacing the one from the view's
                    // previous binding.
                    itemViewHolder.itemView.setOnClickListener(new VerticalExpandCollapseListener(this, itemViewHolder));

                    // The expanded row fills its extra details before expanding; the previously
                    // expanded row, matched by layout position, collapses using the attached
                    // RecyclerView.
                    if (holder.getAdapterPosition() == expandedPosition) {
                        itemViewHolder.setExtras(dailyPredictions, (position - 2));
                        ExpandCollapseUtil.expandVertical(itemViewHolder.getExtras());
                        //whether the user has expanded another item check it
                    }else if (oldExpandedPosition == holder.getLayoutPosition()) {
                        ExpandCollapseUtil.collapseVertical(itemViewHolder.getExtras(), recyclerView, holder.getLayoutPosition());
                    }
                }
                break;

            case SUNRISE_CURVE:

                SunriseSunsetViewHolder sunriseSunsetViewHolder = (SunriseSunsetViewHolder)holder;

                // Clearing the flag first means the block below runs on every bind of this row.
                sunriseSunsetViewHolder.getSunriseSunsetCurve().setDrawn(false);

                //show animation once if it is not drawn
                if(!sunriseSunsetViewHolder.getSunriseSunsetCurve().isDrawn()) {

                    sunriseSunsetViewHolder.setSunriseSunsetTime(sunriseSunsetTime);


                    sunriseSunsetViewHolder.getSunriseSunsetCurve().setDrawn(true);

                    // For example, a percentage of 0.4 animates the curve's percentage property to
                    // 40 over 600 ms; a value below 0 or above 1 marks the curve as night with no
                    // animation.
                    if (sunriseSunsetPercentage >= 0 && sunriseSunsetPercentage <= 1) {
                        sunriseSunsetViewHolder.getSunriseSunsetCurve().setIsNight(false);
                        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(sunriseSunsetViewHolder.getSunriseSunsetCurve(), "percentage", (int) (sunriseSunsetPercentage * 100));
                        // Duration grows with elapsed daylight, up to 1500 ms at a value of 1.
                        progressAnimator.setDuration((long) (sunriseSunsetPercentage * 1500)); //1.5 sec (max) * sunrise sunset percentage
                        progressAnimator.start();
                    } else {
                        sunriseSunsetViewHolder.getSunriseSunsetCurve().setIsNight(true);
                    }
                }

                break;
        }
    }

    /**
     * Reads the legend entries from a raw JSON resource with Jackson and shows them in a
     * full-screen dialog; if reading fails, the dialog still opens with an empty list.
     */
    private void showLegendView(){


        List<IconLegendItem> legendItems;
        try {
            legendItems = new ObjectMapper().readValue(context.getResources().openRawResource(R.raw.icon_information), new TypeReference<List<IconLegendItem>>(){});
        }catch (Exception e) {
            e.printStackTrace();
            // An empty list keeps the legend adapter from receiving null when parsing fails.
            legendItems = new ArrayList<>();
        }

        final Dialog dialog = new Dialog(context, R.style.AppTheme);
        // Everything, including showing the dialog, depends on a non-null window, so no dialog
        // appears without one.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Clears the dimming flag so the transparent background does not darken the page
            // behind it.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //remove dimming
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // The content view must be set before findViewById can find the list and close button.
            dialog.setContentView(R.layout.weather_view_legend_layout);
            dialog.show();

            //list
            ListView legendList = (ListView) dialog.findViewById(R.id.legend_list);
            // Binds the parsed legend entries to the dialog's list.
            legendList.setAdapter(new InfoLegendItemAdapter(context, legendItems ));


            //close listener
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closing only dismisses the dialog; it is rebuilt, and the JSON read again,
                    // on each legend tap.
                    dialog.dismiss();
                }
            });

        }
    }



    /***********************************************
     * onAttached to recyclerView (view)
     * Not same as view or view group
     ***********************************************/

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the reference needed by the collapse animation in onBindViewHolder.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropping the reference on detach keeps the adapter from holding the old RecyclerView.
        this.recyclerView = null;
    }


    /***********************************************
     * Setters on listeners
     ***********************************************/


    public void setExpandedPosition(int expandedPosition){
        // Read in onBindViewHolder to decide which daily row expands; -1 means none.
        this.expandedPosition = expandedPosition;
    }

    /**
     * Lets the expand and collapse listener see which row is open now.
     */
    public int getExpandedPosition(){
        return expandedPosition;
    }

    /**
     * Marks the row to collapse at its next bind; only daily positions 2 to 6 can match.
     */
    public void setOldExpandedPosition(int oldExpandedPosition){
        this.oldExpandedPosition = oldExpandedPosition;
    }



    /***********************************************
     * rotation animation methods
     ***********************************************/

    public void startTurbines() {
        // Does nothing until row 0 has been bound at least once.
        if(topHolder != null)
            topHolder.startAnimation();
    }

    public void stopTurbines(){
        // Likewise safe to call before row 0 exists; it simply returns.
        if(topHolder != null) {
            topHolder.stopAnimation();
        }
    }


}
