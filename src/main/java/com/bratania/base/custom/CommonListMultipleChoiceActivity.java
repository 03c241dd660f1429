/*
 * Abstract multiple-choice counterpart of the single-selection list: the same grey header whose
 * HorizontalScrollView receives the touches from the header and the list, and whose scroll changes
 * drive every row's scroll view. The adapter keeps a list of checked positions; a click toggles a
 * position in it and getView paints every checked row. selectAll, clearSelection and
 * getCheckedPositions work on that list and need onCreate to have built the adapter first. The
 * subclass supplies the row count, the column views and each row's strings.
 */
package com.bratania.base.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

/**
 *  适用于内容较多，但需添加轮廓的activity，可多选
 */
public abstract class CommonListMultipleChoiceActivity extends GeoBaseActivity {
    /**
     * Both layouts are read in onCreate, so a subclass must set them before super.onCreate runs.
     */
    protected int itemLayoutId = R.layout.data_view_item;
    protected int viewLayoutId = R.layout.view_data;

    private RelativeLayout headerLayout = null;
    private CheckableListAdapter adapter = null;
    private ListView listView = null;

    public static final int DEFAULT_POSITION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(viewLayoutId);

        headerLayout = (RelativeLayout) this.findViewById(R.id.listHeaderTitle);
        headerLayout.setFocusable(true);
        headerLayout.setClickable(true);
        headerLayout.setBackgroundColor(Color.rgb(200,200,200));
        headerLayout.setOnTouchListener(new MultiHeaderTouchListener());

        listView = (ListView) this.findViewById(R.id.listViewData);
        listView.setOnTouchListener(new MultiHeaderTouchListener());

        listView.setOnItemClickListener(new CheckItemClickListener());

        // 初始化adapter
        adapter = new CheckableListAdapter(this, itemLayoutId);
        listView.setAdapter(adapter);
    }

    /**
     * Returns the adapter's own list rather than a copy, in click order; example: clicking rows 4
     * then 1 gives [4, 1].
     */
    protected ArrayList<Integer> getCheckedPositions() {
        return adapter.checkedPositions;
    }

    protected void selectAll() {
        // Clearing first keeps each position once; example: with 3 rows the list becomes [0, 1,
        // 2].
        adapter.checkedPositions.clear();
        for (int i = 0; i < getItemCount(); i++) {
            adapter.checkedPositions.add(i);
        }
        adapter.notifyDataSetChanged();
    }

    protected void clearSelection() {
        adapter.checkedPositions.clear();
        adapter.notifyDataSetChanged();
    }

    protected void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    protected abstract int getItemCount();
    protected abstract ArrayList<TextView> findRowTextViews(View rowView);
    protected abstract ArrayList<String> getRowData(int position);

    class CheckableListAdapter extends BaseAdapter {
        Context context;
        int layoutRes;
        LayoutInflater inflater;
        ArrayList<Integer> checkedPositions = new ArrayList<>();

        CheckableListAdapter(Context context, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
            inflater = LayoutInflater.from(context);
        }

        /**
         * A linear scan; the Integer element is unboxed against the int argument, so positions
         * compare by value.
         */
        public boolean isChecked(int position) {
            boolean res = false;
            for (int i = 0; i < checkedPositions.size(); i++) {
                if (checkedPositions.get(i) == position) {
                    res = true;
                    break;
                }
            }
            return res;
        }

        public int getCount() {
            return getItemCount();
        }

        /**
         * 获取数据
         */
        public Object getItem(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ChoiceRowHolder holder;
            // A new view gets a ChoiceRowHolder and registers one listener with the header's
            // scroll view, so each inflated row adds one listener; the new row stays at its own
            // scroll offset until the header scrolls again.
            if (convertView == null) {
                synchronized ("lock") {
                    holder = new ChoiceRowHolder();
                    convertView = inflater.inflate(layoutRes, parent, false);

                    holder.scrollView =  (CustomHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
                    holder.textViews = findRowTextViews(convertView);

                    // 使分组的第一行中的滚动跟随scollView
                    CustomHScrollView scrollView1 = (CustomHScrollView) headerLayout.findViewById(R.id.horizontalScrollView1);
                    ChoiceHeaderScrollListener scrollListener = new ChoiceHeaderScrollListener(holder.scrollView);
                    scrollView1.scrollListeners.listeners.add(scrollListener);

                    convertView.setTag(holder);
                }
            } else {
                holder = (ChoiceRowHolder) convertView.getTag();
            }

            // Both colours are set because a recycled view keeps the background of its previous
            // position.
            if (isChecked(position)) {
                convertView.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            ArrayList<String> rowData = getRowData(position);
            if (rowData != null) {
                for (int i = 0; i < holder.textViews.size(); i++) {
                    if (i < rowData.size()) {
                        // Column 2 marked "FillColor" shows the colour passed through
                        // UnitUtils.parseInt from the text before the first '|', with no text.
                        if (i == 2 && rowData.get(i).contains("FillColor")) {
                            String[] subStr = rowData.get(i).split("\\|");
                            int col = UnitUtils.parseInt(subStr[0]);
                            holder.textViews.get(i).setBackgroundColor(col);
                            holder.textViews.get(i).setText("");
                        } else {
                            if (i == 2) {
                                // Clears a swatch that a recycled view may still show from an
                                // earlier "FillColor" row.
                                holder.textViews.get(i).setBackgroundColor(Color.TRANSPARENT);
                            }
                            holder.textViews.get(i).setText(rowData.get(i));
                        }
                    } else {
                        // Columns without a string are blanked, so a recycled view keeps no old
                        // text.
                        holder.textViews.get(i).setText("");
                    }
                }
            }
            return convertView;
        }

        class ChoiceRowHolder {
            ArrayList<TextView> textViews = null;
            CustomHScrollView scrollView = null;
        }

        class ChoiceHeaderScrollListener implements CustomHScrollView.OnScrollListener {
            CustomHScrollView scrollView;

            public ChoiceHeaderScrollListener(CustomHScrollView scrollView) {
                this.scrollView = scrollView;
            }
            @Override
            public void onScrolled(int scrollX, int scrollY, int oldX, int oldY) {
                scrollView.smoothScrollTo(scrollX, scrollY);
            }
        }
    }

    class CheckItemClickListener  implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            CheckableListAdapter lAdapter = adapter;

            // remove is given the int index i, so it removes the entry at that index rather than a
            // matching value; only the first match goes.
            if( lAdapter.isChecked(position) ){
                 for( int i =0; i< lAdapter.checkedPositions.size(); i++)
                 {
                     if (lAdapter.checkedPositions.get(i) == position) {
                          lAdapter.checkedPositions.remove(i);
                          break;
                     }
                 }
            }
            else{
                // Positions are appended, so the list keeps click order.
                lAdapter.checkedPositions.add(position);
            }

            lAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same forwarding as in the list setup: the event goes to the header's scroll view, and
     * returning false leaves the touched view's own handling intact.
     */
    class MultiHeaderTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            HorizontalScrollView view = (HorizontalScrollView) headerLayout.findViewById(R.id.horizontalScrollView1);
            view.onTouchEvent(event);
            return false;
        }
    }
}
