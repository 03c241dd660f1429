package geodesy2;

/**
 * The per-call record a host conversion (ProjectionHost.canSend / canReceive) is handed; the hosts
 * pass it on through their steps and read nothing from it.
 */
public class PointRecord {
}
