/*
 * Public mutable fields holding adjustment inputs (iteration limits, thresholds, weighting flags)
 * and outputs; resultCode starts at srInvalid and both counters at zero until a run sets them.
 */
package survey.network;

public class AdjustmentSettings
{
    public String name = null;
    public StationType stationType = StationType.stInvalid;
    public int maxIterations = 5,
            maxSteps = 20,
            degree = 3;
    @SuppressWarnings("CanBeFinal")
    public double convergenceLimit = 1e-4, tolerance = 1e-7;
    public boolean useWeights = true,
            useDefaults = true;

    public SolveResult resultCode = SolveResult.srInvalid;
    public int iterations = 0;
    public int stepCount = 0;
}
