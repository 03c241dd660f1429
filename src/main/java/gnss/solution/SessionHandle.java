package gnss.solution;

/**
 * The shared solution as handed out by SolutionManager.getSharedInstance(); holders cast it to
 * SolutionManager to read it under its lock.
 */
public interface SessionHandle {
}
