/*
 * Hosts the nested horizontal list of hourly items and wires it up once, in the constructor: its
 * own adapter, a horizontal layout manager and a recycled view pool shared through
 * WeatherViewFragment. Callers fill the list through getHorizontalAdapter.
 */
package tr.com.beldelin.meteoroloji.view.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import tr.com.beldelin.meteoroloji.view.adapter.HorizontalRecyclerAdapter;
import tr.com.beldelin.meteoroloji.view.components.MgmLinearLayoutManager;
import tr.com.beldelin.meteoroloji.view.controller.WeatherViewFragment;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * ViewHolder for this app's horizontal forecast list.
 */
public class HorizontalRecyclerViewHolder extends RecyclerView.ViewHolder {

    private HorizontalRecyclerAdapter horizontalAdapter;

    public HorizontalRecyclerViewHolder(View itemView) {
        super(itemView);
        RecyclerView horizontalList = (RecyclerView) itemView.findViewById(R.id.horizontal_list);
        // Keeps up to eight off-screen items bound, so a short scroll back does not rebind them.
        horizontalList.setItemViewCacheSize(8);
        // Sharing one pool lets item views from any horizontal row be reused by another. Recycling
        // children on detach, set below, returns them to that pool when this list leaves the
        // window.
        horizontalList.setRecycledViewPool(WeatherViewFragment.getHorizontalPool());
        horizontalList.setDrawingCacheEnabled(false);
        this.horizontalAdapter = new HorizontalRecyclerAdapter(itemView.getContext());
        LinearLayoutManager llm = new MgmLinearLayoutManager(
                itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        llm.setRecycleChildrenOnDetach(true);
        horizontalList.setLayoutManager(llm);
        horizontalList.setAdapter(horizontalAdapter);
        ((SimpleItemAnimator) horizontalList.getItemAnimator())
                .setSupportsChangeAnimations(false);
    }

    public HorizontalRecyclerAdapter getHorizontalAdapter() {
        return this.horizontalAdapter;
    }
}
