/*
 * Binds one weather location and its current prediction into a RecyclerView row: district and
 * province names, condition icon and text, temperature, humidity, wind, pressure, precipitation,
 * snow depth and a computed feels-like temperature. The constructor looks up the child views once
 * and builds two endless rotation animations. bindWeather fills those views from a keyed Resource,
 * accepting each number as either Integer or Double and treating -9999 as absent. bindWeather also
 * sets the turbine animation duration from the wind speed, so it should run before
 * startTurbineAnimations for the spin to match the data, and stopTurbineAnimations halts both
 * turbine images.
 */
package app.forecast.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.util.ApparentTemperature;
import app.util.DateTimeUtils;
import app.util.NetworkUtils;
import app.util.PrecipitationIcons;
import app.util.ScaleValues;
import app.util.SnowHeightIcons;
import app.util.ValueUtils;
import app.util.WeatherFormatter;
import app.util.WeatherIcons;

import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.com.beldelin.meteoroloji.view.components.TopViewHumidityCircle;
import tr.com.beldelin.meteoroloji.view.util.WeatherViewBinder;
import tr.com.beldelin.meteoroloji.view.util.WindDirections;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Keeps references to the row's child views and two turbine animations, so bindWeather mostly sets
 * text, images and visibility; only the status layouts and the no-connection layout are looked up
 * again on each bind.
 */
public class WeatherViewHolder extends RecyclerView.ViewHolder {
    private TextView districtText;
    private TextView provinceText;
    private ImageView conditionIcon;
    private TextView conditionText;
    private TextView degreeText;
    private TextView degreeSymbol;
    private ImageView infoButton;
    private TextView lastUpdatedText;
    private TextView humidityHeader;
    private TextView humidityPercentageMark;
    private TextView humidityText;
    private TextView windHeader;
    private TextView windSpeedText;
    private TextView windUnitText;
    private View precipitationContainer;
    private TextView precipitationText;
    private ImageView precipitationIcon;
    private View snowThicknessContainer;
    private TextView snowThicknessText;
    private ImageView snowThicknessIcon;
    private TextView feelsLikeText;
    private TextView feelsLikeUnit;
    private TextView feelsLikeHeader;
    private TextView pressureHeader;
    private TextView pressureText;
    private TextView pressureUnit;
    /**
     * Receives the rounded humidity through setPercentage, and only when bindWeather has a
     * humidity value.
     */
    private TopViewHumidityCircle humidityCircle;
    /**
     * Rotated in bindWeather by the raw wind direction value, which setRotation takes as degrees.
     */
    private ImageView windDirectionIcon;
    private ImageView bigTurbineIcon;
    private ImageView smallTurbineIcon;
    /**
     * Built once in the constructor and reused across binds; bindWeather changes only their
     * duration, while starting and stopping are left to startTurbineAnimations and
     * stopTurbineAnimations.
     */
    private RotateAnimation bigTurbineAnimation;
    private RotateAnimation smallTurbineAnimation;

    /**
     * Expects a layout that contains every id looked up here; a missing id leaves its field null,
     * and the accessibility calls below would then throw a NullPointerException for the header and
     * unit views.
     */
    public  WeatherViewHolder(View itemView) {
        super(itemView);

        districtText = itemView.findViewById(R.id.top_view_location_ilce);
        provinceText = itemView.findViewById(R.id.top_view_location_il);
        conditionIcon = itemView.findViewById(R.id.top_view_weather_condition_icon);
        conditionText = itemView.findViewById(R.id.top_view_weather_condition_text);
        degreeText = itemView.findViewById(R.id.weather_top_view_degree);
        degreeSymbol = itemView.findViewById(R.id.degree_symbol_top);
        infoButton = itemView.findViewById(R.id.info_button);
        lastUpdatedText = itemView.findViewById(R.id.top_view_lastUpdated);
        TextView lastUpdatedText1 = itemView.findViewById(R.id.top_view_lastUpdated_header);
        humidityHeader = itemView.findViewById(R.id.top_view_humidity_header);
        humidityPercentageMark = itemView.findViewById(R.id.top_view_percentage_mark);
        humidityText = itemView.findViewById(R.id.weather_top_view_humidity);
        windHeader = itemView.findViewById(R.id.top_view_wind_header);
        windSpeedText = itemView.findViewById(R.id.weather_top_view_windSpeed);
        windUnitText = itemView.findViewById(R.id.weather_top_view_wind_unit);
        precipitationContainer = itemView.findViewById(R.id.top_view_precipitation_container);
        precipitationText = itemView.findViewById(R.id.weather_top_view_precipitation);
        precipitationIcon = itemView.findViewById(R.id.top_view_precipitation_image);
        TextView precipation_header = itemView.findViewById(R.id.top_view_precipation_header);
        TextView precipitationUnit = itemView.findViewById(R.id.weather_top_view_precipitation_unit);
        snowThicknessContainer = itemView.findViewById(R.id.top_view_snow_thickness_container);
        snowThicknessText = itemView.findViewById(R.id.weather_top_view_snow_thickness);
        snowThicknessIcon = itemView.findViewById(R.id.weather_top_view_snow_thickness_image);
        TextView snowThickness_header = itemView.findViewById(R.id.weather_top_view_snow_thickness_header);
        TextView snowThicknessUnit = itemView.findViewById(R.id.weather_top_view_snow_thickness_unit);
        feelsLikeText = itemView.findViewById(R.id.top_view_feels_like);
        feelsLikeUnit = itemView.findViewById(R.id.top_view_feels_like_unit);
        feelsLikeHeader = itemView.findViewById(R.id.top_view_feels_like_header);
        pressureHeader = itemView.findViewById(R.id.top_view_pressure_header);
        pressureText = itemView.findViewById(R.id.weather_top_view_pressure);
        pressureUnit =itemView.findViewById(R.id.weather_top_view_pressure_unit);
        humidityCircle = itemView.findViewById(R.id.humidity_indicator_view);
        windDirectionIcon = itemView.findViewById(R.id.top_view_wind_direction);
        bigTurbineIcon = itemView.findViewById(R.id.wind_turbines_big);
        smallTurbineIcon = itemView.findViewById(R.id.wind_turbines_small);

        // Headers and unit labels are kept from accessibility services because the value views get
        // content descriptions in bindWeather that already combine header, value and unit, so they
        // are not announced separately.
        humidityHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        humidityPercentageMark.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        windUnitText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pressureUnit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pressureHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pressureUnit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);


        // One full turn from 0 to 360 degrees around the view's own center, with the pivot at 0.5
        // of its width and height; the linear interpolator keeps the speed constant, and INFINITE
        // with RESTART loops from 0 again, which shows no jump because 360 and 0 are the same
        // angle.
        bigTurbineAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        bigTurbineAnimation.setInterpolator(new LinearInterpolator());
        bigTurbineAnimation.setRepeatCount(Animation.INFINITE);
        bigTurbineAnimation.setRepeatMode(Animation.RESTART);

        // Same setup as the big turbine; both receive the same duration in bindWeather, so they
        // turn at the same rate.
        smallTurbineAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        smallTurbineAnimation.setInterpolator(new LinearInterpolator());
        smallTurbineAnimation.setRepeatCount(Animation.INFINITE);
        smallTurbineAnimation.setRepeatMode(Animation.RESTART);
        // Shown at creation when offline; bindWeather sets it INVISIBLE again whenever it gets a
        // non-null location, whatever the network state is at that moment.
        if (!NetworkUtils.isOnline(itemView.getContext())) {
            itemView.findViewById(R.id.no_connection_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when weatherLocation is null, leaving the row as it was. Otherwise it makes one
     * of three status layouts visible: showContent false shows the not-up-to-date layout, a null
     * currentPrediction shows the no-prediction layout, and otherwise the prediction layout is
     * shown and filled. The context argument is used for night detection, the wind direction name
     * and the feels-like text, while other lookups use the item view's context.
     */
    public void bindWeather(Context context, WeatherLocation weatherLocation, Resource currentPrediction, String lastUpdated, boolean showContent) {
        if (weatherLocation != null) {
            // A null or empty district clears the text rather than keeping one from an earlier
            // bind, which matters because view holders are recycled; a non-empty district gets a
            // trailing comma and space, so "X" and province "y" show as "X, " and "Y".
            if (weatherLocation.ilce != null && !weatherLocation.ilce.equals("")) {
                districtText.setText(weatherLocation.ilce + ", ");
            } else {
                districtText.setText("");
            }
            if (weatherLocation.il != null && !weatherLocation.il.equals("")) {
                provinceText.setText(weatherLocation.il.toUpperCase());
            } else {
                provinceText.setText("");
            }
            itemView.findViewById(R.id.no_connection_layout).setVisibility(View.INVISIBLE);

            View current_prediction_layout = itemView.findViewById(R.id.current_prediction_layout);
            TextView no_prediction_layout = itemView.findViewById(R.id.no_prediction_layout);
            TextView not_up_to_date_layout = itemView.findViewById(R.id.not_up_to_date_layout);

            // showContent false takes precedence over a present prediction, and then none of the
            // prediction views below are touched.
            if (!showContent) {
                current_prediction_layout.setVisibility(View.INVISIBLE);
                no_prediction_layout.setVisibility(View.INVISIBLE);
                not_up_to_date_layout.setVisibility(View.VISIBLE);
            } else {
                if (currentPrediction == null) {
                    current_prediction_layout.setVisibility(View.INVISIBLE);
                    no_prediction_layout.setVisibility(View.VISIBLE);
                    not_up_to_date_layout.setVisibility(View.INVISIBLE);
                } else {
                    current_prediction_layout.setVisibility(View.VISIBLE);
                    no_prediction_layout.setVisibility(View.INVISIBLE);
                    not_up_to_date_layout.setVisibility(View.INVISIBLE);
                    // Final so the anonymous click listener can capture it; each bind with a
                    // description sets a new listener that shows that text in a long Toast
                    // centered on screen.
                    final String description;
                    if (weatherLocation.aciklama != null && !weatherLocation.aciklama.equals("")) {
                        description = weatherLocation.aciklama;
                        infoButton.setVisibility(View.VISIBLE);
                        infoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast t = Toast.makeText(itemView.getContext(), description, Toast.LENGTH_LONG);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                            }
                        });
                    } else {
                        infoButton.setVisibility(View.INVISIBLE);
                    }


                    // -9999 marks a missing value in the prediction data
                    String conditionCode = (String) currentPrediction.get("hadiseKodu");
                    // An empty code is handled like the -9999 marker, clearing both the icon and
                    // the condition text.
                    if (conditionCode != null &&
                            !conditionCode.equals("") &&
                            !conditionCode.equals("-9999")) {
                        // Night is judged from the location's coordinates, so the same code can
                        // give a different drawable by time of day.
                        boolean isNight = DateTimeUtils.isNightNow(context, weatherLocation.enlem, weatherLocation.boylam);

                        int drawableRes = WeatherIcons.getConditionDrawable(
                                itemView.getContext(),
                                conditionCode,
                                true,
                                isNight
                        );

                        // Picasso loads the drawable resource id into the condition icon.
                        Picasso.get()
                                .load(drawableRes)
                                .into(conditionIcon);

                        String conditionString = WeatherIcons.getConditionText(
                                itemView.getContext(),
                                conditionCode
                        );
                        conditionText.setText(conditionString);
                    } else {
                        // A null bitmap removes any icon left from an earlier bind of this
                        // recycled row.
                        conditionIcon.setImageBitmap(null);
                        conditionText.setText("");
                    }

                    // The prediction map can hold the same field as Integer or Double, so each
                    // numeric field is checked with instanceof before casting; any other type,
                    // including null, falls back to -9999. For example Integer 12 becomes 12.0 and
                    // Double 12.4 stays 12.4.
                    double degreeValue;
                    if (currentPrediction.get("sicaklik") instanceof Integer) {
                        degreeValue = (int) currentPrediction.get("sicaklik");
                    } else if (currentPrediction.get("sicaklik") instanceof Double) {
                        degreeValue = (double) currentPrediction.get("sicaklik");
                    } else {
                        degreeValue = -9999;
                    }

                    // -9999 blanks the number and hides the unit symbol; otherwise the symbol is
                    // "°" followed by the unit text from WeatherFormatter.
                    if (degreeValue == -9999) {
                        degreeText.setText("");
                        degreeSymbol.setVisibility(View.INVISIBLE);
                    } else {
                        degreeText.setText(String.valueOf(WeatherFormatter.formatTemperatureWithComma(itemView.getContext(), degreeValue)));
                        degreeSymbol.setText("°" + WeatherFormatter.getTemperatureUnit(itemView.getContext()));
                        degreeSymbol.setVisibility(View.VISIBLE);
                    }

                    // Both null and empty give empty text.
                    if (lastUpdated == null || lastUpdated.isEmpty()) {
                        lastUpdatedText.setText("");
                    } else {
                        lastUpdatedText.setText(lastUpdated);
                    }

                    double precipitationValue;
                    if (currentPrediction.get("yagis00Now") instanceof Integer) {
                        precipitationValue = (int) currentPrediction.get("yagis00Now");
                    } else if (currentPrediction.get("yagis00Now") instanceof Double) {
                        precipitationValue = (double) currentPrediction.get("yagis00Now");
                    } else {
                        precipitationValue = -9999;
                    }

                    // Only positive amounts show the container; zero, negatives and the -9999
                    // fallback all set it GONE so it takes no space. The amount goes through
                    // String.valueOf of a double, so Integer 3 appears as "3.0".
                    if (precipitationValue > 0) {
                        precipitationText.setText(String.valueOf(precipitationValue));
                        int precipitationIconRes = PrecipitationIcons.getPrecipitationIcon(precipitationValue);
                        precipitationIcon.setImageResource(precipitationIconRes);
                        precipitationContainer.setVisibility(View.VISIBLE);
                    } else {
                        precipitationContainer.setVisibility(View.GONE);
                    }

                    // Snow height goes through ValueUtils.parseDoubleOrNull instead of the
                    // instanceof checks; a null result or a value of zero or less hides the
                    // container, and the shown text is String.valueOf of the Double.
                    Double snowHeightValue = ValueUtils.parseDoubleOrNull(currentPrediction.get("karYukseklik"));

                    if (snowHeightValue != null && snowHeightValue > 0) {
                        snowThicknessText.setText(String.valueOf(snowHeightValue));
                        int snowHeightIconRes = SnowHeightIcons.getSnowHeightIcon(snowHeightValue);
                        snowThicknessIcon.setImageResource(snowHeightIconRes);
                        snowThicknessContainer.setVisibility(View.VISIBLE);
                    } else {
                        snowThicknessContainer.setVisibility(View.GONE);
                    }

                    // Humidity, wind direction and pressure are kept as int, so a Double input is
                    // rounded with Math.round, e.g. 54.6 becomes 55 and 54.4 becomes 54; wind
                    // speed stays a double until WeatherFormatter converts it.
                    int humidityValue;
                    if (currentPrediction.get("nem") instanceof Integer) {
                        humidityValue = (int) currentPrediction.get("nem");
                    } else if (currentPrediction.get("nem") instanceof Double) {
                        humidityValue = (int) Math.round((double) currentPrediction.get("nem"));
                    } else {
                        humidityValue = -9999;
                    }

                    double windValue;
                    if (currentPrediction.get("ruzgarHiz") instanceof Integer) {
                        windValue = (int) currentPrediction.get("ruzgarHiz");
                    } else if (currentPrediction.get("ruzgarHiz") instanceof Double) {
                        windValue = (double) currentPrediction.get("ruzgarHiz");
                    } else {
                        windValue = -9999;
                    }

                    int windDir;
                    if (currentPrediction.get("ruzgarYon") instanceof Integer) {
                        windDir = (int) currentPrediction.get("ruzgarYon");
                    } else if (currentPrediction.get("ruzgarYon") instanceof Double) {
                        windDir = (int) Math.round((double) currentPrediction.get("ruzgarYon"));
                    } else {
                        windDir = -9999;
                    }

                    int pressureValue;
                    if (currentPrediction.get("denizeIndirgenmisBasinc") instanceof Integer) {
                        pressureValue = (int) currentPrediction.get("denizeIndirgenmisBasinc");
                    } else if (currentPrediction.get("denizeIndirgenmisBasinc") instanceof Double) {
                        pressureValue = (int) Math.round((double) currentPrediction.get("denizeIndirgenmisBasinc"));
                    } else {
                        pressureValue = -9999;
                    }

                    // Each content description joins the visible header, mark or unit and value,
                    // and is set to null when the value is missing so a description from an
                    // earlier bind is not read out.
                    if (humidityValue == -9999) {
                        humidityText.setText("-");
                        humidityText.setContentDescription(null);
                    } else {
                        humidityText.setText("" + humidityValue);
                        humidityCircle.setPercentage(humidityValue);
                        // The circle changes only when a humidity value exists. With -9999 the
                        // text shows "-" and the circle keeps what it held before.
                        humidityText.setContentDescription(humidityHeader.getText() + " " + humidityPercentageMark.getText() + " " + humidityText.getText());
                    }

                    if (windValue == -9999) {
                        windSpeedText.setText("-");
                        windSpeedText.setContentDescription(null);
                    } else {
                        int windValueInt = WeatherFormatter.formatWindSpeedValue(itemView.getContext(), windValue);
                        windSpeedText.setText(String.valueOf(windValueInt));
                        windUnitText.setText(WeatherFormatter.getWindSpeedUnit(itemView.getContext()));
                        // The spoken text is built here, before the direction name is put in front
                        // of the visible text further down, so it holds the header, a direction
                        // name from getWindFromDirectionName, the plain speed number and the
                        // spoken unit.
                        windSpeedText.setContentDescription(windHeader.getText() +" "+ WindDirections.getWindFromDirectionName(itemView.getContext(),windDir) + " "
                                + windSpeedText.getText() + " " + WeatherFormatter.getWindSpeedUnitTalkback(itemView.getContext()));
                        // ScaleValues maps the formatted integer speed to the duration of one full
                        // turn, in milliseconds as setDuration expects, applied to both turbines;
                        // when the speed is -9999 this branch is skipped and both keep their
                        // previous duration.
                        int animationDuration = ScaleValues.getScaleValue(windValueInt);
                        bigTurbineAnimation.setDuration(animationDuration);
                        smallTurbineAnimation.setDuration(animationDuration);
                    }

                    // Runs after the speed branch, so the visible text becomes direction name,
                    // comma and speed: a name N with speed 12 gives "N, 12", and with no speed it
                    // gives "N, -". The icon turns by the direction value itself, so 225 rotates
                    // it 225 degrees clockwise.
                    if (windDir != -9999) {
                        windDirectionIcon.setRotation(windDir);
                        String textForWindSpeed = WindDirections.getWindDirectionName(context, windDir) + ", " + windSpeedText.getText();
                        windSpeedText.setText(textForWindSpeed);
                    }

                    // A missing pressure shows four dashes, while humidity and wind show a single
                    // dash.
                    if (pressureValue == -9999) {
                        pressureText.setText("----");
                        pressureText.setContentDescription(null);
                    } else {
                        pressureText.setText("" + pressureValue);
                        pressureText.setContentDescription(pressureHeader.getText() + " " + pressureText.getText() + " " + pressureUnit.getText());
                    }

                    // The feels-like value uses doubles from ValueUtils.parseDoubleOrNull,
                    // separate from the locals above; only the temperature has to parse, while
                    // humidity and wind may reach ApparentTemperature as null. Header, value and
                    // unit share one visibility, GONE when the temperature does not parse.
                    int visibility;
                    Double currentTempObj = ValueUtils.parseDoubleOrNull(currentPrediction.get("sicaklik"));
                    if (currentTempObj != null) {
                        Double currentHumidityObj = ValueUtils.parseDoubleOrNull(currentPrediction.get("nem"));

                        Double currentWindSpeedObj = ValueUtils.parseDoubleOrNull(currentPrediction.get("ruzgarHiz"));

                        Double feelsLikeTemp = ApparentTemperature.getFeelsLikeTemperature(
                                currentTempObj,
                                currentWindSpeedObj,
                                currentHumidityObj
                        );

                        WeatherViewBinder.setFeelsLikeText(context, feelsLikeText, feelsLikeTemp);
                        feelsLikeUnit.setText(WeatherFormatter.getTemperatureUnit(context));

                        visibility = View.VISIBLE;
                    } else {
                        // Null is passed so WeatherViewBinder sets the text for a missing value
                        // before the three views are hidden.
                        WeatherViewBinder.setFeelsLikeText(context, feelsLikeText, null);
                        visibility = View.GONE;
                    }

                    feelsLikeHeader.setVisibility(visibility);
                    feelsLikeText.setVisibility(visibility);
                    feelsLikeUnit.setVisibility(visibility);
                }
            }

        }
    }

    /**
     * The null checks skip any turbine whose image or animation is absent; startAnimation attaches
     * the shared animation to the view and starts it again from 0 when called a second time.
     */
    public void startTurbineAnimations() {
        if (bigTurbineAnimation != null && bigTurbineIcon != null) {
            bigTurbineIcon.startAnimation(bigTurbineAnimation);
        }
        if (smallTurbineAnimation != null && smallTurbineIcon != null) {
            smallTurbineIcon.startAnimation(smallTurbineAnimation);
        }
    }

    /**
     * clearAnimation detaches and stops each animation; unlike the start method there are no null
     * checks here, so both turbine images must exist in the layout.
     */
    public void stopTurbineAnimations() {
        bigTurbineIcon.clearAnimation();
        smallTurbineIcon.clearAnimation();
    }
}
