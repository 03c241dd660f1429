/*
 * Estimates heading, course and a step distance from a stream of positions with two SampleWindows:
 * speedWindow gathers the current block and headingWindow holds the block before it, and heading
 * comes from the vector between their means. Window capacity comes from the autoabbywalknumepochs
 * setting, read at construction and on each settings change. No value is computed until a first
 * block is complete.
 */
package app.tracking;

import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.SampleWindow;
import app.survey2.ServiceSettings;

final class AdaptiveTrackFilter implements TrackFilterConfigurable
{
  protected double        heading;
  protected double        courseOffset;
  /**
   * Holds the distance between the two window means, not a rate; isUnreliable tests it.
   */
  protected double        speed;
  protected int           numEpochs  = 30;
  protected SampleWindow  headingWindow;
  protected SampleWindow  speedWindow;
  protected Point3D       position;
  protected Point3D       lastPoint;

  public AdaptiveTrackFilter()
  {
    // Without a settings instance the default 30 is kept; a value read here skips the 2 to 500
    // clamp that onSettingsChanged applies.
    ServiceSettings peekInstance = ServiceSettings.peekInstance();
    if (peekInstance != null)
    {
      numEpochs = peekInstance.getInt("autoabbywalknumepochs", numEpochs);
    }

    // Initialize windows
    this.headingWindow = new SampleWindow(numEpochs);
    this.speedWindow   = new SampleWindow(numEpochs);

    this.position  = new Point3D();
    this.lastPoint = new Point3D();
    // Starting from NaN keeps isValid false until update has compared two blocks.
    reset();
  }

  @Override
  public void reset() {
    this.heading  = Double.NaN;
    this.courseOffset = Double.NaN;
    this.speed = Double.NaN;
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
  public synchronized void onSettingsChanged(ServiceSettings newSettings) {
    int newValue = newSettings.getInt("autoabbywalknumepochs", 30);
    // A setting of 1 becomes 2 and 800 becomes 500; windows are resized only when the clamped
    // value differs.
    if (newValue < 2)
    {
      newValue = 2;
    }
    else if (newValue > 500)
    {
      newValue = 500;
    }

    // Update windows
    if (newValue != numEpochs)
    {
      numEpochs = newValue;
      speedWindow.setCapacity(numEpochs);
      headingWindow.setCapacity(numEpochs);
    }
  }

  @Override
  public boolean isValid() {
    return !Double.isNaN(this.heading) && !Double.isNaN(this.courseOffset)
           && !Double.isNaN(this.speed);
  }

  @Override
  public boolean isUnreliable() {
    // A move under 0.02 between block means is also unreliable, as is the first block, where speed
    // is set to 0.
    return (Double.isNaN(this.heading) ||
            Double.isNaN(this.courseOffset)  ||
            Double.isNaN(this.speed) || (this.speed < 0.02));
  }

  @Override
  public double getHeading() {
    return heading;
  }

  @Override
  public synchronized void update(Point3D position1, long period)
  {
    if (position1 == null)
    {
      reset();
    } else {
      double meanHeading, meanCourse, deltaX, deltaY, distance;
      SampleWindow oldWindow = headingWindow;
      SampleWindow currWindow = speedWindow;
      position.set(position1);
      position.zCoord = position1.zCoord;
      long timeSinceLast_ms = currWindow.getTimeSinceLast();
      // A gap over 3500 ms restarts tracking from this point; forcing 101 passes the check below
      // so the point still enters the fresh window.
      if (timeSinceLast_ms > 3500) {
        // Reset
        reset();
        position.set(position1);
        position.zCoord = position1.zCoord;
        lastPoint.set(position1);
        lastPoint.zCoord = position1.zCoord;
        timeSinceLast_ms = 101;
      }
      // A point within 10 ms of the previous sample updates only position.
      if (timeSinceLast_ms > 10) {
        if (currWindow.isFull())
        {
          double spread = currWindow.getSpread();
          // A spread-out full window becomes the previous block and the emptied other window
          // restarts with its two latest samples; a compact one slides by dropping its oldest
          // sample.
          if (Double.isNaN(spread) || spread > 0.3)
          {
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
          else
          {
            currWindow.removeOldest();
          }
        }
        // Add new point
        currWindow.add(position1, period);

        // Check if we have at least two points
        if (!oldWindow.hasAtLeast(1)) {
          // Skip first epochs
          this.heading  = Double.NaN;
          // Until the previous block holds a sample, heading stays NaN, so isValid is false.
          courseOffset = 0;
          this.speed = 0;
          lastPoint.set3D(currWindow.getMean());
        } else {
          // Get last point and current point
          Point2D oldMean = oldWindow.getMean();
          Point3D currMean = currWindow.getMean();

          // Approximate heading and speed
          deltaX = currMean.xCoord - oldMean.xCoord;
          deltaY = currMean.yCoord - oldMean.yCoord;
          distance = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
          // A previous distance of 0.50 and a new one of 0.51 keep 0.50.
          if (!Double.isNaN(speed) && Math.abs(speed - distance) < 0.02)
          {
            // Keep the previous distance for small changes
            distance = speed;
          }
          if (deltaX == 0) {
            // Covers pure north or south moves and no move at all, which gives -PI/2 and then
            // 3PI/2 after the wrap below.
            meanHeading = (deltaY > 0 ? (Math.PI / 2) : (-Math.PI / 2));
          } else {
            meanHeading = Math.atan2(deltaY, deltaX);
          }
          // Convert to positive angle
          if (meanHeading < 0) meanHeading += 2 * Math.PI;
          // Smoothen heading
          if (!Double.isNaN(this.heading)) {
            // The step is 20% of the shortest angular difference: from 350 degrees toward 10, -340
            // wraps to +20, so heading becomes 354.
            double diff = meanHeading - this.heading;
            if (diff > Math.PI) diff -= 2 * Math.PI;
            else if (diff < -Math.PI) diff += 2 * Math.PI;
            heading = this.heading + 0.2 * diff;
            if (heading > 2 * Math.PI) heading -= 2 * Math.PI;
            else if (heading < 0) heading += 2 * Math.PI;
          } else {
            heading = meanHeading;
          }
          // Convert to geographical heading: (5/2 PI - heading) modulo 2 PI
          meanCourse = (7.853981633974483 - meanHeading) % (2 * Math.PI);
          // Course uses the unsmoothed meanHeading: east (0) gives PI/2, 90 degrees, and north
          // (PI/2) gives 0.
          courseOffset = meanCourse;
          speed = distance;
          lastPoint.set(currMean);
          lastPoint.zCoord = currMean.zCoord;
        }
      }
    }
  }

  @Override
  public double getCourseDegrees()
  {
    return Math.toDegrees(courseOffset);
  }

  @Override
  public double getSpeed()
  {
    return Double.NaN;
  }
}
