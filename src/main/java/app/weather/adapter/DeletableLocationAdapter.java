/*
 * Shows a reorderable list of key and location pairs, using the drag list library, where each row
 * shows the county and city names and a delete checkbox. Checked rows are kept as pair objects in
 * checkedItems, restored on every rebind and changed by each checkbox toggle. Each toggle is also
 * reported to the listener from setListener, which must be set before any box can change. Each
 * row's view tag carries the pair's key string.
 */
package app.weather.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import tr.com.beldelin.meteoroloji.platform.model.WeatherLocation;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class DeletableLocationAdapter extends DragItemAdapter<Pair<String, WeatherLocation>, DeletableLocationAdapter.ItemViewHolder> {
    private int itemLayoutResId;
    private int dragHandleId;
    private boolean dragOnLongPress;
    private int preselectedPosition;
    private DeletableLocationAdapter.OnItemCheckedListener listener;
    /**
     * Entries are matched by pair equality, so two equal pairs in the list share one checked
     * state.
     */
    private HashSet<Pair<String, WeatherLocation>> checkedItems = new HashSet<>();

    public DeletableLocationAdapter(ArrayList<Pair<String, WeatherLocation>> list, int itemLayoutResId, int dragHandleId, boolean dragOnLongPress, int preselectedPosition) {
        super();
        this.itemLayoutResId = itemLayoutResId;
        this.dragHandleId = dragHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.preselectedPosition = preselectedPosition;
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The id is the pair's hash, so equal pairs get the same id; setHasStableIds(true) in the
        // constructor depends on this value staying the same for a given row.
        return mItemList.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        WeatherLocation itemLocation = mItemList.get(holder.getAdapterPosition()).second;

        holder.countyNameView.setText("");
        holder.cityNameView.setText("");

        if (itemLocation != null) {
            if (itemLocation.ilce != null && !itemLocation.ilce.equals("")) {
                holder.countyNameView.setText(itemLocation.ilce + ", ");
            }
            if (itemLocation.il != null && !itemLocation.il.equals("")) {
                holder.cityNameView.setText(itemLocation.il);
            }
        }

        // The old listener is detached first, so restoring the checked state of a recycled row
        // does not run the previous row's callback and change checkedItems.
        holder.deleteCheckBox.setOnCheckedChangeListener(null);
        holder.deleteCheckBox.setChecked(checkedItems.contains(mItemList.get(holder.getAdapterPosition())));
        holder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read again at toggle time because dragging can move the row
                // after binding; a position outside the list skips the set update.
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < mItemList.size()) {
                    if (isChecked) {
                        checkedItems.add(mItemList.get(pos));
                    } else {
                        checkedItems.remove(mItemList.get(pos));
                    }
                }
                // Runs even when pos is outside the list, so the listener may receive -1.
                listener.onItemChecked(pos, isChecked);
            }
        });

        // The preselection fires only once, because the position is reset to -1 first.
        // setChecked(true) then runs with the new listener attached, so the row is added to
        // checkedItems and reported as a user check would be. For example, with 2 row 2 is checked
        // on its first bind, and later binds leave it alone.
        if (preselectedPosition == holder.getAdapterPosition()) {
            preselectedPosition = -1;
            holder.deleteCheckBox.setChecked(true);
        }

        // The tag holds the pair's key string, so the row view can be matched back to its entry.
        holder.itemView.setTag(mItemList.get(holder.getAdapterPosition()).first);
    }

    @Override
    public DeletableLocationAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutResId, parent, false);
        return new DeletableLocationAdapter.ItemViewHolder(view, dragHandleId, dragOnLongPress);
    }

    /*
     * INNER CLASSES
     */

    class ItemViewHolder extends DragItemAdapter.ViewHolder {
        TextView countyNameView;
        TextView cityNameView;
        CheckBox deleteCheckBox;

        ItemViewHolder(final View itemView, int handleResId, boolean dragOnLongPress) {
            // The handle id and the long-press flag go to the library holder, which uses them to
            // start drags.
            super(itemView, handleResId, dragOnLongPress);

            this.countyNameView = (TextView) itemView.findViewById(R.id.location_item_county_name);
            this.cityNameView = (TextView) itemView.findViewById(R.id.location_item_city_name);
            this.deleteCheckBox = (CheckBox) itemView.findViewById(R.id.delete_checkbox);
        }
    }

    public interface OnItemCheckedListener {
        /**
         * adapterPosition can be -1 when the holder had no position at toggle time.
         */
        void onItemChecked(int adapterPosition, boolean isChecked);
    }

    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }
}
