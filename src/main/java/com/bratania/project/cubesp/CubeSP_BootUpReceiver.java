/*
 * Boot-completed receiver that starts the splash activity when License.isExpired() is true and the
 * customization matches either of two codes. FLAG_ACTIVITY_NEW_TASK is required because a receiver
 * context has no task to start an activity in.
 */
package com.bratania.project.cubesp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratania.cube.SplashActivity;
import com.bratania.survey.cubesp.CustomizationManager;

import app.activity.License;

public class CubeSP_BootUpReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("tag", "===============BOOTSTRAP CUBE===========================");
		// Broadcasts with any other action are ignored.
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			if (License.isExpired() && CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
				Log.d("tag", "===============BOOTSTRAP CUBESP_SFS===========================");
				Intent i = new Intent(context, SplashActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			if (License.isExpired() && CustomizationManager.getInstance().matchesCode("STD-DREDGE")) {
				Log.d("tag", "===============BOOTSTRAP CUBESP_DRG===========================");
				Intent i = new Intent(context, SplashActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}
