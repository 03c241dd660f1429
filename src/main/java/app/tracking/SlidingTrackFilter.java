/*
 * Tracks heading, course, distance and speed from a stream of positions with two SampleWindows of
 * capacity 5, the current block and the one before it, taking heading and distance from the vector
 * between their means. Heading is used as computed, without smoothing, and speed is read from the
 * current window. Results are available as public fields and through the getters.
 */
package app.tracking;

import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.SampleWindow;

final class SlidingTrackFilter implements TrackFilter
{
  public double           heading;
  public double           course;
  public double           distance;
  public double           speed;
  protected SampleWindow headingWindow;
  protected SampleWindow speedWindow;
  public Point3D          position;
  public Point3D          lastPoint;

  public SlidingTrackFilter()
  {
    // Initialize windows
    this.headingWindow = new SampleWindow(5);
    this.speedWindow   = new SampleWindow(5);

    this.position  = new Point3D();
    this.lastPoint = new Point3D();
    reset();
  }

  @Override
  public void reset() {
    this.heading  = Double.NaN;
    this.course   = Double.NaN;
    this.distance = Double.NaN;
    this.speed    = Double.NaN;
    this.position.setNaN3D();
    this.lastPoint.setNaN3D();
    this.speedWindow.clear();
    this.headingWindow.clear();
  }

  @Override
  public Point3D getPosition()
  {
    return this.position;
  }

  @Override
  public boolean isValid() {
    // Right after the first sample all four values are 0, so the filter already counts as valid.
    return !Double.isNaN(this.heading) && !Double.isNaN(this.course)
           && !Double.isNaN(this.distance) && !Double.isNaN(this.speed)
           && (this.position != null) && (this.lastPoint != null);
  }

  @Override
  public boolean isUnreliable() {
    // At that first sample isUnreliable still returns true, because distance is below 0.02.
    return (Double.isNaN(this.heading) ||
            Double.isNaN(this.course)  ||
            Double.isNaN(this.distance) || (this.distance < 0.02) ||
            Double.isNaN(this.speed) || (this.speed < 0.001));
  }

  @Override
  public double getHeading()
  {
    return heading;
  }

  @Override
  public synchronized void update(Point3D newPosition, long timeinterval)
  {
    if (newPosition == null)
    {
      reset();
    } else {
      // Check for invalid heights
      Point3D myPoint = new Point3D(newPosition);
      if (Double.isNaN(myPoint.zCoord)) {
        // Set default height
        myPoint.zCoord = 0;
      }
      double meanHeading, meanCourse, distance, delta_x, delta_y;
      SampleWindow oldWindow = headingWindow;
      SampleWindow currWindow = speedWindow;
      position.set(myPoint);
      position.zCoord = myPoint.zCoord;
      long timeSinceLast_ms = currWindow.getTimeSinceLast();
      // A gap beyond 3500 ms restarts tracking from this point, and 101 lets the point pass the 10
      // ms check below.
      if (timeSinceLast_ms > 3500) {
        // Reset
        reset();
        position.set(myPoint);
        position.zCoord = myPoint.zCoord;
        lastPoint.set(myPoint);
        lastPoint.zCoord = myPoint.zCoord;
        timeSinceLast_ms = 101;
      }
      if (timeSinceLast_ms > 10) {
        // A block closes when full or, with at least two samples, once its spread exceeds 0.03;
        // the new block is seeded with the old one's two latest samples.
        if (currWindow.isFull() || (currWindow.hasAtLeast(2) && (currWindow.getSpread() > 0.03))) {
          // Swap the moving windows
          SampleWindow tempWindow = currWindow;
          currWindow = headingWindow;
          oldWindow = tempWindow;
          headingWindow = oldWindow;
          speedWindow = currWindow;
          currWindow.clear();
          // Keep only the two latest points
          int numOldPoints = oldWindow.size();
          if (numOldPoints > 0) {
            if (numOldPoints > 1) {
              // Add the point before the latest
              currWindow.addSample(oldWindow.getSample(numOldPoints - 2));
            }
            // Add latest point
            currWindow.addSample(oldWindow.getSample(numOldPoints - 1));
          }
        }
        // Add new point
        currWindow.add(myPoint, timeinterval);

        // Check if we have at least two points
        if (!oldWindow.hasAtLeast(1)) {
          // Skip first epochs
          this.heading  = 0;
          // Until the previous block has a sample, every output is 0 rather than NaN.
          this.course   = 0;
          this.distance = 0;
          this.speed = 0;
          lastPoint.set3D(currWindow.getMean());
        } else {
          // Get last point
          Point2D mean2DOldWindow = oldWindow.getMean();
          Point3D meanCurrWindow  = currWindow.getMean();

          // Approximate heading and distance between the window means
          delta_x = meanCurrWindow.xCoord - mean2DOldWindow.xCoord;
          delta_y = meanCurrWindow.yCoord - mean2DOldWindow.yCoord;
          distance = Math.sqrt(Math.pow(delta_x, 2) + Math.pow(delta_y, 2));
          // A move of 0.0025 or less counts as no direction: heading 0, so course is PI/2, that is
          // 90 degrees.
          if (distance > 0.0025)
          {
            if (delta_x == 0) {
              meanHeading = (delta_y > 0 ? (Math.PI / 2) : (-Math.PI / 2));
            } else {
              meanHeading = Math.atan2(delta_y, delta_x);
            }
            if (meanHeading < 0) {
              meanHeading += 2*Math.PI; // Convert to positive angle
            }
          } else {
            meanHeading = 0;
          }
          // Convert to geographical heading: (5/2 PI - heading) modulo 2 PI
          meanCourse = (7.853981633974483 - meanHeading) % (2*Math.PI);
          heading  = meanHeading;
          course   = meanCourse;
          this.distance = distance;
          lastPoint.set(meanCurrWindow);
          lastPoint.zCoord = meanCurrWindow.zCoord;
          // If the current window's mean interval is not later than the previous one's, speed is
          // set to 0 instead of getSpeed.
          long timeSpan_ms = currWindow.getMeanInterval() - oldWindow.getMeanInterval();
          if (timeSpan_ms <= 0) {
            // Skip wrong epochs
            speed = 0;
          } else {
            speed = currWindow.getSpeed();
          }
        }
      }
    }
  }

  @Override
  public double getCourseDegrees() {
    return Math.toDegrees(this.course);
  }

  @Override
  public double getSpeed()
  {
    return speed;
  }
}
