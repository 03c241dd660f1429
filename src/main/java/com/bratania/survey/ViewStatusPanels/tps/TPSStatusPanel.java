/*
 * Draws one cell of the instrument status bar, chosen by panelType: drawContent switches on it,
 * reads current values from the StationSettings store, ActiveStnDao or DisplayBarFormatter, and
 * paints icons and text with the BaseStatusPanel drawing helpers. resetState loads the resource
 * labels and puts the type back to ctEmpty, so setPanelType has to come after it for a cell to
 * show anything. The measurement cell caches one text size in a field on its first draw. A static
 * blinkState, shared by every instance and advanced by toggleBlink, switches that cell's vertical
 * angle between angle and slope text.
 */
package com.bratania.survey.ViewStatusPanels.tps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;

import com.bratania.cube.v5.R;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.ViewStatusPanels.base.BaseStatusPanel;

import app.survey.db.ActiveStnDao;
import app.survey.display.DisplayBarFormatter;
import app.survey.display.SurveyField;
import app.files.GeoMath;
import app.instrument.LockStatus;
import measure.MeasureFormat;
import app.text.NativeString;
import app.store.DataStore;
import app.store.StationSettings;
import text.StringFormat;
import ui.CommandStatusLogger;

import java.util.Locale;

/**
 * Status bar panel for instrument
 */
public class TPSStatusPanel extends BaseStatusPanel {

    /**
     * Must be non-null when drawContent runs, because a switch on a null enum throws
     * NullPointerException; resetState sets it to ctEmpty.
     */
    private TpsStatusType panelType;

    /**
     * Static, so one value serves every TPSStatusPanel; toggleBlink keeps it at 0 or 1, and the
     * ctMeasInfo branch draws nothing for any other value.
     */
    private static int blinkState;
    private String noValueText;
    private String haLabel;
    private String vaLabel;
    private String sdLabel;
    private String hdLabel;
    /**
     * -1 means not yet measured; the ctMeasInfo branch sets it once from its cell size and nothing
     * in this class resets it, so a later resize keeps the first size.
     */
    private float textSize = -1;

    public TPSStatusPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TPSStatusPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds nothing to the base state; drawContent and update cast the state they receive to this
     * type.
     */
    private static class TpsPanelState extends BaseStatusPanel.PanelState {
    }

    /**
     * The state handed to drawContent and update must come from here, or their casts throw
     * ClassCastException.
     */
    @Override
    protected BaseStatusPanel.PanelState createState() {
        return new TpsPanelState();
    }

    @Override
    protected void update(BaseStatusPanel.PanelState state) {
        TpsPanelState tpsState = (TpsPanelState)state;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, RectF drawRect, BaseStatusPanel.PanelState state) {
        TpsPanelState tpsState = (TpsPanelState)state;

        RectF r;
        switch (panelType) {
            case ctBackBtn: {
                // Copies drawRect so that the 2-pixel inset shrinks only the back icon's box.
                r = new RectF(drawRect);
                r.inset(2, 2);
                drawIconSquare(canvas, r, R.drawable.btn_back_selector_black);
                break;
            }
            case ctControlPanelBtn: {
                SurveyNotifier.isAnyModeEnabled();
                drawIconSquare(canvas, drawRect, R.drawable.ts_open_controlpanel);
                break;
            }
            case ctActiveStn: {
                ActiveStnDao.ActiveStn activeStn = ActiveStnDao.loadActiveStn();
                // A missing station, or a null or empty paramS1, shows the no-station text instead
                // of the current-station format.
                String stnText = (activeStn != null ? activeStn.paramS1 : "");
                double h = drawRect.height();
                h *= .9;        // 90% of height
                // Text size is 90% of the cell height rounded down plus one, and at least 1: a
                // 20-pixel cell gives 18 and then 19, and a 0.5-pixel cell gives 0 and then 1.
                int sz = (int) Math.floor(h);
                sz += 1;         // always up
                if (sz < 1) {
                    sz = 1;
                }
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(sz);
                drawIconAndText(canvas, drawRect, Color.WHITE,
                        (stnText != null && !stnText.isEmpty()) ?
                                StringFormat.format(getResources().getString(R.string.tsbar_currstn), stnText) :
                                getResources().getString(R.string.tsbar_nostation), Color.WHITE);
                break;
            }
            case ctFaceInfo: {
                DataStore stationSettings = StationSettings.getInstance();
                double va = stationSettings.getDouble("dbl.va", 0);
                // The vertical angle is stored in radians and compared in grads: below 200 grads
                // (π radians) shows face 1, otherwise face 2. So 1.5708 rad, which is 100 grads,
                // gives face 1, and a missing value, which defaults to 0, also gives face 1.
                int icon = (GeoMath.radiansToGrads(va) < 200.0) ? R.drawable.tps_face1 : R.drawable.tps_face2;
                RectF rTemp = new RectF(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom);
                if (icon > 0) {
                    drawIconSquare(canvas, rTemp, icon);
                }
                break;
            }
            case ctCoordsENZ: {
                SurveyField ne = SurveyField.North;
                SurveyField ee = SurveyField.East;
                SurveyField he = SurveyField.Height;
                NativeString[] ns1 = new NativeString[2];
                NativeString[] es1 = new NativeString[2];
                NativeString[] hs1 = new NativeString[2];
                // fillValues fills a two-slot array for each field, and only slot 1 is drawn as
                // the value.
                DisplayBarFormatter.getInstance().fillValues(ne, ns1, -1);
                NativeString ns1v = ns1[1];
                DisplayBarFormatter.getInstance().fillValues(ee, es1, -1);
                NativeString es1v = es1[1];
                DisplayBarFormatter.getInstance().fillValues(he, hs1, -1);
                NativeString hs1v = hs1[1];

                String format = getResources().getString(R.string.gnsstopcoordsmask_nez);
                double height = drawRect.height();
                height *= 0.9; // 90% of height
                // This local int hides the textSize field, so the cached measurement size is left
                // alone; it follows the same 90%-plus-one rule as the station cell.
                int textSize = (int) Math.floor(height);
                textSize += 1; // always up
                if (textSize < 1)
                    textSize = 1;
                format = StringFormat.format(format, ns1v.getValue(), es1v.getValue(), hs1v.getValue());
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                drawIconAndText(canvas, drawRect, Color.WHITE, format, Color.WHITE);

                // All six NativeStrings are recycled once the text has been built and drawn, so
                // none may be used after this loop; the loop assumes fillValues filled both slots
                // of each array.
                for (int i = 0; i < 2; i++) {
                    ns1[i].recycle();
                    ns1[i] = null;
                    es1[i].recycle();
                    es1[i] = null;
                    hs1[i].recycle();
                    hs1[i] = null;
                }
                break;
            }
            case ctMeasInfo: {
                RectF rPanel = new RectF(drawRect);
                // Insets 8 pixels per side and splits the rest into a 2 by 2 grid, with HA and VA
                // on top and SD and HD below: a 200 by 60 cell leaves 184 by 44, so each quarter
                // is 92 by 22.
                rPanel.inset(8, 8);
                float rowHeight = rPanel.height() * 0.5f;
                float colWidth = rPanel.width() * 0.5f;

                RectF rTopRow = new RectF(rPanel.left, rPanel.top, rPanel.right, rPanel.bottom - rowHeight);
                RectF rBottomRow = new RectF(rPanel.left, rTopRow.bottom, rPanel.right, rPanel.bottom);

                RectF rHA = new RectF(rTopRow.left, rTopRow.top, rTopRow.left + colWidth, rTopRow.bottom);
                RectF rVA = new RectF(rHA.right, rTopRow.top, rTopRow.right, rTopRow.bottom);
                RectF rSD = new RectF(rBottomRow.left, rBottomRow.top, rBottomRow.left + colWidth, rBottomRow.bottom);
                RectF rHD = new RectF(rSD.right, rBottomRow.top, rBottomRow.right, rBottomRow.bottom);

                // The size is fitted to each label plus a wide placeholder number, and the
                // smallest of the four results is kept, so all four quarters share one size that
                // fits the widest sample.
                if (textSize <= 0) {
                    String strExampleHA = haLabel + " 000.000000 ";
                    String strExampleVA = vaLabel + " 000.000000 ";
                    String strExampleSD = sdLabel + " 0000.00000 ";
                    String strExampleHD = hdLabel + " 0000.00000 ";
                    String[] strings = {strExampleHA, strExampleVA, strExampleSD, strExampleHD};
                    float sz = Float.MAX_VALUE;
                    for (int i = 0; i < 4; i++) {
                        float f = CommandStatusLogger.fitTextSize(strings[i], paint, (int)colWidth, (int)rowHeight, 2.2f);
                        sz = Math.min(sz, f);
                    }
                    textSize = sz;
                }
                DataStore stationSettings = StationSettings.getInstance();
                // Missing keys read as NaN rather than 0, and each formatter receives noValueText
                // along with the value.
                double ha = stationSettings.getDouble("dbl.ha", Double.NaN);
                double va = stationSettings.getDouble("dbl.va", Double.NaN);
                double sd = stationSettings.getDouble("dbl.sd.cor", Double.NaN);
                double hd = stationSettings.getDouble("dbl.hd.scl", Double.NaN);
                // State 0 shows the vertical angle as an angle and state 1 as a slope from
                // MeasureFormat.toSlope; the other three values are drawn the same way in both
                // states.
                switch (blinkState) {
                    case 0: {
                        String strHA = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", haLabel, MeasureFormat.formatAngle(ha, noValueText));
                        String strVA = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", vaLabel, MeasureFormat.formatAngle(va, noValueText));
                        String strSD = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", sdLabel, MeasureFormat.formatDistance(sd, noValueText));
                        String strHD = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", hdLabel, MeasureFormat.formatDistance(hd, noValueText));
                        drawTextInRect(canvas, paint, rHA, strHA, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        drawTextInRect(canvas, paint, rVA, strVA, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        drawTextInRect(canvas, paint, rSD, strSD, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        drawTextInRect(canvas, paint, rHD, strHD, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        break;
                    }
                    case 1: {
                        double va100 = MeasureFormat.toSlope(va);
                        String strHA = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", haLabel, MeasureFormat.formatAngle(ha, noValueText));
                        String strVA = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", vaLabel, MeasureFormat.formatSlope(va100, noValueText, true));
                        String strSD = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", sdLabel, MeasureFormat.formatDistance(sd, noValueText));
                        String strHD = StringFormat.formatWithLocale(Locale.ENGLISH, "%s %s", hdLabel, MeasureFormat.formatDistance(hd, noValueText));
                        drawTextInRect(canvas, paint, rHA, strHA, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        drawTextInRect(canvas, paint, rVA, strVA, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        drawTextInRect(canvas, paint, rSD, strSD, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        drawTextInRect(canvas, paint, rHD, strHD, Color.BLACK, Layout.Alignment.ALIGN_NORMAL, textSize);
                        break;
                    }
                }

                break;
            }
            case ctBatteryInfo: {
                int percent = StationSettings.getInstance().getInt("int.batlev", 0);
                RectF r1;
                float h1 = drawRect.height() / 3;
                float w1 = drawRect.width();
                // The icon takes the top two thirds of the cell and the percentage takes the
                // bottom third, less 3 pixels at the bottom.
                r1 = new RectF(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom - h1);
                int icon = R.drawable.battery_lev100;
                // The thresholds pick the icon for the band the level falls in: 60% passes 25 and
                // 50 and stops at under 75, giving the 75 icon, and 75 or more gives the 100 icon.
                // A missing key reads as 0, which gives the 25 icon and red text.
                if (percent < 25) {
                    icon = R.drawable.battery_lev25;
                }
                else if (percent < 50) {
                    icon = R.drawable.battery_lev50;
                }
                else if (percent < 75) {
                    icon = R.drawable.battery_lev75;
                }
                drawIconSquare(canvas, r1, icon);
                r1.top = r1.bottom;
                r1.bottom = drawRect.bottom - 3f;
                // The percentage turns red below 10%.
                drawMultilineTextInRect(canvas, paint, r1, tpsState, (percent < 10 ? Color.RED : Color.BLACK), new String[]{String.valueOf(percent) + "%"});
                break;
            }
            case ctLockStatus: {
                // A missing key falls back to LockedOut's code before it is mapped to a status.
                LockStatus lockStatus = LockStatus.fromCode(StationSettings.getInstance().getInt("int.lockstatus", LockStatus.LockedOut.getCode()));
                int res = 0;
                // cases are LockStatus ordinals
                switch (lockStatus.ordinal()) {
                    case 1:
                        res = R.drawable.ts_lockstatus_locked_greenbkgnd;
                        break;
                    case 2:
                    case 6:
                    case 7:
                        res = R.drawable.ts_lockstatus_unlocked;
                        break;
                    case 3:
                        res = R.drawable.ts_lockstatus_prediction;
                        break;
                    case 5:
                    case 8:
                        res = R.drawable.ts_lockstatus_searching;
                        break;
                    default:
                        res = R.drawable.ts_lockstatus_unknown;
                        break;
                }
                drawIconSquare(canvas, drawRect, res);
                break;
            }
            case ctSwitchToGPS: {
                drawIconSquare(canvas, drawRect, R.drawable.x_switch_to_gps_dev);
                break;
            }
        }
    }

    @Override
    protected void resetState() {
        // The labels read here feed the measurement cell, including its text-size fit, so that
        // cell must not be drawn before this runs; otherwise Java string concatenation would put
        // null into the sample text.
        super.resetState();
        panelType = TpsStatusType.ctEmpty;
        Resources res = getResources();
        // labels
        noValueText = res.getString(R.string.tsnovalue);

        haLabel = res.getString(R.string.tslabelha_nocolon);
        vaLabel = res.getString(R.string.tslabelva_nocolon);
        sdLabel = res.getString(R.string.tslabelsd_nocolon);
        hdLabel = res.getString(R.string.tslabelhd_nocolon);
    }

    // ---------- public interface ----------

    public TpsStatusType getPanelType(){
        return panelType;
    }

    public boolean toggleBlink() {
        // Only the measurement cell flips the shared state and redraws, with 0 becoming 1 and 1
        // wrapping back to 0; other types return true with no change. Because blinkState is
        // static, other TPSStatusPanel instances show the new state only when they next redraw.
        if (panelType == TpsStatusType.ctMeasInfo) {
            blinkState++;
            blinkState %= 2;
            invalidate();
        }
        return true;
    }

    /**
     * Does not invalidate, so the new type shows on the next redraw; a later resetState puts it
     * back to ctEmpty.
     */
    public void setPanelType(TpsStatusType panelType) {
        this.panelType = panelType;
    }

}
