/*
 * Shows a marine report as a fixed five-row list of label and text pairs, one row per report
 * field. getView inflates a row only when the list gives no view to reuse. It then stripes the
 * row's background by position and fills its title and text from the report held since
 * construction.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tr.com.beldelin.meteoroloji.platform.model.DenizRapor;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MarineForecastDetailsAdapter extends BaseAdapter {
    private Context context;
    private int layoutResourceId;
    private DenizRapor denizRapor;

    public MarineForecastDetailsAdapter(Context context, DenizRapor denizRapor) {
        this.context = context;
        layoutResourceId = R.layout.marine_forecast_details_item;
        this.denizRapor = denizRapor;
    }

    @Override
    public int getCount() {
        // The row count is fixed at five and matches positions 0 to 4 in getView, so adding a
        // report row means changing both.
        return 5;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView text = (TextView) convertView.findViewById(R.id.text);

        // Even positions get white and odd positions get the list-item color, so rows 0, 2 and 4
        // are white.
        if ((position % 2) == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.marine_forecast_list_item));
        }
        // Each position maps to one report field; the wave row (position 3) shows the deniz field.
        if (position == 0) {
            title.setText("Fırtına");
            text.setText(denizRapor.firtina);
        } else if (position == 1) {
            title.setText("Hava");
            text.setText(denizRapor.havaDurumu);
        } else if (position == 2) {
            title.setText("Rüzgar");
            text.setText(denizRapor.ruzgar);
        } else if (position == 3) {
            title.setText("Dalga");
            text.setText(denizRapor.deniz);
        } else if (position == 4) {
            title.setText("Görüş");
            text.setText(denizRapor.gorus);
        }

        return convertView;
    }
}
