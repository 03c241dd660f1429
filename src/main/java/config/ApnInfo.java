package config;

import app.rotation.CalcMethod;
import options.FitOptions;

/**
 * The configuration of a transform fit (app.rotation.TransformFitter): its calculation method and
 * fit options. The size is the number of parameter slots the caller asks for.
 */
public class ApnInfo {
    public Object method = CalcMethod.values()[0];
    public Object options = new FitOptions();
    public final int size;

    public ApnInfo(int size) {
        this.size = size;
    }
}
