/*
 * Draws one cell of the survey status bar, choosing the content from panelType. The content can be
 * receiver battery, record mode, accuracy bars, fix status, correction link, satellite counts,
 * sensor mode and tilt, coordinates, or a plain icon. drawContent sends each panel type to one
 * draw helper. Most helpers read a snapshot from the shared SolutionManager between lockWithTrace
 * and profiler.unlock, or read receiver and config singletons, then lay icons and text into
 * sub-rectangles of the cell with the base class drawing helpers. The accuracy views animate red
 * or yellow bars through blinkPhase, and drawFixStatus keeps lastFixStatus so each status change
 * is spoken once.
 */
package com.bratania.survey.ViewStatusPanels.gps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;

import beltabex.CommConnection;
import beltabex.Connection;

import app.libraries.CanbusIcons;

import app.survey.display.DisplayBarFormatter;
import app.survey.display.SurveyField;

import app.gnss2.DataSourceType;
import app.gnss2.LevelSensorType;
import app.gnss2.SatelliteInfoSummary;

import app.gnss.cube.AzimuthTracker;
import app.gnss.cube.SensorState;

import app.speech.Speaker;

import app.survey2.ServiceSettings;

import app.activity.License;

import app.text.NativeString;

import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.data.Measurement;

import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;

import gnss.solution.MagneticInclineCalibration;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import com.bratania.project.cubesp.sfs.BatteryIcons;
import icons.RecordModeHelper;

import util.StringUtils;

import text.StringFormat;

import unnamed.AntennaCodes;

import com.bratania.base.UnitUtils;
import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.ViewStatusPanels.base.BaseStatusPanel;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.cubesp.GeometryUtils;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;

import java.util.Locale;

public class GPSStatusPanel extends BaseStatusPanel {
    /**
     * Empty subclass of the base panel state; createState, update and drawContent all agree on
     * this one concrete type, and their casts rely on getting back what createState returned.
     */
    private static class PanelData extends BaseStatusPanel.PanelState {
        private PanelData() {
        }
    }

    /**
     * Single-element line buffers reused on every frame; drawHvRms writes H/V text into them and
     * drawLatLonRms writes Lat/Lon text, so their contents only match the view that ran last.
     */
    private final String[] latLines;
    private final String[] lonLines;
    /**
     * Two-line buffer for layouts that draw both accuracy lines as one block (trial mode or the
     * single-dot layout); it is filled from latLines[0] and lonLines[0] just before drawing.
     */
    private final String[] combinedLines;
    /**
     * Blink counter stepped modulo 10 on each frame that shows a red or yellow bar; values 0-3
     * pick the darker shade and 4-9 the bright one.
     */
    private int blinkPhase;
    /**
     * Selects which helper drawContent calls; it is null until resetState or setPanelType runs,
     * and then the ordinal call throws inside drawContent's try, so nothing is drawn.
     */
    private GpsStatusType panelType;
    /**
     * Last fix status text seen by drawFixStatus, compared ignoring case to decide whether to
     * speak; resetState sets it to empty.
     */
    private String lastFixStatus;
    /**
     * Reused record object handed to SolutionManager.fillRecord by both accuracy views instead of
     * a new one per frame.
     */
    private final GpsPosData rmsCache;

    /**
     * Both constructors build the same initial buffers; panelType and lastFixStatus are left for
     * resetState to set.
     */
    public GPSStatusPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.latLines = new String[]{"----"};
        this.lonLines = new String[]{"----"};
        this.combinedLines = new String[]{"", ""};
        this.blinkPhase = 0;
        this.rmsCache = new GpsPosData();
    }

    /**
     * Same field setup as the two-argument constructor; a new field needs to be set in both.
     */
    public GPSStatusPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.latLines = new String[]{"----"};
        this.lonLines = new String[]{"----"};
        this.combinedLines = new String[]{"", ""};
        this.blinkPhase = 0;
        this.rmsCache = new GpsPosData();
    }

    /**
     * The cast requires the state created by createState; any other PanelState subclass throws
     * ClassCastException here.
     */
    @Override
    protected void update(BaseStatusPanel.PanelState state) {
        PanelData panelState = (PanelData) state;
    }

    /**
     * Supplies the PanelData that drawContent and update cast back to.
     */
    @Override
    protected BaseStatusPanel.PanelState createState() {
        return new PanelData();
    }

    /**
     * Dispatches on panelType.ordinal(), so the case numbers must match GpsStatusType's
     * declaration order, and reordering that enum changes which view each type gets. Case 2 draws
     * a back button inset by 2px, case 12 a voice on/off icon based on SurveyNotifier, case 16 a
     * fixed switch icon, and ordinals with no case draw nothing.
     */
    @Override
    protected void drawContent(Canvas canvas, Paint painter, RectF rect, BaseStatusPanel.PanelState state) {
        PanelData panelState = (PanelData) state;
        // Any exception from a helper, such as a null panelType or a null value from a singleton,
        // is caught and printed here, so it does not leave the draw call; the cell is then left
        // partly or wholly undrawn.
        try {
            // Cases follow the ordinals of GpsStatusType
            switch (this.panelType.ordinal()) {
                case 2: {
                    RectF backRect = new RectF(rect);
                    backRect.inset(2.0F, 2.0F);
                    this.drawIconSquare(canvas, backRect, R.drawable.btn_back_selector_black);
                    break;
                }
                case 3:
                case 6:
                    // Ordinals 3 and 6 both show the fix status; only ctFixStatusAndSatInfo adds
                    // the satellite-count row, so the other type gives the whole cell to the text.
                    this.drawFixStatus(canvas, painter, rect, panelState, this.panelType == GpsStatusType.ctFixStatusAndSatInfo);
                    break;
                case 4:
                    this.drawHvRms(canvas, painter, rect, panelState);
                    break;
                case 5:
                    this.drawLatLonRms(canvas, painter, rect, panelState);
                    break;
                case 7:
                    this.drawRecordMode(canvas, painter, rect, panelState);
                    break;
                case 8:
                    this.drawRtcmInfo(canvas, painter, rect, panelState);
                    break;
                case 9:
                    this.drawSatInfo(canvas, painter, rect, panelState);
                    break;
                case 10:
                    this.drawBattery(canvas, painter, rect, panelState);
                    break;
                case 11:
                    this.drawSensorMode(canvas, painter, rect, panelState);
                    break;
                case 12:
                    this.drawIconSquare(canvas, rect, SurveyNotifier.isAnyModeEnabled() ? R.drawable.voices_on : R.drawable.voices_off);
                    break;
                case 13:
                case 14:
                    // Both coordinate types share drawCoordinates, which checks for ctCoordsENZ
                    // itself and treats the other type as latitude, longitude and altitude.
                    this.drawCoordinates(canvas, painter, rect, panelState);
                    break;
                case 15:
                    this.drawSensorInfo(canvas, painter, rect, panelState);
                    break;
                case 16:
                    this.drawIconSquare(canvas, rect, R.drawable.x_switch_to_tps_dev);
                    break;
                case 17: {
                    // The CAN bus icon is drawn in its inactive form unless CommConnection holds a
                    // connection that reports connected; only then is the active form used.
                    final int drawableIdMasked = CanbusIcons.getCanbusIcon(false);
                    final Connection gnssConnection = CommConnection.getInstance().getConnection();
                    int drawableToRender = drawableIdMasked;
                    if (gnssConnection != null && gnssConnection.isConnected()) {
                        drawableToRender = CanbusIcons.getCanbusIcon(true);
                    }
                    this.drawIconCentered(canvas, rect, drawableToRender);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void resetState() {
        // An empty lastFixStatus means the first non-empty status afterwards, for example "FIXED",
        // counts as a change and is announced if speech mode 3 is on.
        this.panelType = GpsStatusType.ctEmpty;
        this.lastFixStatus = "";
    }

    public GpsStatusType getPanelType() {
        return this.panelType;
    }

    /**
     * The new type takes effect on the next draw; no invalidate is posted here.
     */
    public void setPanelType(GpsStatusType panelType) {
        this.panelType = panelType;
    }

    /**
     * Shows receiver battery state from deviceInfo. On external power, the external-power icon
     * fills the top two-thirds, a green "EXT" fills the bottom third, and the method returns at
     * once. Otherwise the cell is split into left and right halves, each with a battery icon over
     * a percentage label: the left half shows the first level and the right half the second.
     */
    private void drawBattery(Canvas canvas, Paint painter, RectF drawingRectF, PanelData panelState) {
        // Check if power is being fed by an external source
        if (ReceiverBase.ensureInstance().deviceInfo.powerSource.equalsIgnoreCase("EXTERNAL")) {
            final float height3rd = drawingRectF.height() / 3f;
            final RectF drawingRectFUp = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right, drawingRectF.bottom - height3rd);
            drawIconSquare(canvas, drawingRectFUp, R.drawable.external_power);
            drawingRectFUp.top = drawingRectFUp.bottom;
            drawingRectFUp.bottom = drawingRectF.bottom - 3f;
            this.drawMultilineTextInRect(canvas, painter, drawingRectFUp, panelState, Color.GREEN, new String[]{"EXT"});
            return;
        }
        String batteryLevel = ReceiverBase.ensureInstance().deviceInfo.powerLevel;
        // A missing or empty level string is replaced by "-1", so the parsing below always has
        // text to work on.
        if (batteryLevel == null || batteryLevel.isEmpty()) batteryLevel = "-1";

        // -1 marks an absent battery. Both sides start absent, so a report with one level leaves
        // the right half showing the absent icon and "---".
        int batteryLevel1 = -1, batteryLevel2 = -1;
        // Two-battery form "a|b": "80|45" gives 80 and 45, and "|45" leaves the first at -1. "80|"
        // yields one part, because split drops trailing empty strings, so the second stays -1.
        if (batteryLevel.contains("|")) {
            String parts[] = batteryLevel.split("\\|");
            // A string of only "|" splits to an empty array; substituting two "-1" parts keeps
            // parts[0] indexable.
            if (parts.length == 0) parts = new String[]{"-1", "-1"};
            if (!parts[0].isEmpty()) batteryLevel1 = UnitUtils.parseInt(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty())
                batteryLevel2 = UnitUtils.parseInt(parts[1]);
        } else {
            // Single-battery form: a trailing percent sign is stripped first, so "75%" parses as
            // 75.
            batteryLevel1 = UnitUtils.parseInt(batteryLevel.replace("%", ""));
        }
        // Icons take the top two-thirds of each half. Each label rect is then moved into the
        // bottom third and ends 3px above the cell bottom. For a cell 90 wide and 60 tall, each
        // icon area is 45 by 40.
        float height3rd = drawingRectF.height() / 3f;
        float halfWidth = drawingRectF.width() / 2f;
        RectF drawingRectFUp = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.left + halfWidth, drawingRectF.bottom - height3rd);
        RectF drawingRectFUpRight = new RectF(drawingRectF.right - halfWidth, drawingRectF.top, drawingRectF.right, drawingRectF.bottom - height3rd);

        if (batteryLevel1 > -1) {
            int iconBattery = BatteryIcons.batteryIconFor(batteryLevel1);
            drawIconSquare(canvas, drawingRectFUp, iconBattery);
            drawingRectFUp.top = drawingRectFUp.bottom;
            drawingRectFUp.bottom = drawingRectF.bottom - 3f;
            // Levels below 10 are drawn in red, so 9% is red and 10% is black.
            this.drawMultilineTextInRect(canvas, painter, drawingRectFUp, panelState, batteryLevel1 < 10 ? Color.RED : Color.BLACK, new String[]{String.valueOf(batteryLevel1) + "%"});
        } else {
            final int iconNoBattery = R.drawable.battery_absent;
            drawIconSquare(canvas, drawingRectFUp, iconNoBattery);
            drawingRectFUp.top = drawingRectFUp.bottom;
            drawingRectFUp.bottom = drawingRectF.bottom - 3f;
            this.drawMultilineTextInRect(canvas, painter, drawingRectFUp, panelState, Color.BLACK, new String[]{"---"});
        }

        if (batteryLevel2 > -1) {
            int iconBattery = BatteryIcons.batteryIconFor(batteryLevel2);
            drawIconSquare(canvas, drawingRectFUpRight, iconBattery);
            drawingRectFUpRight.top = drawingRectFUpRight.bottom;
            drawingRectFUpRight.bottom = drawingRectF.bottom - 3f;
            this.drawMultilineTextInRect(canvas, painter, drawingRectFUpRight, panelState, batteryLevel2 < 10 ? Color.RED : Color.BLACK, new String[]{String.valueOf(batteryLevel2) + "%"});
        } else {
            final int iconNoBattery = R.drawable.battery_absent;
            drawIconSquare(canvas, drawingRectFUpRight, iconNoBattery);
            drawingRectFUpRight.top = drawingRectFUpRight.bottom;
            drawingRectFUpRight.bottom = drawingRectF.bottom - 3f;
            this.drawMultilineTextInRect(canvas, painter, drawingRectFUpRight, panelState, Color.BLACK, new String[]{"---"});
        }
    }

    /**
     * Shows the current point record strategy as an icon over its text label. The icon takes all
     * but the bottom 20px, and the label fills those 20px.
     */
    private void drawRecordMode(final Canvas canvas, final Paint painter, final RectF drawingRectF, PanelData panelState) {
        final PointRecordMode saveMode = RecordStrategyRegistry.getInstance2().getCurrentStrategy().getRecordMode();
        int iconId;

        // Cases follow the ordinals of PointRecordMode
        switch (saveMode.ordinal()) {
            // Ordinals 2-7 pick their own icons; any other ordinal, including 0 and 1, shows the
            // land-point icon.
            case 2:
                iconId = R.drawable.recmode_1_controlpt;
                break;
            case 3:
                iconId = R.drawable.recmode_2_quickpt;
                break;
            case 4:
                iconId = R.drawable.recmode_3_autopt;
                break;
            case 5:
                iconId = R.drawable.recmode_4_cornerpt;
                break;
            case 6:
                iconId = R.drawable.recmode_6_stopngo;
                break;
            case 7:
                iconId = R.drawable.recmode_7_tiltpt;
                break;
            default:
                iconId = R.drawable.recmode_0_landpoint;
                break;
        }

        int labelId = RecordModeHelper.recordModeLabel(saveMode);
        // A label id of -1 means there is no text resource, so an empty line is drawn under the
        // icon.
        String label = labelId == -1 ? "" : getResources().getString(labelId);
        RectF iconRectF = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right, drawingRectF.bottom - 20f);
        RectF textRectF = new RectF(drawingRectF.left, iconRectF.bottom, drawingRectF.right, drawingRectF.bottom);
        if (iconId != -1) drawIconSquare(canvas, iconRectF, iconId);
        drawMultilineTextInRect(canvas, painter, textRectF, panelState, Color.BLACK, new String[]{label});
    }

    /**
     * Shows accuracy state as a colored bar or dot plus "H:" and "V:" lines. H comes from
     * getDifferentialAge, V from getSigma and the DOP check from getVdop. All are read under one
     * lock so they belong to the same solution, and fillRecord fills rmsCache, whose validity and
     * fix status decide whether the limits are checked at all.
     */
    private void drawHvRms(final Canvas canvas, final Paint painter, final RectF drawingRectF, PanelData panelState) {
        double horizontalRms = 0.0D;
        double verticalRms = 0.0D;
        double vdop = 0.0D;
        GpsPosData posData = null;
        // The shared session handle is cast to SolutionManager; every view in this class relies on
        // getSharedInstance returning that type.
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        final SolutionManager solutionManager = (SolutionManager) sessionHandle;

        try {
            SolutionManager lockedManager = solutionManager.lockWithTrace("DrawRMS()");
            horizontalRms = lockedManager.getDifferentialAge();
            verticalRms = lockedManager.getSigma();
            vdop = lockedManager.getVdop();
            posData = lockedManager.fillRecord(rmsCache, "DrawRMS");
        } finally {
            //If an exception is generating inside the try block (or in a catch clause), the finally block will always be executed.
            solutionManager.profiler.unlock("DrawRMS()");
        }

        // License state picks the layout. Version 5 or later, trial, or expired gives the two-bar
        // layout, with a rounded bar and separately colored H and V lines; otherwise a single dot
        // is drawn and both lines are black.
        final boolean trialMode = License.isTrial();
        boolean twoBars;

        if (License.isVersionAtLeast(5) || trialMode || License.isExpired()) {
            twoBars = true;
        } else {
            twoBars = false;
        }

        // The spacing serves as the top margin and as the layout flag; later code tests
        // LIC_BARS_SPACING != 1 rather than twoBars.
        final int LIC_BARS_SPACING = (twoBars == false ? 1 : 5);
        final float barWidth_vertMargins = (float) LIC_BARS_SPACING;
        // The height left after the margin is split into three rows. For a 60px cell with margin
        // 5, barHeight is 18.33, barRadius is 8.25 (never below 1) and barCenterY is 14.17.
        // barCenterY and the text rects below are measured from the canvas origin, not from
        // drawingRectF.top or left.
        final float barHeight = (drawingRectF.height() - barWidth_vertMargins) / 3.0F;
        final float barRadiusRaw = barHeight * 0.45F;
        final float barRadius = (float) Math.max(barRadiusRaw, 1.0);
        final float barWidth = drawingRectF.width() * 0.6F;
        float barCenterY = barWidth_vertMargins + 0.5F * barHeight;
        final float centerX = drawingRectF.centerX();
        PointRecordBase recordBase = null;

        // In trial mode no strategy is fetched and recordBase stays null; the trial branch below
        // never reads it.
        if (!trialMode) {
            recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        }

        int hColor = Color.BLACK;
        int vColor = Color.BLACK;
        int rectColor = Color.BLACK;
        // Without a valid position, the final else makes the bar red; the two-bar layout also
        // turns H and V red.
        if (posData != null && posData.isValid()) {
            if (trialMode) {
                rectColor = Color.GREEN;
            } else {
                final GnssConfig limits = recordBase.settings;
                // A missing GnssConfig, or a fix status the strategy does not accept, turns
                // everything red; in the single-dot layout the red moves to the dot and the text
                // stays black.
                if (limits == null || !recordBase.isFixAccepted(posData.getFixStatus(), limits.solutionStatus)) {
                    rectColor = Color.RED;
                    hColor = Color.RED;
                    if (twoBars == false) {
                        rectColor = hColor;
                        hColor = Color.BLACK;
                        vColor = Color.BLACK;
                    } else {
                        vColor = Color.RED;
                    }
                } else {
                    // Each limit is skipped when its ignore flag is set. Otherwise
                    // isValueOutOfLimit returns true when the value is below the limit, so a true
                    // result here means the check passes. The DOP check compares getVdop against
                    // the pdop limit and honors ignorePdop.
                    final boolean isOmittedH = limits.ignoreHrms;
                    boolean hWithinLimit = isOmittedH;
                    if (!isOmittedH) {
                        hWithinLimit = this.isValueOutOfLimit(horizontalRms, limits.hrms) ? true : isOmittedH;
                    }

                    final boolean isOmittedV = limits.ignoreVrms;
                    boolean vWithinLimit = isOmittedV;
                    if (!isOmittedV) {
                        vWithinLimit = this.isValueOutOfLimit(verticalRms, limits.vrms) ? true : isOmittedV;
                    }

                    final boolean isOmmitedVDop = limits.ignorePdop;
                    boolean vdopWithinLimit = isOmmitedVDop;
                    if (!isOmmitedVDop) {
                        vdopWithinLimit = this.isValueOutOfLimit(vdop, limits.pdop) ? true : isOmmitedVDop;
                    }

                    // If H and DOP both pass, the bar is green; if either fails, the bar is red
                    // with a red H line. Example: hrms limit 0.05 and H 0.02 pass, and with DOP
                    // also passing the bar is green before the V check.
                    if (hWithinLimit && vdopWithinLimit) {
                        rectColor = Color.GREEN;
                    } else {
                        rectColor = Color.RED;
                        hColor = Color.RED;
                    }

                    // A failing V downgrades green to yellow but leaves red as it is; only the
                    // two-bar layout shows V in red.
                    if (vWithinLimit == false) {
                        if (rectColor == Color.GREEN) {
                            rectColor = Color.YELLOW;
                        }

                        if (twoBars == false) {
                            hColor = Color.BLACK;
                            vColor = Color.BLACK;
                        } else {
                            vColor = Color.RED;
                        }
                    } else {
                        vColor = Color.BLACK;
                    }
                    // The single-dot layout always draws its text in black, overriding the colors
                    // chosen above.
                    if (twoBars == false) {
                        hColor = Color.BLACK;
                        vColor = Color.BLACK;
                    }
                }
            }
        } else {
            hColor = Color.RED;
            rectColor = Color.RED;
            if (twoBars == false) {
                rectColor = hColor;
                hColor = Color.BLACK;
                vColor = Color.BLACK;
            } else {
                vColor = Color.RED;
            }
        }

        // Red and yellow bars blink only in the two-bar layout outside trial mode. -65536 and -256
        // are the values of Color.RED and Color.YELLOW. Each frame steps blinkPhase and posts a
        // redraw 100ms later, so a ten-step cycle of about one second shows the darker shade for
        // four frames and the bright one for six. A green bar posts no redraw from here.
        if (!trialMode && LIC_BARS_SPACING != 1) {
            if (rectColor == -65536) {
                this.blinkPhase = (1 + this.blinkPhase) % 10;
                if (this.blinkPhase < 4) {
                    rectColor = Color.argb(255, 192, 0, 0);
                } else {
                    rectColor = Color.argb(255, 255, 0, 0);
                }

                this.postInvalidateDelayed(100L);
            } else if (rectColor == -256) {
                this.blinkPhase = (1 + this.blinkPhase) % 10;
                if (this.blinkPhase < 4) {
                    rectColor = Color.argb(255, 192, 192, 0);
                } else {
                    rectColor = Color.argb(255, 255, 255, 0);
                }

                this.postInvalidateDelayed(100L);
            }
        }
        // Trial mode draws no bar at all, only text.
        if (!trialMode) {
            painter.setColor(rectColor);
            painter.setStyle(Paint.Style.FILL);
            if (LIC_BARS_SPACING != 1) {
                // On Android N and later the bar gets rounded corners of at most 5px, or half the
                // radius when that is smaller; older versions draw square corners. Both fill with
                // the state color and then stroke a 2px black outline on the same shape.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final float cornerRadius = Math.min(5.0F, barRadius * 0.5F);
                    final RectF barRect = new RectF(centerX - barWidth * 0.5F, barCenterY - barRadius, 0.5F * barWidth + centerX, barCenterY + barRadius);
                    canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, painter);
                    painter.setStyle(Paint.Style.STROKE);
                    painter.setStrokeWidth(2.0F);
                    painter.setColor(Color.BLACK);
                    canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, painter);
                } else {
                    canvas.drawRect(centerX - barWidth * 0.5F, barCenterY - barRadius, 0.5F * barWidth + centerX, barCenterY + barRadius, painter);
                    painter.setStyle(Paint.Style.STROKE);
                    painter.setStrokeWidth(2.0F);
                    painter.setColor(Color.BLACK);
                    canvas.drawRect(centerX - barWidth * 0.5F, barCenterY - barRadius, 0.5F * barWidth + centerX, barCenterY + barRadius, painter);
                }
            } else {
                // Single-dot layout: a filled circle of barRadius with a 2px black outline.
                canvas.drawCircle(centerX, barCenterY, barRadius, painter);
                painter.setStyle(Paint.Style.STROKE);
                painter.setStrokeWidth(2.0F);
                painter.setColor(Color.BLACK);
                canvas.drawCircle(centerX, barCenterY, barRadius, painter);
            }
        }

        // Values are converted to the display unit and formatted with three decimals in the
        // English locale, so the separator is a dot. NaN, zero or negative values show "NA". A
        // converted 0.0123 shows as "H: 0.012".
        horizontalRms = UnitUtils.toDisplayLength(horizontalRms);
        if (!Double.isNaN(horizontalRms) && horizontalRms > 0.0D) {
            this.latLines[0] = StringFormat.formatWithLocale(Locale.ENGLISH, "H: %1$.3f", horizontalRms);
        } else {
            this.latLines[0] = "H: NA  ";
        }

        // horizontalRms is reused here to hold the converted vertical value.
        horizontalRms = UnitUtils.toDisplayLength(verticalRms);
        if (!Double.isNaN(horizontalRms) && horizontalRms > 0.0D) {
            this.lonLines[0] = StringFormat.formatWithLocale(Locale.ENGLISH, "V: %1$.3f", horizontalRms);
        } else {
            this.lonLines[0] = "V: NA  ";
        }

        // Trial mode puts both lines in one block starting at (2,2). The two-bar layout puts H in
        // the row below the bar and V in the bottom third, each in its own color. The single-dot
        // layout puts both black lines below the dot.
        if (trialMode) {
            RectF textRect = new RectF(2.0F, 2.0F, drawingRectF.right, drawingRectF.bottom);
            this.combinedLines[0] = this.latLines[0];
            this.combinedLines[1] = this.lonLines[0];
            this.drawMultilineTextInRect(canvas, painter, textRect, panelState, Color.BLACK, this.combinedLines);
        } else if (LIC_BARS_SPACING != 1) {
            RectF hTextRect = new RectF(2.0F, barCenterY + barRadius + 2.0F, drawingRectF.right, drawingRectF.bottom - barHeight);
            RectF vTextRect = new RectF(2.0F, hTextRect.bottom, drawingRectF.right, drawingRectF.bottom);
            this.drawMultilineTextInRect(canvas, painter, hTextRect, panelState, hColor, this.latLines);
            this.drawMultilineTextInRect(canvas, painter, vTextRect, panelState, vColor, this.lonLines);
        } else {
            RectF textRect = new RectF(2.0F, barCenterY + barRadius + 2.0F, drawingRectF.right, drawingRectF.bottom);
            this.combinedLines[0] = this.latLines[0];
            this.combinedLines[1] = this.lonLines[0];
            this.drawMultilineTextInRect(canvas, painter, textRect, panelState, Color.BLACK, this.combinedLines);
        }
    }

    /**
     * Uses the same bar and limit logic as drawHvRms but always draws the bar layout with a fixed
     * 5px margin. The text shows getRatio as Lat and getHdop as Lon. The H and DOP checks color
     * the Lat line and the V check colors the Lon line.
     */
    private void drawLatLonRms(Canvas canvas, Paint painter, RectF drawingRectF, PanelData panelState) {
        double horizontalRms = 0.0D;
        double verticalRms = 0.0D;
        double latRms = 0.0D;
        double lonRms = 0.0D;
        double vdop = 0.0D;
        GpsPosData posData = null;
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        final SolutionManager solutionManager = (SolutionManager) sessionHandle;

        try {
            SolutionManager lockedManager = solutionManager.lockWithTrace("DrawRMS()");
            horizontalRms = lockedManager.getDifferentialAge();
            verticalRms = lockedManager.getSigma();
            latRms = lockedManager.getRatio();
            lonRms = lockedManager.getHdop();
            vdop = lockedManager.getVdop();
            posData = lockedManager.fillRecord(this.rmsCache, "DrawLatLonRMS");
        } finally {
            solutionManager.profiler.unlock("DrawRMS()");
        }

        final boolean trialMode = License.isTrial();
        final float barHeight = (drawingRectF.height() - 5.0F) / 3.0F;
        final float barRadiusRaw = barHeight * 0.45F;
        final float barRadius = (float) Math.max(barRadiusRaw, 1.0);
        final float barWidth = drawingRectF.width() * 0.6F;
        float barCenterY = 5.0F + 0.5F * barHeight;
        final float centerX = drawingRectF.centerX();
        PointRecordBase recordBase = null;

        if (!trialMode) {
            recordBase = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        }

        // Colors start red, so an invalid position or a rejected fix leaves red everywhere.
        int latColor = Color.RED;
        int lonColor = Color.RED;
        int rectColor = Color.RED;
        if (posData != null && posData.isValid()) {
            if (trialMode) {
                lonColor = Color.BLACK;
                latColor = Color.BLACK;
                rectColor = Color.GREEN;
            } else {
                final GnssConfig limits = recordBase.settings;
                if (limits == null || !recordBase.isFixAccepted(posData.getFixStatus(), limits.solutionStatus)) {
                    rectColor = Color.RED;
                    latColor = Color.RED;
                    lonColor = Color.RED;
                } else {
                    // Each check passes when its ignore flag is set or its value is below the
                    // limit; isValueOutOfLimit handles the zero-limit and NaN cases.
                    final boolean hWithinLimit = limits.ignoreHrms || this.isValueOutOfLimit(horizontalRms, limits.hrms);
                    final boolean vWithinLimit = limits.ignoreVrms || this.isValueOutOfLimit(verticalRms, limits.vrms);
                    final boolean vdopWithinLimit = limits.ignorePdop || this.isValueOutOfLimit(vdop, limits.pdop);

                    if (hWithinLimit && vdopWithinLimit) {
                        latColor = Color.BLACK;
                        rectColor = Color.GREEN;
                    } else {
                        latColor = Color.RED;
                        rectColor = Color.RED;
                    }

                    // A failing V turns a green bar yellow and the Lon line red; a red bar stays
                    // red.
                    if (!vWithinLimit) {
                        if (rectColor == Color.GREEN) {
                            rectColor = Color.YELLOW;
                        }

                        lonColor = Color.RED;
                    } else {
                        lonColor = Color.BLACK;
                    }
                }
            }
        } else {
            rectColor = Color.RED;
            latColor = Color.RED;
            lonColor = Color.RED;
        }

        // Uses the same blink cycle as drawHvRms; here it runs whenever the panel is not in trial
        // mode, since this view has no single-dot layout.
        if (!trialMode) {
            if (rectColor == -65536) {
                this.blinkPhase = (1 + this.blinkPhase) % 10;
                if (this.blinkPhase < 4) {
                    rectColor = Color.argb(255, 192, 0, 0);
                } else {
                    rectColor = Color.argb(255, 255, 0, 0);
                }

                this.postInvalidateDelayed(100L);
            } else if (rectColor == -256) {
                this.blinkPhase = (1 + this.blinkPhase) % 10;
                if (this.blinkPhase < 4) {
                    rectColor = Color.argb(255, 192, 192, 0);
                } else {
                    rectColor = Color.argb(255, 255, 255, 0);
                }

                this.postInvalidateDelayed(100L);
            }
        }

        if (!trialMode) {
            painter.setColor(rectColor);
            painter.setStyle(Paint.Style.FILL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final float cornerRadius = Math.min(5.0F, barRadius * 0.5F);
                final RectF barRect = new RectF(centerX - barWidth * 0.5F, barCenterY - barRadius, 0.5F * barWidth + centerX, barCenterY + barRadius);
                canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, painter);
                painter.setStyle(Paint.Style.STROKE);
                painter.setStrokeWidth(2.0F);
                painter.setColor(Color.BLACK);
                canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, painter);
            } else {
                canvas.drawRect(centerX - barWidth * 0.5F, barCenterY - barRadius, 0.5F * barWidth + centerX, barCenterY + barRadius, painter);
                painter.setStyle(Paint.Style.STROKE);
                painter.setStrokeWidth(2.0F);
                painter.setColor(Color.BLACK);
                canvas.drawRect(centerX - barWidth * 0.5F, barCenterY - barRadius, 0.5F * barWidth + centerX, barCenterY + barRadius, painter);
            }
        }

        // Formatting follows drawHvRms: three decimals, English locale, and "NA" for NaN or
        // non-positive values.
        latRms = UnitUtils.toDisplayLength(latRms);
        if (!Double.isNaN(latRms) && latRms > 0.0D) {
            this.latLines[0] = StringFormat.formatWithLocale(Locale.ENGLISH, "Lat: %1$.3f", latRms);
        } else {
            this.latLines[0] = "Lat: NA  ";
        }

        // latRms is reused to hold the converted Lon value.
        latRms = UnitUtils.toDisplayLength(lonRms);
        if (!Double.isNaN(latRms) && latRms > 0.0D) {
            this.lonLines[0] = StringFormat.formatWithLocale(Locale.ENGLISH, "Lon: %1$.3f", latRms);
        } else {
            this.lonLines[0] = "Lon: NA  ";
        }

        if (trialMode) {
            RectF textRect = new RectF(2.0F, 2.0F, drawingRectF.right, drawingRectF.bottom);
            this.combinedLines[0] = this.latLines[0];
            this.combinedLines[1] = this.lonLines[0];
            this.drawMultilineTextInRect(canvas, painter, textRect, panelState, Color.BLACK, this.combinedLines);
        } else {
            // Lat sits in the row below the bar and Lon in the bottom third, each drawn in its own
            // color.
            RectF latTextRect = new RectF(2.0F, barCenterY + barRadius + 2.0F, drawingRectF.right, drawingRectF.bottom - barHeight);
            RectF lonTextRect = new RectF(2.0F, latTextRect.bottom, drawingRectF.right, drawingRectF.bottom);
            this.drawMultilineTextInRect(canvas, painter, latTextRect, panelState, latColor, this.latLines);
            this.drawMultilineTextInRect(canvas, painter, lonTextRect, panelState, lonColor, this.lonLines);
        }
    }

    /**
     * Shows one line of three coordinates through a string mask. ctCoordsENZ uses North, East and
     * Height with precision -1. Every other type uses Latitude, Longitude and Altitude, with
     * precision 4 for the first two, while the height field always gets -1.
     */
    private void drawCoordinates(Canvas canvas, Paint painter, RectF drawingRectF, PanelData panelState) {
        SurveyField northField = null;
        SurveyField eastField = null;
        SurveyField heightField = null;
        int precision = -1;
        final int resTilte = R.string.gnsstopcoordsmask_nez;
        int titleRes = -1;
        if (this.panelType == GpsStatusType.ctCoordsENZ) {
            northField = SurveyField.North;
            eastField = SurveyField.East;
            heightField = SurveyField.Height;
            titleRes = resTilte;
            precision = -1;
        } else {
            northField = SurveyField.Latitude;
            eastField = SurveyField.Longitude;
            heightField = SurveyField.Altitude;
            titleRes = R.string.gnsstopcoordsmask_llh;
            precision = 4;
        }

        // fillValues fills two slots per field; only slot 1 is used as the displayed value.
        NativeString[] northValues = new NativeString[2];
        NativeString[] eastValues = new NativeString[2];
        NativeString[] heightValues = new NativeString[2];
        DisplayBarFormatter.getInstance().fillValues(northField, northValues, precision);
        NativeString northCoord = northValues[1];
        DisplayBarFormatter.getInstance().fillValues(eastField, eastValues, precision);
        NativeString eastCoord = eastValues[1];
        DisplayBarFormatter.getInstance().fillValues(heightField, heightValues, -1);
        NativeString heightCoord = heightValues[1];
        String titleMask = getResources().getString(titleRes);
        // Text size is 90% of the cell height floored, plus one: a 20px cell gives 18 + 1 = 19. A
        // zero or negative height could give less than 1, so the size is clamped to 1.
        int textSize = (int) Math.floor((double) drawingRectF.height() * 0.9D) + 1;
        if (textSize < 1) {
            textSize = 1;
        }

        // The mask receives north, east and height values in that order, so both mask resources
        // must expect three arguments in that order.
        final String coordsText = StringFormat.format(titleMask, new Object[]{northCoord.getValue(), eastCoord.getValue(), heightCoord.getValue()});
        painter.setColor(Color.WHITE);
        painter.setStyle(Paint.Style.FILL);
        painter.setTextSize((float) textSize);
        this.drawIconAndText(canvas, drawingRectF, -1, coordsText, -1);

        // Every NativeString from fillValues is recycled after drawing and its slot cleared. The
        // loop expects both slots of each array to be filled; a null slot throws, and
        // drawContent's catch takes the exception.
        for (int i = 0; i < 2; ++i) {
            northValues[i].recycle();
            northValues[i] = null;
            eastValues[i].recycle();
            eastValues[i] = null;
            heightValues[i].recycle();
            heightValues[i] = null;
        }
    }

    /**
     * Shows the solution status text with one line per space-separated word, so "RTK FIXED"
     * becomes two lines. With satellite info, the text takes the top two-thirds and the bottom
     * third shows the satellite icon with " locked/visible", such as " 14/20".
     */
    private void drawFixStatus(Canvas canvas, Paint painter, RectF drawingRectF, PanelData panelState, boolean withSatInfo) {
        String fixText;
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        final SolutionManager solutionManager = (SolutionManager) sessionHandle;
        try {
            fixText = solutionManager.lockWithTrace("DrawFixStatus()").getStatusText();
        } finally {
            solutionManager.profiler.unlock("DrawFixStatus()");
        }

        final float satInfoHeight = drawingRectF.height() / 3.0F;
        String[] fixLines;
        fixLines = fixText.split(" ");
        // split(" ") returns no parts for a string of only spaces. One empty line keeps
        // drawMultilineTextInRect from getting an empty array.
        if (fixLines.length == 0) fixLines = new String[]{""};

        if (!withSatInfo) {
            this.drawMultilineTextInRect(canvas, painter, drawingRectF, panelState, Color.BLACK, fixLines);
        } else {
            RectF topRectF = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right, drawingRectF.bottom - satInfoHeight);
            this.drawMultilineTextInRect(canvas, painter, topRectF, panelState, Color.BLACK, fixLines);
            int[] satsVisible = new int[1];
            int[] satsLocked = new int[1];
            this.fillSatInfoCounts(satsVisible, satsLocked);
            String label = String.format(Locale.ENGLISH, " %d/%d", satsLocked[0], satsVisible[0]);
            final RectF bottomRectF = new RectF(topRectF.left, topRectF.bottom, topRectF.right, drawingRectF.bottom);
            this.drawIconAndText(canvas, bottomRectF, R.drawable.image_btn_satview_press, label, -16777216);
        }

        // Speech fires only when the text changes, ignoring case. lastFixStatus is updated even
        // when speech mode 3 is off, so turning speech on later does not announce a status that
        // was already showing.
        if (!this.lastFixStatus.equalsIgnoreCase(fixText)) {
            this.lastFixStatus = fixText;
            if (SurveyNotifier.isModeEnabled(3)) {
                Speaker.speak(3, fixText);
            }
        }

    }

    /**
     * Shows correction-link state in up to three stacked rows: an optional top row for the channel
     * or profile, the datalink icon in the space left over, and an optional bottom row with the
     * correction age. Each row is a third of the original cell height, and the caller's
     * drawingRectF is shrunk in place as rows are taken.
     */
    private void drawRtcmInfo(Canvas canvas, Paint painter, RectF drawingRectF, PanelData panelState) {
        float correctionAge = 0.0F;
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        SolutionManager solutionManager = (SolutionManager) sessionHandle;

        try {
            correctionAge = solutionManager.lockWithTrace("DrawRTCMInfo()").getCorrectionAge();
        } finally {
            solutionManager.profiler.unlock("DrawRTCMInfo()");
        }

        final float delayHeight = drawingRectF.height() / 3.0F;
        // deviceWorkMode and dataLink are read once here; the icon switch below reads the mode
        // again from the same config.
        final int deviceWorkMode = ReceiverBase.ensureInstance().config.version;
        DataSourceType dataLink = ReceiverBase.ensureInstance().config.config.getMode();

        int iconId;
        // Cases follow the ordinals of DataSourceType
        switch (ReceiverBase.ensureInstance().config.config.getMode().ordinal()) {
            // The datalink icon follows the data source ordinal. Ordinals 4 and 9 share the
            // Bluetooth icon, or the Wi-Fi icon when GpsConfig reports a WIFI connection. Ordinal
            // 7 and anything above 9 give -1, so no icon is drawn.
            case 0:
                iconId = R.drawable.nodatalink_bratania_2;
                break;
            case 1:
                iconId = R.drawable.x_network_datalink;
                break;
            case 2:
                iconId = R.drawable.x_uhf_datalink;
                break;
            case 3:
                iconId = R.drawable.x_serialport_datalink;
                break;
            case 4:
            case 9:
                if (GpsConfig.getInstance().getConnectionType() == ConnectionType.WIFI) {
                    iconId = R.drawable.x_wifi_mode_set;
                } else iconId = R.drawable.x_bluetooth_datalink;
                break;
            case 5:
                iconId = R.drawable.x_dual_datalink;
                break;
            case 6:
                iconId = R.drawable.x_lband_datalink;
                break;
            case 8:
                iconId = R.drawable.x_sbas_datalink;
                break;
            default:
                iconId = -1;
                break;
        }

        // For work mode 3 on device code "3000" with logging enabled, a second lock reads the
        // epoch count and correction age. Only when the count equals 4715 and the age is at least
        // 30 is the icon replaced by the ARTK icon.
        if (deviceWorkMode == 3 && "3000".equals(ReceiverBase.ensureInstance().deviceInfo.deviceCode) && ReceiverBase.ensureInstance().config.config.logEnabled) {
            int epochCount = 0;
            float artkAge = 0.0F;
            sessionHandle = SolutionManager.getSharedInstance();
            solutionManager = (SolutionManager) sessionHandle;

            try {
                SolutionManager lockedManager = solutionManager.lockWithTrace("DrawableIdByWorkModeDatalinkAndConnectionType()");
                epochCount = lockedManager.getEpochCount();
                artkAge = lockedManager.getCorrectionAge();
            } finally {
                solutionManager.profiler.unlock("DrawableIdByWorkModeDatalinkAndConnectionType()");
            }

            if (epochCount == 4715 && artkAge >= 30.0F) {
                iconId = R.drawable.datalink_artk_on;
            }
        }

        String channelText = null;
        boolean showDelay;
        boolean showProfile;
        final int dataLinkOrdinal = dataLink.ordinal();
        // Ordinal 9 shows the profile row and the delay row. For other ordinals, 2 also sets the
        // channel text from rtcm.retryCount and falls through to show the delay; 1 and 3-6 show
        // only the delay; every other ordinal shows neither row.
        if (dataLinkOrdinal != 9) {
            switch (dataLinkOrdinal) {
                case 2:
                    channelText = String.valueOf(ReceiverBase.ensureInstance().config.config.rtcm.retryCount);
                    // falls through
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                    showDelay = true;
                    break;
                default:
                    showDelay = false;
                    break;
            }
            showProfile = false;
        } else {
            channelText = null;
            showProfile = true;
            showDelay = true;
        }

        // The delay row takes the bottom third. The age is shown with one decimal, in black
        // (-16777216) when it is nonzero and at most 8, and in red (-65536) when it is 0 or above
        // 8: 2.3 is black and 9.0 is red.
        if (showDelay) {
            final String formattedCorrectionAge = StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", correctionAge);
            final RectF drawingRectFDelay = new RectF(drawingRectF.left, drawingRectF.bottom - delayHeight, drawingRectF.right, drawingRectF.bottom);
            // Shrinking the bottom here keeps the icon, drawn last, from overlapping the delay
            // row.
            drawingRectF.bottom -= delayHeight;
            this.drawIconAndText(canvas, drawingRectFDelay, R.drawable.rtk_delay_img, formattedCorrectionAge, (correctionAge != 0.0F && !(correctionAge > 8.0F)) ? -16777216 : -65536);
        }

        // The profile row draws centered empty text at size 12, and the channel row draws the
        // radio icon with the channel text. Either one shrinks the top, so the icon gets what
        // remains: a 90px cell with delay and channel rows leaves the middle 30px for the icon.
        if (showProfile) {
            final RectF drawingRectFProfile = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right, drawingRectF.top + delayHeight);
            drawingRectF.top += delayHeight;
            this.drawTextInRect(canvas, painter, drawingRectFProfile, "", -16777216, Layout.Alignment.ALIGN_CENTER, 12.0F);
        } else if (channelText != null) {
            final RectF drawingRectfChannelNum = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right, drawingRectF.top + delayHeight);
            drawingRectF.top += delayHeight;
            this.drawIconAndText(canvas, drawingRectfChannelNum, R.drawable.radio_channel, channelText, -16777216);
        }

        if (iconId != -1) {
            drawIconSquare(canvas, drawingRectF, iconId);
        }

    }

    /**
     * Splits the cell into halves, with the satellite icon on the left and, on the right, the
     * locked count over the visible count as two lines of one string.
     */
    private void drawSatInfo(final Canvas canvas, final Paint painter, final RectF drawingRectF, PanelData panelState) {
        final int[] satsVisible = new int[1];
        final int[] satsLocked = new int[1];
        fillSatInfoCounts(satsVisible, satsLocked);
        final RectF iconRectF = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.width() / 2.0F + drawingRectF.left, drawingRectF.bottom);
        this.drawIconSquare(canvas, iconRectF, R.drawable.image_btn_satview_press);
        final RectF textRectF = new RectF(drawingRectF.width() / 2.0F + drawingRectF.left, drawingRectF.top, drawingRectF.right, drawingRectF.bottom);
        final String cellText = String.valueOf(satsLocked[0]) + "\n" + String.valueOf(satsVisible[0]);
        this.drawMultilineTextInRect(canvas, painter, textRectF, panelState, Color.BLACK, new String[]{cellText});
    }

    /**
     * Shows whether a level sensor is present and how it is set. With sensorType None, the default
     * icon and the disable label are shown. With a sensor, the configured mode maps through
     * AntennaCodes.ordinal: 1 picks the e-bubble icon, 2 the inclined icon, and any other value
     * keeps the default icon.
     */
    private void drawSensorMode(final Canvas canvas, final Paint painter, final RectF drawingRectF, PanelData panelState) {
        final int sensorStatus = ReceiverBase.ensureInstance().deviceInfo.sensorType != LevelSensorType.None ? 1 : 0;
        int iconId = R.drawable.sensormode_none;
        final int labelId;
        if (sensorStatus == 1) {
            LevelSensorType sensorType = ReceiverBase.ensureInstance().deviceInfo.sensorType;
            final int sensorMode = SystemConfig.getInstance().getSensorMode();
            final int modeOrdinal = AntennaCodes.ordinal(sensorMode);
            if (modeOrdinal != 1) {
                if (modeOrdinal == 2) {
                    iconId = R.drawable.sensormode_inclined;
                }
            } else {
                iconId = R.drawable.sensormode_ebubble;
            }

            labelId = RecordModeHelper.sensorModeLabel(sensorMode);
        } else {
            labelId = R.string.radiobutton_disable;
        }

        float iconHeight = 20.0F;
        // Icon over a 20px label row, as in drawRecordMode; the label is empty when the label id
        // is -1.
        RectF iconRectF = new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right, drawingRectF.bottom - iconHeight);
        RectF textRectF = new RectF(drawingRectF.left, iconRectF.bottom, drawingRectF.right, drawingRectF.bottom);
        if (iconId > 0) {
            this.drawIconSquare(canvas, iconRectF, iconId);
        }

        this.drawMultilineTextInRect(canvas, painter, textRectF, panelState, Color.BLACK, new String[]{labelId == -1 ? "" : this.getResources().getString(labelId)});
    }

    /**
     * Builds one line of tilt and sensor text with an optional icon. It snapshots the GPS pose,
     * attitude and yaw under one lock. It then gathers tilt values from the CAN inclinometer, the
     * pose or the attitude, depending on license state and the customization code, and formats
     * them with text and an icon chosen by the same conditions.
     */
    private void drawSensorInfo(final Canvas canvas, final Paint painter, final RectF drawingRectF, final PanelData panelState) {
        final GeoPose geoPose;
        final AttitudeData attitude;
        final Measurement yawSolution;
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        final SolutionManager solutionManager = (SolutionManager) sessionHandle;
        try {
            SolutionManager lockedManager = solutionManager.lockWithTrace("DrawSensorInfoOnHPanel()");
            geoPose = lockedManager.getGpsSolution();
            attitude = lockedManager.copyPositionSolution();
            yawSolution = lockedManager.getYawSolution();
        } finally {
            solutionManager.profiler.unlock("DrawSensorInfoOnHPanel()");
        }

        // The customization code is only read when License.isExpired(); otherwise it stays empty
        // and no code-specific branch runs.
        String customizationCode;
        if (License.isExpired()) {
            customizationCode = CustomizationManager.getInstance().getCode();
        } else {
            customizationCode = "";
        }

        // NaN marks a value that no source supplied; the text step below tests each one for NaN.
        double tiltY = Double.NaN;
        double tiltX = Double.NaN;
        double tilt = Double.NaN;
        double encoderAngle = Double.NaN;
        // true when no inclinometer reading came over CAN, so other sensors are asked
        boolean fallbackToSensor = true;
        boolean inclinometerReady = false;

        if (License.isExpired()) {
            // Maps the five known customization codes to indexes 0-4; any other code gives -1 and
            // skips both source branches below.
            int codeIndex;
            switch (customizationCode) {
                case "STD-BYPTS":
                    codeIndex = 0;
                    break;
                case "STD-BYPTS-NOAB":
                    codeIndex = 1;
                    break;
                case "STD-ROOFTROLLEY":
                    codeIndex = 2;
                    break;
                case "STD-BYROWS":
                    codeIndex = 3;
                    break;
                case "STD-POSINCAZMCHK":
                    codeIndex = 4;
                    break;
                default:
                    codeIndex = -1;
                    break;
            }
            // Codes 0-3 ask the CAN connection for inclinometer state. The query passes whether
            // the roof-trolley code is active, whether the setting canuseolderinclinometerpkt is
            // exactly "yes", and the cangenericmsgtmout timeout, 0 when unset. A ready state
            // supplies tilt, tiltY and tiltX and turns off the fallback below. The encoder angle
            // is taken whenever the azimuth tracker reports valid, whether or not the inclinometer
            // is ready.
            if (codeIndex == 0 || codeIndex == 1 || codeIndex == 2 || codeIndex == 3) {
                final CommConnection commConnection = CommConnection.getInstance();
                final ServiceSettings settings = ServiceSettings.getInstance();
                final boolean useOlderPacket = settings.getString("canuseolderinclinometerpkt", "").equals("yes");
                final SensorState sensorState = commConnection.querySensorState(CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY"), useOlderPacket,
                        settings.getInt("cangenericmsgtmout", 0));
                inclinometerReady = sensorState.ready;
                fallbackToSensor = !inclinometerReady;
                if (inclinometerReady) {
                    tiltY = sensorState.secondValue;
                    tiltX = sensorState.thirdValue;
                    tilt = sensorState.firstValue;
                }
                final AzimuthTracker encoderState = commConnection.getAzimuthTracker();
                if (encoderState.valid) {
                    encoderAngle = encoderState.angle;
                }
            } else if (codeIndex == 4 && geoPose != null) {
                try {
                    geoPose.getProfiler().begin("DrawSensorInfoOnHPanel");
                    if (geoPose.isValid()) {
                        tiltY = geoPose.getPitch();
                        tiltX = geoPose.getRoll();
                        tilt = geoPose.getTiltAngle();
                    }
                } finally {
                    geoPose.getProfiler().unlock("DrawSensorInfoOnHPanel");
                }
            }
        }

        int tiltState;
        boolean notCalibrated;
        // The fallback runs only when no inclinometer reading arrived, tilt is still NaN and the
        // sensor mode is not 1. Attitude comes first: its fix quality becomes tiltState, and its
        // spread becomes tilt unless the quality is 1. Without attitude, a null pose or a missing
        // magnetic calibration gives state 1, the latter also setting notCalibrated. A calibrated,
        // valid pose gives its tilt angle and state 3.
        if (fallbackToSensor && Double.isNaN(tilt) && SystemConfig.getInstance().getSensorMode() != 1) {
            if (attitude != null) {
                tiltState = attitude.getFixQuality();
                if (tiltState != 1) {
                    tilt = attitude.getSpread();
                }
                notCalibrated = false;
            } else if (geoPose == null) {
                notCalibrated = false;
                tiltState = 1;
            } else if (!MagneticInclineCalibration.getInstance().isCalibrated()) {
                notCalibrated = true;
                tiltState = 1;
            } else {
                try {
                    geoPose.getProfiler().begin("DrawSensorInfoOnHPanel");
                    if (geoPose.isValid()) {
                        tilt = geoPose.getTiltAngle();
                        tiltState = 3;
                    } else {
                        tiltState = 1;
                    }
                } finally {
                    geoPose.getProfiler().unlock("DrawSensorInfoOnHPanel");
                }
                notCalibrated = false;
            }
        } else {
            // When the fallback is skipped, tiltState 1 and notCalibrated false are what the text
            // step below sees.
            notCalibrated = false;
            tiltState = 1;
        }

        // Yaw stays NaN unless the solution is valid and above -9999; a value at or below -9999 is
        // treated as missing.
        double yaw = Double.NaN;
        if (yawSolution != null && yawSolution.isValid()) {
            yaw = yawSolution.getValue();
            if (yaw <= -9999.0D) {
                yaw = Double.NaN;
            }
        }

        String infoText;
        int imageResourceId;
        // Expired licenses show text only, with no icon. For codes other than STD-POSINCAZMCHK:
        // both axis tilts give the extended tilt text; a missing tilt gives the waiting message if
        // the inclinometer was ready and the invalid message if not; a tilt alone gives the plain
        // tilt text. A valid encoder angle is appended, rounded to two decimals.
        if (License.isExpired()) {
            if (!customizationCode.equals("STD-POSINCAZMCHK")) {
                if (!Double.isNaN(tiltY) && !Double.isNaN(tiltX)) {
                    infoText = StringFormat.formatWithLocale(Locale.ENGLISH, this.getResources().getString(R.string.tiltinfo_tiltangleex), tiltX, tiltY, tilt);
                } else if (Double.isNaN(tilt)) {
                    if (inclinometerReady) {
                        infoText = this.getResources().getString(R.string.tiltinfo_waitingforinclinometer);
                    } else {
                        infoText = this.getResources().getString(R.string.tiltinfo_invalidtiltangle);
                    }
                } else {
                    infoText = StringFormat.formatWithLocale(Locale.ENGLISH, this.getResources().getString(R.string.tiltinfo_tiltangle), tilt);
                }
                if (!Double.isNaN(encoderAngle)) {
                    StringBuilder builder = new StringBuilder().append(infoText);
                    infoText = LocalizedFormat.appendFormatted(Locale.ENGLISH,
                            " " + this.getResources().getString(R.string.encoderinfo),
                            new Object[]{UnitUtils.roundTo(encoderAngle, 2)}, builder);
                }
            } else {
                // STD-POSINCAZMCHK shows yaw with two decimals and the tilts with one, each
                // followed by a degree sign, and "---" for any NaN.
                String yawText = Double.isNaN(yaw) ? "---" : StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f\u00b0", Double.valueOf(yaw));
                String tiltXText = Double.isNaN(tiltX) ? "---" : StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f\u00b0", Double.valueOf(tiltX));
                String tiltYText = Double.isNaN(tiltY) ? "---" : StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f\u00b0", Double.valueOf(tiltY));
                String tiltText = !Double.isNaN(tilt) ? StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f\u00b0", Double.valueOf(tilt)) : "---";
                infoText = StringFormat.formatWithLocale(Locale.ENGLISH, this.getResources().getString(R.string.sensorinfo_yaw_tiltxyt), yawText, tiltXText, tiltYText, tiltText);
            }
            imageResourceId = -1;
        } else {
            // Licensed path. The tilt suffix, joined with " - ", is added only when the sensor
            // mode is not 1 and tilt is known. The mode ordinal then picks text and icon: 0 gives
            // the disabled prompt with no icon, 1 the e-bubble texts by state, 2 the
            // not-calibrated text or the state-based tilt text, and anything else "?" with no
            // icon.
            final int sensorMode = SystemConfig.getInstance().getSensorMode();
            String tiltAngleText;
            if (sensorMode != 1) {
                if (!Double.isNaN(tilt)) {
                    tiltAngleText = StringFormat.formatWithLocale(Locale.ENGLISH, this.getResources().getString(R.string.tiltinfo_tiltangle), tilt);
                } else {
                    tiltAngleText = "";
                }
                if (!tiltAngleText.isEmpty()) {
                    tiltAngleText = StringUtils.concat(" - ", tiltAngleText);
                }
            } else {
                tiltAngleText = "";
            }
            final int modeOrdinal = AntennaCodes.ordinal(sensorMode);
            String modeText;
            // gsv_glonass is the starting icon for ordinals 1 and 2; the branches below replace it
            // with gsv_beidou, ko_1 or -1 depending on state.
            if (modeOrdinal != 0) {
                imageResourceId = R.drawable.gsv_glonass;
                if (modeOrdinal != 1) {
                    if (modeOrdinal != 2) {
                        modeText = "?";
                        imageResourceId = -1;
                    } else if (notCalibrated) {
                        modeText = this.getResources().getString(R.string.sensornotcalibrated);
                        imageResourceId = R.drawable.ko_1;
                    } else {
                        final int stateOrdinal = AntennaCodes.ordinal(tiltState);
                        if (stateOrdinal == 0 || stateOrdinal == 1) {
                            modeText = this.getResources().getString(R.string.tilt_enabledbutnotusable);
                        } else if (stateOrdinal == 2) {
                            modeText = this.getResources().getString(R.string.tilt_enabledandusable);
                            imageResourceId = R.drawable.gsv_beidou;
                        } else {
                            imageResourceId = -1;
                            modeText = "";
                        }
                    }
                } else {
                    final int stateOrdinal = AntennaCodes.ordinal(tiltState);
                    if (stateOrdinal == 0) {
                        modeText = this.getResources().getString(R.string.tilt_ebubblemode_unrealiable);
                    } else if (stateOrdinal == 1 || stateOrdinal == 2) {
                        modeText = this.getResources().getString(R.string.tilt_ebubblemode);
                        imageResourceId = R.drawable.gsv_beidou;
                    } else {
                        imageResourceId = -1;
                        modeText = "";
                    }
                }
            } else {
                modeText = this.getResources().getString(R.string.prompt_function_sensor_disable);
                imageResourceId = -1;
            }
            infoText = StringUtils.concat(modeText, tiltAngleText);
        }
        // A leading space separates the text from the icon, and is added only when an icon will be
        // drawn.
        final String finalInfoText = imageResourceId != -1 ? StringUtils.concat(" ", infoText) : infoText;

        // White fill on the paint, with yellow (-256) passed to drawIconAndText as the text color.
        painter.setColor(-1);
        painter.setStyle(Paint.Style.FILL);
        this.drawIconAndText(canvas, drawingRectF, imageResourceId, finalInfoText, -256);
    }

    /**
     * Writes the visible and locked counts into the single-element out arrays, reading the
     * satellite summary under the solution lock. Both counts are zero when there is no summary.
     * Locked is the sum of the GPS, GLONASS, BeiDou, Galileo and SBAS in-lock counts plus
     * getUnlockedCount: 8 GPS, 5 GLONASS and 2 from getUnlockedCount give 15.
     */
    private void fillSatInfoCounts(final int[] satsVisible, final int[] satsLocked) {
        SatelliteInfoSummary satelliteInfoSummary = null;
        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        final SolutionManager solutionManager = (SolutionManager) sessionHandle;
        try {
            satelliteInfoSummary = solutionManager.lockWithTrace("GetSatInfoValues()").getExternalSource();
        } finally {
            solutionManager.profiler.unlock("GetSatInfoValues()");
        }
        satsVisible[0] = 0;
        satsLocked[0] = 0;
        if (satelliteInfoSummary != null) {
            satsVisible[0] = satelliteInfoSummary.getSatInView();
            satsLocked[0] = satelliteInfoSummary.getGpsInLock() + satelliteInfoSummary.getGlonassInLock() + satelliteInfoSummary.getBdInLock() + satelliteInfoSummary.getGalileoInLock() + satelliteInfoSummary.getUnlockedCount() + satelliteInfoSummary.getSbasInLock();
        }
    }

    /**
     * Returns true when the value is strictly below a limit whose magnitude is at least 1e-6,
     * which the accuracy views read as a passing check. A NaN value returns false against such a
     * limit, since any comparison with NaN is false. A limit near zero returns true for any value
     * that is not NaN. With limit 0.05, a value of 0.02 gives true and 0.08 gives false; with
     * limit 0, a value of 5.0 gives true.
     */
    private boolean isValueOutOfLimit(double value, double limitValue) {
        boolean isNaN = Double.isNaN(value);
        if (Math.abs(limitValue) >= 1.0E-6D) {
            return (limitValue - value) > 0.0D;
        } else {
            return !isNaN;
        }
    }

}
