/*
 * Shows receiver identity and status as a title/value list, built the same way as the network
 * list. onCreateView stores the inflated layout in view, and onActivityCreated calls updateUI2.
 * updateUI2 reads deviceInfo from the shared ReceiverBase instance, blanks null or empty strings,
 * and pairs the values with the YiQi_info titles by index. The status row is derived: the
 * rtkStatus ordinal picks a label, and when config.version is 3 the current solution text from
 * SolutionManager replaces it. The rows list and SimpleAdapter are created once and refilled on
 * later calls.
 */
package app.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.activity.AppHelper;
import app.gps.fragment.BaseSateFragment;
import com.bratania.cube.v5.R;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReceiverInfoFragment extends BaseSateFragment {

	/**
	 * Kept for the fragment's lifetime and refilled in place, since the adapter reads from this
	 * same list object.
	 */
	private ArrayList<Map<String, String>> rows = null;
	private String[] titles = null;
	private SimpleAdapter adapter = null;
	
	@Override
	public void updateUI2() {
		// Needs the view inflated in onCreateView.
		ListView lvInfo = view.findViewById(R.id.detail_list);
				
		if(rows == null) {
			rows = new ArrayList<Map<String, String>>();
		} else {
			rows.clear();
		}

		if(titles == null) {
			// Read once; later updates reuse the cached array.
			titles = getResources().getStringArray(R.array.YiQi_info);
		}

		// Null and empty both map to "", so an unknown field shows as a blank value.
		String serial = ((ReceiverBase.ensureInstance().deviceInfo.serial != null) && !ReceiverBase.ensureInstance().deviceInfo.serial.isEmpty()) ?
						ReceiverBase.ensureInstance().deviceInfo.serial : "";
		String firmware = ((ReceiverBase.ensureInstance().deviceInfo.firmware != null) && !ReceiverBase.ensureInstance().deviceInfo.firmware.isEmpty()) ?
						ReceiverBase.ensureInstance().deviceInfo.firmware : "";
		String hardware = ((ReceiverBase.ensureInstance().deviceInfo.hardware != null) && !ReceiverBase.ensureInstance().deviceInfo.hardware.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.hardware : "";
		String model = ((ReceiverBase.ensureInstance().deviceInfo.model != null) && !ReceiverBase.ensureInstance().deviceInfo.model.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.model : "";
		String manufacturer = ((ReceiverBase.ensureInstance().deviceInfo.manufacturer != null) && !ReceiverBase.ensureInstance().deviceInfo.manufacturer.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.manufacturer : "";
		String boardModel = ((ReceiverBase.ensureInstance().deviceInfo.gpsBoard != null) && !ReceiverBase.ensureInstance().deviceInfo.gpsBoard.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.gpsBoard : "";
		String boardSerial = ((ReceiverBase.ensureInstance().deviceInfo.boardSerial != null) && !ReceiverBase.ensureInstance().deviceInfo.boardSerial.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.boardSerial : "";
		String moduleVersion = ((ReceiverBase.ensureInstance().deviceInfo.moduleVersion != null) && !ReceiverBase.ensureInstance().deviceInfo.moduleVersion.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.moduleVersion : "";
		String moduleSerial = ((ReceiverBase.ensureInstance().deviceInfo.moduleSerial != null) && !ReceiverBase.ensureInstance().deviceInfo.moduleSerial.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.moduleSerial : "";
		String bootVersion = ((ReceiverBase.ensureInstance().deviceInfo.bootVersion != null) && !ReceiverBase.ensureInstance().deviceInfo.bootVersion.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.bootVersion : "";
		String kernelVersion = ((ReceiverBase.ensureInstance().deviceInfo.kernelVersion != null) && !ReceiverBase.ensureInstance().deviceInfo.kernelVersion.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.kernelVersion : "";
		String chipset = ((ReceiverBase.ensureInstance().deviceInfo.chipset != null) && !ReceiverBase.ensureInstance().deviceInfo.chipset.isEmpty()) ? 
						ReceiverBase.ensureInstance().deviceInfo.chipset : "";
		String sysInfo = "";
		// Labels follow the declaration order of the rtkStatus enum, so reordering its constants
		// changes what is shown. Ordinals 0 and 1 give fixed English text and 2 to 6 give
		// localized strings; for example, ordinal 6 shows SYS_ROVER_FIX. Any other ordinal leaves
		// the row blank.
		switch(ReceiverBase.ensureInstance().deviceInfo.rtkStatus.ordinal()) {
		case 0:
			sysInfo = "none";
			break;
		case 1:
			sysInfo = "Initialize";
			break;
		case 2:
			sysInfo = AppHelper.getString(R.string.SYS_BASE_PENDING);
			break;
		case 3:
			sysInfo = AppHelper.getString(R.string.SYS_BASE_TANSMIT);
			break;
		case 4:
			sysInfo = AppHelper.getString(R.string.SYS_BASE_STOP);
			break;
		case 5:
			sysInfo = AppHelper.getString(R.string.SYS_ROVER_SINGLE);
			break;
		case 6:
			sysInfo = AppHelper.getString(R.string.SYS_ROVER_FIX);
			break;
		default:
			break;
		}
		// work mode 3 (rover) shows the solution text instead of the status
		if(ReceiverBase.ensureInstance().config.version == 3) {
			// This replaces the switch result entirely, even when the switch found a label.
			sysInfo = SolutionManager.getInstance().getSolutionTextLocked();
		}

		String buildDate = ((ReceiverBase.ensureInstance().deviceInfo.buildDate != null) && !ReceiverBase.ensureInstance().deviceInfo.buildDate.isEmpty()) ?
						ReceiverBase.ensureInstance().deviceInfo.buildDate : "";
		String buildNumber = ((ReceiverBase.ensureInstance().deviceInfo.buildNumber != null) && !ReceiverBase.ensureInstance().deviceInfo.buildNumber.isEmpty()) ?
						ReceiverBase.ensureInstance().deviceInfo.buildNumber : "";
		String extra = ((ReceiverBase.ensureInstance().deviceInfo.extra != null) && !ReceiverBase.ensureInstance().deviceInfo.extra.isEmpty()) ?
						ReceiverBase.ensureInstance().deviceInfo.extra : "";
		
		// Sixteen values in the order of the YiQi_info titles; sysInfo fills the thirteenth row.
		String values[] = new String[] {
			serial,
	    	firmware,
	    	hardware,
	    	model,
	    	manufacturer,
	    	boardModel,
	    	boardSerial,
	    	moduleVersion,
	    	moduleSerial,
	    	bootVersion,
	    	kernelVersion,
	    	chipset,
	    	sysInfo,
	    	buildDate,
	    	buildNumber,
	    	extra,
		};
		
		// Rows follow the titles. A title with no matching value gets "", and values past the last
		// title are dropped.
		for(int i = 0; i < titles.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Title", titles[i]);
			item.put("Content", i < values.length ? values[i] : "");
			rows.add(item);
		}

		// The adapter is made once. A recreated list view has a different adapter or none, so the
		// existing adapter is set again before notifyDataSetChanged redraws the refilled rows.
		if(adapter == null) {
			adapter = new SimpleAdapter(
					view.getContext(),
				rows,
				R.layout.doublelistitem,
				new String[] { "Title", "Content" },
				new int[] {R.id.l_text, R.id.r_text}
			);
			lvInfo.setAdapter(adapter);
		} else {
			if(lvInfo.getAdapter() != adapter) {
				lvInfo.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists, so resources and AppHelper strings can be read.
        updateUI2();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to container here; the returned view is kept in the view field for
		// updateUI2.
		view = inflater.inflate(R.layout.fragment_data_list, container, false);
		return view;
	}
}
