/*
 * Adds a heading point to the symbol editor. Its X and Y can be stepped by buttons or typed into
 * two fields, with each step clamped to the symbol's bounds and each typed value rejected outside
 * them; the angle control also moves it. Every change calls setPoint on the symbol view and then
 * refreshFields. refreshFields rewrites both heading fields and, when the heading point differs
 * from the reference point, sets the symbol's angle from the line between them. Loading a DXF
 * replaces the symbol with a new dredge symbol, and saving returns the symbol bundle with the
 * heading coordinates.
 */
package com.bratania.project.cubesp.drg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.bratania.PointSymbols.ActivityPointSymbolsSymbolEdit;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.v5.R;

import filters.FileFilterUtils;

import app.files.Line;
import app.files.Point2D;

import paths.PathKey;
import paths.PathManager;

import app.survey2.ServiceSettings;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Symbol editor with an extra heading point. The symbol's angle is derived from the line
 * running from the symbol's reference point to the heading point whenever the two points differ,
 * and the heading point is
 * returned to the caller with the symbol.
 */
public class CubeSP_DRG_ActivityPointSymbolsSymbolEdit extends ActivityPointSymbolsSymbolEdit {
    EditText_new headingXEdit ;
    EditText_new headingYEdit ;


    /**
     * Browses *.dxf files from the app-data Map subfolder. On an OK result the path from the
     * RootPath extra is saved under dredgepathdxf, and the symbol is replaced by one rebuilt from
     * a new dredge symbol's bundle, which drops earlier edits to it.
     */
    @OnClick
    void onButtonLoad() {
        Intent downloadFileIntent = new Intent(this, BrowseForFileActivity.class);
        ArrayList<String> extensionFilter = FileFilterUtils.buildFilterList("*.dxf");
         downloadFileIntent.putExtra("RootPath", PathManager.getInstance().getSubFolderPath(PathKey.Folder_AppData, "Map"));
         downloadFileIntent.putStringArrayListExtra("FileFormatList", extensionFilter);
        startTrackedActivity(downloadFileIntent, 0, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                if (data != null) {
                    dxfPath = data.getStringExtra("RootPath");
                    ServiceSettings.getInstance().putString("dredgepathdxf", dxfPath);
                    ServiceSettings.getInstance().save();

                    symbol = PointSymbol.fromBundle(DredgeUtils.createDredgeSymbol().toBundle());
                    m_oSymbolView.setSymbol(symbol);
                    refreshFields();
                }
            }
        });
    }


    String dxfPath =null;

    /**
     * Shared by the step buttons, the heading fields, setAngle and onButtonSave.
     */
    Point2D headingPoint = new Point2D();

    /**
     * Same view as m_oSymbolView, kept with its own type so setPoint can place the heading point.
     */
    CubeSP_DRG_ViewPointSymbol symbolView;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // Each step moves one coordinate by a twentieth of the bounds in that axis and then
            // clamps it. With minX 0 and maxX 10 the step is 0.5, so X at 0.2 pressed Less gives
            // -0.3, which is clamped to 0.
            case R.id.btnHeadingXLess:
                BoundingBox limits = symbol.getBounds();
                headingPoint.xCoord = Math.min(Math.max(
                        headingPoint.xCoord - ((limits.maxX - limits.minX) / 20.0), limits.minX), limits.maxX);
                symbolView.setPoint(headingPoint.xCoord,headingPoint.yCoord);
                refreshFields();
                break;
            case R.id.btnHeadingXMore:
                limits = symbol.getBounds();
                headingPoint.xCoord = Math.min(Math.max(
                        headingPoint.xCoord + ((limits.maxX - limits.minX) / 20.0), limits.minX), limits.maxX);
                symbolView.setPoint(headingPoint.xCoord, headingPoint.yCoord);
                refreshFields();
                break;
            case R.id.btnHeadingYLess:
                limits = symbol.getBounds();
                headingPoint.yCoord = Math.min(Math.max(
                        headingPoint.yCoord - ((limits.maxY - limits.minY) / 20.0), limits.minY), limits.maxY);
                symbolView.setPoint(headingPoint.xCoord,headingPoint.yCoord);
                refreshFields();
                break;
            case R.id.btnHeadingYMore:
                limits = symbol.getBounds();
                headingPoint.yCoord = Math.min(Math.max(
                        headingPoint.yCoord + ((limits.maxY - limits.minY) / 20.0), limits.minY), limits.maxY);
                symbolView.setPoint(headingPoint.xCoord, headingPoint.yCoord);
                refreshFields();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showLayout(2);

        // The heading widget and dredge symbol view must be added before the findViewById calls
        // below, because those calls look up views inside them.
        LayoutInflater inflater = LayoutInflater.from(this);
        ((LinearLayout)findViewById(R.id.ll_symbol_control))
                .addView(inflater.inflate(R.layout.cubesp_drg_headingpoint_widget_item,null));
        FrameLayout viewContainer = (FrameLayout) findViewById(R.id.fl_viewcontainer);
        View viewSymbol= inflater.inflate(R.layout.cubesp_drg_symbolview_widget_item,null);
        viewContainer.removeAllViews();
        viewContainer.addView(viewSymbol);
// set the correct views
        m_oSymbolView = symbolView = (CubeSP_DRG_ViewPointSymbol) findViewById(R.id.symbolView);

        headingXEdit =(EditText_new) findViewById(R.id.etHeadingX);
        headingYEdit =(EditText_new) findViewById(R.id.etHeadingY);

        m_oSymbolView.setSymbol(symbol);
        refreshFields();
        // Heading coordinates come from the launching intent. When they are absent they default to
        // the symbol's reference point, so the distance is zero and refreshFields leaves the angle
        // untouched.
        headingPoint.xCoord =getIntent().getDoubleExtra("headingpointx",symbol.getPoint(false).xCoord) ;
        headingPoint.yCoord =getIntent().getDoubleExtra("headingpointy",symbol.getPoint(false).yCoord) ;
        symbolView.setPoint(headingPoint.xCoord,headingPoint.yCoord);
        bindClickListener(R.id.btnHeadingXLess);
        bindClickListener(R.id.btnHeadingXMore);
        bindClickListener(R.id.btnHeadingYLess);
        bindClickListener(R.id.btnHeadingYMore);
        headingXEdit.setOnFocusChangeListener(this);
        headingYEdit.setOnFocusChangeListener(this);
        // Refreshed again so the fields show the heading point just read, not the value it held at
        // the first refresh.
        refreshFields();

    }

    /**
     * A comma is taken as the decimal point, so 1,25 reads as 1.25. Non-numeric text or a value
     * outside min to max throws, and callers treat that as rejected input.
     */
    private double parseValueInRange(TextView edit, double min, double max) throws Exception{
        String value = edit.getText().toString();
        value = value.replace(",", ".");
        double dblValue = Double.parseDouble(value);
        if(dblValue < min || dblValue > max)
            throw new Exception();
        return dblValue;

    }


    @Override
    public void refreshFields() {
        super.refreshFields();
        try {
            headingXEdit.setText(String.format(Locale.ENGLISH, "%.4f", headingPoint.xCoord));
            headingYEdit.setText(String.format(Locale.ENGLISH, "%.4f",headingPoint.yCoord));
            // Example: reference (0,0) and heading (3,4) are 5 apart, so the angle comes from the
            // line between them and is shown with two decimals. Equal points leave the angle
            // unchanged.
            if (symbol.getPoint(false).distanceTo(headingPoint) > 0) {
                Line helpersLine = new Line();
                helpersLine.setFromPoints(symbol.getPoint(false), headingPoint);
                symbol.setAngle(helpersLine.angleDegrees());
                m_oEditAngle.setText(String.format(Locale.ENGLISH, "%.2f",helpersLine.angleDegrees()));
            }

        }
        catch(Exception e)
        {

        }
    }

    /**
     * Returns true only for a heading field whose value parsed within bounds. A rejected value
     * throws before the redraw and leaves the heading point as it was. Other views are redrawn and
     * refreshed but return false.
     */
    private boolean applyHeadingInput(TextView editText) {
        boolean handled = false;
        try {
            boolean recognized = true;
            switch (editText.getId()) {
                case R.id.etHeadingX:
                    headingPoint.xCoord =parseValueInRange(editText,symbol.getBounds().minX,symbol.getBounds().maxX) ;
                    break;
                case R.id.etHeadingY:
                    headingPoint.yCoord =parseValueInRange(editText,symbol.getBounds().minY,symbol.getBounds().maxY);
                    break;
                default:
                    recognized = false;
                    break;
            }
            symbolView.setPoint(headingPoint.xCoord,headingPoint.yCoord);
            refreshFields();
            handled = recognized;
        }
        catch(Exception e)
        {

        }
        return handled;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled =super.onEditorAction(v,actionId,event);

        // Handles only Next or Done actions that arrive without a key event and that the base
        // editor did not handle.
        if (!handled && (actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE) && event==null) {
            handled =applyHeadingInput(v);
        }
        return handled;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v,hasFocus);
        // Leaving a field commits its text, so a value typed without pressing Next or Done still
        // takes effect.
        if (hasFocus == false && v instanceof TextView) {
            applyHeadingInput((TextView) v);
        }
    }

    /**
     * These keys are read back by CubeSP_DRG_MainActivity.onActivityResult, which stores them in
     * the service settings.
     */
    @Override
    public void onButtonSave() {
        Intent rIntent = new Intent();


        rIntent.putExtra("POINT_SYMBOL", symbol.toBundle());
        rIntent.putExtra("headingpointx",headingPoint.xCoord);
        rIntent.putExtra("headingpointy",headingPoint.yCoord);

        setResult(RESULT_OK, rIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        setViewVisibility(R.id.button_scale, View.GONE);
        setViewVisibility(R.id.button_angle, View.VISIBLE);
        setViewVisibility(R.id.button_load, View.VISIBLE);
    }
    /**
     * Rotates the heading point about the reference point to the new angle while keeping its
     * distance. Reference (0,0), heading (3,4) and 90 give distance 5 and a heading of about
     * (0,5). With equal points the distance is 0 and the heading stays put.
     */
    @Override
    protected void setAngle(int newValue){
        symbol.setAngle(newValue);

        double l=symbol.getPoint(false).distanceTo(headingPoint);
        headingPoint.xCoord = symbol.getPoint(false).xCoord +
                l * Math.cos(Math.toRadians(newValue));

        headingPoint.yCoord = symbol.getPoint(false).yCoord +
                l * Math.sin(Math.toRadians(newValue));

        symbolView.setPoint(headingPoint.xCoord,headingPoint.yCoord);

        refreshFields();
    }
}
