/*
 * Runs a two-phase magnetometer calibration from the pose stream. The horizontal and vertical
 * buttons set the shared mode field. While a phase is active, onPose feeds each pose that stays
 * within its tilt limit into that phase's filter, and updates the progress bar and graph. Once the
 * filter reports its record complete, finishHorizontal or finishVertical filters and thins the
 * samples and loads them into the shared magneticAdjust. The correct button checks both data sets'
 * spread, runs the adjust and asks for confirmation. submitCalibration turns the adjuster's
 * results into one '@'-separated label command and starts sending it. The filters and adjuster are
 * created in onCreateView, which must run before any click or pose.
 */
package com.bratania.calibration.fragment;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.AppHelper;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import app.command.Command;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.solution.InclinePoseHelper;
import gnss.receiver.DeviceHandler;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

import library.geoposition.CInclineFilterXY;
import library.geoposition.CInclineFilterXZ;
import library.geoposition.CInclineMagneticAdjust;
import library.geoposition.Incline_MagneticCorrectParameter;
import library.geoposition.Incline_MagneticTranslationParameter;
import library.geoposition.Incline_PoseSensorData;

public class InclineCalibrationFragment2 extends BaseCalibrationFragment implements View.OnClickListener
{
	
	/**
	 * Current phase: 101 records horizontal samples, 102 records vertical samples, and 103 (idle)
	 * records nothing. Only onPose and onClick change it.
	 */
	public int mode = 103;
	private int horizontalMode = 101;
	private int verticalMode = 102;
	public int idleMode = 103;
		
	private ProgressBar horizontalProgressBar;
	private ProgressBar verticalProgressBar;
     
    private Button verticalButton;	
    private Button horizontalButton;
    private Button correctButton;    
    
    private TextView verticalTextView;	
    private TextView horizontalTextView;	
    
    /**
     * Graphs of raw magnetic samples. Their drawEnabled flags are switched by onClick so that only
     * the active phase's graph draws.
     */
    public xyGraphCanvasView xyGraphView;
    public xzGraphCanvasView xzGraphView;
    
    /**
     * Created in onCreateView and cleared by the buttons. The finish methods read the filters'
     * output, and magneticAdjust holds the selected samples of both phases.
     */
    private CInclineFilterXY horizontalFilter;
    private CInclineFilterXZ verticalFilter;
    private CInclineMagneticAdjust magneticAdjust;

	
	static void submitCalibration(InclineCalibrationFragment2 fragment) {
		
		// Device model and connection type decide how buildLabelRequest encodes the message.
		GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
		ConnectionType connectionType =  GpsConfig.getInstance().getConnectionType();
		
		
		
		Incline_MagneticCorrectParameter corr_a = fragment.magneticAdjust.GetCorrectPar_A();
		Incline_MagneticCorrectParameter corr_b = fragment.magneticAdjust.GetCorrectPar_B();
		Incline_MagneticTranslationParameter corr_trans = new Incline_MagneticTranslationParameter();
		
		
		// Each correction set becomes eight fields: five coefficients at 12 decimals, then three
		// centre offsets at 6 decimals, each ending in '@'. Locale.ENGLISH keeps the decimal
		// separator a '.' whatever the device locale.
		String msg_a = StringFormat.formatWithLocale(Locale.ENGLISH,
				"%.12f@%.12f@%.12f@%.12f@%.12f@%.6f@%.6f@%.6f@",
				corr_a.geta(), corr_a.getb(), corr_a.getc(), corr_a.getd(), corr_a.gete(),
			    corr_a.getx0(), corr_a.gety0(), corr_a.getz0());
		
		
		String msg_b = StringFormat.formatWithLocale(Locale.ENGLISH,
				"%.12f@%.12f@%.12f@%.12f@%.12f@%.6f@%.6f@%.6f@",
				corr_b.geta(), corr_b.getb(), corr_b.getc(), corr_b.getd(), corr_b.gete(),
			    corr_b.getx0(), corr_b.gety0(), corr_b.getz0());
		
		corr_trans = fragment.magneticAdjust.GetCoorTrans();
		
		// The translation adds three more fields at 6 decimals.
		String msg_t = StringFormat.formatWithLocale(Locale.ENGLISH,
				"%.6f@%.6f@%.6f@",
				corr_trans.getX(), corr_trans.getY(), corr_trans.getZ());
		
		
		// Two trailing fields are always written as 0.000000.
		String msg_l = StringFormat.formatWithLocale(Locale.ENGLISH,
				"%.6f@%.6f@",
				0.0d,0.0d);

		// The joined message has 8 + 8 + 3 + 2 = 21 fields, each ending in '@'.
		String msg = StringFormat.formatWithLocale(Locale.ENGLISH,
				"%s%s%s%s",
				msg_a,msg_b,msg_t,msg_l);
		
		
		// The correct button is turned off before sending. It is enabled again only by onPose,
		// once both phases' filters report complete.
		if(fragment.correctButton.isEnabled() == true)
		{
			fragment.correctButton.setEnabled(false);
		}
	
		
		// The command list is stored in the shared send manager first, then the send activity is
		// launched on the fragment's activity.
		ArrayList<Command> commands = DeviceHandler.getInstance().buildLabelRequest(gpsDeviceType,connectionType,msg,true);
		CommandSendManager.getInstance().setCommandList(commands);
		GPSCommandSendActivity.launchAfterGeoidWait(fragment.getActivity());

	}
	
	
	@Override
	public void onPose(GeoPose pose) {

		try
		{
			
			// In idle mode neither branch runs, and the pose only triggers the graph redraw at the
			// end.
			if(mode == horizontalMode){
				
				// Tilt from level is asin(sqrt(sin²pitch + sin²roll)) in degrees. For example,
				// pitch 2 and roll 1 give sqrt(0.00122 + 0.000305) = 0.0390, which is about 2.24°,
				// so the sample is recorded.
				double x = Math.pow(Math.sin(pose.getPitch()*Math.PI/180), 2.0);
				double y = Math.sin(pose.getRoll()*Math.PI/180);
				double v_pitch = Math.asin(Math.sqrt(x + Math.pow(y, 2.0)))*180/Math.PI;
				double roll = Math.abs(pose.getRoll());
				// Past 80 degrees of roll, the roll magnitude itself is shown and tested.
				if(roll > 80){
					v_pitch = roll;
				}
				
				String string = StringFormat.formatWithLocale(Locale.ENGLISH,
						getString(R.string.prompt_incline_angle)+ " "+"%.3f",v_pitch);
				
				// Only poses under 3° reach the filter. Others just show the angle with the limit
				// and return, so the graphs are not redrawn.
				if(Math.abs(v_pitch) < 3.0)
				{
					horizontalTextView.setText(string);
					if(horizontalFilter == null)
						horizontalFilter = new CInclineFilterXY();
					horizontalFilter.Add(InclinePoseHelper.toPoseSensorData(pose));
					
					// Raw magnetic values are cast to int for plotting.
					xyGraphView.addPoint((int)pose.getMagX(),(int)pose.getMagY(),(int)pose.getMagZ());
					
					// Once the filter has a centre, the marker list is cleared first so the graph
					// shows only the latest centre.
					if(horizontalFilter.GetCenterPar().getIsCalculate() == true)
					{
						xyGraphView.markers.clear();
						xyGraphView.addMarker((int)horizontalFilter.GetCenterPar().getX(),
								(int)horizontalFilter.GetCenterPar().getY(),
								(int)horizontalFilter.GetCenterPar().getZ());
					}
					
					int level =  horizontalFilter.GetRecordRate();
					
					horizontalProgressBar.setProgress(level);
					
					// On completion, mode goes idle before finishHorizontal so later poses add
					// nothing. The correct button is enabled only if the vertical filter is also
					// complete.
					if(horizontalFilter.IsRecordOK() == true)
					{
						
						xyGraphView.fitView();
						
						mode = idleMode;
						
						if(finishHorizontal())
						{
							horizontalTextView.setText(getString(
									R.string.prompt_horizontal_completed));
							
							playAlertSound();
						}
						verticalButton.setEnabled(true);
						horizontalButton.setEnabled(true);
						horizontalButton.setText(getString(
								R.string.button_horizontal));
						if(verticalFilter == null)
							return;
						if(verticalFilter.IsRecordOK())
						{
							correctButton.setEnabled(true);
						}
						xyGraphView.drawEnabled = true;
					}
					
				}else{
					// Appends the "must be less than" prompt with the limit of 3.
					string = string + StringFormat.formatWithLocale(Locale.ENGLISH,
							getString(R.string.prompt_must_less_than)
									+ " " + "%.0f",3.0);
					horizontalTextView.setText(string);
					return;
				}
				
			}else if(mode == verticalMode){
				
				// Here y is sin²(90 - roll), that is cos²roll. A root above 1 is reduced by 1
				// before asin. Results above 80° are folded to 90 minus the angle, so pitch 0 with
				// roll 0 gives asin(1) = 90, which shows as 0.
				double x = Math.pow(Math.sin(pose.getPitch()*Math.PI/180), 2.0);
				double y = Math.pow(Math.sin((90 -pose.getRoll())*Math.PI/180), 2.0);
				double sqrt = Math.sqrt(x + y);
				double v_pitch = Math.asin(sqrt > 1 ? sqrt - 1 : sqrt)*180/Math.PI;
				if(v_pitch > 80){
					v_pitch = 90-v_pitch;
				}
				// A second angle comes from the pose's east, north and up components. The smaller
				// of the two angles is shown and tested against 5°.
				double h_pitch = computeInclineAngle(pose.getEastSpeed(),pose.getNorthSpeed(),pose.getUpSpeed(),false);

				h_pitch = Math.min(v_pitch,h_pitch);
				
				String string = StringFormat.formatWithLocale(Locale.ENGLISH,
						getString(R.string.prompt_horizontal_angle)+ " "+"%.3f",h_pitch);
				
				if(Math.abs(h_pitch) < 5.0)
				{
					verticalTextView.setText(string);
					if(verticalFilter == null)
						verticalFilter = new CInclineFilterXZ();
					verticalFilter.Add(InclinePoseHelper.toPoseSensorData(pose));
					
					xzGraphView.addPoint((int)pose.getMagX(),(int)pose.getMagY(),(int)pose.getMagZ());
					
					if(verticalFilter.GetCenterPar().getIsCalculate() == true)
					{
						xzGraphView.markers.clear();
						xzGraphView.addMarker((int)verticalFilter.GetCenterPar().getX(),
								(int)verticalFilter.GetCenterPar().getY(),
								(int)verticalFilter.GetCenterPar().getZ());
					}
						
					int level =  verticalFilter.GetRecordRate();
					
					verticalProgressBar.setProgress(level);
					
					if(verticalFilter.IsRecordOK() == true)
					{
						
						xzGraphView.fitView();
						
						mode = idleMode;
						
						boolean finished = finishVertical();
						
						if(finished)
						{
							verticalTextView.setText(getString(
									R.string.prompt_vertical_completed));
							
							playAlertSound();
						}
						verticalButton.setEnabled(true);
						horizontalButton.setEnabled(true);
						verticalButton.setText(getString(
								R.string.button_vertical));
						
						// Unlike the horizontal branch, the correct button here also depends on
						// finishVertical having succeeded, besides the horizontal filter being
						// complete.
						if(horizontalFilter == null || !finished)
							return;
						if(horizontalFilter.IsRecordOK())
						{
							correctButton.setEnabled(true);
						}
					}
						
				}else{
					// Appends the "must be less than" prompt with the limit of 5.
					string = string + " " +StringFormat.formatWithLocale(Locale.ENGLISH,
							getString(R.string.prompt_must_less_than)
									+ " " + "%.0f",5.0);
					verticalTextView.setText(string);
					return;
				}
			}
			
			// Both graphs are redrawn after every pose that did not return early.
			xyGraphView.invalidate();
			xzGraphView.invalidate();
			
		}catch(Exception e)
		{
			// Any exception drops only the current pose. Later callbacks still run.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Attitude events are ignored; calibration is driven by onPose alone.
	 */
	@Override
	public void onAttitude(AttitudeData event) {
		
	}
	
	/**
	 * Runs the horizontal filter and copies its output by index. It thins the output to about 60
	 * samples with selectSpreadSamples and loads them into magneticAdjust's horizontal set,
	 * replacing earlier ones. It redraws the XY graph from those samples. It returns false and
	 * shows the failure prompt when no sample is selected.
	 */
	public boolean finishHorizontal()
	{
		ArrayList<Incline_PoseSensorData> RecordData = new ArrayList<Incline_PoseSensorData>();
		ArrayList<Incline_PoseSensorData> SelectData = new ArrayList<Incline_PoseSensorData>();
		
		if((horizontalFilter != null)
				&& (horizontalFilter.Filter() == true))
		{
			horizontalFilter.Filter_GetNumber();
		}
		
		// The loop uses the count read after Filter() has run, as the number of items
		// Filter_GetData returns by index.
		int m_Length = horizontalFilter.Filter_GetNumber();
		for(int i = 0 ; i< m_Length; i++)
		{
			Incline_PoseSensorData item = horizontalFilter.Filter_GetData(i);
			RecordData.add(item);
		}
		
		// This prompt is replaced by the select-completed prompt when records exist, or by the
		// failed prompt when nothing is selected.
		horizontalTextView.setText(getString(R.string.prompt_horizontal_completed));
		
		if(RecordData.size() != 0){
			SelectData = selectSpreadSamples(RecordData, 60);
			
			horizontalTextView.setText(getString(R.string.prompt_horizontal_select_completed));
			
			RecordData.clear();
		}
		
		if(SelectData.size() != 0){
			
			if(magneticAdjust == null)
			{
				magneticAdjust = new CInclineMagneticAdjust();
			}
			
			// The horizontal set is cleared before adding, so it holds only this run's selection.
			// Null items are skipped.
			magneticAdjust.Horizontal_Clear();
			
			for (Incline_PoseSensorData item : SelectData) {
				if(item == null){
					continue;
				}else{
					magneticAdjust.Horizontal_Add(item);
				}		
			}
			
			xyGraphView.clear();
			xyGraphView.invalidate();
			
			for (Incline_PoseSensorData item : SelectData) {
				if(item == null){
					continue;
				}else{
					// Adding 0.5 before the int cast makes 12.6 plot as 13 and 12.4 as 12.
					xyGraphView.addPoint( (int)(item.getMag_x() + 0.5),
							(int)(item.getMag_y() + 0.5),
							(int)(item.getMag_z() + 0.5));
				}
			}
			xyGraphView.fitView();
		}else{
			horizontalTextView.setText(getString(R.string.prompt_horizontal_failed));
			return false;
		}
		
		SelectData.clear();
		
		return true;
	}
	
	/**
	 * Works like finishHorizontal for the vertical phase; returns false, with a failure prompt,
	 * when no sample is selected.
	 */
	public boolean finishVertical()
	{
		ArrayList<Incline_PoseSensorData> RecordData = new ArrayList<Incline_PoseSensorData>();
		ArrayList<Incline_PoseSensorData> SelectData = new ArrayList<Incline_PoseSensorData>();
		
		if((verticalFilter != null)
				&& (verticalFilter.Filter() == true))
		{
			verticalFilter.Filter_GetNumber();
		}
		
		// As in finishHorizontal, the count is read after Filter() and bounds the Filter_GetData
		// loop.
		int m_Length = verticalFilter.Filter_GetNumber();
		
		for(int i = 0 ; i< m_Length; i++)
		{
			Incline_PoseSensorData item = verticalFilter.Filter_GetData(i);
			RecordData.add(item);
		}
		
		verticalTextView.setText(getString(
				R.string.prompt_vertical_completed));
		
		if(RecordData.size() != 0){
		
			SelectData = selectSpreadSamples(RecordData,60);
			
			verticalTextView.setText(getString(
					R.string.prompt_vertical_select_completed));
			
			RecordData.clear();
		}
		
		if(SelectData.size() != 0){
			if(magneticAdjust == null)
			{
				magneticAdjust = new CInclineMagneticAdjust();
			}
			
			// Replaces the vertical set with this run's non-null selection. The XZ graph is then
			// rebuilt from it with the same +0.5 rounding.
			magneticAdjust.Vertical_Clear();
			for (Incline_PoseSensorData item : SelectData) {
				if(item == null){
					continue;
				}else{
					magneticAdjust.Vertical_Add(item);
				}
			}
			
			xzGraphView.clear();
			xzGraphView.invalidate();

			for (Incline_PoseSensorData item : SelectData) {
				if(item == null){
					continue;
				}else{
					xzGraphView.addPoint((int)(item.getMag_x() + 0.5),
							(int)(item.getMag_y() + 0.5),
							(int)(item.getMag_z() + 0.5));
				}
			}

			xzGraphView.fitView();
			SelectData.clear();
		}else{
			verticalTextView.setText(getString(R.string.prompt_vertical_failed));
			return false;
		}
		
		return true;
	}
	
	/**
	 * 计算垂直倾斜角误差
	 */
	public double computeInclineAngle(double east,double north,double up,boolean isUpFirst){
		
		double Z = 0.0;
		double XY = 0.0;
		
		// isUpFirst picks the axes. This fragment passes false, so Z is north and XY is up.
		if(isUpFirst == true){
		
			Z = up;
			
			XY = north;
			
		}else{
			
			Z = north;
			
			XY = up;
			
		}
		
		double XY2 = Math.pow(XY,2.0) + Math.pow(Z,2.0);
		
		double phi = 0.0;
		double theta = 0.0;
		
		// Below 1e-6, phi and theta are set to π/2 instead of dividing by a near-zero value.
		if(Math.sqrt(XY2) <1E-6){
			
			phi = Math.PI/2;
		}else{
			
			phi = Math.atan(-east/Math.sqrt(XY2));
		}
		
		if(Math.abs(XY) < 1E-6){
			
			theta = Math.PI/2;
		}else{
			
			theta = Math.atan(Z/XY);
		}
		
		// The result is asin(sqrt(sin²θ + sin²φ)) in degrees. A root above 1 (at most √2) has 1
		// subtracted so asin gets a value in range. For example, east 0, north 0, up 1 gives θ = φ
		// = 0 and 0°, while east 0, north 1, up 0 gives θ = π/2 and 90°.
		double V = Math.pow(Math.sin(theta),2.0) + Math.pow(Math.sin(phi),2.0);
		double z = 0.0;

		if(Math.sqrt(V) > 1){
			
			z = Math.sqrt(V)-1;
		}else{
			z = Math.sqrt(V);
		}
		
		return Math.asin(z)*180/Math.PI;
	}
	
	/**
	 * Keeps the samples with extreme magnetic x/y values plus roughly every
	 * (size / expectCount)-th sample.
	 */
	public ArrayList<Incline_PoseSensorData>selectSpreadSamples(ArrayList<Incline_PoseSensorData> RecordData, int expectCount){
		boolean first = true;
		
		// A non-positive expectCount returns null; both callers here pass 60.
		if(expectCount <= 0){
			return null;
		}
		
		ArrayList<Incline_PoseSensorData> m_Select = new ArrayList<Incline_PoseSensorData>();
		
		// With fewer records than expectCount, every non-null record is returned without thinning.
		if(expectCount > RecordData.size()){

			for (Incline_PoseSensorData item : RecordData) {
				if(item == null){
					continue;
				}else{
					m_Select.add(item);
				}
			}
		
			return m_Select;
		}
		

	   // The first pass finds the samples with the largest x (CurrentX), smallest x, smallest y
	   // and largest y. Strict comparisons keep the earliest sample on ties.
	   Incline_PoseSensorData CurrentX = null;
	   Incline_PoseSensorData MinX = null;
	   Incline_PoseSensorData MinY = null;
	   Incline_PoseSensorData MaxY = null;
		
		for (Incline_PoseSensorData item : RecordData) {
			if(item == null){
				continue;
			}
			if(first == true)
			{
				CurrentX = item;
		        MinX = item;
		        MinY = item;
		        MaxY = item;
		        first = false;	
		    }else{
				if(item.getMag_x() > CurrentX.getMag_x()){
					CurrentX = item;
				}
				if(item.getMag_x() < MinX.getMag_x()){
					MinX = item;
				}
				if(item.getMag_y() < MinY.getMag_y()){
					MinY = item;
				}
				if(item.getMag_y() > MaxY.getMag_y()){
					MaxY = item;
				}

			}
		}
		
	   // size / expectCount is integer division. The next lines only add 0.5, which the cast drops
	   // again, so z equals that quotient. For example, 250 records and 60 give z = 4.
	   double mod = RecordData.size() / expectCount;
	   double i_fra = mod;
	   mod = i_fra;
	   i_fra = mod - mod+ 0.5d;
	   mod = mod + i_fra;

	   int z = (int) mod;
	   int count = 0;
	    // count tracks non-null items since the last pick. Extreme samples, matched by reference,
	    // are always kept and reset it. Otherwise an item is kept when count exceeds z, which is
	    // every 5th item for z = 4, giving about 50 picks plus the extremes from 250 records.
	    for (Incline_PoseSensorData item : RecordData) {
			if(item == null){
				continue;
			}
			count++;
			if((item == MinY) || (item == CurrentX) || (item == MaxY) || (item == MinX)){
				count = 0;
				m_Select.add(item);
			}else if(count > z){
				count = 0;
				m_Select.add(item);
			}
		}

		return m_Select;
	}
	
	 /**
	  * Plays the default notification sound through the application context. Any exception is
	  * printed and ignored, so a missing sound does not stop the calibration flow.
	  */
	 public void playAlertSound()
	    {
	    	try 
	    	{  
	            Uri str_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
	            Ringtone rt = RingtoneManager.getRingtone(AppHelper.getAppContext(), str_sound);  
	            if (rt != null) //On some virtual or unusual use cases, this may be null  
	            {  
	                rt.play();      
	            }  
	        }  
	        catch (Exception e)  
	        {  
	        	e.printStackTrace();
	        }  

	    }


	@Override
	public void onClick(View v) {
		
			 // Pressing while recording stops and goes idle. Otherwise it clears the vertical
			 // filter, the adjuster's vertical set and the XZ graph, starts recording, and
			 // disables the horizontal button so the two phases never record at once.
			 if(v.getId()== R.id.btn_vertical){
			 
				// 点击垂直标定
				
					
					if(mode == verticalMode){
						mode = idleMode;
						verticalButton.setText(getString(R.string.button_vertical));
						horizontalButton.setEnabled(true);
						correctButton.setEnabled(false);

					}else{
						mode = verticalMode;
						// Depends on verticalFilter and magneticAdjust created in onCreateView.
						verticalFilter.Clear();
						magneticAdjust.Vertical_Clear();
						xzGraphView.clear();
						xyGraphView.drawEnabled = false;
						xzGraphView.drawEnabled = true;
						xyGraphView.invalidate();
						xzGraphView.invalidate();
						verticalButton.setText(getString(R.string.button_stop));
						horizontalButton.setEnabled(false);
					}
					
 
			}else if(v.getId()== R.id.btn_horizontal){
				// 点击水平标定
				if(mode == horizontalMode){
					mode = idleMode;
					horizontalButton.setText(getString(R.string.button_horizontal));
					
					verticalButton.setEnabled(true);
					correctButton.setEnabled(false);

				}else{
					
					mode = horizontalMode;
					horizontalFilter.Clear();
					magneticAdjust.Horizontal_Clear();
					xyGraphView.clear();
					xyGraphView.drawEnabled = true;
					xzGraphView.drawEnabled = false;
					xyGraphView.invalidate();
					xzGraphView.invalidate();
					horizontalButton.setText(getString(R.string.button_stop));
					verticalButton.setEnabled(false);

				}
			}else if(v.getId() == R.id.btn_correct){
				
				// Both filters must report a complete record; otherwise a centred toast names the
				// missing phase and nothing is computed.
				if(horizontalFilter.IsRecordOK() == false){
					Toast toast = Toast.makeText(getActivity(), getString(
							R.string.prompt_horizontal_data_is_not_prepare), Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();  
					return;
				}
				if(verticalFilter.IsRecordOK() == false){
					Toast toast = Toast.makeText(getActivity(), getString(
							R.string.prompt_vertical_data_is_not_prepare), Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();  
					return;
				}
				
				// Spread check: in the horizontal set, the x and y ranges of both the mag and
				// mag_2 readings must each be at least 100. For example, an x range of 80 shows
				// the Sensor_H_A error. The first failing check shows its toast, and the vertical
				// set is checked only after the horizontal one passes.
				boolean isGood = true;
				
				new Incline_PoseSensorData();
								
				double maxX = 0.0;
				double minX = 0.0;
				double maxY = 0.0;
				double minY = 0.0;
				double maxZ = 0.0;
				double minZ = 0.0;
				
				double maxX2 = 0.0;
				double minX2 = 0.0;
				double maxY2 = 0.0;
				double minY2 = 0.0;
				double maxZ2 = 0.0;
				double minZ2 = 0.0;
				
				for (int i = 0; i< magneticAdjust.Horizontal_GetNumber();i++) {
					
					Incline_PoseSensorData data = magneticAdjust.Horizontal_GetData(i);
					
					// The first sample seeds both the minimum and the maximum of each axis.
					if(i == 0){
						
						maxX = data.getMag_x();
						maxY = data.getMag_y();
						maxZ = data.getMag_z();
						
						maxX2 = data.getMag_x_2();
						minY2 = data.getMag_y_2();
						maxZ2 = data.getMag_z_2();
						
						minY = maxY;
						maxY2 = minY2;
						minZ2 = maxZ2;
						minX = maxX;
						minZ = maxZ;
						minX2 = maxX2;
						
					}else{
						
						minX = Math.min(minX, data.getMag_x());
						maxX = Math.max(maxX, data.getMag_x());
						minY = Math.min(minY, data.getMag_y());
						maxY = Math.max(maxY, data.getMag_y());
						minZ = Math.min(minZ, data.getMag_z());
						maxZ = Math.max(maxZ, data.getMag_z());
						
						minX2 = Math.min(minX2, data.getMag_x_2());
						maxX2 = Math.max(maxX2, data.getMag_x_2());
						minY2 = Math.min(minY2, data.getMag_y_2());
						maxY2 = Math.max(maxY2, data.getMag_y_2());
						minZ2 = Math.min(minZ2, data.getMag_z_2());
						maxZ2 = Math.max(maxZ2, data.getMag_z_2());
						
					}
					
				}
				
				if((Math.abs(maxX - minX) < 100.0)
			    || (Math.abs(maxY - minY) < 100.0)){
					Toast toast = Toast.makeText(getActivity(), getString(
							R.string.Sensor_H_A_is_error), Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();  
					
					isGood = false;
				}else
				
				if((Math.abs(maxX2 - minX2) < 100.0)
			    || (Math.abs(maxY2 - minY2) < 100.0)){
					Toast toast = Toast.makeText(getActivity(), getString(
							R.string.Sensor_H_B_is_error), Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();  
					
					isGood = false;
				}else{
				
					// The vertical set is checked on its x and z ranges, with the same limit of
					// 100 for both readings.
					int m_Length = magneticAdjust.Vertical_GetNumber();
					for (int i = 0; i< m_Length;i++) {
						
						Incline_PoseSensorData data = magneticAdjust.Vertical_GetData(i);
						
						if(i == 0){
							
							maxX = data.getMag_x();
							minY = data.getMag_x();
							maxZ = data.getMag_z();
							
							maxX2 = data.getMag_x_2();
							minY2 = data.getMag_y_2();
							maxZ2 = data.getMag_z_2();
							
							minX2 = maxX2;
							maxY2 = minY2;
							minZ2 = maxZ2;
							maxY = minY;
							minZ = maxZ;
							minX = maxX;
							
						}else{
							
							minX = Math.min(minX, data.getMag_x());
							maxX = Math.max(maxX, data.getMag_x());
							minY = Math.min(minY, data.getMag_y());
							maxY = Math.max(maxY, data.getMag_y());
							minZ = Math.min(minZ, data.getMag_z());
							maxZ = Math.max(maxZ, data.getMag_z());
							
							minX2 = Math.min(minX2, data.getMag_x_2());
							maxX2 = Math.max(maxX2, data.getMag_x_2());
							minY2 = Math.min(minY2, data.getMag_y_2());
							maxY2 = Math.max(maxY2, data.getMag_y_2());
							minZ2 = Math.min(minZ2, data.getMag_z_2());
							maxZ2 = Math.max(maxZ2, data.getMag_z_2());
							
						}
						
					}
					
					if((Math.abs(maxX - minX) < 100.0)
					|| (Math.abs(maxZ - minZ) < 100.0)){
						
						
						Toast toast = Toast.makeText(getActivity(), getString(
								R.string.Sensor_V_A_is_error), Toast.LENGTH_SHORT);  
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();  
						
						isGood = false;
						
					}else
					
					if((Math.abs(maxX2 - minX2) < 100.0)
							|| (Math.abs(maxZ2 - minZ2) < 100.0)){
							
							Toast toast = Toast.makeText(getActivity(), getString(
									R.string.Sensor_V_B_is_error), Toast.LENGTH_SHORT);  
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();  
							
							isGood = false;
					}
				}
					
				// The confirm dialog, bound to a SubmitTask for this fragment, appears only when
				// every check passed and Adjust() returns true. If Adjust() returns false, nothing
				// is shown.
				if(isGood == true){
					
					if(magneticAdjust.Adjust() == true){
						
						DialogHelper.showConfirm(
								getActivity(),
								R.string.prompt_calibrate_calculate_successfully,
								new SubmitTask(this));
					}
				}
				return;
				
			}else if(v.getId() == R.id.btn_clear){
				
				// Clears both phases' data, graphs and prompts and disables correct. The mode and
				// progress bars are left as they are.
				horizontalFilter.Clear();
				verticalFilter.Clear();
				
				magneticAdjust.Horizontal_Clear();
				magneticAdjust.Vertical_Clear();
				
				xyGraphView.clear();
				xzGraphView.clear();
				
				horizontalTextView.setText("");
				verticalTextView.setText("");
				
				correctButton.setEnabled(false);
				
			}
			
		
	}
		

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        // Binds the views and registers click handling for the correct, vertical and horizontal
        // buttons. Correct starts disabled. The filters and adjuster are created here, so onClick
        // and the finish methods can use them directly.
        rootView = inflater.inflate(R.layout.cbjz_cbjjz,container, false);
		
        xyGraphView = (xyGraphCanvasView) rootView.findViewById(R.id.iv_1);
		
        xzGraphView = (xzGraphCanvasView) rootView.findViewById(R.id.iv_2);
        
		horizontalProgressBar = (ProgressBar)rootView.findViewById(R.id.progressbar_h);
		
		verticalProgressBar = (ProgressBar)rootView.findViewById(R.id.progressbar_v);
       
		verticalTextView = (TextView) rootView.findViewById(R.id.tv1);
        
        horizontalTextView = (TextView)rootView.findViewById(R.id.tv2);  
       
        correctButton = (Button) rootView.findViewById(R.id.btn_correct);
		correctButton.setOnClickListener(this);
        
        verticalButton = (Button) rootView.findViewById(R.id.btn_vertical);
 		verticalButton.setOnClickListener(this);
 		
 		horizontalButton = (Button) rootView.findViewById(R.id.btn_horizontal);
 		horizontalButton.setOnClickListener(this);

 		correctButton.setEnabled(false);
 		
		xyGraphView.background = getResources().getDrawable(R.drawable.bmp_s321_v);
		xzGraphView.background = getResources().getDrawable(R.drawable.bmp_s321_h);

 		horizontalFilter = new CInclineFilterXY();
 		
 		verticalFilter = new CInclineFilterXZ();
 		
 		magneticAdjust = new CInclineMagneticAdjust();
		
		return rootView;	
	
	}

	

}
