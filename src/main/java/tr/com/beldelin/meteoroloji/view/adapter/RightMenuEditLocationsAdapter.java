/*
 * Backs a draggable list of saved locations in which each row shows county and city names and a
 * delete checkbox. Items are pairs of a string key and a location. The adapter keeps the set of
 * checked pairs itself, so check state follows the item rather than the row view. It reports each
 * toggle, with the row position, to the listener set through setOnItemCheckedChangeListener. One
 * position may be checked automatically the first time it is bound.
 */
package tr.com.beldelin.meteoroloji.view.adapter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class RightMenuEditLocationsAdapter extends DragItemAdapter<Pair<String, WeatherLocation>, RightMenuEditLocationsAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Position to check once when it is first bound; it is set to -1 after use so later rebinds of
     * that position do not check it again.
     */
    private int initiallyCheck;
    private ItemCheckedChangeListener mItemCheckedChangeListener;
    /**
     * Checked items are compared by pair equality, so a checked row stays checked after it is
     * dragged to another position.
     */
    private final Set<Pair<String, WeatherLocation>> mCheckedItems = new HashSet<>();

    public RightMenuEditLocationsAdapter(ArrayList<Pair<String, WeatherLocation>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, int initiallyCheck) {

        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        this.initiallyCheck = initiallyCheck;
        // Stable ids come from getUniqueItemId, which lets the drag list track rows while they
        // move.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    @NonNull
    public RightMenuEditLocationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view, mGrabHandleId, mDragOnLongPress);
    }

    public void setOnItemCheckedChangeListener(ItemCheckedChangeListener checkedChangeListener) {
        mItemCheckedChangeListener = checkedChangeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RightMenuEditLocationsAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        WeatherLocation location = mItemList.get(holder.getAdapterPosition()).second;

        // Both names are cleared first because a recycled holder still shows the previous row's
        // text.
        holder.countyTextView.setText("");
        holder.cityTextView.setText("");

        if (location != null) {
            // set county name
            if (location.ilce != null && !location.ilce.equals("")) {
                holder.countyTextView.setText(location.ilce + ", ");
            }

            // set city name
            if (location.il != null && !location.il.equals("")) {
                holder.cityTextView.setText(location.il);
            }
        }

        // Recycled holders keep the previous row's check state, so restore this row's own state
        // without notifying the listener.
        final Pair<String, WeatherLocation> item = mItemList.get(holder.getAdapterPosition());
        holder.deleteCheckBox.setOnCheckedChangeListener(null);
        holder.deleteCheckBox.setChecked(mCheckedItems.contains(item));

        // The listener updates the checked set before notifying, so the set already reflects the
        // change when the listener runs.
        holder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckedItems.add(item);
                } else {
                    mCheckedItems.remove(item);
                }
                mItemCheckedChangeListener.onItemCheckedChange(holder.getAdapterPosition(), isChecked);
            }
        });

        // Checking here, after the listener is installed, fires it, so the item joins the checked
        // set and the listener hears of it just as it would from a user tap.
        if (initiallyCheck == holder.getAdapterPosition()) {
            initiallyCheck = -1;
            holder.deleteCheckBox.setChecked(true);
        }

        // Tags the row view with the pair's string key so code holding only the view can find
        // which item it shows.
        holder.itemView.setTag(mItemList.get(holder.getAdapterPosition()).first);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The id is the pair's hash code, so two equal pairs share an id.
        return mItemList.get(position).hashCode();
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView countyTextView;
        TextView cityTextView;
        CheckBox deleteCheckBox;

        ViewHolder(final View itemView, int handleId, boolean dragOnLongPress) {
            super(itemView, handleId, dragOnLongPress);

            countyTextView = (TextView) itemView.findViewById(R.id.location_item_county_name);
            cityTextView = (TextView) itemView.findViewById(R.id.location_item_city_name);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.delete_checkbox);
        }

    }

    public interface ItemCheckedChangeListener {
        void onItemCheckedChange(int position, boolean checkedChange);
    }
}
