/*
 * Shows the receiver's network details as a title/value list. onCreateView inflates the layout
 * into the inherited view field. onActivityCreated then calls updateUI2, which reads the
 * networkInfo and network fields of the shared ReceiverBase instance. It turns null or empty
 * strings into "" (firmware into a localized "none" text), pairs the values by index with titles
 * from the NetWork_info string array, and binds them through a SimpleAdapter. Later calls refill
 * the same rows list and reuse the same adapter.
 */
package app.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.gps.fragment.BaseSateFragment;
import com.bratania.cube.v5.R;
import gnss.receiver.ReceiverBase;
import text.StringFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkInfoFragment extends BaseSateFragment {
	/**
	 * Backing list of the adapter. It is cleared and refilled but never replaced, because the
	 * adapter keeps a reference to this exact list.
	 */
	private ArrayList<Map<String, String>> rows = null;
	/**
	 * Loaded from resources on the first update and then cached. Its length, not the length of the
	 * values array, decides how many rows appear.
	 */
	private String[] titles = null;
	private SimpleAdapter adapter = null;	

	@Override
	public void updateUI2() {
		// Depends on view having been set by onCreateView, so updateUI2 must not run before it.
		ListView lvRecords = view.findViewById(R.id.detail_list);

		if(rows == null) {
			rows = new ArrayList<Map<String, String>>();
		} else {
			rows.clear();
		}

		if(titles == null) {
			titles = getResources().getStringArray(R.array.NetWork_info);
		}
		
		// Each field below follows the same rule: null or empty gives "", so a missing value shows
		// as a blank cell instead of the text null.
		String type = ((ReceiverBase.ensureInstance().deviceInfo.networkInfo.type != null) && !ReceiverBase.ensureInstance().deviceInfo.networkInfo.type.isEmpty()) ?
							ReceiverBase.ensureInstance().deviceInfo.networkInfo.type : "";
		String operator = ((ReceiverBase.ensureInstance().deviceInfo.networkInfo.operator != null) && !ReceiverBase.ensureInstance().deviceInfo.networkInfo.operator.isEmpty()) ?
							ReceiverBase.ensureInstance().deviceInfo.networkInfo.operator : "";
		String signal = ((ReceiverBase.ensureInstance().deviceInfo.networkInfo.signal != null) && !ReceiverBase.ensureInstance().deviceInfo.networkInfo.signal.isEmpty()) ?
							ReceiverBase.ensureInstance().deviceInfo.networkInfo.signal : "";
		String address = ((ReceiverBase.ensureInstance().deviceInfo.networkInfo.address != null) && !ReceiverBase.ensureInstance().deviceInfo.networkInfo.address.isEmpty()) ? 
							ReceiverBase.ensureInstance().deviceInfo.networkInfo.address : "";
		String gateway = ((ReceiverBase.ensureInstance().deviceInfo.networkInfo.gateway != null) && !ReceiverBase.ensureInstance().deviceInfo.networkInfo.gateway.isEmpty()) ?
							ReceiverBase.ensureInstance().deviceInfo.networkInfo.gateway : "";
		String dns = ((ReceiverBase.ensureInstance().deviceInfo.networkInfo.dns != null) && !ReceiverBase.ensureInstance().deviceInfo.networkInfo.dns.isEmpty()) ?
							ReceiverBase.ensureInstance().deviceInfo.networkInfo.dns : "";
		String mac = ((ReceiverBase.ensureInstance().deviceInfo.networkInfo.mac != null) && !ReceiverBase.ensureInstance().deviceInfo.networkInfo.mac.isEmpty()) ?
							ReceiverBase.ensureInstance().deviceInfo.networkInfo.mac : "";
		String name = ((ReceiverBase.ensureInstance().deviceInfo.network.model != null) && !ReceiverBase.ensureInstance().deviceInfo.network.model.isEmpty()) ?
							ReceiverBase.ensureInstance().deviceInfo.network.model : "";

		// Unlike the other fields, a missing firmware shows the localized value_none string
		// instead of a blank.
		String versionText = ((ReceiverBase.ensureInstance().deviceInfo.network.firmware != null) && !ReceiverBase.ensureInstance().deviceInfo.network.firmware.isEmpty()) ?
				ReceiverBase.ensureInstance().deviceInfo.network.firmware : getString(R.string.value_none);
		// Locale.ENGLISH keeps the count in ASCII digits whatever the device locale, so a simCount
		// of 2 shows as "2".
		String sim = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", ReceiverBase.ensureInstance().deviceInfo.networkInfo.simCount);
		if(sim == null || sim.isEmpty()) sim = "";
		String id = ((ReceiverBase.ensureInstance().deviceInfo.network.imei != null) && !ReceiverBase.ensureInstance().deviceInfo.network.imei.isEmpty()) ?
				ReceiverBase.ensureInstance().deviceInfo.network.imei : "";
		
		// The order must match the NetWork_info titles, since row i shows values[i] beside
		// titles[i].
		String values[] = new String[] {
			type,
			operator,
			signal,
			address,
			gateway,
			dns,
			mac,
			name,
			versionText,
			sim,
			id
		};
		
		// If there are more titles than the 11 values, the extra rows get an empty value; with 13
		// titles, rows 11 and 12 are blank. Values beyond the last title are never shown.
		for(int i = 0; i < titles.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			// These keys must match the from array given to the SimpleAdapter below.
			item.put("Title", titles[i]);
			item.put("Content", i < values.length ? values[i] : "");
			rows.add(item);
		}
		
		// The adapter is built once. Later refreshes reattach it to a recreated list and notify it of changes to rows.
		if(adapter == null) {
			adapter = new SimpleAdapter(
					view.getContext(),
				rows,
				R.layout.doublelistitem,
				new String[] { "Title", "Content" },
				new int[] {R.id.l_text, R.id.r_text}
			);
			lvRecords.setAdapter(adapter);
		} else {
			if(lvRecords.getAdapter() != adapter) lvRecords.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Fills the list once the activity exists, so getResources and getString can be used.
        updateUI2();
	}	
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment framework.
        view = inflater.inflate(R.layout.fragment_data_list, container, false);
        return view;
	}
}
