package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import tr.com.beldelin.meteoroloji.platform.data.DataManager;
import tr.com.beldelin.meteoroloji.view.util.NotificationUtil;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Units preferences page list adapter.
 * There are 2 sections:
 * -Temperature (Celcius and Fahrenheit)
 * -Wind Speed (Km/h, m/s, Knot)
 */
public class SettingsUnitsAdapter extends BaseAdapter {

    private Context context; //used for inflating, resources and notifications
    private int layoutResourceId;
    private DataManager dataManager;
    /**
     * Both values are read here and again each time a row is bound, so the checked states shown
     * follow what the click listeners save.
     */
    private String temperaturePreference, windPreference;

    /**
     * Constructor of adapter.
     * Sets list layout resource, gets the temperature and wind settings.
     *
     * @param context context which the adapter runs
     */
    public SettingsUnitsAdapter(Context context){

        this.context = context;
        this.layoutResourceId = R.layout.settings_units_item;

        //current temperature and speed choices
        dataManager = new DataManager(context);
        temperaturePreference = dataManager.temperaturePreference();
        windPreference = dataManager.windSpeedPreference();

    }


    /***********************************************
     * BaseAdapter Override Methods
     ***********************************************/



    @Override
    public int getCount() {
        // The list always has two rows: position 0 is temperature and position 1 is wind speed.
        // getView fills no other position.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // There are no backing item objects. Each row is built entirely in getView from the cached
        // preferences.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns View for position as specified.
     * @param position index of list item
     * @param convertView recycled view
     * @param parent parent of view which the new view is returned (no matter which include it directly or indirectly)
     *
     * @return View for given position
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // inflate the layout
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        //ui items
        TextView title = (TextView) convertView.findViewById(R.id.units_item_title);
        RadioButton button1 = (RadioButton) convertView.findViewById(R.id.button21);
        RadioButton button2 = (RadioButton) convertView.findViewById(R.id.button22);
        RadioButton button3 = (RadioButton) convertView.findViewById(R.id.button23);
        View elementListDivider = convertView.findViewById(R.id.settings_item_divider);

        // Views can be recycled, so each branch sets its own texts, checked states and click
        // listeners.
        if(position == 0){ //temperature

            title.setText(context.getResources().getString(R.string.temperature));

            button1.setText("°C");
            button1.setContentDescription(context.getResources().getString(R.string.centigrade) );
            // Temperature has only two units. The middle button is hidden, and button1 and button3
            // carry Celsius and Fahrenheit.
            button2.setVisibility(View.GONE);
            elementListDivider.setVisibility(View.VISIBLE);
            button3.setText("°F");
            button3.setContentDescription(context.getResources().getString(R.string.fahrenheit));

            //current choice
            temperaturePreference = dataManager.temperaturePreference();
            button1.setChecked( temperaturePreference.equals("C"));
            // The stored codes "C" and "F" must equal the strings saved by the listeners below. A
            // stored value matching neither leaves both buttons unchecked.
            button3.setChecked( temperaturePreference.equals("F"));

            // set the interactions/listeners and rendering
            button1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saving a temperature unit is followed by a notification rebuild. Wind
                    // changes below save only and do not rebuild it.
                    dataManager.saveTemperaturePreference("C");
                    NotificationUtil.buildNotification(context);
                }
            });

            button3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dataManager.saveTemperaturePreference("F");
                    NotificationUtil.buildNotification(context);
                }
            });

        } else if(position == 1){ //wind

            title.setText(context.getResources().getString(R.string.wind));

            button1.setText(context.getResources().getString(R.string.km_h));
            button1.setContentDescription(context.getResources().getString(R.string.talkback_km_h) );
            button2.setText(context.getResources().getString(R.string.m_s)); //m/s
            button2.setVisibility(View.VISIBLE);
            button3.setText(context.getResources().getString(R.string.knot));

            //hide divider of the last section
            elementListDivider.setVisibility(View.GONE);

            //current choice
            windPreference = dataManager.windSpeedPreference();
            button1.setChecked( windPreference.equals("KMH"));
            // The wind codes "KMH", "MS" and "KNOT" must match the strings passed to
            // saveWindSpeedPreference below. Any other stored value leaves no button checked.
            button2.setChecked( windPreference.equals("MS"));
            button3.setChecked( windPreference.equals("KNOT"));

            // set the interactions/listeners and rendering
            button1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dataManager.saveWindSpeedPreference("KMH");
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dataManager.saveWindSpeedPreference("MS");
                }
            });

            button3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dataManager.saveWindSpeedPreference("KNOT");
                }
            });
        }

        return convertView;
    }
}
