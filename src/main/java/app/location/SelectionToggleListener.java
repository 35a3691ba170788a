package app.location;

import android.view.View;

import app.forecast.viewholder.HourlyForecastViewHolder;
import app.weather.adapter.HourlyForecastAdapter;

public class SelectionToggleListener implements View.OnClickListener {

    private HourlyForecastAdapter adapter;
    private HourlyForecastViewHolder item;

    public SelectionToggleListener(HourlyForecastAdapter adapter, HourlyForecastViewHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        int previouslySelected = adapter.getSelectedPosition();

        // Clicking the selected cell clears the selection to -1. Clicking another cell selects it
        // and passes the old selection to setExpandedPosition. adapter.notifyItemChanged is called
        // for both the old and the new position.
        if (previouslySelected == item.getLayoutPosition()) {
            // The same cell is clicked again, so it is deselected
            adapter.setExpandedPosition(item.getLayoutPosition());
            adapter.setSelectedPosition(-1);
        } else {
            adapter.setSelectedPosition(item.getAdapterPosition());
            if (previouslySelected != -1) {
                adapter.setExpandedPosition(previouslySelected);
                adapter.notifyItemChanged(previouslySelected);
            }
        }

        adapter.notifyItemChanged(item.getAdapterPosition());
    }
}
