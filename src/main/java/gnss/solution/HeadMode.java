/*
 * Lazily created singleton holding an integer mode that starts at 2. Non-empty messages reach
 * MagneticInclineCalibration only while AntennaCodes.kindOf(mode) is 2, and stopSession resets
 * that calibration and, if asked, restores mode 2.
 */
package gnss.solution;

import unnamed.AntennaCodes;

public class HeadMode {

    private static HeadMode instance = null;

    public static synchronized HeadMode getInstance() {
        if( instance == null ) {
            instance = new HeadMode();
        }
        return instance;
    }

    private int mode = 2;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
    
    public void logMessage(final String message) {
        if (message != null && !message.isEmpty()) {
            if (AntennaCodes.kindOf(mode) == 2) {
                MagneticInclineCalibration.getInstance().loadParameters(message);
            }            
        }    	
    }

    public void stopSession(boolean clear) {
        MagneticInclineCalibration.getInstance().resetInstance();
        if (clear)
            mode = 2;
    }

}
