package app.location;

import android.view.View;

import app.forecast.viewholder.DailyForecastViewHolder;
import app.weather.adapter.WeatherCardsAdapter;

public class TabToggleListener implements View.OnClickListener {

    private WeatherCardsAdapter adapter;
    private DailyForecastViewHolder item;

    public TabToggleListener(WeatherCardsAdapter adapter, DailyForecastViewHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        int previouslyExpanded = adapter.getExpandedPosition();

        // Clicking the expanded cell collapses it to -1. Clicking another cell expands it and
        // passes the old one to setSelectedPosition. adapter.notifyItemChanged is called for both
        // the old and the new position.
        if (previouslyExpanded == item.getAdapterPosition()) {
            // The same cell is clicked again, so it is collapsed
            adapter.setSelectedPosition(item.getLayoutPosition());
            adapter.setExpandedPosition(-1);
        } else {
            adapter.setExpandedPosition(item.getAdapterPosition());
            if (previouslyExpanded != -1) {
                adapter.setSelectedPosition(previouslyExpanded);
                adapter.notifyItemChanged(previouslyExpanded);
            }
        }

        adapter.notifyItemChanged(item.getAdapterPosition());
    }
}
