/*
 * Shows the points of a survey project in a ListView and lets the user sort, search, filter, mark,
 * add, edit and delete them; when started in a selection mode it also returns the chosen point to
 * the caller. reloadList fetches records from the project controller inside a LongOpDialog task,
 * sorts them by the static sortMode and stores them in state.points, the list that the adapter and
 * every handler share. Rows are drawn in reverse list order: display position p maps to list index
 * size - p - 1, so the last point in the list sits in the top row. Points and the project
 * controller pass between activities through GlobalObjRefsMgr under fixed keys. The view mode and
 * sort mode are static fields, so they persist for the life of the process and apply to every
 * later instance of the activity.
 */
package com.bratania.project.points_ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import project.store.PointRecord.ObjectType;

import com.geo.coordconvert.BLHCoord;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CustomHScrollView;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectSurveyUtil;
import com.bratania.project.data.PointDetailActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.dataimport.mcProjectDataImportActivity;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointTypeFilter;
import com.bratania.survey.teltanex.TeltanexManager;

import angle.AngleConverter;

import app.files.GeodeticPoint;
import app.files.IncrementingName;
import app.files.SqliteHelper;

import app.map.overlay.ScreenProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import text.StringFormat;

import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;

import app.project.BaseSurveyController;
import app.project.MainController;

import app.survey.db.GpsCoordinateTable;
import app.survey.db.PointQueries;

import app.refs.GlobalObjRefsMgr;

import unnamed.AntennaCodes;

import app.activity.AppHelper;
import app.activity.DialogUtils;

/**
 * A point list screen whose selection, marking and deletion logic all works on state.points, while
 * the adapter converts between display positions and list indexes.
 */
public class NewPointListActivity extends GeoBaseActivity
{
    public static final int defaultIndex = 0;
    
	/**
	 * The caller stores a PointValidator in the global registry under this key before starting the
	 * activity, and onCreate takes it from there.
	 */
	private final static String GlobalObjectRefKeyOfValidator = "NewPointListCallBackValidateKey";
	
	public interface PointValidator
	{
        /**
         * Returns true to allow the clicked point to become the selected row; false clears the
         * selection instead.
         */
        public boolean validate(long rowID, SurveyPoint surveyPt);
	}
	
	/**
	 * Set to 1 through 6 by the sort buttons; the default 3 matches btnSortDt1. reloadList maps it
	 * through AntennaCodes.toSortKind to choose a sort, and the comparators also test the raw
	 * value.
	 */
	private static int sortMode = 3; 
	/**
	 * True draws rows with the grid layout and a scrolling header row; false draws them with the
	 * box layout.
	 */
	private static boolean gridMode = true; 

	@BindView(R.id.point_data_list) ListView mDataListView;
	@BindView(R.id.btn_select) Button mBtnSelect;	
	@BindView(R.id.btn_viewmode) ImageButton btnViewMode;	
	@BindView(R.id.btn_sortaz1) ImageButton btnSortAZ1;	
	@BindView(R.id.btn_sortaz2) ImageButton btnSortAZ2;	
	@BindView(R.id.btn_sortdt1) ImageButton btnSortDt1;	
	@BindView(R.id.btn_sortdt2) ImageButton btnSortDt2;	
	@BindView(R.id.btn_sortz1) ImageButton btnSortZ1;	
	@BindView(R.id.btn_sortz2) ImageButton btnSortZ2;	
	@BindView(R.id.btn_pick_ptfrom_cad) ImageButton btnPickFromCAD;
	@BindView(R.id.button_runold_ptlist1) ImageButton btnRunOlderUI1;
	@BindView(R.id.button_runold_ptlist2) ImageButton btnRunOlderUI2;
	@BindView(R.id.edit_filtertext) EditText_new edSearchFilter;
    @BindView(R.id.ll_grid_header_row) LinearLayout llGridHeaderRow;
    @BindView(R.id.rl_grid_header) RelativeLayout mListHead;

    private LayoutInflater inflater;
    protected String placeholder;
    
    /**
     * Holds the point list, the filter text and the settings read from the launching intent.
     */
    private final PointListState state = new PointListState();
	private final TouchListener touchListener = new TouchListener(); 
	private final ItemClickListener itemClickListener = new ItemClickListener();
	/**
	 * Set while code fills checkboxes, so that CheckedChangeListener ignores those changes and
	 * does not write them back to the points.
	 */
	protected volatile boolean ignoreCheckChanges = false; 
	protected final CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
	/**
	 * Null when no validator was registered, in which case every row click is accepted.
	 */
	protected PointValidator validator = null; 
	protected PointListAdapter adapter = null; 

	// 重新加载点列表 
	private void reloadList(final int reloadMode)
	{
		// The old display position would refer to a different point once the list is replaced, so
		// the selection is cleared before loading begins.
		adapter.setSelectedPosition(-1); 

		LongOpDialog.ProgressCallback task = new LongOpDialog.ProgressCallback() {
		    // The loaded list stays in the task and is copied to state.points only in onComplete,
		    // so run never writes the shared list.
		    private ArrayList<SurveyPoint> points = null; 

            @Override
			public void run() {
                String filterText = state.getFilterText();

				// An empty or blank filter queries all records. Otherwise the filter text,
				// untrimmed and in its original case, goes to PointLayer.searchPoints.
				if(filterText.trim().isEmpty())  
				{
	                this.points = state.library.queryRecords(
	                        reloadMode, this, 0, 100); 
				}
				else
				{
                    this.points = PointLayer.searchPoints(state.library, 
                            filterText, this, 0, 100); 
				}

				if(this.points != null)
				{
	                // 对点进行排序
	                int sort = NewPointListActivity.sortMode;
	                // Kinds 0 and 1 sort by name, kind 3 reverses the loaded order, and kinds 4
	                // and 5 sort by elevation; any other kind keeps the order in which the records
	                // were loaded.
	                switch(AntennaCodes.toSortKind(sort)) 
	                {
                    case 0: 
                    case 1: 
                        {
                            final IncrementingName key1 = new IncrementingName(); 
                            final IncrementingName key2 = new IncrementingName(); 
                            // Holds the raw sortMode, not the kind. A value of 1 compares key1
                            // against key2; any other value reverses the comparison, giving the
                            // opposite order.
                            final int sort_param = sort; 

                            Collections.sort(points, new Comparator() {
                                @Override
                                public int compare(Object pt1, Object pt2) 
                                {
                                    SurveyPoint surveyPt1 = (SurveyPoint) pt1;
                                    SurveyPoint surveyPt2 = (SurveyPoint) pt2;
                                    // Both IncrementingName keys are created once per sort and
                                    // re-keyed on each comparison, so no key objects are allocated
                                    // per pair.
                                    key1.setKey(surveyPt1.getPointName()); 
                                    key2.setKey(surveyPt2.getPointName()); 

                                    IncrementingName k1, k2;
                                    if(sort_param == 1) 
                                    {
                                        k1 = key1;
                                        k2 = key2;
                                    }
                                    else 
                                    {
                                        k1 = key2;
                                        k2 = key1;
                                    }

                                    return k1.compareKeys(k2); 
                                }
                            });
                        }
	                    break;

	                case 3: 
	                    // Because rows are displayed in reverse, reversing the list puts the first
	                    // loaded record in the top row.
	                    Collections.reverse(points); 
	                    break;

	                case 4: 
	                case 5:
	                    {
                            final int sort_param = sort;
	                        Collections.sort(points, new Comparator() {
	                            @Override
	                            public int compare(Object pt1, Object pt2) 
	                            {
	                                SurveyPoint surveyPt1 = (SurveyPoint) pt1;
	                                SurveyPoint surveyPt2 = (SurveyPoint) pt2;
	                                // Example: elevations 12.3 and 10.0 give d = 2.3 and a signum
	                                // of 1. Mode 5 returns 1, placing the lower point first in the
	                                // list; other modes return -1. A NaN difference casts to 0, so
	                                // it is treated as equal.
	                                double d = surveyPt1.getCoordElevation() - surveyPt2.getCoordElevation(); 
	                                if (sort_param == 5) 
	                                {
	                                    return (int) Math.signum(d);
	                                } 
	                                else 
	                                {
	                                    return -(int) Math.signum(d);
	                                }
	                            }
	                        });
	                    }
	                    break;
	                }
				}
			}

            @Override
            public void onComplete() {
                // A null result leaves the previous list in place; the adapter is notified in
                // either case.
                if (this.points != null) {
                    state.points = this.points;
                }

                // 更新显示 
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {}


            public void onFailed() {}
		}; 

        // Runs the task under a loading message; the list is repainted once onComplete has run.
        LongOpDialog.showMessage(this, getString(R.string.string_loading_data), task, false, true);
	}

	//  启动向导来添加一个本地点
	private void startAddPoint(final Intent cadPickedPointIntent)
	{
		// 查找最后一个点的名称，准备自动填入下一个点的名称 
		String lastPtName = ""; 
		// With an empty list, the name passed on is the empty string.
		if(state.points.size() > 0) 
		{
			SurveyPoint lastPoint = state.points.get(state.points.size()-1);
			if(lastPoint != null) lastPtName = lastPoint.getPointName(); 
		}

		// The last point's name is turned into a suggested name for the new point. With no points
		// the empty string is used.
		lastPtName = UnitUtils.formatThreadSafe(lastPtName, 1); 

        // Cloning an intent from a CAD pick keeps its extras for the add activity; the target
        // class and the edit and name extras are then set on top of them.
        Intent intent = cadPickedPointIntent == null ? 
                new Intent() : (Intent)cadPickedPointIntent.clone();
		intent.setClass(this, AddLocalCoordsPointActivity.class);
		intent.putExtra("bol_edit_mode", false);			
		intent.putExtra("str_point_name", lastPtName);
		
		startTrackedActivity(intent, ADD_LOCAL_POINT_REQUEST_ID, 
		        new ActivityResultHandler() {
                    @Override
		            public void dispatchResult(int resultCode, Intent data) 
		            {
		                // The add activity hands the new point back through the global registry
		                // under GlobalObjectRefKeyOfIOPoint rather than in the result intent.
		                super.dispatchResult(resultCode, data); 
	                    GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance(); 
	                    SurveyPoint addedPt = (SurveyPoint) refs.take(NewPointListActivity.GlobalObjectRefKeyOfIOPoint);
	                    // A point is added only when the result is RESULT_OK and a point was
	                    // handed back; otherwise the list stays unchanged.
	                    if (resultCode == RESULT_OK && addedPt != null)  
	                    {
	                        // Appending puts the new point at the end of the list, which is
	                        // displayed as the top row.
	                        state.points.add(addedPt);  
	                        adapter.notifyDataSetChanged(); 
	                    }		        
		            }
		});
	}

	// ListView View Mode(grid or box) changed. 
	private void refreshViewMode()
	{
	    // The button shows the icon of the other mode, for example the boxes icon while grid mode
	    // is on.
	    Drawable icon = AppHelper.getResourceDrawable(this, 
	            gridMode ? R.drawable.listmode_boxes : R.drawable.listmode_grid); 
	    btnViewMode.setImageDrawable(icon); 
        // The selected point is captured before the adapter is reset, so it can be selected again
        // afterwards.
        int pos = getSelectedRow(); 

		// Refresh the item selected state 
		SurveyPoint surveyPt = (pos < 0 || pos >= state.points.size()) ? 
		        null : state.points.get(state.points.size() - pos - 1); 
		// Setting the adapter again makes the ListView drop its recycled rows. getView inflates
		// only when convertView is null, so without this step rows in the old layout would be
		// reused.
		mDataListView.setAdapter(null); 
		mDataListView.setAdapter(adapter); 
		adapter.notifyDataSetChanged();

        // Fix selected item after ListView rebuilt.
		if(surveyPt != null) 
		{
		    int i;
		    // The point is looked up again by row id, not by position.
		    for(i = 0; i < state.points.size(); i++) 
		    {
		        if(surveyPt.getRowId() == state.points.get(i).getRowId())
		        {
		            break; 
		        }
		    }
		    // After a full loop i equals the size, which here means the point is no longer in the
		    // list.
		    if(i >= state.points.size()) i = -1; 
            if(i != -1) // Still in library
            {
                // Change index { -1, size-1 } to { size-1, -1 }
                selectRow(state.points.size() - i - 1); 
            }    
            else 
            {
                selectRow(-1); 
            }
		}
		
		// Grid mode shows the header row and scrolls it together with the rows 
		if(gridMode) 
		{
		    // In grid mode, touches on both the header and the list are also passed to the
		    // horizontal scroll view, so one swipe moves the columns.
		    llGridHeaderRow.setVisibility(View.VISIBLE); 
	        mListHead.setFocusable(true); 
	        mListHead.setClickable(true); 
	        mListHead.setBackgroundColor(Color.rgb(200, 200, 200)); 
	        mListHead.setOnTouchListener(touchListener); 
		    mDataListView.setOnTouchListener(touchListener); 
		}
        else 
        {
            // Box mode hides the header row and removes the touch forwarding.
            llGridHeaderRow.setVisibility(View.GONE); 
            mListHead.setOnTouchListener(null); 
            mDataListView.setOnTouchListener(null); 
        }
	}

	// 从列表中的指定序号删除一个点 
	private void deletePoint(int index, boolean repaint)
	{
        // Stale or negative indexes, such as one computed from a cleared selection, are ignored.
        if(index < 0 || index >= state.points.size()) return; 
		SurveyPoint point = state.points.get(index);
		state.points.remove(index);
		// The removed point's row id and name are passed to the shared PointLayer.
		PointLayer.getInstance().setPointName(point.getRowId(), point.getPointName()); 

		// Repaint the ListView if needed 
        if (repaint) {
            // 自动将焦点移动至向上的邻居; 如果已是头上的点，移动至新头上
            int pos = index - 1; 
            // Example: with 5 points, deleting index 3 gives pos 2. The new size is 4 and the row
            // is 4 - 2 - 1 = 1, the same row the deleted point held, which now shows the point
            // that was listed before it.
            if (pos < 0) {
                // Deleting index 0 selects the new index 0 if any point remains; otherwise the
                // selection is cleared.
                if (index < state.points.size()) {
                    pos = index; 
                } else 
                    pos = -1;
            }
            if (pos == -1) {
                selectRow(-1);
            } else {
                selectRow(state.points.size() - pos - 1);
            }

            // 更新显示
            adapter.notifyDataSetChanged();
        }
	}

    private void setSortMode(int mode)
    {
        // sortMode is static, so the chosen order also applies the next time the activity opens.
        sortMode = mode;  
        updateSortButtons(); 

        // 立刻开始加载并显示列表 
        reloadList(2);  
    }

    private void updateSortButtons() 
	{
        // Each sort button lights up when its mode, as set by the OnClickSort handlers, is active.
        btnSortAZ1.setSelected(sortMode == 2); 
        btnSortAZ2.setSelected(sortMode == 1); 
        btnSortDt1.setSelected(sortMode == 3);
        btnSortDt2.setSelected(sortMode == 4); 
        btnSortZ1.setSelected(sortMode == 6); 
        btnSortZ2.setSelected(sortMode == 5);
	}

	/**
	 * The loop runs backwards so that removing index i does not shift the indexes still to be
	 * visited.
	 */
	static void deleteSelectedPoints(NewPointListActivity act) 
	{
		int lastPos = -1; 
		for(int i = act.state.points.size()-1; i >= 0; i--) 
		{
			SurveyPoint surveyPt = act.state.points.get(i);
			if(surveyPt.isMarked())
			{
				// The first marked point met while walking backwards has the highest marked index,
				// and the new selection is based on it.
				if(lastPos == -1) lastPos = i;
				// repaint is false here so that selection and repaint happen once, after every
				// marked point is gone.
				act.deletePoint(i, false); 
			}
		}

        // 自动将焦点移动至向上的邻居; 如果已是头上的点，移动至新头上
		int pos = lastPos - 1; 
		// Example: with 5 points and only index 2 marked, lastPos is 2 and pos is 1. The new size
		// is 4 and the row is 4 - 1 - 1 = 2.
		if(pos < 0) 
		{
			// When nothing was marked, lastPos is -1 and pos becomes -1, which clears the
			// selection.
			if(lastPos < act.state.points.size()) pos = lastPos;
			else pos = -1;
		}
			
		if(pos == -1)
		{
		    act.selectRow(-1);
		}
		else 
		{
		    // 将下标 { -1, size-1 } 转换成 ListView 接受的下标 { size-1，-1 } 
		    act.selectRow(act.state.points.size() - pos - 1);
		}
  
		// update the list immediately 
		act.adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the whole list and then deletes the points from the project database and the shared
	 * layer.
	 */
	static void deleteAllPoints(NewPointListActivity act)  
	{
		// With an empty list, nothing in the database or the layer is deleted.
		if (act.state.points.size() == 0)
			return;

        act.state.points.clear();
		// setSelectedPosition also notifies the adapter, which draws the now empty list.
		act.adapter.setSelectedPosition(-1); 

		PointLayer layer = PointLayer.getInstance();
		synchronized (layer) {
			BaseSurveyController library = act.state.library;
			// Java monitors are reentrant, so this inner block on the same layer object takes no
			// further lock.
			synchronized (layer) {
				SqliteHelper db = library.getDatabase();
				if (db != null) {
					// A null filter is passed to deletePointsByFilter. When the controller has no
					// database, this step is skipped but the layer is still cleared.
					PointQueries.deletePointsByFilter(db, null);
				}
				layer.clearPoints2();
			} 
		}
	}

	// 重新加载列表（在过滤操作后调用）
	static void reloadAfterFilter(NewPointListActivity act) 
	{
        // 立刻重新加载并显示列表 
        act.reloadList(2);  
	}
	
	// Returns the currently selected item.
	protected int getSelectedRow()
	{
        // Returns a display position, where 0 is the top row and the last list element, or -1 when
        // nothing is selected.
        return adapter.getSelectedPosition();
	}
	
	// Select the specified position。
	protected void selectRow(int position)
	{
	    // The adapter stores even out-of-range values, and getView resets them to -1. The ListView
	    // is scrolled only to a position it actually has.
	    adapter.setSelectedPosition(position); 
		if (position >= 0 && position < mDataListView.getAdapter().getCount()) 
		{
	        mDataListView.setSelection(position);
	    }
	}

    /**
     * Holds the shared state of one activity. getCount and OnBtnSelectClick lock on this object
     * while they read the point list.
     */
    private static final class PointListState
	{
	    public BaseSurveyController library; 
	    /**
	     * The database of the active controller; case 4 of OnBtnSelectClick reads geodetic
	     * coordinates from it.
	     */
	    public SqliteHelper coordSystem; 
        /**
         * Read from the PointLibraryFlag extra. Invalid means the list is only browsed and no
         * point is returned.
         */
        public PointSelectMode mode = PointSelectMode.Invalid; 
        /**
         * Copied from the launching intent and returned unchanged in the selection result.
         */
        public String extraParam = new String(""); 
        public boolean hideCadSelection = false; 

        private String filterText = new String("");
        private String lowerFilterText = new String(""); 

        public ArrayList<SurveyPoint> points = new ArrayList<SurveyPoint>();

	    // 返回过滤器文本 
	    public String getFilterText() 
	    {
	        return this.filterText; 
	    }

        // Returns false if filter text not changed, true otherwise.
        public boolean setFilterText(String text)
        {
            // Changes are compared in lower case, so "bm1" then "BM1" returns false and no reload
            // runs, even though filterText now holds "BM1".
            boolean changed = false; 
            String oldLowerText = lowerFilterText; 
            this.filterText = text;
            lowerFilterText = this.filterText.toLowerCase(); 
            if(!lowerFilterText.equals(oldLowerText)) changed = true; 
            return changed; 
        }

	    // 返回过滤器文本的小写变量
	    public String getLowerFilterText() 
	    {
	        return lowerFilterText; 
	    }
	}
	
    // 处理触摸事件
	protected final class TouchListener implements View.OnTouchListener 
	{
	    /**
	     * Sends each touch to the horizontal scroll view so that the header and rows scroll
	     * sideways together.
	     */
	    @Override
	    public boolean onTouch(View v, MotionEvent event) 
	    {
	            // The activity's findViewById returns the first view with this id in the
	            // hierarchy.
	            HorizontalScrollView view = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1); 
	            view.onTouchEvent(event); 
	            // Returning false leaves the event to the header or list, so clicks and vertical
	            // scrolling still work.
	            return false;
	        }
	    }

    // 用户点击了一个项目
	protected final class ItemClickListener implements AdapterView.OnItemClickListener 
	{

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	    {
	        try 
	        {
                // 检查新选择的点是否会被允许 
                if (validator != null) {
                    int size = state.points.size(); 
                    // position is a display position. Example: with 10 points, position 0 gives
                    // index 9, the last point in the list.
                    int index = size - position - 1; // 转换
                    if (index >= 0 && index < size) {
                        SurveyPoint newSelected = state.points.get(index);
                        // A rejected point clears the selection and returns, so no row ends up
                        // selected.
                        if (!validator.validate(newSelected.getRowId(), newSelected)) {
                            // 不允许选择 
                            adapter.setSelectedPosition(-1);
                            return;
                        }
                    }
                }

                // 点击已选择的项目 => 取消选择该项目 
                if (adapter.getSelectedPosition() == position) {
                    // Clicking the row that is already selected deselects it.
                    adapter.setSelectedPosition(-1);
                } else {
                    adapter.setSelectedPosition(position);
                }
	        } 
	        catch(Exception ex)
	        {
	        	ex.printStackTrace(); 
	        }
	    }
	}

    // 点列表适配器
    protected final class PointListAdapter extends BaseAdapter
    {
        /**
         * Display position of the highlighted row, or -1 for none.
         */
        private int selectedPosition = -1; 

        @Override
        public int getCount() 
        {
        	// Takes the same lock on state that OnBtnSelectClick holds while it reads a point.
        	synchronized (state) {
        		return state.points.size();
        	}
        }

        @Override
        public Object getItem(int position) 
        {
            // getItem and getItemId both return 0. Rows carry their point in the view tag set by
            // getView, and the handlers read state.points directly.
            return 0;
        }

        @Override
        public long getItemId(int position) 
        {
            return 0;
        }
        
        public int getSelectedPosition() 
        {
            return selectedPosition; 
        }
        
        // 设置指定序号的项目为选中状态. 
        public void setSelectedPosition(int position) 
        {
        	try 
        	{
	            selectedPosition = position; 
	            // Notifying makes getView redraw every row, moving the yellow highlight to the new
	            // position.
	            notifyDataSetChanged(); 
	            
	            int pointPos = defaultIndex;
	            synchronized(NewPointListActivity.this)
	            { 
	            } 
        	} 
        	catch(Exception ex)
        	{
        		ex.printStackTrace(); 
        	}
        }
        
        private void setText(View parentView, int viewID, String text)
        {
            TextView view = (TextView) parentView.findViewById(viewID); 
            if (view != null) 
            {
                view.setText(text);
            }
        }
        
        /**
         * spotText must already be lower case, as getLowerFilterText provides. Example: spotText
         * "bm" and text "BM12" give the positive colour; an empty spotText always gives the normal
         * colour.
         */
        private void setHighlightedText(View parentView, int viewID, String text, 
                String spotText, int positive, int normal) 
        {
            TextView view = (TextView) parentView.findViewById(viewID); 
            if (view != null) 
            {
                view.setText(text); 
                boolean has = false; 
                if(!spotText.isEmpty() && text.toLowerCase().contains(spotText)) 
                {
                    has = true; 
                }
                view.setTextColor(has ? positive : normal); 
            } 
        }
        
        /**
         * Sets a checkbox while ignoreCheckChanges is true; the finally block clears the flag even
         * if setChecked throws.
         */
        private void setCheckedSilently(View parentView, int viewID, boolean checked) 
        {
            CheckBox cb = (CheckBox)parentView.findViewById(viewID);
            if(cb != null) 
            {
            	try
            	{
	                ignoreCheckChanges = true; 
	                cb.setChecked(checked);
            	}
            	catch(Exception ex) 
            	{
            		ex.printStackTrace(); 
            	}
            	finally
            	{
	                ignoreCheckChanges = false; 
            	}
            } 
        }

        /**
         * Registered on the header's scroll view; when the header scrolls it moves one row's
         * scroll view to the same offset.
         */
        private final class ScrollSyncListener implements CustomHScrollView.OnScrollListener
        {
            private final CustomHScrollView scrollView;

            public ScrollSyncListener(CustomHScrollView view) 
            {
                this.scrollView = view;
            }

            @Override
            public void onScrolled(int x, int y, int oldX, int oldY) 
            {
                this.scrollView.smoothScrollTo(x, y); 
            }
        }

        /**
         * Display strings for one row, produced by fillRowData and written into the row's views.
         */
        private final class RowData
        {
            public String seqNo;
	        public String pointName; 
            public String photoFlag;
            public String gisFlag;
            public String northing;
            public String easting; 
            public String elevation; 
            public String latitude;
            public String longitude;
            public String altitude;
            public String code;
            public String coordType; 
            public String pointType;

            public boolean selected; 

        	RowData() {
        	}
        }
        
        /**
         * A single instance is reused for every row; it is filled and read within one getView
         * call.
         */
        private final RowData rowCache = new RowData(); 

        /**
         * seqNo is the list index, not the display position. A null point blanks every field and
         * leaves the checkbox unchecked.
         */
        private RowData fillRowData(int seqNo, SurveyPoint surveyPt, RowData out) 
        {
            if (out == null) out = new RowData();
            if (surveyPt == null) {
                out.seqNo = ""; // not a real point 
                out.pointName = ""; 
                out.photoFlag = ""; 
                out.gisFlag = ""; 
                out.northing = ""; 
                out.easting = ""; 
                out.elevation = ""; 
                out.latitude = "";
                out.longitude = "";
                out.altitude = "";
                out.code = ""; 
                out.coordType = ""; 
                out.pointType = ""; 
                out.selected = false; 
            }
            else {
                int fixQuality = surveyPt.getFixQuality();

                // Example: list index 4 becomes "#5", so the newest point shows the highest number
                // in the top row.
                out.seqNo = StringFormat.formatWithLocale(Locale.ENGLISH, "#%d", seqNo + 1);
                out.pointName = surveyPt.getPointName();
                // Bit 0 of the fix quality gives "P" and bit 1 gives "G"; a value of 3 shows both
                // flags.
                out.photoFlag = (fixQuality & 0x01) != 0 ? "P" : "";
                out.gisFlag = (fixQuality & 0x02) != 0 ? "G" : ""; 
                // Coordinates are formatted by UnitUtils with 3 digits.
                out.northing = UnitUtils.formatLengthDigits(surveyPt.getCoordNorthing(), 3); 
                out.easting = UnitUtils.formatLengthDigits(surveyPt.getCoordEasting(), 3); 
                out.elevation = UnitUtils.formatLengthDigits(surveyPt.getCoordElevation(), 3); 
                // A record source with ordinal 1 shows geodetic values; any other source shows the
                // "---" placeholder set in onCreate.
                if (surveyPt.getRecordSource().ordinal() != 1) 
                {
                    out.latitude = placeholder;
                    out.longitude = placeholder;
                    out.altitude = placeholder;
                }
                else
                {
                    AngleConverter.AngleFormat format = AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS;
                    // The latitude column is filled from getAccuracyE, the longitude column from
                    // getAccuracyN and the altitude column from getAccuracyU, in DMS with 6
                    // digits.
                    out.latitude = AngleConverter.formatAngle(surveyPt.getAccuracyE(), format, 6);
                    out.longitude = AngleConverter.formatAngle(surveyPt.getAccuracyN(), format, 6);
                    out.altitude = UnitUtils.formatLengthDigits(surveyPt.getAccuracyU(), 3);
                }

                out.code = surveyPt.getComment();
                // The same ordinal test as above labels a row "GPS" or "Local".
                out.coordType = surveyPt.getRecordSource().ordinal() != 1 ? "Local" : "GPS"; 
                out.pointType = surveyPt.getPointType().getDisplayName();
                out.selected = surveyPt.isMarked(); 
            }
            return out;  
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View view = null; 

            if (convertView == null) 
            {
                // The layout is chosen by gridMode at inflation time; refreshViewMode resets the
                // adapter so that rows in the old layout are not reused.
                int layoutResId = gridMode ? 
                        R.layout.item_newpointlist_row : R.layout.item_newpointlist_box; 

                view = inflater.inflate(layoutResId, parent, false);

                if(gridMode) 
                {
                    // 为 Grid View 模式，滚动条同步 
                    CustomHScrollView scrollView1 = (CustomHScrollView)view.findViewById(R.id.horizontalScrollView1); 
                    // The header's scroll view in mListHead gets one listener for each newly
                    // inflated row, so each row follows the header's horizontal scrolling.
                    CustomHScrollView scrollView2 = (CustomHScrollView)mListHead.findViewById(R.id.horizontalScrollView1); 
                    scrollView2.addScrollListener(new ScrollSyncListener(scrollView1)); 
                }
            }
            else 
            {
                view = convertView;
            }

            // Detach the listener so that filling the row won't trigger OnCheckedChanged 
            CheckBox cb = (CheckBox)view.findViewById(R.id.cb_sel_item); 
            SurveyPoint surveyPoint = null; 
            // The listener is removed before the row is filled so that setting the checkbox does
            // not mark or unmark a point.
            if(cb != null) cb.setOnCheckedChangeListener(null); 
            
            int size = state.points.size(); 
            // A stale selection, for example after the list shrinks, is reset to -1 here.
            if(selectedPosition < -1 || selectedPosition >= size) 
            {
                selectedPosition = -1;  
            }
            // An out-of-range position falls back to 0, or to -1 when the list is empty.
            if(position < 0 || position >= size) position = size > 0 ? 0 : -1; 

            // Set behind color (whether selected or not)
            if(size > 0 && selectedPosition == position) 
            {
                view.setBackgroundColor(getResources().getColor(R.color.yellow));
            }                   
            else
            {
                view.setBackgroundColor(Color.WHITE);
            }

            // Get the record at specified position
            int index = -1; 
            if(position >= 0) 
            {
                // Example: size 10 and position 2 give index 7.
                index = size - position - 1; // 执行转换，使新点显示在数据列表的上方 
                try 
                {
                    surveyPoint = state.points.get(index);
                }
                catch(Exception ex) 
                {
                    ex.printStackTrace(); 
                }
            }
            
            // CheckedChangeListener reads this tag to find the point behind a checkbox; the tag is
            // null for rows without a point.
            view.setTag(surveyPoint); // Save the item data for later use. 

            if(gridMode) 
            {
                RowData info = fillRowData(index, surveyPoint, rowCache); 
                String spotText = state.getLowerFilterText(); 
                // The checkbox is restored from the point's marked flag while both the listener is
                // detached and ignoreCheckChanges is set.
                setCheckedSilently(view, R.id.cb_sel_item, info.selected); 
                setText(view, R.id.seq_no, info.seqNo); // 序号
                setHighlightedText(view, R.id.point_name_temp, info.pointName, spotText, Color.RED, Color.BLACK);  // 点名称
                setText(view, R.id.infoicon_photo, info.photoFlag); // 照片
                setText(view, R.id.infoicon_gis, info.gisFlag); // GIS
                setText(view, R.id.coor_y, info.northing);  // Northing
                setText(view, R.id.coor_x, info.easting);  // Easting
                setText(view, R.id.coor_h, info.elevation);  // Elevation
                setText(view, R.id.lat, info.latitude);  // Latitude
                setText(view, R.id.lon, info.longitude);  // Longitude
                setText(view, R.id.alt, info.altitude);  // Altitude 
                setHighlightedText(view, R.id.code, info.code, spotText, Color.RED, Color.BLACK);  
            }
            else 
            {
                // 用 Box 样式显示点列表项目的内容 
                RowData info = fillRowData(index, surveyPoint, rowCache); 
                String spotText = state.getLowerFilterText(); 
                setCheckedSilently(view, R.id.cb_sel_item, info.selected); 
                setText(view, R.id.seq_no, info.seqNo); // 序号
                setHighlightedText(view, R.id.point_name_temp, info.pointName, spotText, Color.RED, Color.BLACK);  // 点名称
                setText(view, R.id.infoicon_photo, info.photoFlag); // 照片
                setText(view, R.id.infoicon_gis, info.gisFlag); // GIS
                setText(view, R.id.coor_y, info.northing);  // Northing
                setText(view, R.id.coor_x, info.easting);  // Easting
                setText(view, R.id.coor_h, info.elevation);  // Elevation
                setText(view, R.id.lat, info.latitude);  // Latitude
                setText(view, R.id.lon, info.longitude);  // Longitude
                setText(view, R.id.alt, info.altitude);  // Altitude 
                setHighlightedText(view, R.id.code, info.code, spotText, Color.RED, Color.BLACK);  
                // Unlike the grid layout, the box layout also shows the point type and coordinate
                // type.
                setText(view, R.id.pt_type, info.pointType); // 点类型
                setText(view, R.id.coord_type, info.coordType); // 坐标类型
            }

            // The listener is attached again only after the row is filled, so later user clicks
            // reach it.
            if(cb != null) cb.setOnCheckedChangeListener(checkedChangeListener); 

            return view;
        }
    }
    
    // CheckBox Changed 回调 
    protected final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener 
    {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) 
        {
            // Skips changes made by setCheckedSilently or the select-all, select-none and invert
            // handlers.
            if(ignoreCheckChanges) return; 
            SurveyPoint point = null; 
            ViewParent parent = button.getParent(); 
            if(parent != null && parent instanceof View) 
            {
                View view = (View)parent; 
                Object tag = view.getTag(); 
                // The checkbox can sit one or two levels below the row root that carries the tag,
                // so the parent is checked first and then the grandparent.
                if(!(tag instanceof SurveyPoint))  
                {
                    parent = view.getParent(); 
                    if(parent != null && parent instanceof View) 
                    {
                        view = (View)parent; 
                        tag = view.getTag(); 
                    }
                }
                if(tag != null && tag instanceof SurveyPoint) 
                {
                    point = (SurveyPoint)tag;  
                }
            }
            // Only the marked flag changes; the checkbox already shows the new state, so no
            // repaint is requested.
            if(point != null) 
            {
            	// Do not notify the ListView.
                point.setMarked(isChecked); 
            }
        }
    }
    
    /**
     * The back key follows the same path as the back button and returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() 
    {
        this.OnBtnBackClicked();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Assigned before super.onCreate, so the value is already set when the base class's
        // onCreate runs.
        this.projectName = "srvsmc"; 
        super.onCreate(savedInstanceState);

        // Set from xml 
        setContentView(R.layout.activity_point_list_new);  
        // Binds the @BindView fields and @OnClick handlers against the window's decor view.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        // Other initialization
        inflater = LayoutInflater.from(this); 
        // Shown by fillRowData in the geodetic columns of points that are not from the GPS source.
        this.placeholder = "---"; 
        final Intent intent = this.getIntent();

        // Fall back to the default controller when no project was passed in
        String GlobalObjectRefKey = intent.getStringExtra("GlobalObjRefOfActivePrj");
        // The caller registers its controller under a key passed in the GlobalObjRefOfActivePrj
        // extra; without one, the MainController singleton is used.
        this.state.library = (BaseSurveyController)GlobalObjRefsMgr.requireInstance()
                .take(GlobalObjectRefKey);
        if(this.state.library == null) 
        {
            this.state.library = MainController.getInstance();  
        }
        // Taken from the controller at start-up and used in case 4 of OnBtnSelectClick.
        this.state.coordSystem = this.state.library.getDatabase();

        // Read the PointLibraryFlag passed in 
        this.state.mode = PointSelectMode.fromCode(
                intent.getIntExtra("PointLibraryFlag", 
                PointSelectMode.Invalid.getCode()));
        this.state.extraParam = intent.getStringExtra("ExtraParam"); 
        // A missing ExtraParam becomes the empty string, so the selection result always carries a
        // string.
        if(this.state.extraParam == null) this.state.extraParam = ""; 
        this.state.hideCadSelection = intent.getBooleanExtra("HideSelFromCAD", false); 
        // Done before any reload so the highlighted sort button matches a sortMode left by an
        // earlier instance.
        updateSortButtons(); 

        // Hide the entries to old version activities
        setViewVisibility(R.id.button_runold_ptlist1, View.GONE); 
        setViewVisibility(R.id.button_runold_ptlist2, View.GONE); 

        // Hide the select button when not in a selection mode 
		if ( this.state.mode == PointSelectMode.Invalid) 
		{
		    // In browse mode the select button is hidden, and the OK button simply finishes with
		    // RESULT_OK.
		    mBtnSelect.setVisibility(View.INVISIBLE); 
		}

		// btnPickFromCAD is checked for null before it is used.
		if(this.btnPickFromCAD != null)
		{
	        if (this.state.hideCadSelection)
	        {
	            this.btnPickFromCAD.setVisibility(View.GONE); 
	        }
		}

        // 初始化和设置 mDataListView 对象
       this.adapter = new PointListAdapter(); 
       // The adapter must exist before refreshViewMode and reloadList run, because both of them
       // use it.
       mDataListView.setAdapter(this.adapter);
       mDataListView.setOnItemClickListener(this.itemClickListener);

        // Set the view mode(grid or list) and reload the points 
	    refreshViewMode(); 
        // Mode 2 is the reload mode used by every reload in this activity.
        reloadList(2);

        // Optional validator for the item selection
        this.validator = (PointValidator)GlobalObjRefsMgr.requireInstance() 
                .take(GlobalObjectRefKeyOfValidator); 
    }
    
	// **************************************************************************
	// Constants 
	// **************************************************************************
	private final static String GlobalObjectRefKeyOfIOPoint = "PtListAct_IOPtNode"; 

    // REQUEST_CODEs 
	final static int ADD_LOCAL_POINT_REQUEST_ID = 1;
	/**
	 * Request codes passed to startTrackedActivity; each call supplies its own result handler
	 * inline.
	 */
	final static int EDIT_POINT_REQUEST_ID = 2;
	private final static int IMPORT_POINTS_REQUEST_ID = 4;
	final static int PICK_POINT_FROM_CAD = 5; 

	// **************************************************************************
	// End of Constants 
	// **************************************************************************
	
	// **************************************************************************
	// View Event Handlers 
	// **************************************************************************

	// Go back 
	@OnClick(R.id.btn_back)
	void OnBtnBackClicked()
	{
        setResult(RESULT_CANCELED);
        this.finish();
	}
	
	// Ok button clicked 
	@OnClick(R.id.btn_ok)
	void OnBtnOkClicked()
	{
		// In any selection mode, OK behaves like the select button.
		if (this.state.mode != PointSelectMode.Invalid)
		{
			OnBtnSelectClick();
		} 
		else 
		{
			setResult(RESULT_OK); 
			this.finish();     
		}
	}

    // Add a new point 
	@OnClick(R.id.btn_add)
	void OnBtnAddClicked() 
	{
	    startAddPoint(null); 
	}

	// Import points, then reload the list 
	@OnClick(R.id.btn_import)
	void OnBtnImportClicked() 
	{
	    // Points are reloaded only when the import returns an OK result.
	    startTrackedActivity(new Intent(this, mcProjectDataImportActivity.class), 
	            IMPORT_POINTS_REQUEST_ID, new ActivityResultHandler() {
	        @Override
	        public void onOkResult(Intent data) 
	        {
	            reloadList(2); 
	        }
	    });
	}
	
	// Edit a point 
	@OnClick(R.id.btn_edit)
	void OnBtnEditClicked() 
	{
		// Check if seleted item is available 
        final int pos = getSelectedRow(); 
		// A toast is shown and nothing else happens when no row is selected.
		if (pos < 0) 
		{
		    showToastResourceAutoLength(R.string.toast_select_point_first, 
		            Toast.LENGTH_SHORT, false, false); 
		} 
		else 
		{
            // Converts the display position to a list index; the index is captured for the result
            // handler.
            final int index = state.points.size() - pos - 1; 
            if(index < 0 || index >= state.points.size()) return; 
            final SurveyPoint point = state.points.get(index);

            // Survey, control and teltanex-created points recorded from GPS open
            // EditCollectedPointActivity with the point passed by reference. Every other point
            // opens the local-coordinate editor in edit mode.
            boolean isSurveyOrStakePt = false; 
            switch(point.getPointType()) 
            {
            case POINT_TYPE_SURVEY: 
            case POINT_TYPE_CONTROL:
            case POINT_TYPE_CREATEDBYSTAKEOUT: 
                isSurveyOrStakePt = true; 
                break; 
                
            default:
                isSurveyOrStakePt = false; 
                break; 
            }

            boolean isNonLocalPt = point.getRecordSource() == LocationSource.GPS ? 
                    true : false;  
			// The collected-point editor opens only when the point both has one of the three
			// listed types and comes from GPS. Example: a survey point with a local source goes to
			// the local editor.
			if(!isSurveyOrStakePt || !isNonLocalPt) 
			{
	            // 编辑点属性 
	            Intent intent = new Intent(this, AddLocalCoordsPointActivity.class);
                intent.putExtra("bol_edit_mode", true);
                intent.putExtra("lng_point_id", point.getRowId());
                intent.putExtra("str_point_name", point.getPointName()); 
                // The local editor receives the row id and name as extras and hands the edited
                // point back through the registry.
                startTrackedActivity(intent, NewPointListActivity.EDIT_POINT_REQUEST_ID, 
                        new ActivityResultHandler() {
                    @Override
                    public void dispatchResult(int resultCode, Intent data) {
                        super.dispatchResult(resultCode, data); 
                        GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance();  
                        SurveyPoint modifiedPt = (SurveyPoint) refs.take(NewPointListActivity.GlobalObjectRefKeyOfIOPoint);
                        // The local editor's change is kept only with RESULT_OK and a returned
                        // point; the list is repainted either way.
                        if (resultCode == RESULT_OK && modifiedPt != null) {
                            state.points.set(index, modifiedPt);
                        }
                        adapter.notifyDataSetChanged(); 
                    }
                });
			} 
			else
			{
	            // 编辑已采集点属性 
	            Intent intent = new Intent();
	            intent.setClass(this, EditCollectedPointActivity.class);
	            // The collected-point editor receives the point object itself through the
	            // registry, under the same key it uses to hand the point back.
	            GlobalObjRefsMgr.requireInstance().put(
	                    NewPointListActivity.GlobalObjectRefKeyOfIOPoint, point);
	            
                startTrackedActivity(intent, NewPointListActivity.EDIT_POINT_REQUEST_ID, 
                        new ActivityResultHandler() {
                    @Override
                    public void dispatchResult(int resultCode, Intent data) {
                        super.dispatchResult(resultCode, data); 
                        GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance(); 
                        SurveyPoint modifiedPt = (SurveyPoint) refs.take(NewPointListActivity.GlobalObjectRefKeyOfIOPoint);
                        // A point handed back by the collected-point editor replaces the entry
                        // whatever the result code is.
                        if (modifiedPt != null) {
                            state.points.set(index, modifiedPt);
                        }
                        adapter.notifyDataSetChanged(); 
                    }
                });
			}
		}
	}

	// View details of a point 
	@OnClick(R.id.btn_details)
	void OnBtnDetailsClick()
	{
		final int pos = getSelectedRow(); 
		if (pos < 0) 
		{
	         showToastResourceAutoLength(R.string.toast_select_point_first, 
	                 Toast.LENGTH_SHORT, false, false); 
		} 
		else 
		{
            // Converts the display position to a list index; the details screen opens without a
            // result handler.
            final int index = state.points.size() - pos - 1;
            if (index < 0 || index >= state.points.size())
                return;
            final SurveyPoint point = state.points.get(index);

            Intent intentPtDetails = new Intent();
            intentPtDetails.setClass(this, PointDetailActivity.class);
            intentPtDetails.putExtra("From", "ViewDataActivity");
            intentPtDetails.putExtra("str_point_name", point.getPointName());
            intentPtDetails.putExtra("lng_point_id", point.getRowId());

            startActivity(intentPtDetails);
		} 
	}
	
	//  Pick a point on the CAD view and select it in the list 
	@OnClick(R.id.btn_pick_ptfrom_cad)
	void OnPickPtFromCADClicked() 
	{
        SelectPtOnCADViewActivity.SelectOptions options = 
                new SelectPtOnCADViewActivity.SelectOptions(); 
        // The picker opens with its point list hidden.
        options.hidePtList = true; 
        SelectPtOnCADViewActivity.startWithOptions(this, PICK_POINT_FROM_CAD, options, 
                new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) 
            {
                if (data == null || state.points == null) {
                    return; 
                }
                ObjectType type = ObjectType.fromCode(
                        data.getIntExtra("int_ptorigin", 
                                ObjectType.poUnknown.getCode())); 
                int index = -1; 
                long pointID = data.getLongExtra("lng_point_id", -1L); 
                // Only picks that come from the point table with a non-negative id are looked up
                // in the list; other picks go straight to the add prompt.
                if(pointID >= 0 && type == ObjectType.poPointTable) 
                {
                    for(int i = 0; i < state.points.size(); i++) {
                        if(state.points.get(i).getRowId() == pointID) {
                            index = i; 
                            break; 
                        }
                    }
                }
                if(index >= 0) 
                {
                    // Converts the found list index to a display position.
                    selectRow(state.points.size() - index - 1);  
                }
                else 
                { 
                    // If the user answers yes, the picker's result intent goes to startAddPoint,
                    // which clones it so that its extras reach the add activity.
                    DialogUtils.showYesNoDialog(getString(R.string.selptnotinlibrary) 
                            + "\r\n"+ getString(R.string.askaddthepointtolibrary),
                            NewPointListActivity.this, 
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) 
                        {
                            startAddPoint(data); 
                        }
                    }, 
                    null); 
                }                        
            }
        });
	}

    // 选择按钮
	@OnClick(R.id.btn_select)
	void OnBtnSelectClick()
	{
		// Check if selected item is available first 
		final int pos = getSelectedRow(); 
		// Without a selected row, a toast is shown and the activity stays open.
		if (pos < 0)
		{
	         showToastResource(R.string.toast_not_selected, Toast.LENGTH_SHORT, 
	                 false); 
	         return; 
		} 

        SurveyPoint surveyPt = null;  

        // Reads the point under the same lock on state that getCount takes.
        synchronized(this.state) 
        {
            final int numberPoints = this.state.points.size(); 
            final int index = numberPoints - pos - 1;
            if (index >= 0 && index < numberPoints) 
            {
                surveyPt = this.state.points.get(index); 
            }
        }

        if(surveyPt != null) 
        {
            final ScreenProjection projection = getActiveProjectDataSource()
                    .getStore();

            // The result intent always carries the local name and coordinates; the geodetic values
            // are added below.
            final Intent intent = new Intent();
            intent.putExtra("str_point_name", surveyPt.getPointName());
            intent.putExtra("dbl_point_north", surveyPt.getCoordNorthing());
            intent.putExtra("dbl_point_east", surveyPt.getCoordEasting());
            intent.putExtra("dbl_point_orthoelev", surveyPt.getCoordElevation());

            // Convert the local coordinates to LLH when the point has none
            GeodeticPoint geodeticPoint = new GeodeticPoint(surveyPt.getAccuracyE(),
                    surveyPt.getAccuracyN(), surveyPt.getAccuracyU());
            // The geodetic values come from the accuracy getters. They are computed from the local
            // coordinates only when all of them are near zero within 0.0001 and the mode is
            // SelectPtRetENZAndLLHAutoCvt.
            if (geodeticPoint.isNearZero(0.0001) && 
                    this.state.mode == PointSelectMode.SelectPtRetENZAndLLHAutoCvt)
            {
                double ortho_north = surveyPt.getCoordNorthing();
                double ortho_east = surveyPt.getCoordEasting();
                double ortho_height = surveyPt.getCoordElevation();

                // 返回 LL, 自动换算 
                if(!Double.isNaN(ortho_north) && 
                        !Double.isNaN(ortho_east) && 
                        !Double.isNaN(ortho_height))
                {
                    // The pooled coordinate is returned to the pool once its values have been
                    // copied into geodeticPoint.
                    BlhCoordPool pool = BlhCoordPool.getInstance();
                    PooledBlhCoord result = pool.obtain();

                    CoordinateSystemManager manager = CoordinateSystemManager.getInstance();
                    manager.convertXyhToBlh(ortho_north, 
                            ortho_east, ortho_height, result, null);

                    geodeticPoint.latitude = result.getLatitude();
                    geodeticPoint.longitude = result.getLongitude();
                    geodeticPoint.altitude = result.getAltitude();
                    result.recycle();
                }
            }
            intent.putExtra("dbl_point_lat", geodeticPoint.latitude);
            intent.putExtra("dbl_point_lon", geodeticPoint.longitude);
            intent.putExtra("dbl_point_hell", geodeticPoint.altitude);

            GlobalObjRefsMgr refs = GlobalObjRefsMgr.requireInstance(); 
            // Besides the intent extras, the point object itself is put in the registry for the
            // caller.
            refs.put(GlobalObjectRefKeyOfIOPoint, surveyPt); 
            intent.putExtra("int_ptorigin", ObjectType.poPointTable.getCode()); // point table
            intent.putExtra("lng_point_id", surveyPt.getRowId()); 
            intent.putExtra("ExtraParam", this.state.extraParam); 

            final TeltanexManager mgr = MainSurveyActivity.getTeltanexPage(); 

            // The mode's ordinal selects how the point is returned; every path except a failed
            // case 4 ends in finish.
            switch(this.state.mode.ordinal())
            {
            // Both teltanex cases open the survey view at this point. Only ChangeStkPt also
            // reports RESULT_OK.
            case 1:
            case 2:
                {
                    final boolean isChangePt = this.state.mode == PointSelectMode.ChangeStkPt; 
                    ProjectSurveyUtil.openSurveyAtPoint(this, mgr, isChangePt, 
                            this.state.points, surveyPt.getRowId(), projection, 
                            WorkMode.WORK_MODE_TELTANEX_POINT, WorkMode.WORK_MODE_NULL); 

                    // Cases 1 and 2 set RESULT_OK without the intent, and only for ChangeStkPt.
                    if(isChangePt) setResult(RESULT_OK);
                }
                break; 
            // Cases 3 and 6 return the intent as built above.
            case 3:
            case 6:
                setResult(RESULT_OK, intent);
                break; 
            case 4:
                {
                    // Resolve the geodetic coordinates through the project database 
                    BLHCoord coord = new BLHCoord();
                    // Case 4 replaces the latitude, longitude and height extras with coordinates
                    // loaded from the database by the point's feature code.
                    if(!GpsCoordinateTable.loadCoordinate(this.state.coordSystem, surveyPt.getFeatureCode(), coord)) 
                    {
                        // If loading fails, the method returns without a result or finish, so the
                        // activity stays open.
                        return; 
                    }
                    intent.putExtra("dbl_point_lat", coord.getDLatitude());
                    intent.putExtra("dbl_point_lon", coord.getDLongitude());
                    intent.putExtra("dbl_point_hell", coord.getDAltitude());
                    setResult(RESULT_OK, intent);
                }
                break; 
            // Case 5 passes the point to ProjectSurveyUtil.selectPoint and then returns the
            // intent.
            case 5:
                ProjectSurveyUtil.selectPoint(mgr, this.state.points, surveyPt.getRowId(), 
                        projection); 
                setResult(RESULT_OK, intent); 
            	break; 
            // Other modes set no result, so the caller receives RESULT_CANCELED, the platform
            // default.
            default:
            	break; 
            }
            finish(); 
        }
	}
	
	// 逐个选中所有项目
	@OnClick(R.id.btn_selall) 
	void OnBtnSelAllClicked() 
	{
		// Select all points 
		try 
		{
		    // Only the marked flags change; the notify at the end redraws every checkbox from
		    // those flags.
		    this.ignoreCheckChanges = true; 
			for(SurveyPoint surveyPt : this.state.points)
			{
			    surveyPt.setMarked(true); 
			} // for 
		}
		catch(Exception ex) 
		{
			ex.printStackTrace(); 
		}
		finally 
		{
		    this.ignoreCheckChanges = false; 
		}
		
		// Update view 
		this.adapter.notifyDataSetChanged(); 
	}

	// 取消选择所有项目
	@OnClick(R.id.btn_selnone)
	void OnBtnSelNoneClicked() 
	{
		// Select none 
		try 
		{
            this.ignoreCheckChanges = true; 
			for(SurveyPoint surveyPt : this.state.points)
			{
                surveyPt.setMarked(false); 
			} // for 
		}
		catch(Exception ex) 
		{
			ex.printStackTrace(); 
		}
		finally 
		{
            this.ignoreCheckChanges = false; 
		}
		
		// Update view 
		this.adapter.notifyDataSetChanged(); 
	}

	// 反选项目（已选变未选，未选变已选）
	@OnClick(R.id.btn_selinv)
	void OnBtnSelInvClicked() 
	{
		// Invert selection 
		try 
		{
            this.ignoreCheckChanges = true; 
			for(SurveyPoint surveyPt : this.state.points)
			{
			    // Flips the marked flag of each point in turn.
			    surveyPt.setMarked(surveyPt.isMarked() == false); 
			} // for 
		}
		catch(Exception ex) 
		{
			ex.printStackTrace(); 
		}
		finally 
		{
            this.ignoreCheckChanges = false; 
		}
		
		// Update view 
		this.adapter.notifyDataSetChanged(); 
	}

	// 从点数据库中批量删除项目
	@OnClick(R.id.btn_delete)
    void OnBtnDeleteClicked() 
	{
        // Marked checkboxes take priority over the highlighted row when deciding what to delete.
        int selectedCount = 0;
        for (SurveyPoint surveyPt : this.state.points) {
            if (surveyPt.isMarked()) {
                selectedCount++;
            }
        }

        // When nothing is marked, the highlighted row is deleted instead, after confirmation.
        if (selectedCount == 0) {
            final int pos = getSelectedRow(); 
            if (pos < 0) // 未选择任何项目
            {
                showToastResource(R.string.toast_not_selected, Toast.LENGTH_SHORT, false);
                return;
            }

            // The index is computed before the dialog opens; deletePoint checks its bounds when
            // the user confirms.
            final int index = state.points.size() - pos - 1;
            DialogHelper.confirm(this, R.string.dialog_message_delete_coor_point,
                    new Runnable() {
                        @Override
                        public void run() {
                            deletePoint(index, true); // repaint = true
                        }
                    });
        } else {
            // The number of marked points is formatted into the confirmation prompt.
            String prompt = String.format(Locale.ENGLISH, 
                    getString(R.string.dialog_message_delete_coor_point_sel),  
                    selectedCount);  
            DialogHelper.confirmText(NewPointListActivity.this, prompt, new Runnable() {
                @Override
                public void run() {
                    deleteSelectedPoints(NewPointListActivity.this);
                }
            });
        }
	}

	// 删除所有项目
	@OnClick(R.id.btn_deleteall)
    void OnBtnDeleteAllClicked() 
	{
		// Prompt for deleting all points
        DialogHelper.confirm(this, R.string.dialog_message_delete_all, 
                new Runnable() {
            @Override
            public void run() 
            {
                deleteAllPoints(NewPointListActivity.this); 
            }
        });
	}

	// 查找点
	@OnClick(R.id.btn_search)
	void OnBtnSearch() 
	{
		//  start search 
		String filter = this.edSearchFilter.getTextString(); 
		// The list is reloaded only when the lower-case filter text has changed.
		if (this.state.setFilterText(filter)) 
		{
            // 立刻开始加载并显示列表 
            reloadList(2);  
		}
	}

	// 设置点筛选器
	@OnClick(R.id.btn_options)
	void OnBtnOptionsClicked() 
	{
	    // Any OK result from the dialog listeners reloads the list through reloadAfterFilter.
	    final ActivityResultHandler callback = new ActivityResultHandler() 
	    {
	        @Override
	        public void onOkResult(Intent data)
	        {
	            reloadAfterFilter(NewPointListActivity.this); 
	        }
	    };

	    Context context = getApplicationContext();
		// The filter layout is inflated with the application context and no parent.
		View view = LayoutInflater.from(context).inflate(R.layout.point_filter,null); 
		CheckBox cb_aux = (CheckBox) view.findViewById(R.id.checkBox1); 
		CheckBox cb_survey = (CheckBox) view.findViewById(R.id.checkBox2); 
		CheckBox cb_control = (CheckBox) view.findViewById(R.id.checkBox3); 
		CheckBox cb_input = (CheckBox) view.findViewById(R.id.checkBox4); 
		CheckBox cb_computer = (CheckBox) view.findViewById(R.id.checkBox5); 
		CheckBox cb_teltanex = (CheckBox) view.findViewById(R.id.checkBox6); 
		CheckBox cb_screen = (CheckBox) view.findViewById(R.id.checkBox7); 

        // The current values of filter 2 set the initial checkbox states.
        PointTypeFilter filter = PointTypeFilter.getFilter(2);
        cb_aux.setChecked(filter.showAux);
        cb_survey.setChecked(filter.showSurvey);
        cb_control.setChecked(filter.showControl);
        cb_input.setChecked(filter.showInput);
        cb_computer.setChecked(filter.showCalculate);
        cb_teltanex.setChecked(filter.showTeltanex);
        cb_screen.setChecked(filter.showScreen);

        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle(R.string.dialog_title_filter_operation).setView(view); 

        // The OK listener receives the seven checkboxes and the callback; cancel receives only the
        // callback.
        builder.setPositiveButton(R.string.button_ok, new SaveFlagsClickListener(
                cb_aux, cb_survey, cb_control, cb_input, cb_computer, cb_teltanex, 
                cb_screen, callback)).setNegativeButton(R.string.button_cancel, 
                new CancelCallbackListener(callback)); 

        AlertDialog dialog = builder.create(); 
        dialog.show(); 
	}
	
	// 更改 View Mode (Grid or List)
	@OnClick(R.id.btn_viewmode)
    void OnBtnViewMode() 
	{
	    // gridMode is static, so the toggle also applies to later instances of the activity.
	    NewPointListActivity.gridMode = !NewPointListActivity.gridMode;
		refreshViewMode(); 
	}

	//  Sort mode buttons 
	@OnClick(R.id.btn_sortz1)
	void OnClickSortZ1()
	{
	    // Button pairs: Z1 sets 6 and Z2 sets 5, AZ1 sets 2 and AZ2 sets 1, Date1 sets 3 and Date2
	    // sets 4; each sets the mode and reloads.
	    this.setSortMode(6); 
	}
	
	@OnClick(R.id.btn_sortz2)
	void OnClickSortZ2()
	{
        this.setSortMode(5); 
	}
	
	@OnClick(R.id.btn_sortaz1)
	void OnClickSortAZ1()
	{
        this.setSortMode(2); 
	}
	
	@OnClick(R.id.btn_sortaz2)
	void OnClickSortAZ2()
	{
        this.setSortMode(1); 
	}
	
	@OnClick(R.id.btn_sortdt1)
	void OnClickSortDate1()
	{
        this.setSortMode(3); 
	}
	
	@OnClick(R.id.btn_sortdt2)
	void OnClickSortDate2()
	{
        this.setSortMode(4); 
	}
	
	// 启动旧的点列表 Activity
	@OnClick(R.id.button_runold_ptlist1) 
	void OnBtnRunOlderUI1Clicked()
	{
		// This button is hidden in onCreate.
		Intent intent = new Intent(this, Old_ProjectDataViewActivity.class); 
		startActivity(intent); 
	}

	// 启动旧的点列表 Activity
    @OnClick(R.id.button_runold_ptlist2)
    void OnBtnRunOlderUI2Clicked()
    {
        // This button is also hidden in onCreate.
        Intent intent = new Intent(this, Old_PointLibraryActivity.class); 
        startActivity(intent); 
    }

	// **************************************************************************
	// End of View Event Handlers 
	// **************************************************************************
	
}
