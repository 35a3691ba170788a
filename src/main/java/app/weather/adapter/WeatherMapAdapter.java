/*
 * Shows five weather map images in a RecyclerView. Each image is loaded with Picasso from a URL
 * built from the configured format and an index, and is rotated by -90 degrees. After every bind,
 * the outcome of the load is reported as a broadcast carrying a boolean extra: true on success,
 * false on error.
 */
package app.weather.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.config.WeatherConfig;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * This is the adapter for weather maps
 */

public class WeatherMapAdapter extends RecyclerView.Adapter<WeatherMapAdapter.MapViewHolder> {

    /**
     * This context is used to read the map URL configuration and to send the load broadcasts.
     */
    Context context;

    public WeatherMapAdapter(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class MapViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder keeps only the root view, and the image view is looked up again on each bind.
         */
        public View rootView;

        public MapViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    @Override
    public MapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_map_item, parent, false);
        MapViewHolder vh = new MapViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // The item count is fixed at five and does not depend on any data.
        return 5;
    }

    @Override
    public void onBindViewHolder(MapViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.rootView.findViewById(R.id.imageView);

        // The index passed into the URL format counts down, 5 - position: position 0 loads index
        // 5, and position 4 loads index 1.
        RequestCreator request = Picasso.get().load(String.format(new WeatherConfig(context).getWeatherMapUrlFormat(), 5 - position));
        // The image is turned 90 degrees counter-clockwise before display.
        request.rotate(-90);
        // One broadcast goes out per bind, so a receiver may get several as items are bound and
        // rebound.
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Intent retrievalDone = new Intent("tr.com.beldelin.meteoroloji.INTENT_WEATHER_MAP_VIEW");
                retrievalDone.putExtra("tr.com.beldelin.meteoroloji.INTENT_EXTRA_WEATHER_MAP_VIEW", true);
                context.sendBroadcast(retrievalDone);
            }

            @Override
            public void onError(Exception e) {
                Intent retrievalDone = new Intent("tr.com.beldelin.meteoroloji.INTENT_WEATHER_MAP_VIEW");
                retrievalDone.putExtra("tr.com.beldelin.meteoroloji.INTENT_EXTRA_WEATHER_MAP_VIEW", false);
                context.sendBroadcast(retrievalDone);
            }
        });
    }
}
