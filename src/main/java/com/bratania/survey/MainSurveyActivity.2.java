package com.bratania.survey;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.geo.roadlib.tagStakeResult;
import com.bratania.base.DisplayUnits;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.record.RecordDialog;
import com.bratania.survey.record.RecordFragment;
import com.bratania.survey.teltanex.GridTeltanexManager;
import com.bratania.survey.teltanex.GridTeltanexTarget;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.TeltaNexResult;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;
import java.util.Locale;

import drawables.DrawableLoader;
import text.StringFormat;
import projectsettings.StakeoutConfig;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import unnamed.AntennaCodes;
import verticalstake.BIMStakerUI_vertical;

public class MainSurveyActivity extends BaseSurveyActivity implements View.OnTouchListener, fragment_ptstakeout_modes.ModeListener, com.bratania.survey.OnFragmentInteractionListener, RecordFragment.Listener, RecordDialog.RecordCallback, WelrelioArFragment.OnLocationChangeListener {

    private void updateTeltanexIndications()
    {
        // only the teltanex work modes show move indications
        final int activeMode = WorkModeManager.getInstance().getActiveMode().ordinal();
        // Compares WorkMode ordinals, so this depends on the enum's declaration order. Reordering
        // or inserting constants silently changes which modes show indications here and in the
        // branches below.
        if (activeMode != 3 && activeMode != 4 && activeMode != 10 && activeMode != 11 && activeMode != 13 && activeMode != 15)
            return;
        final TeltanexFragment tsFrag = getTsFragment();
        // The teltanex fragment may not exist yet. Then nothing is updated.
        if (tsFrag == null) return;
        try
        {
            final View view = tsFrag.getView();
            // The fragment can exist without a view, before its view is created or after it is
            // destroyed. Return rather than look up widgets.
            if (view == null) return;
            final WorkMode mode = WorkModeManager.getInstance().getActiveMode();
            final int modeIndex = mode.ordinal();
            // These four modes all produce a TeltaNexResult with the same fields, so they share
            // one rendering path.
            if (modeIndex == 3 || modeIndex == 4 || modeIndex == 10 || modeIndex == 11) {
                TeltaNexResult res = null;
                switch (mode.ordinal()) {
                    case 3: {
                        // With no target the labels are reset and res stays null, so none of the
                        // arrows or texts below are touched.
                        if (TeltanexManager.getInstance().getTarget() != null)
                            res = TeltanexManager.getInstance().getResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                    case 4: {
                        if (LineTeltanex.getInstance().getTarget() != null)
                            res = LineTeltanex.getInstance().getResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                    case 10: {
                        if (LineTeltanexMaker.getInstance().getTarget() != null)
                            res = LineTeltanexMaker.getInstance().getResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                    case 11: {
                        if (TeltanexSession.getInstance().getTarget() != null)
                            res = TeltanexSession.getInstance().getResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                }
                if (res != null) {
                    final int stakeIndex = res.getStakeIndex();
                    final double lineOffset = res.getLineOffset();
                    final boolean reversed = res.isReversed();
                    final double crossOffset = res.getCrossOffset();
                    final double detalH = res.getDetalH();
                    // Both tolerances come from TeltanexPointConfig here. The grid mode below
                    // reads them from the project teltanex config instead.
                    final double tol2D = TeltanexPointConfig.getInstance().getTeltanexRecordRange2D();
                    final double tolZ = TeltanexPointConfig.getInstance().getTeltanexRecordRangeZ();

                    // Each widget is looked up and updated independently. A missing one is skipped
                    // without affecting the others.
                    final ImageView img = (ImageView) view.findViewById(R.id.stkout_move_fwdbkd_arrow);
                    if (img != null) {
                        // A reversed line-type target takes priority over the tolerance test and
                        // shows the offset-from-start icon whatever the offset is. Otherwise an
                        // offset exactly equal to the tolerance counts as in tolerance, because
                        // the test is <=.
                        final int icon = AntennaCodes.isLineType(stakeIndex) && reversed ? R.drawable.stk_ofsfromstartofline
                                : Math.abs(lineOffset) <= tol2D ? R.drawable.stk_nofwdbck
                                : lineOffset >= 0.0 ? R.drawable.stk_gofwd
                                : R.drawable.stk_gobwd;
                        img.setImageDrawable(DrawableLoader.getDrawable(tsFrag.getResources(), icon, null));
                    }

                    final TextView info1 = (TextView) view.findViewById(R.id.stkout_move_fwdbkd_val);
                    if (info1 != null) {
                        String text;
                        if (AntennaCodes.isLineType(stakeIndex) && reversed) {
                            final double length = DisplayUnits.toDisplayLength(lineOffset);
                            // %.3f already prints the minus sign for negative values, so only "+"
                            // is prepended. For example, 12.5 gives "+12.500" and -3.2 gives
                            // "-3.200".
                            final String pk = (lineOffset < 0.0 ? "" : "+") + StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(length));
                            text = StringFormat.formatWithLocale(Locale.ENGLISH, tsFrag.getString(R.string.stkout_indication_ofsfromstartofline), pk);
                        } else {
                            String value;
                            String format;
                            // Tolerance is tested on the raw offset before DisplayUnits
                            // conversion, so offsets and tolerances must share the same internal
                            // unit.
                            if (Math.abs(lineOffset) <= tol2D) {
                                // In tolerance, the negated offset is shown with an explicit sign.
                                // With tolerance 0.020, an offset of 0.015 prints as "-0.015".
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", DisplayUnits.toDisplayLength(lineOffset * -1.0));
                                format = tsFrag.getString(R.string.stkout_indication_fwdbck_intolerance);
                            } else {
                                // Out of tolerance, only the magnitude is printed and the
                                // direction comes from the chosen text. An offset of -0.500 prints
                                // "0.500" with the go-back string.
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", DisplayUnits.toDisplayLength(Math.abs(lineOffset)));
                                format = lineOffset >= 0.0
                                        ? tsFrag.getString(R.string.stkout_indication_gofordward)
                                        : tsFrag.getString(R.string.stkout_indication_goback);
                            }
                            // Locale.ENGLISH keeps '.' as the decimal separator on every device
                            // locale.
                            text = StringFormat.formatWithLocale(Locale.ENGLISH, format, value);
                        }
                        info1.setText(text);
                    }

                    final ImageView img2 = (ImageView) view.findViewById(R.id.stkout_move_leftright_arrow);
                    if (img2 != null)
                        img2.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(crossOffset) <= tol2D ? R.drawable.stk_noleftright : (crossOffset >= 0.0 ? R.drawable.stk_goright : R.drawable.stk_goleft)));

                    final TextView info2 = (TextView) view.findViewById(R.id.stkout_move_leftright_val);
                    if (info2 != null) {
                        String value;
                        String format;
                        // Same pattern as forward/back: in tolerance the negated, signed value is
                        // shown; outside it the magnitude is shown, with right for non-negative
                        // offsets and left for negative ones.
                        if (Math.abs(crossOffset) <= tol2D) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", DisplayUnits.toDisplayLength(crossOffset * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_lftrgt_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", DisplayUnits.toDisplayLength(Math.abs(crossOffset)));
                            format = crossOffset >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goright)
                                    : tsFrag.getString(R.string.stkout_indication_goleft);
                        }
                        info2.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }

                    final ImageView img3 = (ImageView) view.findViewById(R.id.stkout_move_updown_arrow);
                    if (img3 != null)
                        img3.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(detalH) <= tolZ ? R.drawable.stk_nocutfill : (detalH >= 0.0 ? R.drawable.stk_fill : R.drawable.stk_cut)));

                    final TextView info3 = (TextView) view.findViewById(R.id.stkout_move_updown_val);
                    if (info3 != null) {
                        String value;
                        String format;
                        // For height, a non-negative difference selects fill and go-up, and a
                        // negative one selects cut and go-down. The compare uses the Z tolerance,
                        // not the 2D one.
                        if (Math.abs(detalH) <= tolZ) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", DisplayUnits.toDisplayLength(detalH * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_cutfll_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", DisplayUnits.toDisplayLength(Math.abs(detalH)));
                            format = detalH >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goup)
                                    : tsFrag.getString(R.string.stkout_indication_godown);
                        }
                        info3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }
                }
            } else if (modeIndex == 13) {
                tagStakeResult res;
                // This mode keys on the presence of a record rather than a target. Without one the
                // labels are reset and nothing else is drawn.
                if (BIMStakerUI_vertical.getInstance().getRecord() == null) {
                    tsFrag.resetMoveLabels();
                    res = null;
                } else
                    res = BIMStakerUI_vertical.getInstance().getResult();
                if (res != null) {
                    double antennaH;
                    final SessionHandle sessionHandle = SolutionManager.getSharedInstance();
                    try {
                        // The solution is locked and released under the same tag string. The
                        // finally block releases it even if reading the position throws. antennaH
                        // falls back to 0.0 when the solution is invalid.
                        final SolutionManager solution = ((SolutionManager) sessionHandle).lockWithTrace("ShowTeltanexIndications()");
                        antennaH = solution.isSolutionValid() ? solution.getLocalPosition().height : 0.0;
                    } finally {
                        ((SolutionManager) sessionHandle).profiler.release("ShowTeltanexIndications()");
                    }
                    double designH = res.getDesignHgt();
                    double diffH = res.getDetalH();
                    final double hTol = TeltanexPointConfig.getInstance().getTeltanexRecordRangeZ();
                    // In this mode the forward/back and left/right value fields show antenna
                    // height and design height instead of offsets. Their arrows are left as they
                    // were.
                    final TextView info1 = (TextView) view.findViewById(R.id.stkout_move_fwdbkd_val);
                    if (info1 != null) {
                        info1.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(DisplayUnits.toDisplayLength(antennaH))));
                    }
                    final TextView info2 = (TextView) view.findViewById(R.id.stkout_move_leftright_val);
                    if (info2 != null) {
                        info2.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(DisplayUnits.toDisplayLength(designH))));
                    }
                    final ImageView img3 = (ImageView) view.findViewById(R.id.stkout_move_updown_arrow);
                    if (img3 != null) {
                        img3.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(diffH) <= hTol ? R.drawable.stk_nocutfill : (diffH >= 0.0 ? R.drawable.stk_fill : R.drawable.stk_cut)));
                    }
                    final TextView info3 = (TextView) view.findViewById(R.id.stkout_move_updown_val);
                    if (info3 != null) {
                        String value;
                        String format;
                        if (Math.abs(diffH) <= hTol) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", DisplayUnits.toDisplayLength(diffH * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_cutfll_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", DisplayUnits.toDisplayLength(Math.abs(diffH)));
                            format = diffH >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goup)
                                    : tsFrag.getString(R.string.stkout_indication_godown);
                        }
                        info3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }
                }
            } else if (modeIndex == 15) {
                final GridTeltanexTarget target = GridTeltanexManager.getInstance().getCurrentTarget();
                if (target != null) {
                    // Grid offsets are negated for display. Under axis mode 3 the second negation
                    // restores the target's raw signs.
                    double fwdOffset = -target.forwardOffset;
                    double sideOffset = -target.sideOffset;
                    final ProjectManager project = ProjectManager.getInstance();
                    // Tolerances for grid teltanex come from the project teltanex config, not
                    // TeltanexPointConfig.
                    final StakeoutConfig config = (StakeoutConfig) project.getTeltanexConfig(false);
                    if (project.getCoordinateSettings(false).getAxisMode() == 3) {
                        fwdOffset *= -1.0;
                        sideOffset *= -1.0;
                    }
                    final double tol2D = config.recordRange2D;
                    final double tolZ = config.recordRangeZ;

                    final ImageView img = (ImageView) view.findViewById(R.id.stkout_move_fwdbkd_arrow);
                    if (img != null)
                        img.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(fwdOffset) <= tol2D ? R.drawable.stk_nofwdbck : (fwdOffset >= 0.0 ? R.drawable.stk_gofwd : R.drawable.stk_gobwd)));

                    final TextView info1 = (TextView) view.findViewById(R.id.stkout_move_fwdbkd_val);
                    if (info1 != null) {
                        String value;
                        String format;
                        if (Math.abs(fwdOffset) <= tol2D) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", DisplayUnits.toDisplayLength(fwdOffset * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_fwdbck_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", DisplayUnits.toDisplayLength(Math.abs(fwdOffset)));
                            format = fwdOffset >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_gofordward)
                                    : tsFrag.getString(R.string.stkout_indication_goback);
                        }
                        info1.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }

                    final ImageView img2 = (ImageView) view.findViewById(R.id.stkout_move_leftright_arrow);
                    if (img2 != null)
                        img2.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(sideOffset) <= tol2D ? R.drawable.stk_noleftright : (sideOffset >= 0.0 ? R.drawable.stk_goright : R.drawable.stk_goleft)));

                    final TextView info2 = (TextView) view.findViewById(R.id.stkout_move_leftright_val);
                    if (info2 != null) {
                        String value;
                        String format;
                        if (Math.abs(sideOffset) <= tol2D) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", DisplayUnits.toDisplayLength(sideOffset * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_lftrgt_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", DisplayUnits.toDisplayLength(Math.abs(sideOffset)));
                            format = sideOffset >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goright)
                                    : tsFrag.getString(R.string.stkout_indication_goleft);
                        }
                        info2.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }

                    // the height difference is always NaN in this mode
                    final ImageView img3 = (ImageView) view.findViewById(R.id.stkout_move_updown_arrow);
                    if (img3 != null)
                        img3.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(Double.NaN) <= tolZ ? R.drawable.stk_nocutfill : R.drawable.stk_cut));

                    final TextView info3 = (TextView) view.findViewById(R.id.stkout_move_updown_val);
                    if (info3 != null) {
                        String text;
                        if (Double.isNaN(Double.NaN)) {
                            text = "---";
                        } else {
                            String value;
                            String format;
                            if (Math.abs(Double.NaN) <= tolZ) {
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", DisplayUnits.toDisplayLength(Double.NaN));
                                format = tsFrag.getString(R.string.stkout_indication_cutfll_intolerance);
                            } else {
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", DisplayUnits.toDisplayLength(Math.abs(Double.NaN)));
                                format = tsFrag.getString(R.string.stkout_indication_godown);
                            }
                            text = StringFormat.formatWithLocale(Locale.ENGLISH, format, value);
                        }
                        info3.setText(text);
                    }

                    final TextView info4 = (TextView) view.findViewById(R.id.stkout_cubesp_itemid);
                    if (info4 != null) {
                        info4.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "L %+d\nP %+d", target.lineIndex, target.pointIndex));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no GPS fragment. Otherwise record mode is applied before the
     * point name, code and antenna height are refreshed.
     */
    private void updateTeltanexPanel(final boolean isRecord) {
        final BaseAcqBarSurveyFragment fragment = getGpsFragment();
        if (fragment != null) {
            fragment.applyRecordMode(isRecord);
            fragment.updatePointName();
            fragment.updatePointCode();
            fragment.updateAntennaHeight();
        }
    }
}
