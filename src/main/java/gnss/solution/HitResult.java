package gnss.solution;

/**
 * An object read under a lock: lock opens the traced section and returns what may be read.
 */
public interface HitResult {
    HitResult lock(String message);
}
