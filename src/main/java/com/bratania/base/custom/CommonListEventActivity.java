/*
 * Abstract activity for a table-style list with a fixed header row whose horizontal scroll offset
 * is copied into every row, while the subclass supplies the row count, each row's column text
 * views and each row's strings. Touches on the header or the list go to the header's
 * HorizontalScrollView, and its scroll changes reach each row through a HeaderScrollListener that
 * the adapter registers whenever it inflates a row. The adapter keeps a single selected position:
 * item clicks set or clear it, getView paints it, and onRowSelected is told of each change.
 * onButtonDelete asks for confirmation, then deletes the selected row or, with no valid selection,
 * all rows, and resets the selection. initViews must have run before the adapter-based helpers are
 * used.
 */
package com.bratania.base.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

public abstract class CommonListEventActivity extends GeoEventBaseActivity {
    /**
     * Both layouts are read in onCreate (viewLayoutId by setContentView, itemLayoutId when
     * initViews builds the adapter), so a subclass must change them before super.onCreate runs.
     */
    protected int itemLayoutId = R.layout.data_view_item;
    protected int viewLayoutId = R.layout.view_data;

    private RelativeLayout headerLayout = null;
    protected SelectableListAdapter adapter = null;
    private ListView listView = null;

    /**
     * When true, clicking the already selected row sets the selection to -1; when false, that
     * click only selects the same row again.
     */
    protected boolean allowDeselect = true; // 是否允许取消选中

    /**
     * When true, each row is handed to onRowBound after its values and selection colour are set.
     * Set before super.onCreate.
     */
    protected boolean callOnSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, which looks up the header and the list by
        // id inside it.
        setContentView(viewLayoutId);
        initViews();
    }

    /**
     * Builds the header and the list. A subclass may load its rows first and then call this.
     */
    protected void initViews() {
        headerLayout = (RelativeLayout) this.findViewById(R.id.listHeaderTitle);
        headerLayout.setFocusable(true);
        headerLayout.setClickable(true);
        headerLayout.setBackgroundColor(Color.rgb(200,200,200));
        // Returning false forwards the touch to the header's scroll view and still lets the header
        // handle it; a failed lookup or cast is caught and printed.
        headerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    HorizontalScrollView view=(HorizontalScrollView) headerLayout.findViewById(R.id.horizontalScrollView1);
                    view.onTouchEvent(event);
                } catch (Exception lEx) {
                    lEx.printStackTrace();
                }
                return false;
            }
        });

        listView = (ListView) this.findViewById(R.id.listViewData);
        // Horizontal drags over the rows also scroll the header, which then moves every row
        // through its HeaderScrollListener; returning false keeps the ListView's own vertical
        // scrolling and item clicks working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    HorizontalScrollView view=(HorizontalScrollView) headerLayout.findViewById(R.id.horizontalScrollView1);
                    view.onTouchEvent(event);
                } catch (Exception lEx) {
                    lEx.printStackTrace();
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new ItemClickListener());

        // 初始化adapter
        adapter = new SelectableListAdapter(this, itemLayoutId);
        // getSelectedPosition and refreshAdapter dereference this adapter, so calling them before
        // initViews throws a NullPointerException.
        listView.setAdapter(adapter);
    }

    /**
     * Returns -1 when no row is selected.
     */
    protected int getSelectedPosition(){
        return adapter.getSelectedPosition();
    }

    protected void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }

    /** Called after the selected row changed (-1: none); subclasses follow the selection here. */
    protected void onRowSelected(int rowNumber) {
    }

    /** Per-row hook, called when callOnSelect is set; the row's views can be adjusted here. */
    protected void onRowBound(int row, View rowView) {
    }

    /**
     * getItemCount bounds both the rows and the valid selection; findRowTextViews returns the
     * column views in column order, with index 2 able to show a colour swatch; getRowData returns
     * one string per column or null, which leaves the row's texts as they were; deleteItem and
     * deleteAll are only called from the delete dialogs.
     */
    protected abstract int getItemCount();
    protected abstract ArrayList<TextView> findRowTextViews(View rowView);
    protected abstract ArrayList<String> getRowData(int position);
    protected abstract void deleteAll();
    protected abstract void deleteItem(int index);

    protected final class SelectableListAdapter extends BaseAdapter {
        Context context;
        int layoutRes;
        LayoutInflater inflater;
        /**
         * -1 means no row is selected; getView also falls back to -1 when the value is no longer
         * below getItemCount.
         */
        private int selectedPosition = -1;

        SelectableListAdapter(Context context, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
            inflater = LayoutInflater.from(context);
        }

        /**
         * 获取当前选中的项
         */
        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * 设置当前选中的项
         */
        public void setSelectedPosition(int pos) {
            // Stores the position, redraws every row, then calls onRowSelected with it, including
            // -1; anything the hook throws is caught and printed here.
            try {
                selectedPosition = pos;
                // 重绘
                notifyDataSetChanged();
                onRowSelected(pos);
                synchronized (CommonListEventActivity.this) {}
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        public void setSelectedItem(int pos) {
            setSelectedPosition(pos);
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

        /**
         * A new view gets a RowHolder with its scroll view and column views, is hooked to the
         * header's scroll and aligned to its current offset; recycled views reuse the holder
         * stored in their tag. Every call then sets the background and column texts.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            try {
                if (convertView == null) {
                    synchronized ("lock") {
                        holder = new RowHolder();
                        convertView = inflater.inflate(layoutRes, parent, false);
                        holder.scrollView =  (CustomHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
                        holder.textViews = findRowTextViews(convertView);

                        // 使分组的第一行中的滚动跟随scollView
                        CustomHScrollView scrollView1 = (CustomHScrollView) headerLayout.findViewById(R.id.horizontalScrollView1);
                        HeaderScrollListener scrollListener = new HeaderScrollListener(holder.scrollView);
                        // Each inflated row adds one listener to the header's list, while recycled
                        // rows keep theirs, so the list grows with the number of row views ever
                        // inflated.
                        scrollView1.scrollListeners.listeners.add(scrollListener);
                        // A new row starts at the header's offset, once the row is laid out.
                        final CustomHScrollView rowScrollView = holder.scrollView;
                        // Example: with the header scrolled to x=120, a row inflated now is moved
                        // to x=120, y=0.
                        rowScrollView.post(() -> rowScrollView.scrollTo(scrollView1.getScrollX(), 0));

                        // 设置缓存
                        convertView.setTag(holder);
                    }
                } else {
                    holder = (RowHolder) convertView.getTag();
                }

                // 若点删了某几行，则重置选中值，恢复为未选中的状态
                if (selectedPosition >= getItemCount()) {
                    selectedPosition = -1;
                }

                // Both branches are needed because a recycled view still carries the background of
                // the position it showed before.
                if (selectedPosition == position) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
                } else {
                    convertView.setBackgroundColor(Color.WHITE);
                }

                ArrayList<String> rowData = getRowData(position);
                if (rowData != null) {
                    // Surplus strings are ignored and missing ones blank their column; example: 4
                    // column views and 3 strings leave the fourth view empty.
                    for (int i = 0; i < holder.textViews.size(); i++) {
                        if (i < rowData.size()) {
                            // For column 2 marked "FillColor", the part before the first '|' goes
                            // to UnitUtils.parseInt and the result becomes the view's background
                            // with no text; example: "-16776961|FillColor" splits into "-16776961"
                            // and "FillColor".
                            if (i == 2 && rowData.get(i).contains("FillColor")) {
                                String[] subStr = rowData.get(i).split("\\|");
                                int col = UnitUtils.parseInt(subStr[0]);
                                holder.textViews.get(i).setBackgroundColor(col);
                                holder.textViews.get(i).setText("");
                            } else {
                                holder.textViews.get(i).setText(rowData.get(i));
                            }
                        } else {
                            holder.textViews.get(i).setText("");
                        }
                    }
                }
                if (callOnSelect) {
                    onRowBound(position, convertView);
                }
            } catch (Exception lEx) {
                lEx.printStackTrace();
            }

            return convertView;
        }

        class RowHolder {
            ArrayList<TextView> textViews = null;
            CustomHScrollView scrollView = null;
        }

        /**
         * Moves one row's scroll view to each new header offset; smoothScrollTo animates the row
         * to it instead of jumping.
         */
        class HeaderScrollListener implements CustomHScrollView.OnScrollListener {
            CustomHScrollView scrollView;

            public HeaderScrollListener(CustomHScrollView scrollView) {
                this.scrollView = scrollView;
            }
            @Override
            public void onScrolled(int scrollX, int scrollY, int oldX, int oldY) {
                scrollView.smoothScrollTo(scrollX, scrollY);
            }
        }
    }

    /**
     * 列表项点击事件
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Example: with row 3 selected and allowDeselect set, clicking row 3 gives -1, clicking
         * row 5 gives 5; each path notifies onRowSelected.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // 为实现可取消选中的效果，点两次同一个选项，则取消选中当前项
                if (allowDeselect && (adapter.getSelectedPosition() == position)) {
                    adapter.setSelectedPosition(-1);
                } else {
                    adapter.setSelectedPosition(position);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A selection counts only if it lies in 0..getItemCount()-1; -1 or an out-of-range value leads
     * to the delete-all dialog instead. Cancel in either dialog only dismisses it.
     */
    protected void onButtonDelete() {
        if (getSelectedPosition() >= 0 && getSelectedPosition() < getItemCount()) { // 如果已选中某一行
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.menu_icon_3_pressed);
            builder.setTitle(R.string.dialog_prompt);
            builder.setMessage(R.string.dialog_message_delete_coor_point);

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 如果点击确定，删除选中项
                    deleteItem(getSelectedPosition());
                    // The position is read when OK is pressed, not when the dialog opened; after
                    // the deletion, the selection is reset to -1, which redraws again and calls
                    // onRowSelected(-1).
                    adapter.notifyDataSetChanged();
                    adapter.setSelectedPosition(-1); // 列表刷新，取消选中当前项
                    dialogInterface.dismiss();
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } else {
            // 清空数据，显示提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.menu_icon_3_pressed);
            builder.setTitle(R.string.dialog_prompt);
            builder.setMessage(R.string.dialog_message_delete_all);

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // After deleteAll the list is redrawn and the selection reset, which also
                    // reports -1 to onRowSelected.
                    deleteAll();
                    adapter.notifyDataSetChanged();
                    adapter.setSelectedPosition(-1); // 取消选中当前项
                    dialogInterface.dismiss();
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
