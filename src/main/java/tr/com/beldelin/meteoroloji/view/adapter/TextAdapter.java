package tr.com.beldelin.meteoroloji.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Adapter for preferences (settings) list.
 * An item has text and an accesory image.
 * One of the images is checked.
 *
 */
public class TextAdapter extends ArrayAdapter<String> {

    private final Context mContext;
    private List<String> items; //list items
    private int checkPosition, mLayoutResourceId;

    /**
     * Constructor of adapter.
     * Sets adapter fields with parameters.
     *
     * @param context context which the adapter runs
     * @param layoutResourceId defines a resource identifier of an XML layout file.
     * @param items array list for list view items
     * @param checkPosition checked position (zero based)
     */
    public TextAdapter(Context context, int layoutResourceId, List<String> items, int checkPosition ){
        // The items are not handed to the superclass. getCount and getItem read the held list
        // instead, so ArrayAdapter's own add and remove do not change what is shown.
        super(context, layoutResourceId);
        this.mContext  = context;
        this.mLayoutResourceId = layoutResourceId;
        this.items = items;
        this.checkPosition = checkPosition;
    }



    /***********************************************
     * BaseAdapter Override Methods
     ***********************************************/


    @Override
    public int getCount() {
        // A null list shows an empty page.
        if(items == null) return 0;
        return items.size();
    }

    @Override
    public String getItem(int position) {
        // Position must be within 0..size-1 of the held list.
        return items.get(position);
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

        // Any failure while binding is only logged. The view is returned as far as it was filled.
        try {
            // inflate the layout
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, parent, false);
            }

            // object
            String item = getItem(position);

            // get textview
            TextView txt = (TextView) convertView.findViewById(R.id.item_text);

            //image icon of accessory
            ImageView checkIcon = (ImageView) convertView.findViewById(R.id.item_check);

            //item divider
            View separator = convertView.findViewById(R.id.item_divider);

            txt.setText(item);

            //remove separator from last item
            if(position == getCount()-1){
                // Both branches set visibility because a recycled row may carry the other state.
                // Only the last row hides its divider.
                separator.setVisibility(View.GONE);
            }else{
                separator.setVisibility(View.VISIBLE);
            }

            // At most one row shows the check icon. A checkPosition outside 0..count-1 shows none.
            if(position == checkPosition){
                checkIcon.setVisibility(View.VISIBLE);
            }else{
                checkIcon.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    /************************************
     * setter methods
     *************************************/

    /**
     * Checks the item as specified and notifies that an item has been changed
     * @param position to check
     */
    public void checkItem(int position){
        // A full refresh rebinds every row, so the previously checked row hides its icon.
        checkPosition = position;
        notifyDataSetChanged();
    }

}
