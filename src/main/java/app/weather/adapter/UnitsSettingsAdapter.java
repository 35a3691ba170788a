/*
 * Builds two settings rows of radio buttons, temperature at position 0 and wind speed at position
 * 1, backed by AppPreferences. Each bind reads the stored unit codes and checks the matching
 * button, and each button's click listener writes its code straight to preferences. Temperature
 * clicks also call NotificationUtil.refreshNotification, while wind clicks only store the code.
 * The layout has three buttons; the temperature row hides the middle one, leaving Celsius and
 * Fahrenheit.
 */
package app.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.config.AppPreferences;
import tr.com.beldelin.meteoroloji.view.util.NotificationUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/*
Settings - Units menu adapter
 */

public class UnitsSettingsAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes;
    /**
     * Source of the stored unit codes for every bind and the target of every click.
     */
    private AppPreferences settings;
    private String temperatureUnit;
    private String windUnit;

    /**
     * The stored units are read here and again on each bind. The click listeners below write to preferences only and
     * never update these two fields.
     */
    public UnitsSettingsAdapter(Context context) {
        this.context = context;
        layoutRes = R.layout.settings_units_item;
        settings = new AppPreferences(context);
        temperatureUnit = settings.getTemperature();
        windUnit = settings.getWindSpeed();
    }

    @Override
    public int getCount() {
        // Row 0 is temperature and row 1 is wind; any other position falls to the default branch
        // and is left unconfigured.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutRes, parent, false);
        }

        TextView title = convertView.findViewById(R.id.units_item_title);
        RadioButton firstButton = convertView.findViewById(R.id.button21);
        RadioButton secondButton = convertView.findViewById(R.id.button22);
        RadioButton thirdButton = convertView.findViewById(R.id.button23);
        View divider = convertView.findViewById(R.id.settings_item_divider);
        // Refreshed on each bind, so a rebind after a click shows the newly stored code.
        temperatureUnit = settings.getTemperature();
        windUnit = settings.getWindSpeed();

        switch (position) {
            case 0:
                title.setText(context.getResources().getString(R.string.temperature));
                firstButton.setText("°C");
                firstButton.setContentDescription(context.getResources().getString(R.string.centigrade));
                // Temperature has only two units, so the middle button is hidden; the wind row
                // makes it visible again because a recycled view may come from either row.
                secondButton.setVisibility(View.GONE);
                // The divider separates temperature from the wind row below; the wind row hides
                // its own divider because it is last.
                divider.setVisibility(View.VISIBLE);
                thirdButton.setText("°F");
                thirdButton.setContentDescription(context.getResources().getString(R.string.fahrenheit));
                // The stored code must be non-null, since equals is called on it; only C or F
                // checks a button, and any other code leaves both unchecked.
                firstButton.setChecked(temperatureUnit.equals("C"));
                thirdButton.setChecked(temperatureUnit.equals("F"));
                // Listeners are reassigned on every bind, replacing whichever ones the recycled
                // row had from its previous position.
                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settings.setTemperature("C");
                        // Only the temperature listeners make this call; the wind listeners below
                        // do not.
                        NotificationUtil.refreshNotification(context);
                    }
                });
                thirdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settings.setTemperature("F");
                        NotificationUtil.refreshNotification(context);
                    }
                });
                break;
            case 1:
                title.setText(context.getResources().getString(R.string.wind));
                firstButton.setText(context.getResources().getString(R.string.km_h));
                // Only the first wind button gets a spoken description; the other two are read
                // from their text.
                firstButton.setContentDescription(context.getResources().getString(R.string.talkback_km_h));
                secondButton.setText(context.getResources().getString(R.string.m_s));
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setText(context.getResources().getString(R.string.knot));
                divider.setVisibility(View.GONE);
                // Codes KMH, MS and KNOT map to the three buttons in order, and the listeners
                // below write the same codes.
                firstButton.setChecked(windUnit.equals("KMH"));
                secondButton.setChecked(windUnit.equals("MS"));
                thirdButton.setChecked(windUnit.equals("KNOT"));
                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settings.setWindSpeed("KMH");
                    }
                });
                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settings.setWindSpeed("MS");
                    }
                });
                thirdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settings.setWindSpeed("KNOT");
                    }
                });
                break;
            default:
                break;
        }

        return convertView;
    }
}
