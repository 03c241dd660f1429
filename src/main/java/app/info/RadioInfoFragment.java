package app.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.gnss2.ReceiverConfig;
import app.gps.fragment.BaseSateFragment;
import com.bratania.cube.v5.R;
import gnss.receiver.ReceiverBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the receiver's radio module (model, serial number, hardware, firmware, BIOS, manufacture date) as title/value rows. Titles come from the Radio_info string array.
 */
public class RadioInfoFragment extends BaseSateFragment {
	private final ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;

	@Override
	public void updateUI2() {
		ReceiverConfig info = ReceiverBase.ensureInstance().deviceInfo;
		// Position i pairs with titles[i], so this order must match the Radio_info array.
		String[] values = new String[] {
			info.radio.model,
			info.radio.serial,
			info.radio.hardware,
			info.radio.firmware,
			info.radio.bios,
			info.radio.manufactureDate
		};
		String[] titles = getResources().getStringArray(R.array.Radio_info);

		// Cleared in place because the adapter holds this same list.
		rows.clear();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Title", titles[i]);
			item.put("Content", (i < values.length && values[i] != null) ? values[i] : "");
			rows.add(item);
		}

		if (adapter == null) {
			adapter = new SimpleAdapter(view.getContext(), rows, R.layout.doublelistitem,
					new String[] { "Title", "Content" }, new int[] { R.id.l_text, R.id.r_text });
			ListView lvRecords = view.findViewById(R.id.detail_list);
			lvRecords.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateUI2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_data_list, container, false);
		return view;
	}
}
