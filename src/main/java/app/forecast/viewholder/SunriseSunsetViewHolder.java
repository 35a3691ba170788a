/*
 * Holds the sunrise-sunset curve and the two time labels of a row. The curve is exposed through a
 * getter for the caller to set up, while bindTimes fills only the labels.
 */
package app.forecast.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tr.com.beldelin.meteoroloji.view.components.SunriseSunsetCurve;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class SunriseSunsetViewHolder extends RecyclerView.ViewHolder {
    private SunriseSunsetCurve sunriseSunsetCurve;
    private TextView sunriseTimeText;
    private TextView sunsetTimeText;

    public SunriseSunsetViewHolder(View itemView) {
        super(itemView);
        this.sunriseSunsetCurve = itemView.findViewById(R.id.sunrise_sunset);
        this.sunriseTimeText = itemView.findViewById(R.id.sunrise_time);
        this.sunsetTimeText = itemView.findViewById(R.id.sunset_time);
    }

    public SunriseSunsetCurve getSunriseSunsetCurve() {
        return sunriseSunsetCurve;
    }

    public void bindTimes(String[] times) {
        // A null array leaves the previous text. Otherwise index 0 is sunrise and index 1 is
        // sunset, so the array needs at least two items.
        if (times != null) {
            sunriseTimeText.setText(times[0]);
            sunsetTimeText.setText(times[1]);
        }
    }
}
