/*
 * Draws one of several small status widgets on a status-bar panel, chosen by displayType, which
 * setDisplayType sets and resetState clears to ctEmpty. drawContent sends each draw to a helper
 * for that type. Most helpers read live values from the shared SolutionManager between a
 * lockWithTrace and unlockWithTrace pair, or from ReceiverBase device info and config and the
 * License flags. They then draw icons and text with the base-class drawing helpers. State kept
 * between frames is the spoken fix-status text, the RMS blink counter and the text buffers that
 * drawRms reuses.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.ViewStatusPanels.base.BaseStatusPanel;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;

import java.util.Locale;

import beltabex.CommConnection;
import beltabex.Connection;
import app.survey.display.DisplayBarFormatter;
import app.survey.display.SurveyField;
import app.gnss2.DataSourceType;
import app.gnss2.FixStatus;
import app.gnss2.LevelSensorType;
import app.gnss2.SatelliteInfoSummary;
import app.libraries.CanbusIcons;
import icons.RecordModeHelper;
import app.activity.License;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.data.Measurement;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import app.gnss.cube.SensorState;
import app.survey2.ServiceSettings;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.speech.Speaker;
import app.text.NativeString;
import text.StringFormat;
import unnamed.AntennaCodes;

public class CubeSP_SFS_StatusPanel extends BaseStatusPanel
{
	/**
	 * Chooses which widget drawContent paints. ctEmpty matches no case in drawContent, so nothing
	 * is drawn until setDisplayType gives a real type.
	 */
	private ControlType displayType;
	/**
	 * Each holds one element so it can be passed straight to drawMultilineTextInRect as a list of
	 * lines; drawRms overwrites it on every frame.
	 */
	private final String[] hValues = new String[]{ "H: NA" };
	private final String[] vValues = new String[]{ "V: NA" };
	/**
	 * Status text that was last compared in drawFixStatus; it must be non-null before that method
	 * runs, which resetState ensures by setting it to an empty string.
	 */
	private String lastFixStatus;
	/**
	 * Two-line buffer that drawRms reuses when the H and V values go into one rectangle in a
	 * single call.
	 */
	private final String[] pairBuffer = new String[]{"", ""};
	// counter for blinking the RMS marker
	private int blinkCounter = 0;
	// Position record reused by drawRms
	private final GpsPosData rmsRecord = new GpsPosData();

	public CubeSP_SFS_StatusPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CubeSP_SFS_StatusPanel(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Adds no fields; it exists so that the casts in drawContent and update match the object that
	 * createState returns.
	 */
	private static class PanelState extends BaseStatusPanel.PanelState {
	}

	@Override
	protected BaseStatusPanel.PanelState createState()
	{
		// drawContent and update cast the state to this subclass, so returning any other
		// PanelState would make those casts throw.
		return new PanelState();
	}

	@Override
	protected void update(BaseStatusPanel.PanelState state)
	{
		// Only casts the state; this panel copies nothing into it.
		@SuppressWarnings("unused")
		PanelState s = (PanelState) state;
	}

	@Override
	protected void resetState()
	{
		// No case in drawContent matches ctEmpty, so after a reset the panel stays blank until
		// setDisplayType is called.
		displayType = ControlType.ctEmpty;
		// With an empty string here, the first non-empty status text that drawFixStatus reads
		// counts as a change.
		lastFixStatus = "";
	}

	@Override
	protected void drawContent(Canvas canvas, Paint paint, RectF innerRect, BaseStatusPanel.PanelState state)
	{
		// Every helper runs inside this try, so an exception in one widget is printed and that
		// frame may be left partly drawn, but it does not leave drawContent.
		try {
	    	PanelState panelState = (PanelState)state;
	    	switch (displayType) {
	        	case ctCoordsENZ:
	            case ctCoordsLLH:
	            	drawCoordinates(canvas, paint, innerRect, panelState);
	            	break;
	            case ctBackBtn:
	            	// Insets a copy so the rectangle passed in keeps its size; the back icon is
	            	// drawn 2 px smaller on each side.
	            	RectF rectDest = new RectF(innerRect);
	            	rectDest.inset(2, 2);
	            	drawIconSquare(canvas, rectDest, R.drawable.btn_back_selector_black);
	            	break;
	            case ctBatteryInfo:
	            	drawBattery(canvas, paint, innerRect, panelState);
	            	break;
	            case ctVoice:
	            	drawIconSquare(canvas, innerRect, SurveyNotifier.isAnyModeEnabled() ? R.drawable.voices_on : R.drawable.voices_off);
	            	break;
	            case ctCloudInfo:
	            	drawIconCentered(canvas, innerRect, R.drawable.cloud_sync);
	            	break;
	            case ctFixStatus:
	            case ctFixStatusAndSatInfo:
	            	drawFixStatus(canvas, paint, innerRect, panelState);
	            	break;
	            case ctAcqMode:
	            	drawRecordMode(canvas, paint, innerRect, panelState);
	            	break;
	            case ctRMS:
	            	drawRms(canvas, paint, innerRect, panelState);
	            	break;
	            case ctSatInfo:
	            	drawSatInfo(canvas, paint, innerRect, panelState);
	            	break;
	            case ctSensor:
	            	drawSensorMode(canvas, paint, innerRect, panelState);
	            	break;
	            case ctSensorHPanel:
	            	drawSensorInfo(canvas, paint, innerRect, panelState);
	            	break;
	            case ctSwitchToTPS:
	            	drawIconSquare(canvas, innerRect, R.drawable.x_switch_to_tps_dev);
	            	break;
				case ctBELTABEXStatus: {
					// The inactive icon id is fetched first; the active one is used only when a
					// connection exists and reports that it is connected.
					int IconInactive = CanbusIcons.getCanbusIcon(false);
					Connection conn = CommConnection.getInstance().getConnection();
					if(conn != null && conn.isConnected()) {
						drawIconCentered(canvas, innerRect, CanbusIcons.getCanbusIcon(true));
					}
					else {
						drawIconCentered(canvas, innerRect, IconInactive);
					}
					break;
				}
	            case ctRTCMInfo:
	            	drawRtcmInfo(canvas, paint, innerRect, panelState);
	            	break;
	    	}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void drawBattery(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
		// The power source is compared with "EXTERNAL" ignoring case. On external power the top
		// two thirds show the plug icon and the last third, less 3 px, shows a green "EXT" label.
		if(ReceiverBase.ensureInstance().deviceInfo.powerSource.equalsIgnoreCase("EXTERNAL")) {
			float bottomHalfHeight = rectOnPaintEl.height() / 3;
	        RectF secondRect = new RectF(
	                rectOnPaintEl.left, 
	                rectOnPaintEl.top, 
	                rectOnPaintEl.right, 
	                rectOnPaintEl.bottom - bottomHalfHeight);
			drawIconSquare(canvas, secondRect, R.drawable.external_power);
	        secondRect.top = secondRect.bottom;
	        secondRect.bottom = rectOnPaintEl.bottom - 3;
			drawMultilineTextInRect(canvas, paint, secondRect, panelState, Color.GREEN, new String[]{"EXT"});
		}
		else {
			String battText = ReceiverBase.ensureInstance().deviceInfo.powerLevel;
			// A missing or empty level becomes "-1", which parses to -1 and so draws the
			// absent-battery icon with "---".
			if(battText == null || battText.isEmpty()) battText = "-1";
					
			String[] splitBatt;
			int firstValue;
			int secondValue;
			
			// A pipe-separated level describes two batteries: "80|15" gives 80 and 15. A single
			// value such as "55%" loses its percent sign and gives 55, with the second slot set to
			// -1.
			if(battText.contains("|")) {
				splitBatt = battText.split("\\|");
				// A lone "|" splits into an empty array because split drops trailing empty
				// strings, so both slots fall back to -1. "40|" splits into one element, so the
				// second slot is -1; "|40" gives -1 and 40.
				if(splitBatt.length == 0) splitBatt = new String[]{ "-1", "-1" };
				
				firstValue = splitBatt[0].isEmpty() ? -1 : UnitUtils.parseInt(splitBatt[0]);
				secondValue= splitBatt.length <= 1 || splitBatt[1].isEmpty() ? -1 : UnitUtils.parseInt(splitBatt[1]);
			}
			else {
				// strip the percent sign
				battText = battText.replace("%", "");
				
				firstValue = UnitUtils.parseInt(battText);
				secondValue = -1;
			}
	
			// Each battery gets half the width. Its icon fills the top two thirds of the height
			// and its label fills the last third less 3 px; for a 60 px tall rect the icons are 40
			// px high.
			float bottomHalfHeight = rectOnPaintEl.height() / 3;
			float halfWidth = rectOnPaintEl.width() / 2;
			
			RectF firstRect = new RectF(rectOnPaintEl.left, rectOnPaintEl.top, rectOnPaintEl.left + halfWidth, rectOnPaintEl.bottom - bottomHalfHeight);
			RectF secondRect = new RectF(rectOnPaintEl.right - halfWidth, rectOnPaintEl.top, rectOnPaintEl.right, rectOnPaintEl.bottom - bottomHalfHeight);
			
			if(firstValue > -1) {
				int drawable = BatteryIcons.batteryIconFor(firstValue);
	            drawIconSquare(canvas, firstRect, drawable);
	            firstRect.top = firstRect.bottom;
	            firstRect.bottom = rectOnPaintEl.bottom - 3;
	            // Levels below 10 percent are labelled in red, so 9 is red and 10 is black.
	            drawMultilineTextInRect(canvas, paint, firstRect, panelState, firstValue < 10 ? Color.RED : Color.BLACK, new String[] { firstValue + "%" });
			}
			else {
				// draw unknown battery
				drawIconSquare(canvas, firstRect, R.drawable.battery_absent);
				firstRect.top = firstRect.bottom;
				firstRect.bottom = rectOnPaintEl.bottom - 3;
				drawMultilineTextInRect(canvas, paint, firstRect, panelState, Color.BLACK, new String[]{"---"});
			}
	
			if(secondValue > -1) {
				int drawable = BatteryIcons.batteryIconFor(secondValue);
				drawIconSquare(canvas, secondRect, drawable);
				secondRect.top = secondRect.bottom;
				secondRect.bottom = rectOnPaintEl.bottom - 3;
				drawMultilineTextInRect(canvas, paint, secondRect, panelState, secondValue < 10 ? Color.RED : Color.BLACK, new String[] { secondValue + "%" });
			}
			else {
				// draw unknown battery
				drawIconSquare(canvas, secondRect, R.drawable.battery_absent);
				secondRect.top = secondRect.bottom;
				secondRect.bottom = rectOnPaintEl.bottom - 3;
				drawMultilineTextInRect(canvas, paint, secondRect, panelState, Color.BLACK, new String[]{"---"});
			}
		}
	}

	private void drawCoordinates(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
	    int colorText = Color.WHITE;

		SurveyField leftField;
		SurveyField centerField;
		SurveyField rightField;
		int precision;
		int captionId;
		// ENZ mode fills North, East and Height in that order with precision -1. LLH mode fills
		// Latitude, Longitude and Altitude with precision 5 for the first two; the third field
		// always gets -1.
		if(displayType == ControlType.ctCoordsENZ)
		{
	   		leftField = SurveyField.North;
	   		centerField = SurveyField.East;
	   		rightField = SurveyField.Height;
	   		precision = -1;
	   		captionId = R.string.gnsstopcoordsmask_nez;
		}
		else
		{
			leftField = SurveyField.Latitude;
			centerField = SurveyField.Longitude;
			rightField = SurveyField.Altitude;
			precision = 5;
			captionId = R.string.gnsstopcoordsmask_llh;
		}		

        NativeString[] leftValues = new NativeString[2];
        NativeString[] centerValues = new NativeString[2];
        NativeString[] rightValues = new NativeString[2];
        
        // fillValues fills a two-element NativeString array and only element 1 is read as the
        // displayed value. The recycle loop below expects both elements to be set.
        DisplayBarFormatter.getInstance().fillValues(leftField, leftValues, precision);
        String lVal = leftValues[1].getValue();
        
        DisplayBarFormatter.getInstance().fillValues(centerField, centerValues, precision);
        String cVal = centerValues[1].getValue();
        
        DisplayBarFormatter.getInstance().fillValues(rightField, rightValues, -1);
        String rVal = rightValues[1].getValue();

        String caption = getResources().getString(captionId);
        
        final double TEXTSIZE = 0.9;
        // The text size is 90 percent of the rect height, rounded down, plus 1: a 20 px rect gives
        // floor(18.0) + 1 = 19. It is never below 1.
        int finalTextSize = (int) Math.floor(rectOnPaintEl.height() * TEXTSIZE) + 1;
        if (finalTextSize < 1)
            finalTextSize = 1;

        // The caption resource is a mask that takes the three values in left, center, right order.
        caption = StringFormat.format(caption, lVal, cVal, rVal);

        int finalColTxt = colorText;
        paint.setColor(finalColTxt);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(finalTextSize);
        // -1: no icon
        drawIconAndText(canvas, rectOnPaintEl, -1, caption, colorText);
		
        // Recycles all six NativeString objects once the caption has been built; none of them is
        // used after this loop.
        for(int i = 0; i < 2; i++) {
	        leftValues[i].recycle();
			leftValues[i] = null;
			centerValues[i].recycle();
			centerValues[i] = null;
			rightValues[i].recycle();
			rightValues[i] = null;
        }
	}

	private void drawFixStatus(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
		FixStatus fixStatus;
		String fixStatusString;
		// The lock is held only while the status and its text are read, and the finally block
		// releases it even if a read throws.
		SessionHandle session = SolutionManager.getSharedInstance();
        try {
        	SolutionManager handle = ((SolutionManager) session).lockWithTrace("DrawFixStatus()");
			fixStatus = handle.getFixStatus();
			fixStatusString = handle.getStatusText();
		}
		finally {
			((SolutionManager) session).traceLock.unlockWithTrace("DrawFixStatus()");
		}

		// Red is the default, so any FixStatus value the switch does not list also shows the red
		// icon.
		int drawableId = R.drawable.sfs_sat_red;
        switch (fixStatus) {
		case ST_INVALID_FIX:
			drawableId = R.drawable.sfs_sat_red;
			break;
		case ST_DGPS_FIX:
		case ST_FIXEDPOS_FIX:
			drawableId = R.drawable.sfs_sat_yellow;
			break;
		case ST_FRTK_FIX:
		case ST_GPS_FIX:
			drawableId = R.drawable.sfs_sat_yellow;
			break;
		case ST_RTK_FIX:
			drawableId = R.drawable.sfs_sat_green;
			break;
		}
        drawIconSquare(canvas, rectOnPaintEl, drawableId);
        
        // Speech happens only when the text changes, ignoring case. lastFixStatus is updated even
        // when speech mode 3 is off, so turning that mode on later does not replay the current
        // status.
        if (!lastFixStatus.equalsIgnoreCase(fixStatusString))
        {
        	lastFixStatus = fixStatusString;
			if(SurveyNotifier.isModeEnabled(3))
        		Speaker.speak(3, fixStatusString);
        }
	}

	private void drawRecordMode(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
		// The icon comes from the recorder mode of the strategy that is current when the frame is
		// drawn; any mode not listed uses the land-point icon.
		PointRecordMode recMode = RecordStrategyRegistry.getInstance2().getCurrentStrategy().getRecorder();
		
		String caption = "";
		int icon = -1;

		switch(recMode) {
	        case POINT_RECORD_MODE_CONTROL:
	            icon = R.drawable.recmode_1_controlpt;
	            break;
	        case POINT_RECORD_MODE_QUICK:
	            icon = R.drawable.recmode_2_quickpt;
	            break;
	        case POINT_RECORD_MODE_CONTINUUM:
	            icon = R.drawable.recmode_3_autopt;
	            break;
	        case POINT_RECORD_MODE_HOUSE_CORNER:
	            icon = R.drawable.recmode_4_cornerpt;
	            break;
	        case POINT_RECORD_MODE_STOP_AND_GO:
	            icon = R.drawable.recmode_6_stopngo;
	            break;
	        case POINT_RECORD_MODE_PTFROM3TILTEDREADINGS:
	            icon = R.drawable.recmode_7_tiltpt;
	            break;
	        default:
				icon = R.drawable.recmode_0_landpoint;
				break;
		}
		
		int res = RecordModeHelper.recordModeLabel(recMode);
		
		// A label id of -1 gives an empty caption, but the caption row is still drawn.
		caption = res == -1 ? "" : getResources().getString(res);
		
		// The caption takes the bottom 20 px and the icon takes the rest. A rect shorter than 20
		// px gives the icon area a negative height.
		RectF upperArea = new RectF(rectOnPaintEl.left, rectOnPaintEl.top, rectOnPaintEl.right, rectOnPaintEl.bottom - 20);
        RectF bottomArea = new RectF(rectOnPaintEl.left, upperArea.bottom, rectOnPaintEl.right, rectOnPaintEl.bottom);
        
        if (icon != -1)
        	drawIconSquare(canvas, upperArea, icon);
        drawMultilineTextInRect(canvas, paint, bottomArea, panelState, Color.BLACK, new String[]{ caption });
	}

	/**
	 * Returns true when the value is within tolerance. With a limit of at least 1e-6 in magnitude,
	 * the value must be strictly below it: 0.02 against 0.03 is true, 0.03 against 0.03 is false,
	 * and NaN is false. With a limit of near zero, any non-NaN value passes.
	 */
	private boolean isDifferent(double value, double limit) {
		boolean limitEnabled = Math.abs(limit) >= 0.000001;
		if (limitEnabled) {
			if (limit - value > 0)
				return true;
		}
		else {
			if (!Double.isNaN(value))
				return true;
		}
		return false;
	}

	private void drawRms(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
		double hSigma = Double.NaN;
		double vSigma = Double.NaN;
		double dSigma = Double.NaN;

		GpsPosData lastRecord = null;

		SessionHandle session = SolutionManager.getSharedInstance();
		try {
			// The three sigma-type values and the position record are all read while this one lock
			// is held.
			SolutionManager handle = ((SolutionManager) session).lockWithTrace("DrawRMS()");

			hSigma = handle.getDifferentialAge();
			vSigma = handle.getSigma();
			dSigma = handle.getVdop();
			lastRecord = handle.fillRecord(rmsRecord, "DrawRMS");
		}
		finally {
			((SolutionManager) session).traceLock.unlockWithTrace("DrawRMS()");
		}

		// A trial license shows only the H and V text, with no marker. drawRMSOnly (version 5 or
		// later, trial, or expired) switches from a circle to a wide bar and enables colored text
		// and blinking.
		boolean evaluateRMSOnly = License.isTrial();
		boolean drawRMSOnly = License.isVersionAtLeast(5) || evaluateRMSOnly || License.isExpired();

			int RMSBoxHeight = 5;
			// The top offset is 5 px in bar mode and 1 px otherwise.
			RMSBoxHeight = drawRMSOnly ? RMSBoxHeight : 1;
			// sections heights
			float statHeight = rectOnPaintEl.height() - RMSBoxHeight;
			// border
			float border = 0;
			// section to draw RMS box
			float rmsBoxHeight = statHeight / 3;
			// half height of the RMS marker, at least 1
			float side = Math.max(rmsBoxHeight * 0.45f, 1);
			// RMS Box width is 60% of rect width
			float width = 0.6f * rectOnPaintEl.width();
			// RMS bar Y
			float rmsBaryC = 0.5f * rmsBoxHeight + RMSBoxHeight + border;
			float rmsBarX = rectOnPaintEl.centerX();
			// The strategy is fetched only outside trial mode. In trial mode realComp is null, but
			// the evaluateRMSOnly branch is tested before realComp is used.
			PointRecordBase realComp = !evaluateRMSOnly ? RecordStrategyRegistry.getInstance2().getCurrentStrategy() : null;

			// SET COLOR
			int rmsColor = Color.BLACK;
			int hColor = Color.BLACK;
			int vColor = Color.BLACK;
			GnssConfig rtkTol = null;
			// Color rules: no valid record, no tolerance settings, or a status the strategy does
			// not accept gives red. Otherwise both H and PDOP must pass for green; a V failure
			// alone turns green into yellow and leaves red as red. Text colors turn red only in
			// bar mode.
			if (lastRecord == null || !lastRecord.isValid())
			{
				// if there is not valid record then set border color = RED
				rmsColor = Color.RED;
				if(drawRMSOnly) {
					hColor = Color.RED;
					vColor = Color.RED;
				}
			}
			else {
				if (evaluateRMSOnly) {
					rmsColor = Color.GREEN;
					hColor = Color.BLACK;
					vColor = Color.BLACK;
				}
				else {
					if ((rtkTol = realComp.settings) == null) {
						// if there is not tolerance set then set border color = RED
						rmsColor = Color.RED;
						if(drawRMSOnly) {
							hColor = Color.RED;
							vColor = Color.RED;
						}
					}
					else {
						if(realComp.isFixAccepted(lastRecord.getFixStatus(), rtkTol.solutionStatus)) {

							// Each ignore flag makes that check pass whatever the value is;
							// otherwise isDifferent compares the value with its tolerance.
							boolean hOK = rtkTol.ignoreHrms || isDifferent(hSigma, rtkTol.hrms);
							boolean vOK = rtkTol.ignoreVrms || isDifferent(vSigma, rtkTol.vrms);
							boolean dOK = rtkTol.ignorePdop || isDifferent(dSigma, rtkTol.pdop);

							if (hOK && dOK) {
								rmsColor = Color.GREEN;
								hColor = Color.BLACK;
							} else {
								rmsColor = Color.RED;
								if(drawRMSOnly)
									hColor = Color.RED;
							}
							if (vOK) {
								vColor = Color.BLACK;
							}
							else {
								if (rmsColor == Color.GREEN)
									rmsColor = Color.YELLOW;
								if(drawRMSOnly)
									vColor = Color.RED;
							}
						}
						else {
							rmsColor = Color.RED;
							if(drawRMSOnly) {
								hColor = Color.RED;
								vColor = Color.RED;
							}
						}
					}
				}
			}

			// In bar mode a red or yellow marker blinks. The counter cycles 0 to 9, its first four
			// steps use the darker shade, and each frame schedules another redraw 100 ms later.
			// One cycle is therefore about one second, about 0.4 s of it dark.
			if (!evaluateRMSOnly) {
				if(drawRMSOnly) {
					// config blinking
					if (rmsColor == Color.RED) {
						blinkCounter++;
						blinkCounter = blinkCounter % 10;
						if (blinkCounter < 4)
							rmsColor = Color.argb(255, 192, 0, 0);
						else
							rmsColor = Color.argb(255, 255, 0, 0);
						postInvalidateDelayed(100);
					} else if (rmsColor == Color.YELLOW) {
						blinkCounter++;
						blinkCounter = blinkCounter % 10;
						if (blinkCounter < 4)
							rmsColor = Color.argb(255, 192, 192, 0);
						else
							rmsColor = Color.argb(255, 255, 255, 0);
						postInvalidateDelayed(100);
					}
				}
			}
			if(!evaluateRMSOnly)
			{
				paint.setColor(rmsColor);
				paint.setStyle(Paint.Style.FILL);
				if (drawRMSOnly)
				{
					// On API level 24 and newer the bar is a rounded rect with radius min(5, side
					// / 2); older levels get a plain rect. Both are filled first and then outlined
					// in black at 2 px.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						float cornerRadius = Math.min(5, side * 0.5f);
						RectF rectRoundFilled = new RectF(rmsBarX - width * 0.5f, rmsBaryC - side, rmsBarX + width * 0.5f, rmsBaryC + side);
						canvas.drawRoundRect(rectRoundFilled, cornerRadius, cornerRadius, paint);

						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(2);
						paint.setColor(Color.BLACK);
						canvas.drawRoundRect(rectRoundFilled, cornerRadius, cornerRadius, paint);
					}
					else
					{
						// Draw filled rectangle
						canvas.drawRect(rmsBarX - width * 0.5f,
								rmsBaryC - side,
								rmsBarX + width * 0.5f,
								rmsBaryC + side, paint);

						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(2);
						paint.setColor(Color.BLACK);
						canvas.drawRect(rmsBarX - width * 0.5f,
								rmsBaryC - side,
								rmsBarX + width * 0.5f,
								rmsBaryC + side, paint);
					}
				}
				else
				{
					// Outside bar mode the marker is a circle of radius side, filled first and
					// then outlined in black at 2 px.
					canvas.drawCircle(
							rmsBarX,
							rmsBaryC,
							side, paint);

					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2);
					paint.setColor(Color.BLACK);
					canvas.drawCircle(
							rmsBarX,
							rmsBaryC,
							side, paint);
				}
			}

			// Values are converted to display length units. NaN, zero or negative values show as
			// "NA" with trailing spaces. Otherwise three decimals are used with English
			// formatting, so the decimal point is always a dot: 0.0214 becomes "H: 0.021".
			double hSigmaConv = UnitUtils.toDisplayLength(hSigma);
			if (!Double.isNaN(hSigmaConv) && hSigmaConv > 0)
				hValues[0] = StringFormat.formatWithLocale(Locale.ENGLISH, "H: %1$.3f", hSigmaConv);
			else
				hValues[0] = "H: NA  ";

			double vSigmaConv = UnitUtils.toDisplayLength(vSigma);
			if (!Double.isNaN(vSigmaConv) && vSigmaConv > 0)
				vValues[0] = StringFormat.formatWithLocale(Locale.ENGLISH, "V: %1$.3f", vSigmaConv);
			else
				vValues[0] = "V: NA  ";
			
			// Trial mode puts both lines in the whole rect starting at (2, 2). Circle mode puts
			// both lines below the circle. Bar mode puts H between the marker and the last third
			// and V in the last third, each in its own color.
			if(evaluateRMSOnly) {
				RectF hvRect = new RectF(2, 2, rectOnPaintEl.right, rectOnPaintEl.bottom);
				pairBuffer[0] = hValues[0];
				pairBuffer[1] = vValues[0];
				drawMultilineTextInRect(canvas, paint, hvRect, panelState, Color.BLACK, pairBuffer);
			}
			else {
				if (!drawRMSOnly) {
					RectF hvRect = new RectF(2, 2 + rmsBaryC + side, rectOnPaintEl.right, rectOnPaintEl.bottom);
					pairBuffer[0] = hValues[0];
					pairBuffer[1] = vValues[0];
					drawMultilineTextInRect(canvas, paint, hvRect, panelState, Color.BLACK, pairBuffer);
				} else {
					RectF hRect = new RectF(2, 2 + rmsBaryC + side, rectOnPaintEl.right, rectOnPaintEl.bottom - rmsBoxHeight);
					RectF vRect = new RectF(2, hRect.bottom, rectOnPaintEl.right, rectOnPaintEl.bottom);
					drawMultilineTextInRect(canvas, paint, hRect, panelState, hColor, hValues);
					drawMultilineTextInRect(canvas, paint, vRect, panelState, vColor, vValues);
				}
			}
	}

	private void drawSatInfo(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
        int listedCount[] = new int[1];
        int viewCount[] = new int[1] ;

		SessionHandle session = SolutionManager.getSharedInstance();
		SatelliteInfoSummary info;
		try {
			// Only the external satellite summary is read under the lock; it may be null, and then
			// both counts stay 0.
			info = ((SolutionManager) session).lockWithTrace("GetSatInfoValues()").getExternalSource();
		}
		finally {
			((SolutionManager) session).traceLock.unlockWithTrace("GetSatInfoValues()");
		}

		viewCount[0] = 0;
		listedCount[0] = 0;
		if(info != null) {
			viewCount[0] = info.getSatInView();
			// The first number adds the in-lock counts for each constellation to the unlocked
			// count, for example 8+6+0+5+2+1 = 22. It is drawn above the in-view count.
			listedCount[0] = info.getGpsInLock() + info.getGlonassInLock() + info.getBdInLock() + info.getGalileoInLock() + info.getUnlockedCount() + info.getSbasInLock();
		}

		// The left half shows the satellite icon and the right half shows the two counts on
		// separate lines.
		RectF firstPart = new RectF(rectOnPaintEl.left, rectOnPaintEl.top, rectOnPaintEl.left + rectOnPaintEl.width() / 2, rectOnPaintEl.bottom);

		// draw first icon
		int drawableId = R.drawable.image_btn_satview_press;
		drawIconSquare(canvas, firstPart, drawableId);
  
		// draw second part
        RectF secondPart = new RectF(rectOnPaintEl.left + rectOnPaintEl.width() / 2, rectOnPaintEl.top, rectOnPaintEl.right, rectOnPaintEl.bottom);

        String caption = listedCount[0] + "\n" + viewCount[0];
        drawMultilineTextInRect(canvas, paint, secondPart, panelState, Color.BLACK, new String[]{caption});
	}

	private void drawRtcmInfo(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
		SessionHandle session = SolutionManager.getSharedInstance();
		float correctionAge;
		try {
			// Correction age is read once here and used for both the delay text and its color.
			correctionAge = ((SolutionManager) session).lockWithTrace("DrawRTCMInfo()").getCorrectionAge();
		}
		finally {
			((SolutionManager) session).traceLock.unlockWithTrace("DrawRTCMInfo()");
		}

		boolean needDelay;
		int BTRadioResourceId = R.drawable.x_bluetooth_datalink;

		float bottomHalfHeight = rectOnPaintEl.height() / 3;

        int configTypeBTOptRTK = ReceiverBase.ensureInstance().config.version;
        DataSourceType configTypeDatalink = ReceiverBase.ensureInstance().config.config.getMode();
		
		GpsConfig settings = GpsConfig.getInstance();

		// datalink icon by data source ordinal
        switch (ReceiverBase.ensureInstance().config.config.getMode().ordinal()) {
		case 0:
			BTRadioResourceId = R.drawable.nodatalink_bratania_2;
			break;
		case 1:
			BTRadioResourceId = R.drawable.x_network_datalink; 
			break;
		case 2:
			BTRadioResourceId = R.drawable.x_uhf_datalink;
			break;
		case 3:
			BTRadioResourceId = R.drawable.x_serialport_datalink;
			break;
		case 4:
        	if (settings.getConnectionType() == ConnectionType.WIFI)
        		BTRadioResourceId = R.drawable.x_wifi_mode_set;
            break;
		case 5:
			BTRadioResourceId = R.drawable.x_dual_datalink;
			break;
		case 6:
			BTRadioResourceId = R.drawable.x_lband_datalink;
			break;
		case 8:
			BTRadioResourceId = R.drawable.x_sbas_datalink;
			break;
		case 9:
			break;
		default:
			BTRadioResourceId = -1;
			break;
        }
        
        // check for artk logo
        if (configTypeBTOptRTK == 3
        		&& "3000".equals(ReceiverBase.ensureInstance().deviceInfo.deviceCode)
        		&& ReceiverBase.ensureInstance().config.config.logEnabled) {
        	SessionHandle sess = SolutionManager.getSharedInstance();
        	int epochCount;
        	float age;
        	try {
        		SolutionManager gnssManager = ((SolutionManager) sess).lockWithTrace("DrawableIdByWorkModeDatalinkAndConnectionType()");
        		epochCount = gnssManager.getEpochCount();
        		age = gnssManager.getCorrectionAge();
        	}
        	finally {
        		((SolutionManager) sess).traceLock.unlockWithTrace("DrawableIdByWorkModeDatalinkAndConnectionType()");
        	}
        	if (epochCount == 4715 && age >= 30)
        		BTRadioResourceId = R.drawable.datalink_artk_on;
        }
        
        String channelText = null;
        // delay and channel info by data source ordinal
        switch (configTypeDatalink.ordinal()) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 9:
        	needDelay = true;
    		break;
        case 2:
        	channelText = String.valueOf(ReceiverBase.ensureInstance().config.config.rtcm.retryCount);
        	needDelay = true;
        	break;
        default:
        	needDelay = false;
        	break;
        }
		
		if(needDelay) {
	        // The delay is shown with one decimal and turns red when it is exactly 0 or above 8.
	        String delayText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", correctionAge);
			RectF firstRect = new RectF(rectOnPaintEl.left, rectOnPaintEl.bottom - bottomHalfHeight, rectOnPaintEl.right, rectOnPaintEl.bottom);
			// reserve the bottom part for the delay row
			rectOnPaintEl.bottom -= bottomHalfHeight;
			drawIconAndText(canvas, firstRect, R.drawable.rtk_delay_img, delayText, (correctionAge == 0 || correctionAge > 8 ? Color.RED : Color.BLACK));
		}

		if(channelText != null) {
			RectF firstRect = new RectF(rectOnPaintEl.left, rectOnPaintEl.top, rectOnPaintEl.right, rectOnPaintEl.top + bottomHalfHeight);
			// reserve the top part for the channel row
			rectOnPaintEl.top += bottomHalfHeight;
			drawIconAndText(canvas, firstRect, R.drawable.radio_channel, channelText, Color.BLACK);
		}

		if(BTRadioResourceId != -1) {
			drawIconSquare(canvas, rectOnPaintEl, BTRadioResourceId);
		}
	}	
	
	private void drawSensorInfo(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState)
	{
		GeoPose gps;
		AttitudeData posRec = null;
		Measurement yaw = null;

		SessionHandle session = SolutionManager.getSharedInstance();
		try {
			SolutionManager gnssManager = ((SolutionManager) session).lockWithTrace("DrawSensorInfoOnHPanel()");

			gps = gnssManager.getGpsSolution();
			posRec = gnssManager.copyPositionSolution();
			yaw = gnssManager.getYawSolution();
		}
		finally {
			((SolutionManager) session).traceLock.unlockWithTrace("DrawSensorInfoOnHPanel()");
		}

		String mode;
		// The customization code is used only under an expired license; otherwise mode stays empty
		// and both mode switches are skipped.
		if(License.isExpired())
			mode = CustomizationManager.getInstance().getCode();
		else
			mode = "";

		double angle = Double.NaN;
		double rx = Double.NaN;
		double ry = Double.NaN;
		double ryaw = Double.NaN;
		boolean isDigital = true;
		boolean sensorValid = false;
		
        if(License.isExpired()) {
        	switch (mode) {
        		case "STD-BYPTS":
				case "STD-BYPTS-NOAB":
				case "STD-BYROWS":
				case "STD-ROOFTROLLEY":
					CommConnection commConnection = CommConnection.getInstance();
					ServiceSettings settings = ServiceSettings.getInstance();
					// Older inclinometer packets are allowed only when the setting is exactly
					// "yes". The timeout setting defaults to 0 when it is missing.
					String canUseOlderInclinometerPkt = settings.getString("canuseolderinclinometerpkt", "");
					boolean canUseOlderPkt = false;
					if (canUseOlderInclinometerPkt.equals("yes"))
						canUseOlderPkt = true;
					boolean rollTr = CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY");
					int requestTimeOut = settings.getInt("cangenericmsgtmout", 0);
					SensorState sensorState = commConnection.querySensorState(rollTr, canUseOlderPkt, requestTimeOut);
					sensorValid = sensorState.ready;
					// isDigital is the opposite of sensorValid, so a ready external sensor stops
					// the fallback below. Its first, second and third values become the angle, y
					// and x.
					isDigital = sensorValid ^ true;
					if(sensorValid && sensorState.ready)
					{
						rx = sensorState.thirdValue;
						ry = sensorState.secondValue;
						angle = sensorState.firstValue;
					}
					break;
				case "STD-POSINCAZMCHK":
					// The GPS solution's profiler brackets the reads, and stop runs in finally so
					// it pairs with begin even if a read throws.
					if (gps != null) {
						try {
							gps.getProfiler().begin("DrawSensorInfoOnHPanel");

							if (gps.isValid()) {
								rx = gps.getRoll();
								ry = gps.getPitch();
								angle = gps.getTiltAngle();
							}
						}
						finally {
							gps.getProfiler().stop("DrawSensorInfoOnHPanel");
						}
					}
					break;
        	}
		}

		// The fallback runs only when no ready external sensor supplied the angle. It prefers the
		// length of the position solution in polar form, then the GPS tilt angle if that solution
		// is valid.
		if(isDigital && Double.isNaN(angle)) {
			if (posRec != null)
				angle = posRec.toPolar().length;
			else if(gps != null) {
				try {
					gps.getProfiler().begin("DrawSensorInfoOnHPanel");
					if(gps.isValid())
						angle = gps.getTiltAngle();
				}
				finally {
					gps.getProfiler().stop("DrawSensorInfoOnHPanel");
				}
			}
		}

		// Yaw is used only when it is finite and greater than -9999; otherwise it stays NaN.
		if(yaw != null && yaw.isFinite()) {
			double value = yaw.getValue();
			if(value > -9999)
				ryaw = value;
		}
		
		String caption = "";
		
		if(License.isExpired()) {
			switch (mode) {
				// Formats yaw with two decimals and tilt X, Y and the tilt angle with one decimal,
				// showing "---" for NaN. They go into the mask in yaw, y, x, tilt order.
				case "STD-POSINCAZMCHK":
					// Prepare values
					String yawValue = Double.isNaN(ryaw) ? "---" : StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f°", ryaw);
					String xValue = Double.isNaN(rx) ? "---" : StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f°", rx);
					String yValue = Double.isNaN(ry) ? "---" : StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f°", ry);
					String tiltValue = Double.isNaN(angle) ? "---" : StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f°", angle);
					caption = StringFormat.formatWithLocale(Locale.ENGLISH,
							getResources().getString(R.string.sensorinfo_yaw_tiltxyt),
							yawValue, yValue, xValue, tiltValue);
					break;
				default:
					// With both axes known the extended mask gets y, x and the angle. With no
					// angle the text depends on whether a sensor answered as ready; otherwise only
					// the angle is shown.
					if (!Double.isNaN(rx) && !Double.isNaN(ry)) {
						caption = StringFormat.formatWithLocale(Locale.ENGLISH, getResources().getString(R.string.tiltinfo_tiltangleex), ry, rx, angle);
					}
					else if (Double.isNaN(angle)) {
						if(sensorValid)
							caption = getResources().getString(R.string.tiltinfo_waitingforinclinometer);
						else
							caption = getResources().getString(R.string.tiltinfo_invalidtiltangle);
					}
					else {
						caption = StringFormat.formatWithLocale(Locale.ENGLISH, getResources().getString(R.string.tiltinfo_tiltangle), angle);
					}
					break;
			}
		}
		else {
			// When the license is not expired, only the angle is shown, or the invalid-angle text
			// when the angle is NaN.
			if(Double.isNaN(angle))
				caption = getResources().getString(R.string.tiltinfo_invalidtiltangle);
			else
				caption = StringFormat.formatWithLocale(Locale.ENGLISH, getResources().getString(R.string.tiltinfo_tiltangle), angle);
		}
		
        int finalColorText = Color.WHITE;
		
        paint.setColor(finalColorText);
        paint.setStyle(Paint.Style.FILL);
        
		// text to draw, -1: no icon
		drawIconAndText(canvas, rectOnPaintEl, -1, caption, Color.YELLOW);
        
	}
	
    private void drawSensorMode(Canvas canvas, Paint paint, RectF rectOnPaintEl, PanelState panelState) {
    	// Mode 1 counts as an external device; any other mode shows the disabled caption with the
    	// none icon.
    	boolean isExt = DeviceManager.getInstance().getMode() == 1;
    	String caption = "";
    	int icon = R.drawable.sensormode_none;
    	if(isExt) {
    		LevelSensorType extSensorToUse = ReceiverBase.ensureInstance().deviceInfo.sensorType;
			int sensorMode = SystemConfig.getInstance().getSensorMode();
    		// 1: E-Bubble    2: Inclined
			switch (AntennaCodes.toSensorKind(sensorMode)) {
				case 1:
					icon = R.drawable.sensormode_ebubble;
					break;
				case 2:
					icon = R.drawable.sensormode_inclined;
					break;
			}
			int res = RecordModeHelper.sensorModeLabel(sensorMode);
    		caption = res == -1 ? "" : getResources().getString(res);
    	}
    	else {
            caption = getResources().getString(R.string.radiobutton_disable);
    	}


    	RectF upperArea = new RectF(rectOnPaintEl.left, rectOnPaintEl.top, rectOnPaintEl.right, rectOnPaintEl.bottom - 20);
    	RectF bottomArea = new RectF(rectOnPaintEl.left, upperArea.bottom, rectOnPaintEl.right, rectOnPaintEl.bottom);

    	// Only positive ids are drawn. The icon takes all but the bottom 20 px and the caption
    	// takes those 20 px, as in drawRecordMode.
    	if (icon > 0)
    		drawIconSquare(canvas, upperArea, icon);
    	drawMultilineTextInRect(canvas, paint, bottomArea, panelState, Color.BLACK, new String[]{ caption });
    }

    /**
     * Stores the type only; the new widget appears on the next draw of the panel.
     */
    public void setDisplayType(ControlType controlType) {
    	displayType = controlType;
    }
}
