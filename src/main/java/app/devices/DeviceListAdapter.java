package app.devices;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratania.cube.v5.R;

import ble.Device2;
import app.devices.DeviceInfo;

import app.activity.License;

import java.util.ArrayList;

/**
 * Binds a list of Device2 into rows. textIds must hold at least two IDs: the name view first, then
 * the second-line view.
 */
public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Device2> items = null;
    private LayoutInflater inflater;
    private int layoutId;
    private int[] textIds;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    
    public DeviceListAdapter(Context context, ArrayList<Device2> items, int resourceId, int[] textIds) {
        this.context = context;
        this.items = items;
        this.layoutId = resourceId;
        this.textIds = textIds;
        inflater = LayoutInflater.from(context);
    }
    
    public int getSelectedPosition() {
    	return selectedPosition;
    }
    
    /**
     * Redraws the list so the highlight moves to the new row.
     */
    public void setSelectedPosition(int selected) {
    	selectedPosition = selected;
    	notifyDataSetChanged();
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
        // The ID is the position, so it changes whenever the list changes.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their earlier colours, so both selection branches set the background
        // and text colours again.
        View view = convertView;
    	try {
	        if (view == null) {
	        	view = inflater.inflate(layoutId, parent, false);
	        }
	        
	        TextView textViewName = view.findViewById(textIds[0]);
	        TextView textViewAddress = view.findViewById(textIds[1]);
	        
	        Device2 device = items.get(position);
	        
	        // When the license is expired, the second line shows the status summary instead of the
	        // address, and the optional l2_text view shows the detail in parentheses.
	        if (!License.isExpired()) {
	        	textViewName.setText(device.getName());
        		textViewAddress.setText(device.getAddress());
	        }
	        else {
	        	DeviceInfo status = device.getStatus();
	        	textViewName.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
	        	textViewName.setText(device.getName());
        		textViewAddress.setText(status.summary);
	        	
	        	TextView textViewL2 = view.findViewById(R.id.l2_text);
        		if (textViewL2 != null) {
        			textViewL2.setVisibility(View.VISIBLE);
	        		textViewL2.setText("(" + status.detail + ")");
        		}
	        }
	        
	        if (selectedPosition == position) {
		    	view.setBackgroundColor(view.getResources().getColor(R.color.colorBrataniaBlueSelection));
		    	textViewName.setTextColor(Color.BLACK);
		    	textViewAddress.setTextColor(Color.BLACK);
	        }
	        else {
		    	view.setBackgroundColor(Color.WHITE);
		    	textViewName.setTextColor(Color.BLACK);
		    	textViewAddress.setTextColor(Color.BLACK);
	        }
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return view;
    }
}
