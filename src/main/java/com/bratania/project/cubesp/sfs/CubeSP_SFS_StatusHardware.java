/*
 * Shows a snapshot of hardware status in three text views: GPS fix quality, power source and
 * battery level, and CANBus connection. onCreate works out each one once, choosing an icon, a
 * colour and a message, and nothing updates them afterwards. Both the cancel and the back button
 * simply finish the activity.
 */
package com.bratania.project.cubesp.sfs;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import beltabex.CommConnection;
import beltabex.Connection;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import app.libraries.CanbusIcons;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;

public class CubeSP_SFS_StatusHardware extends GeoBaseActivity
{



	@BindView (R.id.tv_stshw_gps)
	TextView tvStsHw_GPS;

	@BindView (R.id.tv_stshw_battery)
	TextView tvStsHw_BTT;

	@BindView (R.id.tv_stshw_can)
	TextView tvStsHw_CAN;




	@OnClick (R.id.button_cancel)
	public void onButtonClose ()
	{
		finish ();
	}



	@OnClick (R.id.button_back)
	public void onButtonBack ()
	{
		finish ();
	}



	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);


		String batteryLevelText;
		String batteryLevel;
		String str;
		int battery =  0;
		int icon = 0;
		int color = Color.GREEN;


		setContentView (R.layout.cubesp_sfs_activity_statushw);
		ButterKnife.bind (this, getWindow ().getDecorView ());


		// handle GPS icon, by the ordinal of the current solution state
		int state = SolutionManager.getInstance ().getFixStatusLocked ().ordinal ();
		// Ordinal 3 is the only green case. Ordinals 1, 2, 4 and 5 all give the yellow weak-signal
		// text, and 0 or any other value gives red.
		switch ( state )
		{
			case 0:
				icon = R.drawable.sfs_sat_red;
				str = "Not Connected to GPS";
				color = Color.RED;
			break;

			case 1:

				icon = R.drawable.sfs_sat_yellow;
				str = "Connected to GPS but signal weak";
				color = Color.YELLOW;
			break;

			case 2:
				icon = R.drawable.sfs_sat_yellow;
				str = "Connected to GPS but signal weak";
				color = Color.YELLOW;
			break;

			case 4:
			case 5:

				icon = R.drawable.sfs_sat_yellow;
				str = "Connected to GPS but signal weak";
				color = Color.YELLOW;
			break;

			case 3:
				icon = R.drawable.sfs_sat_green;
				str = "Connected to GPS and signal strong";
				color = Color.GREEN;
			break;

			default:
				icon = R.drawable.sfs_sat_red;
				str = "Not Connected to GPS";
				color = Color.RED;
				break;
		}

		tvStsHw_GPS.setCompoundDrawablesWithIntrinsicBounds (  icon, 0, 0, 0);
		tvStsHw_GPS.setTextColor (color);
		tvStsHw_GPS.setText (str);



		batteryLevelText = ReceiverBase.ensureInstance ().deviceInfo.powerSource;
		batteryLevel = ReceiverBase.ensureInstance ().deviceInfo.powerLevel;
		// An EXTERNAL source, in any letter case, skips level parsing. The text is then the source
		// name itself, shown in green.
		if ( batteryLevelText.equalsIgnoreCase ("EXTERNAL") )
		{
			icon = R.drawable.external_power;
			tvStsHw_BTT.setText (batteryLevelText);
			color = Color.GREEN;
		}
		else
		{
			try
			{
				// Two levels arrive as "a|b". With source B and level 40|85, the text becomes "B1
				// 40%, B2 85% " and battery takes the larger value, 85. With fewer than two parts,
				// the raw source name stays as the text and battery stays 0.
				if( batteryLevel.contains ("|") )
				{
					String[] tk = batteryLevel.split ("\\|");
					if( tk.length >= 2 )
					{
						batteryLevelText = String.format ("%s1 %s%%, %s2 %s%% ",batteryLevelText, tk[0], batteryLevelText, tk[1] );

						battery = Integer.parseInt (tk[0]);
						int i = Integer.parseInt (tk[1]);
						if ( i > battery )
						{
							battery = i;
						}

					}
				}
				else
				{
					batteryLevelText = String.format ("%s %s%%", batteryLevelText, batteryLevel );
					battery  = Integer.parseInt (batteryLevel);
				}
				tvStsHw_BTT.setText (batteryLevelText);
			}
			catch ( Exception e )
			{
				// A null or non-integer level shows N/A and counts as 0 when the icon and colour
				// are chosen.
				tvStsHw_BTT.setText ("N/A");
				battery = 0;
			}
			catch ( Error e )
			{
				// An Error is not swallowed. The text is set to whatever batteryLevelText holds at
				// that point, and the Error is then rethrown.
				tvStsHw_BTT.setText (batteryLevelText);
				throw e;
			}

			icon = BatteryIcons.batteryIconFor (battery);

			// The three tests add up to: below 20 is red, 20 to 75 is yellow, and above 75 is
			// green. The first test also marks values above 75 red, but the third test overrides
			// that. For example, 85 gives green, 50 gives yellow and 10 gives red.
			color = Color.YELLOW;
			if ( (battery < 20) || (battery > 75) )
				color = Color.RED;
			if ( battery < 20 )
				color = Color.RED;
			if ( battery > 75 )
				color = Color.GREEN;
		}

		tvStsHw_BTT.setCompoundDrawablesWithIntrinsicBounds (  icon, 0, 0, 0);
		tvStsHw_BTT.setTextColor (color);



		// The disconnected icon is the default. It is replaced only when a connection exists and
		// reports that it is connected.
		icon = CanbusIcons.getCanbusIcon (false);
		CommConnection cc = CommConnection.getInstance ();
		Connection c = cc.getConnection ();
		if ( c == null || c.isConnected () == false )
		{
			str = "CANBus Not Connected";
			color = Color.RED;
		}
		else
		{
			icon = CanbusIcons.getCanbusIcon (true);
			str = "CANBus Connected";
			color = Color.GREEN;
		}

		tvStsHw_CAN.setCompoundDrawablesWithIntrinsicBounds ( icon, 0, 0, 0);
		tvStsHw_CAN.setTextColor (color);
		tvStsHw_CAN.setText (str);

	}



}
