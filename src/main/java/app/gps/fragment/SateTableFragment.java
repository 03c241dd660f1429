/*
 * Shows the current satellites as a table. updateUI2 reads the satellite summary from the shared
 * SolutionManager while it is locked and turns each satellite into a map of display strings in
 * stateRows. SateAdapter works on that same list object, so clearing it, refilling it and
 * notifying the adapter is enough to refresh the table. The header and every row contain
 * horizontal scroll views. Touches on the header or the list are forwarded to the header's scroll
 * view, and each row mirrors the header's scroll position, which keeps the columns aligned. Each
 * row's background colour is chosen by the first character of its formatted satellite id.
 */
package app.gps.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.gnss2.SatelliteInfo;
import app.gnss2.SatelliteInfoSummary;
import app.gnss2.SatelliteList;
import app.nmea2.SvId;

import com.bratania.base.custom.CustomHScrollView;
import com.bratania.cube.v5.R;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SateTableFragment extends BaseSateFragment
{
    /**
     * One SvId is reused for every row. formatId is called right after its fields are set, so each
     * row still gets its own string.
     */
    private final SvId idHolder = new SvId();
    public ArrayList<Map<String, String>> stateRows;


    @Override
    public void updateUI2()
    {
        // Returns before touching resources or the view when the fragment is not attached.
        if (isAdded() == false) return;

        ListView listview = (ListView)view.findViewById(R.id.lv_1);
        if (stateRows == null)
            stateRows = new ArrayList<Map<String, String>>();
        else
            this.stateRows.clear();
        SatelliteInfoSummary summary = null;
        SessionHandle sh = SolutionManager.getSharedInstance();
        try
        {
            // The summary is read while the solution manager is locked, and the finally block
            // releases the lock even if the read throws.
            summary = ((SolutionManager)sh).lockWithTrace("updateUI()").getExternalSource();
        }
        finally
        {
            ((SolutionManager)sh).profiler.unlockWithTrace("updateUI()");
        }
        // Without a summary, the rows stay cleared from above and the adapter is left untouched.
        if (summary == null) return;

        SatelliteList sateList = summary.getSateInfoList();
        if (sateList != null)
        {
            // 卫星列表
            for (int i=0; i<sateList.size(); i++)
            {
                HashMap<String, String> map = new HashMap<>();
                SatelliteInfo o = sateList.get(i);

                // 按卫星系统的序号设置编号所属的系统
                switch (o.getSystem().ordinal())
                {
                    // Ordinals 1 and 2 keep their value, ordinal 3 maps to system 99, and ordinals
                    // 4 to 7 map to one less than their ordinal. Any other ordinal, including 0,
                    // falls through to a plain two-wide PRN number.
                    case 1:
                    {
                        idHolder.system = 1;
                        idHolder.number = (short)o.getPrn();
                        map.put("Sate_ID", idHolder.formatId(true)); break;
                    }
                    case 2:
                    {
                        idHolder.system = 2;
                        idHolder.number = (short)o.getPrn();
                        map.put("Sate_ID", idHolder.formatId(true)); break;
                    }
                    case 3:
                    {
                        idHolder.system = 99;
                        idHolder.number = (short)o.getPrn();
                        map.put("Sate_ID", idHolder.formatId(true)); break;
                    }
                    case 4:
                    {
                        idHolder.system = 3;
                        idHolder.number = (short)o.getPrn();
                        map.put("Sate_ID", idHolder.formatId(true)); break;
                    }
                    case 5:
                    {
                        idHolder.system = 4;
                        idHolder.number = (short)o.getPrn();
                        map.put("Sate_ID", idHolder.formatId(true)); break;
                    }
                    case 6:
                    {
                        idHolder.system = 5;
                        idHolder.number = (short)o.getPrn();
                        map.put("Sate_ID", idHolder.formatId(true)); break;
                    }
                    case 7:
                    {
                        idHolder.system = 6;
                        idHolder.number = (short)o.getPrn();
                        map.put("Sate_ID", idHolder.formatId(true)); break;
                    }
                    default:
                    {
                        map.put("Sate_ID", StringFormat.formatWithLocale(Locale.ENGLISH, "%2d", o.getPrn()));
                        break;
                    }
                }
                // Signal values below 1 are shown as N/A: 0.5 gives N/A, while 42.0 gives 42.0.
                map.put("Sate_L1", o.getSnr1() < 1.f ? "N/A" : "" + o.getSnr1());
                map.put("Sate_L2", o.getSnr2() < 1.f ? "N/A" : "" + o.getSnr2());
                map.put("Sate_L5", o.getSnr3() < 1.f ? "N/A" : "" + o.getSnr3());
                // These three keys are localized resource strings, so getView must read them back
                // with the same getString calls.
                map.put(getString(R.string.title_state), String.valueOf(o.getStatus().swigValue()));
                map.put(getString(R.string.title_azimuth), StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", o.getAzimuth()));
                map.put(getString(R.string.string_elevation), StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", o.getElevation()));
                stateRows.add(map);
            }
        }
        // The adapter is built once per view over stateRows. Later refreshes only notify it, because the
        // list object never changes.
        if (adapter == null)
        {
            adapter = new SateAdapter(view.getContext(), stateRows, R.layout.gps_state_table_item);
            listview.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Fills the table once; by this point onCreateView has already assigned view.
        updateUI2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.gps_state_sate_table_new, container, false);

        // The header gets a grey background and is made clickable so it receives touches, which
        // TouchSyncListener then passes to its scroll view.
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_2);
        titleLayout.setFocusable(true);
        titleLayout.setClickable(true);
        titleLayout.setBackgroundColor(Color.rgb(200, 200, 200));
        titleLayout.setOnTouchListener(new TouchSyncListener());
        ListView listview = (ListView) view.findViewById(R.id.lv_1);
        // Touches on the list are also sent to the header's scroll view.
        listview.setOnTouchListener(new TouchSyncListener());
        // A freshly inflated view needs its own adapter, so the next updateUI2 builds one and
        // attaches it to this view's ListView.
        adapter = null;
        return view;
    }

    SateAdapter adapter = null;
    RelativeLayout titleLayout = null;

    /**
     * Adapter over the shared row maps; each cell reads one of the keys written in updateUI2.
     */
    class SateAdapter extends BaseAdapter
    {
        private final ArrayList<Map<String, String>> rows;
        private final LayoutInflater inflater;
        private final int layoutRes;

        /**
         * Stores the list it is given rather than a copy, so changes to stateRows appear after
         * notifyDataSetChanged.
         */
        SateAdapter(Context context, ArrayList rows, int layoutRes)
        {
            this.layoutRes = layoutRes;
            this.rows = rows;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return rows.size();
        }

        @Override
        public Object getItem(int position)
        {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            Map<String, String> item = rows.get(position);
            // Only a freshly inflated row registers a listener on the header, so each row view is
            // linked to the header once, and recycled views reuse that link.
            if (convertView == null)
            {
                // Inflating the row and registering it with the header happen while the fragment's
                // monitor is held.
                synchronized (SateTableFragment.this)
                {
                    convertView = inflater.inflate(layoutRes, parent, false);
                    CustomHScrollView customScrollView = (CustomHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
                    holder = new ViewHolder();
                    holder.idText = (TextView) convertView.findViewById(R.id.salite_number);
                    holder.l1Text = (TextView) convertView.findViewById(R.id.TextView_L1);
                    holder.l2Text = (TextView) convertView.findViewById(R.id.TextView_L2);
                    holder.l5Text = (TextView) convertView.findViewById(R.id.TextView_L5);
                    holder.azimuthText = (TextView) convertView.findViewById(R.id.TextView_fangweijiao);
                    holder.elevationText = (TextView) convertView.findViewById(R.id.TextView_gaodujiao);
                    CustomHScrollView headCustomHorizontalScrollView = (CustomHScrollView) titleLayout.findViewById(R.id.horizontalScrollView1);
                    headCustomHorizontalScrollView.addScrollListener(new ScrollSyncListener(customScrollView));
                    convertView.setTag(holder);
                }
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.idText.setText(item.get("Sate_ID"));
            holder.l1Text.setText(item.get("Sate_L1"));
            holder.l2Text.setText(item.get("Sate_L2"));
            holder.l5Text.setText(item.get("Sate_L5"));
            holder.azimuthText.setText(item.get(getString(R.string.title_azimuth)));
            holder.elevationText.setText(item.get(getString(R.string.string_elevation)));

            String satId = item.get("Sate_ID");
            // A missing or empty id is replaced by a space so that charAt(0) cannot fail; such a
            // row keeps the default colour.
            if (satId == null || satId.length() == 0) satId = " ";

            // 按编号首字符设置行背景色
            int bkgColor = -1;
            // The first character of the id selects the colour; any character not listed keeps the
            // default of -1.
            switch( satId.charAt(0) )
            {
                case '0':
                    // OR-ing with 0xFF000000 forces full alpha for every listed colour.
                    bkgColor = 0xFFA9A9A9 | 0xFF000000; break;
                case 'C':
                    bkgColor = 0xFF90EE90 | 0xFF000000; break;
                case 'E':
                    bkgColor = 0xFFFF82AB | 0xFF000000; break;
                case 'G':
                    bkgColor = 0xFF00BFFF | 0xFF000000; break;
                case 'I':
                    bkgColor = 0xFF8000FF | 0xFF000000; break;
                case 'R':
                    bkgColor = 0xFFFF6347 | 0xFF000000; break;
                case 'Q':
                    bkgColor = 0xFF855000 | 0xFF000000; break;
            }
            convertView.setBackgroundColor(bkgColor);
            return convertView;
        }

        class ViewHolder
        {
            TextView idText;
            TextView l1Text;
            TextView l2Text;
            TextView l5Text;
            TextView azimuthText;
            TextView elevationText;
        }

        class ScrollSyncListener implements CustomHScrollView.OnScrollListener
        {
            CustomHScrollView scrollView;

            public ScrollSyncListener(CustomHScrollView scrollView)
            {
                this.scrollView = scrollView;
            }

            @Override
            public void onScrolled(int left, int top, int oldLeft, int oldTop)
            {
                // Moves this row's scroll view to the header's new offset.
                scrollView.smoothScrollTo(left, top);
            }
        }
    }

    class TouchSyncListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Each touch is replayed on the header's scroll view. Returning false lets the touched
            // view handle the event as well.
            HorizontalScrollView headCustomHorizontalScrollView = (HorizontalScrollView) titleLayout.findViewById(R.id.horizontalScrollView1);
            headCustomHorizontalScrollView.onTouchEvent(event);
            return false;
        }
    }
}
