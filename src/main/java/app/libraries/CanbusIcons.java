package app.libraries;

import com.bratania.cube.v5.R;
import com.bratania.survey.cubesp.CustomizationManager;

public class CanbusIcons {
	// Return the Canbus icon, based on the "isOk" parameter
	public static int getCanbusIcon(boolean isOk) {
		// Different results depending on the customization code
		String code = CustomizationManager.getInstance().getCode();
		// One customization code uses its own icon set; every other code gets the default icons.
		switch (code) {
			
			case "STD-ROOFTROLLEY":
				return isOk ? R.drawable.sfs_canbus_ok : R.drawable.sfs_canbus_ko;
				
			default:
				return isOk ? R.drawable.canbus_ok : R.drawable.canbus_ko;
		}
	}
	
	/**
	 * Swaps states 1 and 2; any other value, such as 0, is returned unchanged.
	 */
	public static final int flipState(int state) {
		return (state == 1) ? 2 : ((state == 2) ? 1 : state);
	}
}
