/*
 * Hosts a horizontal RecyclerView inside one row of an outer list, with its own
 * HourlyForecastAdapter created once per holder. Callers use the getters to fill the adapter and
 * scroll the nested list.
 */
package app.forecast.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.weather.adapter.HourlyForecastAdapter;
import app.weather.fragments.WeatherFragment;

import tr.com.beldelin.meteoroloji.view.components.MgmLinearLayoutManager;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class HorizontalListViewHolder extends RecyclerView.ViewHolder {

    private HourlyForecastAdapter adapter;
    private RecyclerView recyclerView;

    public HorizontalListViewHolder(View itemView) {
        super(itemView);
        this.recyclerView = itemView.findViewById(R.id.horizontal_list);
        recyclerView.setItemViewCacheSize(8);

        // Shares WeatherFragment's secondary pool, so hourly item views recycled by one nested
        // list can be reused by another.
        recyclerView.setRecycledViewPool(WeatherFragment.getSecondaryPool());
        recyclerView.setDrawingCacheEnabled(false);

        adapter = new HourlyForecastAdapter(itemView.getContext());
        LinearLayoutManager manager = new MgmLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Returns the children to the shared pool when the nested list is detached, for example
        // when its row scrolls off screen.
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public HourlyForecastAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
