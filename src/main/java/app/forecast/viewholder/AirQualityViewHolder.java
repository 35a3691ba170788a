/*
 * Wraps the air-quality row view for a RecyclerView; it has no binding method and stores no view
 * references.
 */
package app.forecast.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tr.gov.privaria.meteorolojihavadurumu.R;

public class AirQualityViewHolder extends RecyclerView.ViewHolder {

    public AirQualityViewHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.quality_parent);
    }
}
