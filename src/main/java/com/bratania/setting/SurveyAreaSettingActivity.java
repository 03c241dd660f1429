/*
 * Lists the point records held by the TeltanexRangeList singleton and lets the user import, add,
 * edit and delete them. The base list activity draws rows from getRowCount, getRowValues and
 * findRowTextViews. deleteRow and deleteAll are the hooks that change the singleton and redraw.
 * Add and Edit open EditLinePointActivity and read back the same extra keys they send. Each
 * tracked activity has its own request code: 1 for add, 2 for edit, 3 for the file browser. The
 * list is written to file when the screen finishes.
 */
package com.bratania.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.config.TeltanexRangeList;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.teltanex.EditLinePointActivity;
import project.store.PointRecord;

import java.util.ArrayList;

//采样测区列表
public class SurveyAreaSettingActivity extends CommonListActivity{

    /**
     * Close and OK both end the screen through here, so either one writes the list before closing.
     */
    @Override
    public void finish(){
        //保存采样测区列表内容
        TeltanexRangeList.getInstance().saveToFile(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置布局文件id
        itemLayoutId = R.layout.data_surveyarea;
        listLayoutId = R.layout.survey_area_setting_layout;
        // Both layout ids are assigned before this call so they are already set when the base
        // class's setup runs.
        super.onCreate(savedInstanceState);

        // Routes clicks on these five buttons to onClick.
        this.bindClickListener(R.id.btn_Close);
        this.bindClickListener(R.id.btn_Input);
        this.bindClickListener(R.id.btn_Add);
        this.bindClickListener(R.id.btn_Edit);
        this.bindClickListener(R.id.btn_Delete);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        ArrayList<String> formatList;

        switch(view.getId()) {
        case R.id.btn_Close:
            finish();
            break;

        case R.id.btn_Input:
            // Opens the file browser at the project's coordinate folder, limited to .csv, .dat and
            // .txt files; the choice comes back under request 3.
            intent = new Intent(this, BrowseForFileActivity.class);
            formatList = new ArrayList<String>();
            formatList.add("*.csv");//坐标文件
            formatList.add("*.dat");
            formatList.add("*.txt");

            intent.putExtra("RootPath", ProjectManager.getInstance().getCoordinatePath());
            intent.putStringArrayListExtra("FileFormatList", formatList);
            this.startTrackedActivity(intent, 3, new SurveyAreaRootPathHandler(this));
            break;

        case R.id.btn_Add:
            // ExistFlag false marks a new point for the editor; its result comes back under
            // request 1.
            intent = new Intent();
            intent.setClass(this, EditLinePointActivity.class);
            intent.putExtra("HeadTitle", getString(R.string.title_library_coordinate_point));
            intent.putExtra("ExistFlag",false);
            this.startTrackedActivity(intent, 1, new SurveyAreaLineResultHandler(this));
            break;

        case R.id.btn_Edit:
            onButtonEdit();
            break;

        case R.id.btn_Delete:

            onButtonDelete();
            break;

        case R.id.button_ok:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void deleteAll() {
        TeltanexRangeList.getInstance().clear();
        refresh();
    }

    @Override
    protected void deleteRow(int i) {
        TeltanexRangeList.getInstance().removeRange(i);
        refresh();
    }

    private void onButtonEdit(){
        int index = getSelectedPosition();

        // -1 means no row is selected, so only a toast is shown.
        if(index == -1){
            this.showToastResource(R.string.toast_select_point_first, Toast.LENGTH_SHORT,false);
        }
        else{
            Intent intent = new Intent();
            intent.setClass(this, EditLinePointActivity.class);
            intent.putExtra("HeadTitle",getString(R.string.title_library_coordinate_point));
            intent.putExtra("ExistFlag",true);
            // Prefills the editor from the selected record, using the same keys the result handler
            // reads back.
            PointRecord pnt = TeltanexRangeList.getInstance().getRange(index);
            intent.putExtra("str_line_name", pnt.label);
            intent.putExtra("dbl_point_north", pnt.northing);
            intent.putExtra("dbl_point_east", pnt.easting);
            intent.putExtra("dbl_point_orthoelev", pnt.height);
            startTrackedActivity(intent, 2, new ActivityResultHandler(){

                @Override
                public void dispatchResult(int resultCode, Intent data) {
                    super.dispatchResult(resultCode, data);
                    // A result without data leaves the list unchanged; missing coordinate extras
                    // become 0.0.
                    if(data != null) {
                        PointRecord point = new PointRecord();
                        point.label = data.getStringExtra("str_line_name");
                        point.northing = data.getDoubleExtra("dbl_point_north", 0.0);
                        point.easting = data.getDoubleExtra("dbl_point_east", 0.0);
                        point.height = data.getDoubleExtra("dbl_point_orthoelev", 0.0);
                        // Writes into the row that is selected when the result arrives, then
                        // redraws.
                        TeltanexRangeList.getInstance().setRange(SurveyAreaSettingActivity.this.getSelectedPosition(), point);
                        SurveyAreaSettingActivity.this.refresh();
                    }
                }
            });
        }

    }

    @Override
    protected int getRowCount() {
        return TeltanexRangeList.getInstance().size();
    }

    /**
     * Returns six strings in the order of the text views from findRowTextViews: index, label,
     * northing, easting, height, code; coordinates go through UnitUtils with 3 as the digit count.
     */
    @Override
    protected ArrayList<String> getRowValues(int index) {
        ArrayList<String> valueList = new ArrayList<String>();
        if(index >= 0 && index < this.getRowCount()){
            PointRecord pnt = TeltanexRangeList.getInstance().getRange(index);
            valueList.add(String.valueOf(index));
            valueList.add(pnt.label);
            valueList.add(UnitUtils.formatLengthDigits(pnt.northing, 3));
            valueList.add(UnitUtils.formatLengthDigits(pnt.easting, 3));
            valueList.add(UnitUtils.formatLengthDigits(pnt.height, 3));
            valueList.add(pnt.code);
        }
        else{
            // An index outside the list still yields six entries, the index and five blanks, so
            // every row view gets a value.
            valueList.add(String.valueOf(index));
            valueList.add("");

            valueList.add("");

            valueList.add("");
            valueList.add("");
            valueList.add("");
        }

        return valueList;
    }

    /**
     * Same order as the values from getRowValues: sequence, label, x, y, h, code.
     */
    @Override
    protected ArrayList<TextView> findRowTextViews(View row) {
        ArrayList<TextView> viewList = new ArrayList<TextView>();
        viewList.add((TextView) row.findViewById(R.id.seq_no));
        viewList.add((TextView) row.findViewById(R.id.point_name_temp));

        viewList.add((TextView) row.findViewById(R.id.coor_x));
        viewList.add((TextView) row.findViewById(R.id.coor_y));
        viewList.add((TextView) row.findViewById(R.id.coor_h));
        viewList.add((TextView) row.findViewById(R.id.code));

        return viewList;
    }

    /** Open to the result handlers of this package, which redraw the list after a change. */
    @Override
    public void refresh() {
        super.refresh();
    }
}
