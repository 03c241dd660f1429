/*
 * Runs a two-page wizard that sets up a station on a point: page 1 holds the station point, its
 * coordinates and instrument height, and page 2 holds the orientation method and its reference.
 * The two bottom buttons change label and action by page. On page 2 the second button validates
 * page 1 and then page 2, showing the first problem as a toast, and then either asks for
 * confirmation directly (orientation None) or launches TPSDoMeasureActivity. applyScaleAndConfirm
 * works from the measure params and can derive a ground scale from the reference distance.
 * commitStation creates any new points, writes a journal entry and closes with an exit action for
 * the caller.
 */
package com.bratania.survey.tps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.project.MainController;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import app.store.StationSettings;
import com.bratania.project.data.PointLayer;

import util.CoordOriginWriter;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.store.StationMath;
import app.survey.db.PointImport;
import app.survey.db.PointQueries;
import app.survey.db.TpsJournal;
import text.StringFormat;
import app.activity.DialogUtils;

import java.util.Locale;

public class TSStnOnPointActivity extends ActivityWithTopDeviceBar implements BasePointFragment.Host
{
    @BindView(R.id.view_pager)
    ViewPager2 mViewPager;
    /**
     * Created once in onCreate and returned by the adapter for every request, so OnBtn2Clicked can
     * read their inputs directly; both are null before onCreate.
     */
    TPSStnOnPointPage1Fragment page1Fragment;
    TPSStnOnPointPage2Fragment page2Fragment;
    @BindView(R.id.button_1)
    Button mBtn1;
    @BindView(R.id.button_2)
    Button mBtn2;

    /**
     * One instance for the activity's life; commitStation writes the new point ids back into it,
     * so a repeated commit does not create the points again.
     */
    private final OnPointState stationData = new OnPointState();

    /**
     * The pages shown in the view pager.
     */
    private enum PageEnum
    {
        /**
         * Pager positions map to pages by ordinal through values()[index], so this order must
         * match the adapter, and getItemCount must equal the number of constants.
         */
        Page1,
        Page2
    }

    public OnPointState getStationData()
    {
        return this.stationData;
    }

    private void updateButtons()
    {
        // A position past the last constant would throw ArrayIndexOutOfBoundsException in
        // values()[index].
        int index = mViewPager.getCurrentItem();

        if (index >= 0)
        {
            PageEnum pageCode = PageEnum.values()[index];
            // "?" remains only for a page the switch does not handle.
            String btn1Text = "?";
            String btn2Text = "?";

            switch (pageCode)
            {
                case Page1:
                    btn1Text = getString(R.string.button_cancel);
                    btn2Text = getString(R.string.button_next);
                    break;

                case Page2:
                    btn1Text = getString(R.string.button_prev);
                    btn2Text = getString(R.string.button_measure);

                    // The radio button is null until page 2's view exists, so each link is checked
                    // before isChecked; when it is checked, the second button reads as activate
                    // instead of measure.
                    if (page2Fragment != null && page2Fragment.rbOriNone != null && page2Fragment.rbOriNone.isChecked())
                    {
                        btn2Text = getString(R.string.button_activate);
                    }

                    break;
            }

            mBtn1.setText(btn1Text);
            mBtn2.setText(btn2Text);
        }
    }

    public void onRequest(final String request, final Object data)
    {
        // Only "req:adjustbuttons" is acted on; other requests are ignored, and a null request
        // throws NullPointerException.
        if (request.equals("req:adjustbuttons"))
        {
            updateButtons();
        }
    }

    /**
     * The annotation names no ids; TSStnOnPointActivity_ViewBinding attaches this handler to the
     * exit button and the other two handlers to their buttons.
     */
    @OnClick()
    void OnBtnExitClicked()
    {
        finish();
    }

    @OnClick()
    void OnBtn1Clicked()
    {
        // On page 1 this acts as cancel and closes the activity; on page 2 it goes back to page 1
        // with animation.
        int index = mViewPager.getCurrentItem();

        if (index >= 0)
        {
            PageEnum pageCode = PageEnum.values()[index];

            switch (pageCode)
            {
                case Page1:
                    OnBtnExitClicked();
                    break;

                case Page2:
                    mViewPager.setCurrentItem(0, true);
                    break;
            }
        }
    }

    @OnClick()
    void OnBtn2Clicked()
    {
        int index = mViewPager.getCurrentItem();

        if (index >= 0)
        {
            PageEnum pageCode = PageEnum.values()[index];
            // Ends true only when both pages pass every check, and decides below whether to
            // confirm or to measure.
            boolean callNextIfOk = false;

            switch (pageCode)
            {
                case Page1:
                    // Page 1 only moves forward; its inputs are validated later, when leaving page
                    // 2.
                    mViewPager.setCurrentItem(1, true);
                    break;

                case Page2:
                    // If either fragment is missing, nothing is validated and the click has no
                    // effect.
                    callNextIfOk = page1Fragment != null && page2Fragment != null;

                    if (callNextIfOk)
                    {
                        // readViews runs before the state is read, so the checks see what it
                        // stored.
                        page1Fragment.readViews();
                        Resources res = page1Fragment.getResources();
                        OnPointState onPointState = page1Fragment.getOnPointData();
                        SqliteHelper db = MainController.getInstance().getDatabase();
                        String complainText = "";

                        // Checks run in order and stop at the first problem: each later block runs
                        // only while complainText is still empty.
                        if (onPointState.ptName.isEmpty())
                        {
                            complainText = res.getString(R.string.tsprompt_enterstnname);
                        }
                        else if (onPointState.ptId < 0 && PointQueries.hasPointNamed(db, onPointState.ptName))
                        {
                            // Reached only for a new name (ptId below 0) that clashes with an
                            // existing point; a point that already has an id skips this test.
                            complainText = StringFormat.format(page1Fragment.getString(R.string.toast_apointwithsamenameexists), onPointState.ptName);
                            // Adds a period if the formatted text lacks one, so the second
                            // sentence after the line break reads correctly.
                            if (!complainText.endsWith("."))
                            {
                                complainText += ".";
                            }
                            complainText += "\r\n" + res.getString(R.string.tsprompt_sameptnamesamecoords);
                        }

                        if (complainText.isEmpty() && !onPointState.ptCoords.isFinite3D())
                        {
                            // The coordinates are not finite in 3D. When flagSet is on and only Z
                            // is invalid, a separate message is chosen; any other gap gets the
                            // enter-coordinates prompt.
                            if (onPointState.flagSet && onPointState.ptCoords.isFiniteCoords() && !onPointState.ptCoords.hasValidZ())
                            {
                                complainText = res.getString(R.string.tsprompt_obszrefpt);
                            }
                            else
                            {
                                complainText = res.getString(R.string.tsprompt_enterstncoords);
                            }
                        }

                        if (complainText.isEmpty())
                        {
                            // Instrument height must be a number from −99 to 99 inclusive: 1.65
                            // passes, while 120 or NaN fails.
                            if (Double.isNaN(onPointState.ptHeight) || onPointState.ptHeight < -99.0 || onPointState.ptHeight > 99.0)
                            {
                                complainText = res.getString(R.string.tsprompt_entervalidhinstr);
                            }
                        }

                        // With flagSet on, a measurement must be chosen (measureId 0 or above),
                        // and both residuals and the azimuth must be numbers, tested in that
                        // order.
                        if (complainText.isEmpty() && onPointState.flagSet)
                        {
                            if (onPointState.measureId < 0)
                            {
                                complainText = res.getString(R.string.tsprompt_selectzrefpoint);
                            }
                            else if (Double.isNaN(onPointState.ptResidualXY))
                            {
                                complainText = res.getString(R.string.tsprompt_invalidrefptheight);
                            }
                            else if (Double.isNaN(onPointState.ptResidualZ))
                            {
                                complainText = res.getString(R.string.tsprompt_entertargetheight);
                            }
                            else if (Double.isNaN(onPointState.ptAzimuth))
                            {
                                complainText = res.getString(R.string.tsprompt_zrefptnotobserved);
                            }
                        }

                        // Any page-1 problem shows its toast, sends the pager back to page 1 and
                        // skips page 2's checks.
                        if (!complainText.isEmpty())
                        {
                            // getActivity returns null once the fragment is detached; in that case
                            // the toast is skipped, but the page still changes.
                            GeoBaseActivity ourActivity = (GeoBaseActivity)page1Fragment.getActivity();
                            if (ourActivity != null)
                            {
                                ourActivity.showToastText(complainText, false);
                            }
                            callNextIfOk = false;
                            mViewPager.setCurrentItem(0, true);
                        }
                        else
                        {
                            // collectInputs runs before page 2's state is read, as readViews does
                            // on page 1.
                            page2Fragment.collectInputs();

                            res = page2Fragment.getResources();
                            OnPointState onPointState2 = page2Fragment.getOnPointData();
                            db = MainController.getInstance().getDatabase();
                            complainText = "";

                            switch (onPointState2.method)
                            {
                                // A known-point orientation needs a label, no clash for a new
                                // label (refPtId below 0), a numeric reference azimuth and finite
                                // 3D reference coordinates, checked in that order.
                                case ToKnownPt:
                                    if (onPointState2.ptLabel.isEmpty())
                                    {
                                        complainText = res.getString(R.string.tsprompt_enteroriname);
                                    }
                                    else if (onPointState2.refPtId < 0 && PointQueries.hasPointNamed(db, onPointState2.ptLabel))
                                    {
                                        complainText = StringFormat.format(page2Fragment.getString(R.string.toast_apointwithsamenameexists), onPointState2.ptLabel);
                                        if (!complainText.endsWith("."))
                                        {
                                            complainText += ".";
                                        }
                                        complainText += "\r\n" + res.getString(R.string.tsprompt_sameptnamesamecoords);
                                    }

                                    if (complainText.isEmpty() && Double.isNaN(onPointState2.refAzimuth))
                                    {
                                        complainText = res.getString(R.string.tsprompt_entertargetheight);
                                    }

                                    if (complainText.isEmpty() && !onPointState2.refCoords.isFinite3D())
                                    {
                                        complainText = res.getString(R.string.tsprompt_enteroricoords);
                                    }

                                    break;

                                // For the azimuth method only refDistance is tested for NaN. Any
                                // other method, None included, reaches the default case and has no
                                // page-2 check.
                                case ByAzimuth:
                                    if (Double.isNaN(onPointState2.refDistance))
                                    {
                                        complainText = res.getString(R.string.tsprompt_entervalidoriazimuth);
                                    }

                                    break;

                                default:
                                    break;
                            }

                            if (!complainText.isEmpty())
                            {
                                GeoBaseActivity ourActivity = (GeoBaseActivity)page2Fragment.getActivity();
                                if (ourActivity != null)
                                {
                                    ourActivity.showToastText(complainText, false);
                                }
                                callNextIfOk = false;
                            }
                            else
                            {
                                callNextIfOk = true;
                            }

                            // A page-2 problem keeps the pager on page 2.
                            if (!callNextIfOk)
                            {
                                mViewPager.setCurrentItem(1, true);
                            }
                        }
                    }

                    if (callNextIfOk)
                    {
                        // Orientation None confirms at once with null params, so commitStation and
                        // the journal get no measurement; every other method measures first.
                        if (stationData.method == OnPointState.Orientation.None)
                        {
                            confirmProceed(null);
                        }
                        else
                        {
                            TPSDoMeasureActivity.MeasureParams params = new TPSDoMeasureActivity.MeasureParams();

                            params.title = getString(R.string.tstitle_stationorientate);
                            params.instructions = getString(R.string.tsinstr_aimtooriptandstartmeas);
                            params.haSetEnabled = true;
                            params.zeroSetEnabled = true;
                            params.haMeasureEnabled = true;
                            // autoSend is the opposite of the page-2 calc-scale checkbox.
                            params.autoSend = !page2Fragment.cbCalcScaleOpt.isChecked();

                            // Every method other than ByAzimuth adds the full-measurement
                            // instruction and enables full measurement; ByAzimuth keeps only the
                            // HA set, zero set and HA measure options.
                            if (stationData.method != OnPointState.Orientation.ByAzimuth)
                            {
                                params.instructions += "\r\n";
                                params.instructions += getString(R.string.tsinstr_makefullmstocheckdistance);
                                params.fullMeasureEnabled = true;
                            }
                            else
                            {
                                params.fullMeasureEnabled = false;
                            }

                            // Request code 1; the result goes to StnOnPointParamsHandler.
                            TPSDoMeasureActivity.launch(this, 1, params, new StnOnPointParamsHandler(this));
                        }
                    }

                    break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        layoutResId = R.layout.activity_tsstn_on_point;
        readOnly = false;
        showPopup = false;

        super.onCreate(savedInstanceState);

        // host is set directly rather than looked up from the activity, so these instances must be
        // the ones the pager shows, which the adapter below ensures.
        page1Fragment = new TPSStnOnPointPage1Fragment();
        page1Fragment.host = this;
        page1Fragment.setArguments(new Bundle());

        page2Fragment = new TPSStnOnPointPage2Fragment();
        page2Fragment.host = this;
        page2Fragment.setArguments(new Bundle());

        // The adapter hands out the same two instances every time, and createFragment relies on
        // PageEnum's ordinal order for positions 0 and 1.
        mViewPager.setAdapter(new FragmentStateAdapter(this)
        {
            @Override
            public int getItemCount()
            {
                return 2;
            }

            @Override
            public Fragment createFragment(final int position)
            {
                Fragment result = null;
                PageEnum pageCode = PageEnum.values()[position];

                switch (pageCode)
                {
                    case Page1:
                        result = page1Fragment;
                        break;

                    case Page2:
                        result = page2Fragment;
                        break;
                }

                return result;
            }
        });

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageScrollStateChanged(final int state)
            {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
            {

            }

            // Keeps the labels in step with the page after both swipes and setCurrentItem calls.
            @Override
            public void onPageSelected(final int position)
            {
                updateButtons();
            }
        });

        /*
         * update buttons
         */
        updateButtons();
    }

    @Override
    protected void initContent()
    {
        finish();
    }

    /**
     * params is null on the orientation-None path and holds the measured params otherwise. It is
     * captured and passed to commitStation only when the user taps yes; the null no-listener lets
     * the dialog just close.
     */
    private void confirmProceed(final TPSDoMeasureActivity.MeasureParams params)
    {
        // get confirmation
        String confirmText = StringFormat.format(getString(R.string.tsprompt_oktoproceedwithstn), stationData.ptName);
        DialogUtils.showYesNoDialog(confirmText, this, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                commitStation(TSStnOnPointActivity.this, params);
            }
        }, null);
    }

    static void commitStation(final TSStnOnPointActivity ourActivity, final TPSDoMeasureActivity.MeasureParams params)
    {
        OnPointState data = ourActivity.stationData;

        /*
         * save the station and reference points if they are new
         */
        SqliteHelper db = MainController.getInstance().getDatabase();

        // Points are created only for ids below 0. Each new point is added to PointLayer with its
        // coordinates and a type label, then given a "*manual*" import record, whose id is written
        // as its origin.
        if (data.ptId < 0)
        {
            // create a new Point
            data.ptId = PointLayer.getInstance().createPoint(false, data.ptName, data.ptCoords.xCoord, data.ptCoords.yCoord, data.ptCoords.zCoord, "STNONPT");
            // and set the data source
            long originId = PointImport.addPointRecord("*manual*", data.ptId, data.ptCoords);
            CoordOriginWriter.writeOrigin(db, 10, data.ptId, originId);
        }

        // A reference point is created only for the known-point method, and only if it has no id
        // yet.
        if (data.method == OnPointState.Orientation.ToKnownPt && data.refPtId < 0)
        {
            // create a new Point
            data.refPtId = PointLayer.getInstance().createPoint(false, data.ptLabel, data.refCoords.xCoord, data.refCoords.yCoord, data.refCoords.zCoord, "REFPT");
            // and set the data source
            long originId = PointImport.addPointRecord("*manual*", data.refPtId, data.refCoords);
            CoordOriginWriter.writeOrigin(db, 10, data.refPtId, originId);
        }

        /*
         * write a journal entry for this
         */
        if (TpsJournal.addTpsMeasurement(data, params) >= 0)
        {
            // and go back to survey activity
            String toastText = StringFormat.format(ourActivity.getString(R.string.tsprompt_currstnonpt), ourActivity.stationData.ptName);
            // Reached only if the journal write returns 0 or more; otherwise the activity stays
            // open, with any new points already stored.
            ourActivity.showToastText(toastText, false);
            Intent intent = new Intent();
            intent.putExtra("activityExitAction", "fromStnSetup:go:survey");
            ourActivity.setResult(Activity.RESULT_OK, intent);
            ourActivity.finish();
        }
    }

    static void applyScaleAndConfirm(final TSStnOnPointActivity ourActivity, final TPSDoMeasureActivity.MeasureParams params)
    {
        // Overwrites stationData.instrHeight with the stored setting, or 0.0 when it is absent.
        ourActivity.stationData.instrHeight = StationSettings.getInstance().getDouble("dbl.instrheight", 0.0);

        // with a measured known reference point, ask to confirm the distance residual
        // (and the new scale factor, if the reference is used for it)
        boolean askForMapScale = true;

        // Only a known-point orientation with a ready result gets the distance check; anything
        // else falls through to the plain confirmation.
        if (ourActivity.stationData.method == OnPointState.Orientation.ToKnownPt && params.result.isReady(true))
        {
            params.result.getDouble("dbl.gnd2grdsf", 1.0d);
            Point3D stationPoint = ourActivity.stationData.ptCoords;
            Point3D refPoint = ourActivity.stationData.refCoords;
            // Plane distance between the station and reference coordinates, compared below with
            // the measured scaled horizontal distance "dbl.hd.scl".
            double grdHD = stationPoint.distanceTo2D(refPoint);
            String confirmText;
            if (ourActivity.stationData.refUsed)
            {
                double earthOrMapHD = params.result.getDouble("dbl.hd.scl", Double.NaN);
                double mapScale;
                // With no measured distance (NaN or 0) the scale is 1. For example, a grid
                // distance of 100.000 and a measured 99.980 give 100 / 99.98 ≈ 1.00020, shown with
                // five decimals.
                if (Double.isNaN(earthOrMapHD) || earthOrMapHD == 0)
                {
                    mapScale = 1.0d;
                }
                else
                {
                    mapScale = grdHD / earthOrMapHD;
                }
                // The scale is stored into the result before the residual is read, so groundDiff
                // uses whatever value the result holds after setGroundScale.
                StationMath.setGroundScale(params.result, mapScale);
                double groundDiff = grdHD - params.result.getDouble("dbl.hd.scl", Double.NaN);
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
                confirmText = StringFormat.format(ourActivity.getString(R.string.tsprompt_oktoproceedwithstnandnewgsf),
                        StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f", mapScale),
                        UnitUtils.formatLength(groundDiff), ourActivity.stationData.ptName);
                DialogUtils.showYesNoDialog(confirmText, ourActivity, new StnOnPointOkListener(ourActivity, params), null);
            }
            else
            {
                // Without refUsed no scale is set, and only the distance residual, grid minus
                // measured, is shown.
                double groundDiff = grdHD - params.result.getDouble("dbl.hd.scl", Double.NaN);
                confirmText = StringFormat.format(ourActivity.getString(R.string.tsprompt_oktoproceedwithstnanddistresidual),
                        UnitUtils.formatLength(groundDiff), ourActivity.stationData.ptName);
                DialogUtils.showYesNoDialog(confirmText, ourActivity, new StnOnPointDialogListener(ourActivity, params), null);
            }
            // Both branches have shown a dialog, so the generic confirmation below is skipped.
            askForMapScale = false;
        }

        if (askForMapScale)
        {
            // get confirmation
            ourActivity.confirmProceed(params);
        }
    }
}
