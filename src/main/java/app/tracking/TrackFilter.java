package app.tracking;

import app.files.Point3D;

/**
 * An interface for filtering the track of a positioning receivers.
 *
 */
public interface TrackFilter {

  /**
   * Reset the filter to its initial state.
   */
  void reset();

  /**
   * Return the resulting position.
   * @return The resulting position
   */
  Point3D getPosition();

  /**
   * Check if the filter data is valid and there is a processed update.
   * @return true if the data is valid, false otherwise.
   */
  boolean isValid();

  /**
   * Check if a invalid or low quality reliable value for heading and movement has been calculated.
   *
   * @return true if values are doubtful to be used for heading, course or distance,
   *         false otherwise.
   */
  boolean isUnreliable();

  /**
   * Get last calculated heading. Only meaningful while a new position topo is
   * pushed by update( ) method.
   *
   * @return The last calculated heading or NaN if data isn't valid. Heading is an angle in the
   *         trigonometric direction (counter-clock-wise) from east.
   */
  double getHeading();

  /**
   * Update the filter with a new point.
   *
   * @param newpoint The new point
   * @param timepoint The time of the new point
   */
  void update(Point3D newpoint, long timepoint);

  /**
   * Get last calculated course. Only meaningful while a new position topo is
   * pushed by update( ) method.
   *
   * @return The last calculated course or NaN if data isn't valid. Course is
   *         defined as an angle in the geographical direction from north and
   *         measure is clock-wise.
   */
  double getCourseDegrees();

  /**
   * Get last calculated speed. Only meaningful while a new position topo is
   * pushed by update( ) method.
   *
   * @return The last calculated speed or NaN if data isn't valid.
   */
  double getSpeed();

}
