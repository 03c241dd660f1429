/*
 * Runs a robotic total station scan in a two-page ViewPager2: a setup page and a scan page that
 * share one ScanData held here and reached through getScanData. onCreate loads the scan areas that
 * are not deleted, picks the one with the highest id as the station, and builds both fragments
 * once. The two bottom buttons change meaning with the page. On the scan page, OK validates the
 * setup and then exports the scan task under the project's "TSScans/" folder as a CSN file and a
 * DXF file, inside a wait dialog.
 */
package com.bratania.survey.tps;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.importexport.dxf.DxfExporter2;
import com.bratania.importexport.dxf.DxfSettings;
import com.bratania.project.ProjectManager;
import app.activity.FileUtils;
import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.TimeUtil;
import app.survey.db.ScanAreaTable;

import java.io.File;
import java.util.ArrayList;

/**
 * Robotic total station scan: a setup page and a scan page in a pager.
 */
public class TSRoboScanActivity extends ActivityWithTopDeviceBar implements ScanPageFragmentBase.ScanHost {

    @BindView(R.id.view_pager)
    ViewPager2 mViewPager;
    @BindView(R.id.button_1)
    Button mBtn1;
    @BindView(R.id.button_2)
    Button mBtn2;

    TSRoboScanPage1Fragment page1;
    TSRoboScanPage2Fragment page2;

    private ScanPageFragmentBase.ScanData scanData;



    // --------------------------------------------------------------------------------------------------------------
    @Override
    protected void initContent() {
        finish();
    }

    // --------------------------------------------------------------------------------------------------------------
    private void updateBottomButtons() {
        int i = mViewPager.getCurrentItem();
        String txt1 = "?";
        String txt2 = "?";
        // The pager index is mapped through PageEnum's declaration order, so index 0 is setup and
        // 1 is scan.
        switch(PageEnum.values()[i]) {
            case setup:
                txt1 = getString(R.string.button_cancel);
                txt2 = getString(R.string.button_next);
                // Swiping is allowed only from the setup page. On the scan page the user leaves
                // only through the Prev button.
                mViewPager.setUserInputEnabled(true);
                break;
            case scan:
                txt1 = getString(R.string.button_prev);
                txt2 = getString(R.string.button_ok);
                mViewPager.setUserInputEnabled(false);
                break;
        } // switch(page)
        mBtn1.setText(txt1);
        mBtn2.setText(txt2);
    }

    private void releaseFragments() {
        if (page1 != null && page1.isAdded()) {
        }
        if (page2 != null && page2.isAdded()) {
            // A scan that may still run on the scan page is cancelled before the activity closes.
            page2.cancelScan();
        }
    }

    /**
     * Returns false if scan parameters on the setup page are invalid
     * @param deep if true and the parameters are invalid, the setup page is shown again
     */
    private boolean finishScanPage(boolean deep) {
        // Returns true when the setup page is not attached, since there are no inputs to check.
        if( ! page1.isAdded()) return true;
        if( ! page1.validateInputs(!deep)) {
            // With deep set, failed validation also scrolls back to the setup page. The
            // page-change callback passes false and so never moves the pager.
            if(deep) mViewPager.setCurrentItem(0, true);
            return false;
        }
        if (page2.isAdded()) {

        }
        return true;
    }

    static void finishWithResult(TSRoboScanActivity activity) {
        // Fragments are released before RESULT_OK is set and the activity finishes.
        activity.releaseFragments();
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtn1Clicked() {
        int i = mViewPager.getCurrentItem();
        switch(PageEnum.values()[i]) {
            case setup:
                // On the setup page the first button acts as Cancel and leaves the activity.
                OnBtnExitClicked();
                break;
            case scan:
                mViewPager.setCurrentItem(0, true);
                break;
        } // switch(page)
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtn2Clicked() {
        int i = mViewPager.getCurrentItem();
        switch(PageEnum.values()[i]) {
            case setup:
                // Next moves to the scan page only after the setup inputs pass validation.
                if (!finishScanPage(true)) break;
                mViewPager.setCurrentItem(1, true);
                break;
            case scan:
                if (!finishScanPage(true)) break;
                if (page2 != null) {
                    ScanRing scan = page2.getScanTask();
                    if (scan != null) {

                        String stationName = scanData.station.scanAreaName;

                        String scanDir = ProjectManager.getInstance().getProjectPath() + "TSScans/";

                        try {
                            File dirObj = new File(scanDir);
                            // The folder call runs only when the directory is missing. Any
                            // exception is printed and the export still goes ahead.
                            if (!dirObj.exists()) FileUtils.isCubeAFolder(scanDir);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        long time = System.currentTimeMillis();
                        // The base name joins the scan area name, the compact date and the time
                        // with dashes. For example, an area "Wall" gives "Wall-<date>-<time>", and
                        // that base gets the ".CSN" and ".DXF" endings below.
                        String fileName = stationName + "-" + TimeUtil.formatDateCompact(time) + "-" + TimeUtil.formatTime(time);
                        String csnFullName = scanDir + fileName + ".CSN";
                        String dxfFullName = scanDir + fileName + ".DXF";
                        StationSetup station = scanData.station;

                        final TpsFileWriter csnWriter = new TpsFileWriter(csnFullName, station, scan);
                        final DxfExporter2 dxfWriter = new DxfExporter2(TSRoboScanActivity.this);

                        DxfSettings dxfSettings = new DxfSettings();
                        // The DXF export uses point symbol mode 0 and symbol size 0.1.
                        dxfSettings.ptSymbolMode = 0;
                        dxfSettings.ptSymbolSize = 0.1;

                        ScanExportTask task = new ScanExportTask(this, csnWriter, dxfWriter, dxfFullName, scan, dxfSettings, fileName);
                        // The export task runs behind a wait dialog that shows the auth_msg_wait
                        // text.
                        LongOpDialog.showMessage(TSRoboScanActivity.this, getString(R.string.auth_msg_wait), task, false, true);
                    }
                    else {
                        // Pressing OK on the scan page without a scan task gives a toast and
                        // leaves the page as it is.
                        showToastResource(R.string.ts_scan_notstarted, Toast.LENGTH_SHORT, false);
                    }
                }
                break;
        } // switch(page)
    }

    // --------------------------------------------------------------------------------------------------------------
    @OnClick void OnBtnExitClicked() {
        // Exiting also cancels a running scan through releaseFragments.
        releaseFragments();
        finish();
    }

    public ScanPageFragmentBase.ScanData getScanData() {
        return scanData;
    }

    // --------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.layoutResId = com.bratania.cube.v5.R.layout.activity_ts_roboscanarea;
        super.readOnly = false;
        super.showPopup = false;
        super.onCreate(savedInstanceState);

        scanData = new  ScanPageFragmentBase.ScanData( );
        // The pages read their settings source from the scan data built here.
        scanData.settings = ScanAreaRepository.getInstance();

        // load all scan areas that are not deleted, ordered by name
        SqliteHelper database = MainController.getInstance().getDatabase();
        ArrayList<StationSetup> scanAreas = new ArrayList<>(16);
        Cursor cursor = null;
        try {
            // Each row found by the query is reloaded in full by id. Areas that fail to load are
            // skipped, and an exception empties the whole list.
            cursor = database.query("TSScanAreas", null, "DELETESIGN = 0", null, null, null, "Name");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("ID"));
                    StationSetup area = new StationSetup();
                    if (ScanAreaTable.loadArea(database, id, area)) {
                        scanAreas.add(area);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            scanAreas.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        scanData.points = scanAreas;

        StationSetup lastUsed = null;
        // Keeps the area with the highest id. For example, ids 3, 7 and 5 give 7. An empty list
        // leaves the station null.
        for (StationSetup pt : scanData.points) {
            if (lastUsed == null) {
                lastUsed = pt;
                continue;
            }
            if (pt.id > lastUsed.id) {
                lastUsed = pt;
                continue;
            }
        }

        scanData.station = lastUsed;
        // Initial counts of 20 points and 8 rows are set in the shared scan data.
        scanData.pointCount = 20;
        scanData.rowCount = 8;

        // Both fragments are built once and given their host directly. createFragment returns
        // these same instances.
        page1 = new TSRoboScanPage1Fragment();
        page1.host = this;
        page1.setArguments(new Bundle());

        page2 = new TSRoboScanPage2Fragment();
        page2.host = this;
        page2.setArguments(new Bundle());

        FragmentStateAdapter topPagerAdapter = new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // Two pages, one for each PageEnum constant.
                return 2;
            }

            @Override
            public Fragment createFragment(int position) {
                switch (PageEnum.values()[position]) {
                    case setup:
                        return page1;
                    case scan:
                        return page2;
                }
                return null;
            }
        };
        mViewPager.setAdapter(topPagerAdapter);

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                int pagerPos = mViewPager.getCurrentItem();
                PageEnum p = PageEnum.values()[pagerPos];
                // Leaving or entering a page checks the setup inputs without jumping back.
                finishScanPage(false);
                switch (p) {
                    case setup:
                        if (page1.isAdded()) {
                            page1.updateScanState(false);
                        }
                        break;
                    case scan:
                        if (page2.isAdded()) {
                            // The keyboard is hidden when the scan page opens, and each page
                            // refreshes its scan state when it is shown.
                            hideKeyboard();
                            page2.updateScanState(false);
                        }
                        break;
                    default:
                        break;
                }

                updateBottomButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Sets the button labels for the starting page, index 0.
        updateBottomButtons();
    }

    // --------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
    }

    // --------------------------------------------------------------------------------------------------------------
    enum PageEnum {
        /**
         * Declaration order is the page order: setup is index 0 and scan is index 1.
         */
        setup,
        scan,
    }



}
