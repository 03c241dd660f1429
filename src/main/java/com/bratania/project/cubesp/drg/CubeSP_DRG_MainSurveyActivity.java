/*
 * Survey screen for dredging that shows survey points in a sorted list. It tracks a running or
 * stopped state in workMode2, which onCreate restores from the selected point's record times.
 * Start stamps the first listed point through DredgeUtils and saves it, and Stop disables the
 * stake-point saver. Every list or state change goes through refreshPointList. That method reloads
 * the points, hands the selected point to the draw panel for its dredge symbol, and swaps which of
 * the Start and Stop buttons is visible.
 */
package com.bratania.project.cubesp.drg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.MainSurveyActivity;

import java.util.Date;

public class CubeSP_DRG_MainSurveyActivity extends MainSurveyActivity {
    @BindView(R.id.btn_previous)
    Button mBtnPrev;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.btnStartDRG)
    Button mBtnStartDRG;

    @BindView(R.id.btnStopDRG)
    Button mBtnStopDRG;
    @BindView(R.id.listview)
    protected ListView mListView;
    protected PositionAdapter pointAdapter;

    /**
     * 1 while running, 2 while stopped; refreshPointList shows Stop for 1 and Start for 2.
     */
    int workMode2 = 2; // stopped

    @Override
    protected void bindButtons() {
        super.bindButtons();

        // The right-bar controller handles both the left and right bar buttons.
        barController = new RightBarController(this, defaultName);
        setClickListener(R.id.btnLeftBar,	barController);
        setClickListener(R.id.btnRightBar, barController);
        barController.refreshBars();

    }

    @OnClick
    public  void OnButtonNext(){
        pointAdapter.selectPrevious();
    }
    @OnClick
    public  void OnButtonPrev(){
        pointAdapter.selectNext();
    }



    @OnClick
    public synchronized void  OnStartDRG(){
        // Both Start and Stop do nothing unless the draw panel is the dredge panel.
        if (!(drawPanel instanceof CubeSP_DRG_DrawPanelView))
       return;

        this.workMode2 = 1; // start
        // Only the first point of the sorted list is stamped. It is updated and renamed in the
        // point layer only when appendTimestamp reports a change.
        if (pointAdapter.positions.size() > 0)
        {
            SurveyPoint p = pointAdapter.positions.getPoint(0);
            if (p != null) {
                if (DredgeUtils.appendTimestamp(p)) {
                    PointLayer.getInstance().updatePoint(p);
                    PointLayer.getInstance().renamePoint(p.getRowId(), p.getPointName());
                }
            }
        }

        refreshPointList();
    }

    @OnClick
    public synchronized void OnStopDRG(){


        if  (!(drawPanel instanceof CubeSP_DRG_DrawPanelView) )
            return;
        // A second Stop while already stopped returns before touching the saver.
        if (this.workMode2 ==2) return;
        this.workMode2 = 2; // end
        fieldHelper.setEnabled(false);
        refreshPointList();
    }



    @Override
    protected void bindButtons2() {
        super.bindButtons2();

        fieldHelper = new StakePointSaver(this, false);
        areaOverlay = new LabelModeToggle(this);
        setClickListener(R.id.btn_showptnamesopts, areaOverlay);
    }
    @OnClick
    public void onButtonBack() {
       finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View v= findViewById(R.id.top_panels_container);
        if (v!=null) v.setVisibility(View.VISIBLE);
        v= findViewById(R.id.panel_commands);
        if (v!=null) v.setVisibility(View.GONE);
        pointAdapter = new PositionAdapter(this);

        mListView.setAdapter(pointAdapter);
        mListView.setOnItemClickListener(new PointItemClickListener());

        // With a selected point whose record times parse, an end time of -1 gives 2 and any other
        // gives 1. Otherwise the mode stays 2.
        SurveyPoint  pointSourceTmp = pointAdapter.getSelectedPosition();
        if (pointSourceTmp != null) {

            Date tm1 = new Date();
            Date tm2 = new Date();
            if (DredgeUtils.parseRecordTimes(pointSourceTmp, tm1, tm2))
                workMode2 = tm2.getTime() == -1 ? 2 : 1;


        }
        refreshPointList();
    }


    class PointItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            try {
                PositionAdapter pa = (PositionAdapter) mListView.getAdapter();
                // Tapping the selected row again clears the selection with index -1.
                if (pa.getSelectedIndex() == position) {
                    pa.selectPosition(-1);
                } else {

                    pa.selectPosition(position);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setViewVisibility(R.id.btn_undoptstakeout, View.GONE);

        setViewVisibility(R.id.btn_StartMeasure, View.GONE);
        setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
        setViewVisibility(R.id.simplecompass, View.GONE);

        drawPanel.zoomAutoByDistance(20.0);



    }

    @Override
    public void setContentView(int layoutResID) {
        // The passed layout is ignored; this screen always uses its dredge layout.
        super.setContentView(R.layout.cubesp_drg_activity_main_survey);
    }

    public PointSymbol getPointSymbol(){
        if (drawPanel instanceof CubeSP_DRG_DrawPanelView)
            return ((CubeSP_DRG_DrawPanelView) drawPanel).getPointSymbol();
        return null;
    }

    /**
     * The cast assumes the dredge draw panel. The point source is null when nothing is selected,
     * and then the panel draws no dredge symbol.
     */
    public void refreshPointList(){
        if (pointAdapter != null) {
            pointAdapter.positions = PointLayer.getInstance().getPointList().sortPoints(pointAdapter.positionComparator);
            ((CubeSP_DRG_DrawPanelView)drawPanel).pointSource  =pointAdapter.getSelectedPosition();
            pointAdapter.notifyDataSetChanged();
        }
        // Any mode other than 1 or 2 leaves both buttons as they were.
        if (this.workMode2 ==1){
            mBtnStartDRG.setVisibility(View.GONE);
            mBtnStopDRG.setVisibility(View.VISIBLE);

        }

        if (this.workMode2 ==2){
            mBtnStartDRG.setVisibility(View.VISIBLE);
            mBtnStopDRG.setVisibility(View.GONE);

        }

    }

}
