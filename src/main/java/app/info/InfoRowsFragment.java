package app.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.gps.fragment.BaseSateFragment;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A receiver information page of title/value rows, as NetworkInfoFragment shows them: the titles
 * come from a string array and each value pairs with the title at its position.
 */
public abstract class InfoRowsFragment extends BaseSateFragment {
	private final ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;

	/** Shows the titles of the array with the values (null or missing values show empty). */
	protected void showRows(int titlesArrayId, String[] values) {
		String[] titles = getResources().getStringArray(titlesArrayId);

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
		adapter = null;
		return view;
	}
}
