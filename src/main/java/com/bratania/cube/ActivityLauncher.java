/*
 * Starts the given activity class with an explicit Intent that uses the SurveyTools activity as
 * its context.
 */
package com.bratania.cube;

import android.content.Intent;

public final class ActivityLauncher {
	
	public static void startActivity(SurveyTools tools, Class activityClass) {
		Intent intent = new Intent(tools, activityClass);
		tools.startActivity(intent);
	}
}
