package options;

/** Options of a transform fit: enabled keeps the fitted model locked to the current samples. */
public class FitOptions {
    public boolean enabled;
}
