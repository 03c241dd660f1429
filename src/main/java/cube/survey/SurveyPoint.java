/*
 * Wraps a native point handle belonging to a survey book. Each getter and setter passes the handle
 * and the attribute enum's getCode value to the matching native call and returns the result
 * unchanged, and the setters report the native boolean as success. Nothing here frees the point
 * handle.
 */
package cube.survey;

import com.bratania.cubecore.CubeCoreLib;

public class SurveyPoint {
    /**
     * Never read; it only keeps the owning book strongly reachable for as long as this point is.
     */
    private final SurveyBook owner;
    private long handle;

    public SurveyPoint(SurveyBook book, long handle) {
        this.owner = book;
        this.handle = handle;
    }

    public double getFloatAttribute(PointFloatAttribute code) {
        return CubeCoreLib.fbts_getpointfloatattribute(handle, code.getCode());
    }

    public int getIntAttribute(PointIntAttribute code) {
        return CubeCoreLib.fbts_getpointintegerattribute(handle, code.getCode());
    }

    public long getHandle() {
        return handle;
    }

    public String getTextAttribute(PointTextAttribute a) {
        return CubeCoreLib.fbts_getpointtextattribute(handle, a.getCode());
    }

    public boolean setFloatAttribute(PointFloatAttribute code, double value) {
        return CubeCoreLib.fbts_setpointfloatattribute(handle, code.getCode(), value);
    }

    public boolean setIntAttribute(PointIntAttribute code, int value) {
        return CubeCoreLib.fbts_setpointintegerattribute(handle, code.getCode(), value);
    }

    public boolean setTextAttribute(PointTextAttribute code, String text) {
        return CubeCoreLib.fbts_setpointtextattribute(handle, code.getCode(), text);
    }
}
