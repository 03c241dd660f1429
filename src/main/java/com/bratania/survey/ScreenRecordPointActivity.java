/*
 * Shows one point's values as title/content rows in a list and keeps them in a PointRecord for the
 * buttons. onCreate fills pointData from the intent and builds the rows in the same pass, so
 * onClick depends on onCreate having run first. Back finishes without a result, and the Teltanex
 * button returns the values as the result and finishes. Save starts the save screen and leaves
 * this one open.
 */
package com.bratania.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.MapListHelper;
import com.bratania.project.points_ui.ScreenPointSaveActivity;
import project.store.PointRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists one point's name, coordinates and code taken from intent extras. From there it either
 * returns the point for teltanex or forwards it to ScreenPointSaveActivity.
 */
public class ScreenRecordPointActivity extends GeoBaseActivity {

    /**
     * Written only in onCreate and read by onClick, so the values sent by the buttons are those
     * from the launching intent.
     */
    private PointRecord pointData = new PointRecord();

    @Override
    public void onClick(View view) {
        Intent outIntent;
        switch (view.getId()) {
            case R.id.button_back:
            {
                // No result is set, so the caller sees RESULT_CANCELED.
                finish();
                break;
            }
            case R.id.button_Teltanex:
            {
                outIntent = new Intent();
                outIntent.putExtra("str_point_name", pointData.label);
                outIntent.putExtra("dbl_point_north", pointData.northing);
                outIntent.putExtra("dbl_point_east", pointData.easting);
                // The elevation extra is the constant 0.0, not pointData.height.
                outIntent.putExtra("dbl_point_orthoelev", 0.0);
                setResult(RESULT_OK, outIntent);
                finish();
                break;
            }
            case R.id.button_save:
            {
                outIntent = new Intent();
                outIntent.putExtra("str_point_name", pointData.label);
                outIntent.putExtra("dbl_point_north", pointData.northing);
                outIntent.putExtra("dbl_point_east", pointData.easting);
                outIntent.putExtra("dbl_point_orthoelev", 0.0);
                outIntent.putExtra("point_code", pointData.code);
                outIntent.setClass(this, ScreenPointSaveActivity.class);
                // This activity is not finished, so returning from the save screen comes back to
                // this list.
                startActivity(outIntent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record);

        ((Button)findViewById(R.id.button_back)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_Teltanex)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_save)).setOnClickListener(this);

        ListView pdlv = (ListView) findViewById(R.id.ListView_Message);
        ArrayList<HashMap<String, Object>> temp_list = new ArrayList<HashMap<String, Object>>();

        Intent inintent = getIntent();

        HashMap<String, Object> itemp;

        // Each row is a map whose "Title" and "Content" keys go to l_text and r_text through the
        // adapter built below.
        itemp = new HashMap<String, Object>();
        itemp.put("Title", getString(R.string.project_file_export_define_name));
        // A missing name extra leaves label null, and the row then shows no text.
        pointData.label = inintent.getStringExtra("str_point_name");
        itemp.put("Content", pointData.label);
        temp_list.add(itemp);

        itemp = new HashMap<String, Object>();
        itemp.put("Title", getString(R.string.project_file_export_define_north));
        pointData.northing = inintent.getDoubleExtra("dbl_point_north", 0.0);
        itemp.put("Content", "" + UnitUtils.toDisplayLength(pointData.northing));

        // The north row goes to addAndReset, and the map it returns receives the east row, so rows
        // are added in name, north, east, height, code order.
        itemp = MapListHelper.addAndReset(temp_list, itemp);

        itemp.put("Title", getString(R.string.project_file_export_define_east));
        pointData.easting = inintent.getDoubleExtra("dbl_point_east", 0.0);
        itemp.put("Content", "" + UnitUtils.toDisplayLength(pointData.easting));

        itemp = MapListHelper.addAndReset(temp_list, itemp);

        itemp.put("Title", getString(R.string.project_file_export_define_height));
        pointData.height = inintent.getDoubleExtra("dbl_point_orthoelev", 0.0);
        // The displayed height is a fixed string; the elevation read on the line above is stored
        // but not shown.
        itemp.put("Content", "0.000");
        temp_list.add(itemp);

        itemp = new HashMap<String, Object>();
        itemp.put("Title", getString(R.string.project_file_export_define_code));
        // The code is read from "str_point_code", while Save forwards it under "point_code".
        pointData.code = inintent.getStringExtra("str_point_code");
        itemp.put("Content", pointData.code);
        temp_list.add(itemp);

        SimpleAdapter pdmsa = new SimpleAdapter(this, temp_list, R.layout.datalink_state_item, new String[]{"Title", "Content"}, new int[]{R.id.l_text, R.id.r_text});
        pdlv.setAdapter(pdmsa);
    }
}
