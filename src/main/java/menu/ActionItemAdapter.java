package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows menu items as cells of a grid, or as rows in list mode. Each item gives its icon in zone,
 * its label as a string resource in mode (or as text in unit, or a project's name in datum) and its
 * action in fitState.
 */
public class ActionItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<CoordSystemInfo> items;
    private boolean listMode = false;
    private int selectedPosition = -1;

    public ActionItemAdapter(Context context, List<CoordSystemInfo> items) {
        this.context = context;
        this.items = (items != null) ? items : new ArrayList<CoordSystemInfo>();
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * True when both adapters hold the same items in the same order.
     */
    public boolean isSameAs(ActionItemAdapter other) {
        if (other == null || other.items.size() != items.size())
            return false;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i)))
                return false;
        }
        return true;
    }

    public MenuItemType getItemType(int position) {
        return items.get(position).fitState;
    }

    /**
     * The label of the item at position; type is the item's action.
     */
    public String getItemName(MenuItemType type, int position) {
        CoordSystemInfo item = items.get(position);
        if (item.unit != null && !item.unit.isEmpty())
            return item.unit;
        if (item.datum != null)
            return item.datum;
        return (item.mode > 0) ? context.getString(item.mode) : "";
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_action_menu, parent, false);

        CoordSystemInfo item = items.get(position);
        ((LinearLayout) view).setOrientation(listMode ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        ImageView icon = view.findViewById(R.id.buttonImage);
        if (item.zone > 0)
            icon.setImageResource(item.zone);
        else
            icon.setImageDrawable(null);

        TextView label = view.findViewById(R.id.buttonText);
        label.setText(getItemName(item.fitState, position));

        view.setBackgroundResource(position == selectedPosition ? R.color.highlight : android.R.color.transparent);
        return view;
    }
}
