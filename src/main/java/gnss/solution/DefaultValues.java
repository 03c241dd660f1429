package gnss.solution;

/**
 * The shared solution as SolutionManager.getInstance() hands it out.
 */
public interface DefaultValues {
}
