/*
 * Shows a two-entry menu page for gridded scanning with a total station: one entry creates a new
 * scan area, the other starts a scan. The NavigationBarSinglePage base takes its items from
 * loadItems, its title from getTitleText and its click handler from createItemListener.
 * ScanMenuCommandHandler maps each action to an activity. Both actions first require a defined
 * station. Starting a scan also needs at least one row in TSScanAreas with DELETESIGN = 0; without
 * one, a yes/no dialog is shown with a NewScanAreaClickListener on its positive answer.
 */
package com.bratania.survey.tps;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.bratania.CAD.ListAddHelper;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.ClickDebouncer;
import com.bratania.cube.CoordSystemInfo;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.NavigationBarSinglePage;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;

import app.activity.AppHelper;
import app.activity.DialogUtils;
import app.project.MainController;
import app.files.SqliteHelper;

import java.util.ArrayList;

// 扫描测量功能入口
public class TSRoboGriddedScanMenuActivity extends NavigationBarSinglePage
{
    //region menu item data definition
    // menu item data definition (add menu for robo scan area)
    @Override
    protected ArrayList<CoordSystemInfo> loadItems()
    {
        // In each item, fitState holds the menu action, mode the label string resource and zone
        // the icon drawable resource.
        ArrayList<CoordSystemInfo> items = new ArrayList<CoordSystemInfo>();
        
        CoordSystemInfo item = new CoordSystemInfo();
        item.fitState = MenuItemType.cm_GrdScan_NewScanArea;
        item.mode = R.string.main_menu_survey_ts_gridscan_newarea;
        item.zone = R.drawable.gridscanareaadd;
        // The second entry is filled in on the object that ListAddHelper.addItem returns, then
        // appended with items.add.
        item = ListAddHelper.addItem(items, item);
        
        item.fitState = MenuItemType.cm_GrdScan_ScanArea;
        item.mode = R.string.main_menu_survey_ts_gridscan_scanarea;
        item.zone = R.drawable.gridscanstart;
        items.add(item);
        
        return items;
    }
    
    // override title text
    @Override
    protected String getTitleText()
    {
        return getString(R.string.main_menu_survey_ts_griddedscan);
    }
    
    // command handler over menu item data
    @Override
    protected ClickDebouncer createItemListener(GeoBaseActivity activity)
    {
        // menu item and hardkey callback
        return new ScanMenuCommandHandler(activity);
    }
    
    // command handler for scan menu commands
    private class ScanMenuCommandHandler extends ClickDebouncer
    {
        public ScanMenuCommandHandler(GeoBaseActivity owner)
        {
            super(owner);
        }
        
        // 各按钮的快捷操作实现
        @Override
        public void onAction(MenuItemType action, int arg0)
        {
            // Actions other than the two scan entries are ignored.
            switch (action)
            {
                case cm_GrdScan_NewScanArea: // create new scan area
                    TSRoboGriddedScanMenuActivity activity = TSRoboGriddedScanMenuActivity.this;
                    // When ensureStationDefined returns false, the action stops here and no
                    // activity starts.
                    if (!MainSurveyActivity.ensureStationDefined(TSRoboGriddedScanMenuActivity.this))
                        break;
                    startActivity(new Intent(activity, TSRoboNewScanAreaActivity.class));
                    break;
                
                case cm_GrdScan_ScanArea: // start scan
                    activity = TSRoboGriddedScanMenuActivity.this;
                    if (!MainSurveyActivity.ensureStationDefined(TSRoboGriddedScanMenuActivity.this))
                        break;
                    ScanAreaRepository.getInstance();
                    // mustCreateArea starts true, so a failed query, a null cursor or an empty
                    // result all lead to the dialog. Only a found row clears it.
                    boolean mustCreateArea = true;
                    // first check if any scan area item is existed
                    SqliteHelper db = MainController.getInstance().getDatabase();
                    Cursor cursor = null;
                    try
                    {
                        // limit 1 is enough, since only the existence of one undeleted area
                        // matters.
                        String strCommand = "select ID from TSScanAreas where DELETESIGN = 0 limit 1";
                        cursor = db.rawQuery(strCommand, null);
                        if (cursor != null)
                            mustCreateArea = !cursor.moveToNext();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // The cursor is closed in finally, so it is released whether the query
                        // succeeds or throws.
                        if (cursor != null) cursor.close();
                    }
                    
                    if (mustCreateArea)
                    {
                        DialogUtils.showYesNoDialog(
                                AppHelper.getString(R.string.ts_roboscan_mustdefinescanareafirst1)
                                        + AppHelper.getString(R.string.ts_roboscan_mustdefinescanareafirst2),
                                activity, new NewScanAreaClickListener(activity), null);
                    }
                    else activity.startActivity(new Intent(TSRoboGriddedScanMenuActivity.this, TSRoboScanActivity.class));
                    break;
                
                default:
                    break;
            }
        }
        
    }
    
    // close the page with a cancelled result
    @Override
    protected void initContent()
    {
        // A caller that started this activity for a result receives RESULT_CANCELED as soon as
        // initContent runs.
        setResult(RESULT_CANCELED);
        finish();
    }
    //endregion
    
    // event callback
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // useTopBar is set before super.onCreate, so it already holds false while the base class
        // builds the page.
        useTopBar = false;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
}
