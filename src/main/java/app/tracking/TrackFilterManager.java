package app.tracking;

import app.activity.License;
import app.files.Point3D;
import app.survey2.ServiceSettings;
import com.bratania.project.cubesp.sfs.AbbyWalkHeadingEstimator;
import com.bratania.survey.cubesp.CustomizationManager;
import unnamed.AntennaCodes;

/**
 * A singleton class that distributes algorithms for filtering the track of positioning receivers.
 *
 */
public final class TrackFilterManager {

  private static TrackFilterManager instance = null;

  private final SlidingTrackFilter        fallbackFilter;
  /**
   * Null unless built in the constructor; every use below checks for null first.
   */
  private final TrackFilterConfigurable   filter; // *** AUTOABBY ***

  protected TrackFilterManager()
  {
    fallbackFilter = new SlidingTrackFilter();

    // The optional filter is created and registered for settings changes only in this branch.
    // Otherwise only the fallback filter runs.
    if (License.isExpired())
    {
      // *** AUTOABBY: enable available filters ***
      if (CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
        filter = new AbbyWalkHeadingEstimator();
      } else {
        filter = new AdaptiveTrackFilter();
      }
      ServiceSettings.getInstance().addObserver(filter);
    }
    else
    {
      filter = null;
    }
  }

  /**
   * Method to get the instance of track filter manager.
   *
   * @return The instance of track filter manager.
   */
  public static synchronized TrackFilterManager getInstance() {
    // Synchronized so concurrent first calls create a single instance.
    if (instance == null) {
      instance = new TrackFilterManager();
    }
    return instance;
  }

  public TrackFilter getFilter(int antennaType) {
    TrackFilter result;
    // Subtype 1 selects the optional filter and 0 the fallback. Any other subtype, or a null
    // optional filter, also gets the fallback, so the result is never null.
    switch (AntennaCodes.getAntennaKinematicSubtype(antennaType))
    {
      case 1:
        result = this.filter;
        break;
      case 0: // Compute track on fly
        result = fallbackFilter;
        break;
      default:
        result = null;
        break;
    }
    return result != null ? result : fallbackFilter;
  }

  /**
   * Reset all filters to its initial state.
   */
  public void reset() {
    fallbackFilter.reset();
    if (filter != null)
    {
      // AUTOABBY - reset the optional filter too
      filter.reset();
    }
  }

  /**
   * Update all filters with a new point.
   *
   * @param position The new point
   * @param instant The time of the new point
   */
  public void update(Point3D position, long instant) {
    // Every point goes to both filters, so whichever getFilter returns already has the recent
    // track.
    fallbackFilter.update(position, instant);
    if (filter != null) filter.update(position, instant);
  }

}
