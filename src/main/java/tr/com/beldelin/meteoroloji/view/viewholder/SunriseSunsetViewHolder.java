package tr.com.beldelin.meteoroloji.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import tr.com.beldelin.meteoroloji.view.components.SunriseSunsetCurve;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * ViewHolder for the sunrise-sunset information area of this app.
 */
public class SunriseSunsetViewHolder extends RecyclerView.ViewHolder {

    private SunriseSunsetCurve sunriseSunsetCurve;
    private TextView sunriseTime;
    private TextView sunsetTime;

    public SunriseSunsetViewHolder(View itemView) {
        super(itemView);
        sunriseSunsetCurve = (SunriseSunsetCurve) itemView.findViewById(R.id.sunrise_sunset);
        sunriseTime = (TextView) itemView.findViewById(R.id.sunrise_time);
        sunsetTime = (TextView) itemView.findViewById(R.id.sunset_time);
    }

    public SunriseSunsetCurve getSunriseSunsetCurve() {
        return sunriseSunsetCurve;
    }

    /**
     * times must hold sunrise at index 0 and sunset at index 1. A null array leaves both texts
     * unchanged, and a shorter array throws.
     */
    public void setSunriseSunsetTime(String[] times) {
        if (times != null) {
            sunriseTime.setText(times[0]);
            sunsetTime.setText(times[1]);
        }
    }

}
