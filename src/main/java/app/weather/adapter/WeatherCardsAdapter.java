/*
 * Drives a fixed nine-card RecyclerView of forecast sections: current weather at position 0, the
 * hourly chart and list at 1, five daily cards at 2 to 6, a sunrise-sunset curve at 7 and an
 * air-quality card at 8. Callers push data through setCurrentWeather, setHourlyData,
 * setDailyResource and setLocation, and each of these stores the data and notifies only the
 * positions it feeds. onBindViewHolder then reads those stored fields whenever a card is drawn.
 * Daily cards expand or collapse according to expandedPosition and selectedPosition, which are set
 * from outside, and each daily card's click goes to a TabToggleListener built with this adapter
 * and the holder. Two full-screen dialogs explain the hourly icons and the air-quality card.
 */
package app.weather.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.forecast.viewholder.AirQualityViewHolder;
import app.forecast.viewholder.DailyForecastViewHolder;
import app.forecast.viewholder.HorizontalListViewHolder;
import app.forecast.viewholder.SunriseSunsetViewHolder;
import app.forecast.viewholder.WeatherViewHolder;
import app.location.ChartScrollListener;
import app.location.TabToggleListener;
import app.util.DateTimeUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

import tr.com.beldelin.meteoroloji.platform.model.IconLegendItem;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.util.ViewAnimationHelper;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class WeatherCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the expanded daily card; -1 means none is expanded.
     */
    private int expandedPosition = -1;
    /**
     * Layout position of the card last toggled; a daily card bound at this position while not
     * expanded is animated closed.
     */
    private int selectedPosition;
    private Resource currentResource = null;
    private Resource dailyResource = null;
    private ArrayList<Resource> hourlyResources = null;
    private WeatherLocation location;
    private String lastUpdated;
    private boolean showDetails = true;
    /**
     * Kept from the last bind of position 0 so startTopView and stopTopView can reach its turbine
     * animations; null until that card is bound.
     */
    private WeatherViewHolder topView = null;
    /**
     * Passed to each ChartScrollListener created for the hourly list.
     */
    private WindowManager windowManager;

    // Sunrise - sunset params
    private String[] sunTimes;
    /**
     * Derived from sunTimes; values from 0 to 1 mean daytime and drive the curve animation, and
     * any other value shows night.
     */
    private double dayProgress;


    public WeatherCardsAdapter(Context context) {
        // The context must be an Activity, since it is cast to reach its WindowManager; any other
        // context throws ClassCastException.
        windowManager = ((Activity) context).getWindowManager();
        inflater = LayoutInflater.from(context);
        // Ids are not stable, so RecyclerView matches cards by position only.
        setHasStableIds(false);
        this.context = context;
    }

    /**
     * Reads the legend entries from a raw JSON resource with Jackson; if reading fails, the error
     * is logged and an empty list is shown.
     */
    private void showLegendDialog() {
        List<IconLegendItem> items;
        try {
            ObjectMapper mapper = new ObjectMapper();
            items = mapper.readValue(context.getResources().openRawResource(R.raw.icon_information),
                    new TypeReference<List<IconLegendItem>>() {});
        } catch (Exception ex) {
            ex.printStackTrace();
            items = new ArrayList<>();
        }

        // Full-screen white dialog with no dimming behind it; all setup is skipped if the dialog
        // has no window.
        final Dialog dialog = new Dialog(context, R.style.AppTheme);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(R.layout.weather_view_legend_layout);
            // The list and close button are looked up from the content view set just above, after
            // the dialog is shown.
            dialog.show();

            ListView listView = dialog.findViewById(R.id.legend_list);
            IconLegendAdapter adapter = new IconLegendAdapter(context, items);
            listView.setAdapter(adapter);

            ImageView closeButton = dialog.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Hava Kalitesi Bilgilendirme Penceresi
     */
    private void showQualityControlDialog() {
        // Same full-screen setup as the legend dialog, but with static content and only the close
        // button wired.
        final Dialog dialog = new Dialog(context, R.style.AppTheme);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(R.layout.weather_view_quality_control_layout);
            dialog.show();

            ImageView closeButton = dialog.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    /**
     * Sets currently displayed weather data.
     *
     * @param weather weather data to be displayed
     * @param location weather location
     * @param lastUpdated last update text
     * @param showDetails whether details are shown
     */
    public void setCurrentWeather(Resource weather, WeatherLocation location, String lastUpdated, boolean showDetails) {
        this.location = location;
        currentResource = weather;
        this.lastUpdated = lastUpdated;
        this.showDetails = showDetails;

        // Only the top card is redrawn.
        notifyItemChanged(0);
    }

    /**
     * Sets daily weather data to be displayed
     */
    public void setDailyResource(Resource dailyWeather) {
        dailyResource = dailyWeather;

        // Redraws the five daily cards: start 2, count 5, covering positions 2 through 6.
        notifyItemRangeChanged(2, 5);
    }

    public void setExpandedPosition(int p) {
        // Does not notify, so the change shows only when the affected card is next bound.
        expandedPosition = p;
    }

    /**
     * Sets hourly weather data to be displayed
     */
    public void setHourlyData(ArrayList<Resource> hours, WeatherLocation location) {
        this.location = location;
        hourlyResources = hours;

        // Only the hourly card is redrawn, even though the location also feeds the top card's
        // bind.
        notifyItemChanged(1);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not notify; it is read by the next daily bind.
        this.selectedPosition = selectedPosition;
    }

    public void setLocation(WeatherLocation location) {
        // A null location keeps the previous sun times and progress, but the sun card is still
        // redrawn.
        if(location != null) {
            sunTimes = DateTimeUtils.getSunTimes(context,
                    location.enlem, location.boylam);
            dayProgress = DateTimeUtils.computeDaylightRatio(context,
                    sunTimes);
        }

        notifyItemChanged(7);
    }


    public void startTopView() {
        // Does nothing until position 0 has been bound.
        if(topView != null) {
            topView.startTurbineAnimations();
        }
    }

    public void stopTopView() {
        if(topView != null) {
            topView.stopTurbineAnimations();
        }
    }

    @Override
    public int getItemCount() {
        // All cards are always present; each bind handles its own missing data.
        return 9;
    }

    @Override
    public int getItemViewType(int pos) {
        // Position 0 is the top card (type 0), 1 is hourly (1), 7 is the sun curve (3), 8 is air
        // quality (4), and positions 2 to 6 are daily cards (2).
        if (pos == 0) {
            return 0;
        } else if (pos == 1) {
            return 1;
        } else if (pos == 7) {
            return 3;
        } else if (pos == 8) {
            return 4;
        } else {
            return 2;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Needed by the collapse animation in the daily branch; cleared again on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the holder's current adapter position, while the daily branch uses
        // the position argument for its day index.
        switch (getItemViewType(holder.getAdapterPosition())) {
            case 0:
                topView = (WeatherViewHolder) holder;
                topView.bindWeather(context, location, currentResource, lastUpdated, showDetails);
                break;
            case 1:
                View divider =
                        holder.itemView.findViewById(R.id.hourly_forecast_divider);
                LineChart chart =
                        holder.itemView.findViewById(R.id.hourly_forecast_graph_view);
                LinearLayout noForecast =
                        holder.itemView.findViewById(R.id.hourly_no_forecast_view);
                HorizontalListViewHolder hourlyHolder =
                        (HorizontalListViewHolder) holder;

                ViewGroup listLayout = hourlyHolder.getRecyclerView();

                // With hours present, the chart, divider and list are shown and the chart is
                // handed to the inner adapter; otherwise only the no-forecast view is visible.
                if(hourlyResources != null && hourlyResources.size() > 0) {
                    noForecast.setVisibility(View.GONE);
                    chart.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);

                    hourlyHolder.getAdapter().setChart(chart);
                } else {
                    chart.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    noForecast.setVisibility(View.VISIBLE);
                }

                RecyclerView horizontalList = holder.itemView.findViewById(R.id.horizontal_list);
                // The listener from an earlier bind is kept as a tag on the list and removed
                // first, so rebinding does not stack scroll listeners on the same view.
                Object previousListener = horizontalList.getTag(R.id.horizontal_list);
                if (previousListener instanceof ChartScrollListener) {
                    horizontalList.removeOnScrollListener((ChartScrollListener) previousListener);
                }
                ChartScrollListener scrollListener = new ChartScrollListener(chart, windowManager);
                horizontalList.addOnScrollListener(scrollListener);
                horizontalList.setTag(R.id.horizontal_list, scrollListener);

                // Data is passed even when it is null or empty, after the visibility choice above.
                hourlyHolder.getAdapter().setData(location, hourlyResources);


                break;
            case 2:
                // Without daily data the card is left as inflated or as last bound.
                if (dailyResource != null && dailyResource.size() > 0) {
                    DailyForecastViewHolder dailyHolder = (DailyForecastViewHolder) holder;
                    // position - 2 gives a 0-based day index: position 2 is day 0 and position 6
                    // is day 4.
                    dailyHolder.bindDaily(dailyResource, position - 2);
                    // A new listener replaces the previous one on every bind.
                    dailyHolder.itemView.setOnClickListener(new TabToggleListener(this, dailyHolder));
                    View toggleIcon = dailyHolder.itemView.findViewById(R.id.daily_handle_button);

                    // The expanded card gets its extras bound and grown; the last-toggled card, if
                    // not expanded, is collapsed; any other card is left as the recycled view had
                    // it.
                    if (holder.getAdapterPosition() == expandedPosition) {
                        dailyHolder.bindDailyExtras(dailyResource, position - 2);
                        ViewAnimationHelper.expandHeight(dailyHolder.getExtrasView(), toggleIcon);
                    } else if (selectedPosition == holder.getLayoutPosition()) {
                        ViewAnimationHelper.collapseItem(dailyHolder.getExtrasView(), recyclerView, holder.getLayoutPosition(), toggleIcon);
                    }
                }
                break;
            case 3:
                SunriseSunsetViewHolder ssHolder = (SunriseSunsetViewHolder) holder;

                // The drawn flag is cleared before it is checked, so each rebind redraws the
                // curve.
                ssHolder.getSunriseSunsetCurve().setDrawn(false);

                if(!ssHolder.getSunriseSunsetCurve().isDrawn())
                {
                    ssHolder.bindTimes(sunTimes);
                    ssHolder.getSunriseSunsetCurve().setDrawn(true);

                    // outside 0..1 the location is at night
                    if(dayProgress >= 0.0 && dayProgress <= 1.0) {
                        ssHolder.getSunriseSunsetCurve().setIsNight(false);

                        ObjectAnimator anim = ObjectAnimator.ofInt(ssHolder.getSunriseSunsetCurve(),
                                "percentage", (int) (dayProgress * 100));
                        anim.setDuration((long)(dayProgress*1500));

                        anim.start();
                    }
                    else {
                        ssHolder.getSunriseSunsetCurve().setIsNight(true);
                    }
                }
                break;
            case 4:
                // The air-quality card needs no binding; its click is wired in onCreateViewHolder.
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Click handlers are attached once here at creation, since they do not depend on
                // the bound position.
                View itemView = inflater.inflate(R.layout.weather_top_view, parent, false);
                return new WeatherViewHolder(itemView);
            case 1:
                itemView = inflater.inflate(R.layout.hourly_weather_forecast_recycler_view, parent, false);
                ImageView legendButton = itemView.findViewById(R.id.legend_button);
                legendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLegendDialog();
                    }
                });
                return new HorizontalListViewHolder(itemView);
            case 2:
                itemView = inflater.inflate(R.layout.daily_weather_forecast, parent, false);
                return new DailyForecastViewHolder(itemView);
            case 3:
                itemView = inflater.inflate(R.layout.sunrise_sunset_parent, parent, false);

                return new SunriseSunsetViewHolder(itemView);
            case 4:
                itemView = inflater.inflate(R.layout.fragment_quality_control, parent, false);
                itemView.findViewById(R.id.quality_parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showQualityControlDialog();
                    }
                });
                return new AirQualityViewHolder(itemView);
        }
        // Reached only for a view type outside 0 to 4, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropped so the adapter no longer holds the detached list.
        this.recyclerView = null;
    }
}
