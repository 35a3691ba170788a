/*
 * Fills the top weather card of a RecyclerView with one location's current reading and drives two
 * spinning wind-turbine images. The constructor looks up every child view once. It also hides the
 * header and unit labels from accessibility services and builds two endless rotate animations.
 * setData picks one of three panels: not up to date, no prediction, or current reading. For a
 * current reading it pulls each field from the Resource map by key, turning Integer or Double into
 * a number and anything else into the -9999 "missing" marker, then fills the matching views. Wind
 * speed sets the turbines' spin duration, so calling setData before startAnimation makes the
 * turbines spin at the pace of the latest reading.
 */
package tr.com.beldelin.meteoroloji.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.util.ConversionUtil;
import tr.com.beldelin.meteoroloji.util.DataUtil;
import tr.com.beldelin.meteoroloji.util.DateTimeUtil;
import tr.com.beldelin.meteoroloji.util.FeelsLikeUtil;
import tr.com.beldelin.meteoroloji.util.MeteoUtil;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.util.PrecipitationUtil;
import tr.com.beldelin.meteoroloji.util.SnowThicknessUtil;
import tr.com.beldelin.meteoroloji.util.WindSpeedDurationUtil;
import tr.com.beldelin.meteoroloji.view.components.TopViewHumidityCircle;
import tr.com.beldelin.meteoroloji.view.util.ViewUtil;
import tr.com.beldelin.meteoroloji.view.util.WindDirectionUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class WeatherTopViewHolder extends RecyclerView.ViewHolder {

    private TextView ilceTextView;
    private TextView ilTextView;
    private ImageView weatherConditionImageView;
    private TextView weatherConditionTextView;
    private TextView degreeTextView;
    private TextView degreeSymbol;
    private ImageView infoButton;

    private TextView lastUpdatedTextView;
    private TextView lastUpdatedTitle;

    private TextView humidityHeaderTextView;
    private TextView humidityPercentageTextView;
    private TextView humidityTextView;

    private TextView windHeaderTextView;
    private TextView windTextView;
    private TextView windUnitTextView;

    private TextView precipitationValueText;
    private ImageView precipitationIcon;
    private TextView precipitationHeader;
    private TextView precipitationUnit;

    private TextView snowThicknessText;
    private ImageView snowThicknessIcon;
    private TextView snowThicknessHeader;
    private TextView snowThicknessUnit;

    private TextView feelsLikeValue;
    private TextView feelsLikeUnit;
    private TextView feelsLikeHeader;

    private TextView pressureHeaderTextView;
    private TextView pressureTextView;
    private TextView pressureUnitTextView;

    /**
     * Custom circular gauge; setData passes it the rounded humidity as a percentage.
     */
    private TopViewHumidityCircle humidityIndicator;

    private ImageView windDirectionIcon;

    private ImageView windTurbinesBig;
    private ImageView windTurbinesSmall;
    /**
     * Built once per holder and kept across binds. setData only changes their duration, and
     * startAnimation/stopAnimation attach and detach them.
     */
    private RotateAnimation rotateTurbinesBig;
    private RotateAnimation rotateTurbinesSmall;

    public WeatherTopViewHolder(View view) {
        super(view);

        ilceTextView = view.findViewById(R.id.top_view_location_ilce);
        ilTextView = view.findViewById(R.id.top_view_location_il);
        weatherConditionImageView = view.findViewById(R.id.top_view_weather_condition_icon);
        weatherConditionTextView = view.findViewById(R.id.top_view_weather_condition_text);
        degreeTextView = view.findViewById(R.id.weather_top_view_degree);
        degreeSymbol = view.findViewById(R.id.degree_symbol_top);
        infoButton = view.findViewById(R.id.info_button);

        lastUpdatedTextView = view.findViewById(R.id.top_view_lastUpdated);
        lastUpdatedTitle = view.findViewById(R.id.top_view_lastUpdated_header);

        humidityHeaderTextView = view.findViewById(R.id.top_view_humidity_header);
        humidityPercentageTextView = view.findViewById(R.id.top_view_percentage_mark);
        humidityTextView = view.findViewById(R.id.weather_top_view_humidity);
        windHeaderTextView = view.findViewById(R.id.top_view_wind_header);
        windTextView = view.findViewById(R.id.weather_top_view_windSpeed);
        windUnitTextView = view.findViewById(R.id.weather_top_view_wind_unit);

        precipitationValueText = view.findViewById(R.id.weather_top_view_precipitation);
        precipitationIcon = view.findViewById(R.id.top_view_precipitation_image);
        precipitationHeader = view.findViewById(R.id.top_view_precipation_header);
        precipitationUnit = view.findViewById(R.id.weather_top_view_precipitation_unit);

        snowThicknessText = view.findViewById(R.id.weather_top_view_snow_thickness);
        snowThicknessIcon = view.findViewById(R.id.weather_top_view_snow_thickness_image);
        snowThicknessHeader = view.findViewById(R.id.weather_top_view_snow_thickness_header);
        snowThicknessUnit = view.findViewById(R.id.weather_top_view_snow_thickness_unit);

        feelsLikeValue = view.findViewById(R.id.top_view_feels_like);
        feelsLikeUnit = view.findViewById(R.id.top_view_feels_like_unit);
        feelsLikeHeader = view.findViewById(R.id.top_view_feels_like_header);

        pressureHeaderTextView = view.findViewById(R.id.top_view_pressure_header);
        pressureTextView = view.findViewById(R.id.weather_top_view_pressure);
        pressureUnitTextView = view.findViewById(R.id.weather_top_view_pressure_unit);

        humidityIndicator = view.findViewById(R.id.humidity_indicator_view);
        windDirectionIcon = view.findViewById(R.id.top_view_wind_direction);
        windTurbinesBig = view.findViewById(R.id.wind_turbines_big);
        windTurbinesSmall = view.findViewById(R.id.wind_turbines_small);

        // These header, percent and unit labels are muted because setData folds their text into
        // the content description of the value views. A screen reader then speaks each metric as
        // one phrase instead of several fragments.
        humidityHeaderTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        humidityPercentageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windHeaderTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windUnitTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pressureUnitTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pressureHeaderTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pressureUnitTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Pivot is the image's centre (0.5 of its own width and height), giving a full 0–360°
        // turn. The linear interpolator keeps the speed constant, and INFINITE with RESTART loops
        // it with no reverse.
        rotateTurbinesBig = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateTurbinesBig.setInterpolator(new LinearInterpolator());
        rotateTurbinesBig.setRepeatCount(Animation.INFINITE);
        rotateTurbinesBig.setRepeatMode(Animation.RESTART);

        rotateTurbinesSmall = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateTurbinesSmall.setInterpolator(new LinearInterpolator());
        rotateTurbinesSmall.setRepeatCount(Animation.INFINITE);
        rotateTurbinesSmall.setRepeatMode(Animation.RESTART);

        // The network is checked only when the holder is created. setData hides this layout again
        // whenever it gets a non-null location, whatever the connection state at that time.
        if (!NetworkUtil.isNetworkConnected(view.getContext()))
            itemView.findViewById(R.id.no_connection_layout).setVisibility(View.VISIBLE);
    }

    /**
     * A null location makes the whole call a no-op, so every view keeps what an earlier bind set.
     * When a location is given, isUpToDate is checked before resource: a stale reading shows the
     * not-up-to-date panel even if resource is present.
     */
    public void setData(Context context, WeatherLocation location, Resource resource, String lastUpdated,
                        boolean isUpToDate) {
        if (location != null) {
            if (location.ilce != null && !location.ilce.equals("")) {
                // The trailing ", " lets the district read straight into the province text beside
                // it, e.g. "Çankaya" and "Ankara" show as "Çankaya, ANKARA". An empty or null
                // district leaves just the province.
                ilceTextView.setText(location.ilce + ", ");
            } else {
                ilceTextView.setText("");
            }
            if (location.il != null && !location.il.equals("")) {
                ilTextView.setText(location.il.toUpperCase());
            } else {
                ilTextView.setText("");
            }

            itemView.findViewById(R.id.no_connection_layout).setVisibility(View.INVISIBLE);
            View currentPredictionView = itemView.findViewById(R.id.current_prediction_layout);
            TextView noPredictionView = itemView.findViewById(R.id.no_prediction_layout);
            TextView notUpToDateView = itemView.findViewById(R.id.not_up_to_date_layout);

            // Exactly one of the three panels ends up VISIBLE in each branch. INVISIBLE, not GONE,
            // is used, so the hidden panels still take up their layout space.
            if (!isUpToDate) {
                currentPredictionView.setVisibility(View.INVISIBLE);
                noPredictionView.setVisibility(View.INVISIBLE);
                notUpToDateView.setVisibility(View.VISIBLE);
            } else if (resource == null) {
                currentPredictionView.setVisibility(View.INVISIBLE);
                noPredictionView.setVisibility(View.VISIBLE);
                notUpToDateView.setVisibility(View.INVISIBLE);
            } else {
                currentPredictionView.setVisibility(View.VISIBLE);
                noPredictionView.setVisibility(View.INVISIBLE);
                notUpToDateView.setVisibility(View.INVISIBLE);

                // The local is captured by the anonymous listener below. Each bind sets a new
                // listener, so a recycled holder shows the current location's note, not an older
                // one.
                String aciklama = location.aciklama;
                if (aciklama != null && !aciklama.equals("")) {
                    infoButton.setVisibility(View.VISIBLE);
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast toast = Toast.makeText(itemView.getContext(), aciklama, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else {
                    infoButton.setVisibility(View.INVISIBLE);
                }

                // -9999 marks a missing measurement
                String weatherConditionCode = (String) resource.get("hadiseKodu");
                // The value is cast to String, so this key is expected to hold text. An empty
                // string and "-9999" are handled like a missing code: the icon bitmap and the
                // condition text are both cleared.
                if (weatherConditionCode == null || weatherConditionCode.equals("") || weatherConditionCode.equals("-9999")) {
                    weatherConditionImageView.setImageBitmap(null);
                    weatherConditionTextView.setText("");
                } else {
                    // The last flag comes from the location's coordinates and selects the night or
                    // day version of the condition image. Picasso loads it into the ImageView
                    // asynchronously.
                    Picasso.get().load(MeteoUtil.conditionCodeToImage(itemView.getContext(), weatherConditionCode, true,
                            DateTimeUtil.isNight(context, location.enlem, location.boylam))).into(weatherConditionImageView);
                    weatherConditionTextView.setText(MeteoUtil.conditionCodeToText(itemView.getContext(), weatherConditionCode));
                }

                // Same coercion as the fields below: an Integer is widened (12 becomes 12.0), a
                // Double is unboxed, and null or any other type becomes the -9999 sentinel.
                double temperatureDegree;
                Object o = resource.get("sicaklik");
                if (o instanceof Integer) {
                    temperatureDegree = (int) o;
                } else if (o instanceof Double) {
                    temperatureDegree = (Double) o;
                } else {
                    temperatureDegree = -9999;
                }

                // When the sentinel is found, the number is blanked and the degree symbol is
                // hidden. The converted value and unit follow the user's preference in the other
                // branch.
                if (temperatureDegree == -9999) {
                    degreeTextView.setText("");
                    degreeSymbol.setVisibility(View.INVISIBLE);
                } else {
                    // Adding "" turns the converted number into its String form for setText.
                    degreeTextView.setText(ConversionUtil.getTemperatureAccordingToPreference(itemView.getContext(), temperatureDegree) + "");
                    degreeSymbol.setText("°" + ConversionUtil.getTemperatureUnitAccordingToPreference(itemView.getContext()));
                    degreeSymbol.setVisibility(View.VISIBLE);
                }

                // With no timestamp, the title is hidden as well, so no label is left without a
                // value.
                if (lastUpdated == null) {
                    lastUpdatedTextView.setText("");
                    lastUpdatedTitle.setVisibility(View.INVISIBLE);
                } else {
                    lastUpdatedTitle.setVisibility(View.VISIBLE);
                    lastUpdatedTextView.setText(lastUpdated);
                }

                double precipitation;
                o = resource.get("yagis00Now");
                if (o instanceof Integer) {
                    precipitation = (int) o;
                } else if (o instanceof Double) {
                    precipitation = (Double) o;
                } else {
                    precipitation = -9999;
                }

                // Only a strictly positive amount is shown. 0.0 and the -9999 sentinel both fail
                // this test and collapse the row with GONE, while e.g. 2.5 shows "2.5" with an
                // icon chosen by PrecipitationUtil.
                if (precipitation > 0) {
                    precipitationValueText.setText(precipitation + "");
                    precipitationIcon.setImageResource(PrecipitationUtil.getPrecipitationIcon(precipitation));
                    precipitationValueText.setVisibility(View.VISIBLE);
                    precipitationIcon.setVisibility(View.VISIBLE);
                    precipitationUnit.setVisibility(View.VISIBLE);
                    precipitationHeader.setVisibility(View.VISIBLE);
                } else {
                    precipitationValueText.setVisibility(View.GONE);
                    precipitationIcon.setVisibility(View.GONE);
                    precipitationHeader.setVisibility(View.GONE);
                    precipitationUnit.setVisibility(View.GONE);
                }

                // getNumericValue's result is checked for null here. As with precipitation, only
                // values above zero show the row, and zero or missing collapses all four views.
                Double snowThickness = DataUtil.getNumericValue(resource.get("karYukseklik"));
                if (snowThickness != null && snowThickness > 0) {
                    snowThicknessText.setText(snowThickness + "");
                    snowThicknessIcon.setImageResource(SnowThicknessUtil.getSnowThicknessIcon(snowThickness));
                    snowThicknessText.setVisibility(View.VISIBLE);
                    snowThicknessIcon.setVisibility(View.VISIBLE);
                    snowThicknessHeader.setVisibility(View.VISIBLE);
                    snowThicknessUnit.setVisibility(View.VISIBLE);
                } else {
                    snowThicknessText.setVisibility(View.GONE);
                    snowThicknessIcon.setVisibility(View.GONE);
                    snowThicknessHeader.setVisibility(View.GONE);
                    snowThicknessUnit.setVisibility(View.GONE);
                }

                // A Double humidity is rounded with Math.round, e.g. 64.5 becomes 65 and 64.4
                // becomes 64. The int then feeds the text and the gauge.
                int humidity;
                o = resource.get("nem");
                if (o instanceof Integer) {
                    humidity = (int) o;
                } else if (o instanceof Double) {
                    humidity = (int) Math.round((double) o);
                } else {
                    humidity = -9999;
                }

                double windSpeed;
                o = resource.get("ruzgarHiz");
                if (o instanceof Integer) {
                    windSpeed = (int) o;
                } else if (o instanceof Double) {
                    windSpeed = (Double) o;
                } else {
                    windSpeed = -9999;
                }

                // Wind direction is kept in whole degrees. It is used both for rotating the arrow
                // and for the spoken and abbreviated direction text.
                int windDirection;
                o = resource.get("ruzgarYon");
                if (o instanceof Integer) {
                    windDirection = (int) o;
                } else if (o instanceof Double) {
                    windDirection = (int) Math.round((double) o);
                } else {
                    windDirection = -9999;
                }

                // Sea-level pressure is rounded to a whole number the same way, so 1013.6 displays
                // as 1014.
                int pressure;
                o = resource.get("denizeIndirgenmisBasinc");
                if (o instanceof Integer) {
                    pressure = (int) o;
                } else if (o instanceof Double) {
                    pressure = (int) Math.round((double) o);
                } else {
                    pressure = -9999;
                }

                // A missing reading shows "-". Only a real value updates the gauge and the
                // combined spoken description.
                if (humidity == -9999) {
                    humidityTextView.setText("-");
                } else {
                    humidityTextView.setText(humidity + "");
                    humidityIndicator.setPercentage(humidity);
                    // Joins header, percent mark and value with spaces into one phrase, matching
                    // the labels muted in the constructor.
                    humidityTextView.setContentDescription(humidityHeaderTextView.getText() + " " +
                            humidityPercentageTextView.getText() + " " + humidityTextView.getText());
                }

                if (windSpeed == -9999) {
                    windTextView.setText("-");
                } else {
                    // The speed is converted to the user's preferred unit before display. The same
                    // converted int also sets the turbine speed below, so the chosen unit affects
                    // the animation pace as well as the text.
                    int windSpeedAccordingToPreference = ConversionUtil.getWindSpeedAccordingToPreference(itemView.getContext(),
                            windSpeed);
                    windTextView.setText(windSpeedAccordingToPreference + "");
                    windUnitTextView.setText(ConversionUtil.getWindUnitAccordingToPreference(itemView.getContext()));
                    // The spoken wind text combines header, direction in words, value and a spoken
                    // form of the unit, so the muted header and unit labels are not read
                    // separately.
                    windTextView.setContentDescription(windHeaderTextView.getText() + " " +
                            WindDirectionUtil.convertToString(itemView.getContext(), windDirection) + " " +
                            windTextView.getText() + " " + ConversionUtil.getWindUnitContentDescriptionAccordingToPreference(itemView.getContext()));

                    // Both turbines get the same duration for one full turn. They remain separate
                    // animation objects, each attached to its own image.
                    int durationMs = WindSpeedDurationUtil.calculateWindSpeedDuration(windSpeedAccordingToPreference);
                    rotateTurbinesBig.setDuration(durationMs);
                    rotateTurbinesSmall.setDuration(durationMs);
                }

                // setRotation turns clockwise in degrees, so a reading of 225 rotates the arrow
                // 225°. The header is rebuilt from the wind string resource plus the direction
                // abbreviation in parentheses.
                if (windDirection != -9999) {
                    windDirectionIcon.setRotation(windDirection);
                    String text = context.getResources().getString(R.string.wind) + " ("
                            + WindDirectionUtil.convertToAbbr(context, windDirection) + ")";
                    windHeaderTextView.setText(text);
                }

                // Missing pressure shows the four-dash placeholder. Only a real value also sets
                // the spoken description from header, value and unit.
                if (pressure == -9999) {
                    pressureTextView.setText("----");
                } else {
                    pressureTextView.setText(pressure + "");
                    pressureTextView.setContentDescription(pressureHeaderTextView.getText() + " " +
                            pressureTextView.getText() + " " + pressureUnitTextView.getText());
                }

                // Feels-like reads the raw map values again instead of the coerced locals above. A
                // missing humidity or wind speed therefore reaches calculateFeelsLike as null
                // rather than -9999, and only temperature is required to show the row.
                Double temperature = DataUtil.getNumericValue(resource.get("sicaklik"));

                if (temperature != null) {
                    Double humidityValue = DataUtil.getNumericValue(resource.get("nem"));
                    Double windSpeedValue = DataUtil.getNumericValue(resource.get("ruzgarHiz"));
                    ViewUtil.setTemperatureRaw(context, feelsLikeValue,
                            FeelsLikeUtil.calculateFeelsLike(temperature, windSpeedValue, humidityValue));
                    // The unit label comes from the same preference that setTemperatureRaw is
                    // given the context for, so value and unit match.
                    feelsLikeUnit.setText(ConversionUtil.getTemperatureUnitAccordingToPreference(context));
                    feelsLikeHeader.setVisibility(View.VISIBLE);
                    feelsLikeValue.setVisibility(View.VISIBLE);
                    feelsLikeUnit.setVisibility(View.VISIBLE);
                } else {
                    // Passing null lets setTemperatureRaw clear the value view. The header and
                    // unit are collapsed with GONE so the row takes no space.
                    ViewUtil.setTemperatureRaw(context, feelsLikeValue, null);
                    feelsLikeHeader.setVisibility(View.GONE);
                    feelsLikeValue.setVisibility(View.GONE);
                    feelsLikeUnit.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Attaches the prebuilt rotations using the duration from the latest setData. The null checks
     * skip a turbine whose animation or image is absent.
     */
    public void startAnimation() {
        if (rotateTurbinesBig != null && windTurbinesBig != null) {
            windTurbinesBig.startAnimation(rotateTurbinesBig);
        }
        if (rotateTurbinesSmall != null && windTurbinesSmall != null) {
            windTurbinesSmall.startAnimation(rotateTurbinesSmall);
        }
    }

    /**
     * clearAnimation detaches the rotation so the images stop turning. This relies on both turbine
     * views having been found in the constructor, since neither is null-checked here.
     */
    public void stopAnimation() {
        windTurbinesBig.clearAnimation();
        windTurbinesSmall.clearAnimation();
    }
}
