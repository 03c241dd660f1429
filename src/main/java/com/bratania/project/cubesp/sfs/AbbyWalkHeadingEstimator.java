/*
 * Estimates a walking heading and course from a stream of position fixes, using two windows of
 * samples and comparing their means once the spread of the newer window exceeds rmsThreshold.
 * update() adds each fix to the current window. A full window that is still drops its oldest
 * sample; a moving one is swapped with the previous window and seeded with that window's two
 * newest samples. The direction between the two means becomes the tangent, which is blended with
 * the prior heading unless validateTurn reports a reversal; a reversal flips the forward flag that
 * getHeading and getCourseDegrees apply. Thresholds and weights are static, so every instance
 * shares the values set by the constructor, onSettingsChanged and the accel-threshold setters.
 */
package com.bratania.project.cubesp.sfs;

import android.util.Pair;

import app.files.GeoMath;
import app.files.Point3D;
import app.map.overlay.SampleWindow;
import app.survey2.LogHelper;
import app.survey2.ServiceSettings;
import app.tracking.TrackFilterConfigurable;

import org.slf4j.Logger;

public final class AbbyWalkHeadingEstimator implements TrackFilterConfigurable {

	final Logger logger = LogHelper.getLogger(AbbyWalkHeadingEstimator.class);

	/**
	 * Shared by all instances. rmsThreshold is compared with a window's spread to decide whether
	 * the walker is moving, and the two angle weights sum to one in the heading blend.
	 */
	private static double rmsThreshold = 0.15;
	private static double currAngleWeightComplement = 0.05;
	private static double currAngleWeight = 0.95;
	private static double accelThreshold = 0.05;

	/**
	 * prevSamples and samples are the pair that update() swaps; onSettingsChanged resizes only
	 * these two.
	 */
	protected SampleWindow prevSamples;
	protected SampleWindow samples;
	protected SampleWindow angleSamples;
	protected SampleWindow headingSamples;
	protected SampleWindow accelSamples;

	protected Point3D currentPoint;
	protected Point3D lastFix;
	protected Point3D lastPoint;
	protected Point3D prevPoint;
	boolean reset = false;
	protected double heading;
	protected double course;

	/**
	 * When false, getHeading and getCourseDegrees subtract pi from the stored values; only
	 * validateTurn changes it.
	 */
	protected boolean forward = true;
	private boolean straight = true;
	/**
	 * Angle of the newest mean about the reference point from the previous validateTurn call; NaN
	 * until first set, after which it is the reference angle.
	 */
	double lastAngle = Double.NaN;
	double angleBuffer = Double.NaN;

	protected int numEpochs = 30;

	public AbbyWalkHeadingEstimator() {
		ServiceSettings settings =
				ServiceSettings.peekInstance();

		if (settings != null) {
			// Here numEpochs falls back to 30, but the three doubles fall back to 0, whereas
			// onSettingsChanged falls back to 0.15, 0.95 and 0.05.
			this.numEpochs = settings.getInt("autoabbywalknumepochs", this.numEpochs);
			rmsThreshold = settings.getDouble("autoabbywalkrmsthresh", 0);
			currAngleWeight = settings.getDouble("autoabbywalkweightcurrangle", 0);
			currAngleWeightComplement = 1.0 - settings.getDouble("autoabbywalkweightcurrangle", 0);
			accelThreshold = settings.getDouble("autoabbywalkaccelthresh", 0);
		}

		this.angleSamples = new SampleWindow(this.numEpochs);
		this.headingSamples = new SampleWindow(this.numEpochs);
		this.accelSamples = new SampleWindow(this.numEpochs);
		this.prevSamples = new SampleWindow(this.numEpochs);
		this.samples = new SampleWindow(this.numEpochs);

		this.currentPoint = new Point3D();
		this.lastFix = new Point3D();
		new Pair<Point3D, Point3D>(
				Point3D.createInvalid(),
				Point3D.createInvalid()
		);
		reset = false;

		// Sets heading and course to NaN, so isValid stays false until update produces a heading.
		this.reset();
	}

	public double getAccelThreshold() {
		return accelThreshold;
	}

	@Override
	public void reset() {
		this.heading = Double.NaN;
		this.course = Double.NaN;

		this.currentPoint.setNaN3D();
		this.lastFix.setNaN3D();

		this.angleSamples.clear();
		this.headingSamples.clear();
		this.accelSamples.clear();
		this.samples.clear();
		this.prevSamples.clear();
	}

	@Override
	public Point3D getPosition() {
		return this.currentPoint;
	}

	@Override
	public double getSpeed() {
		return Double.NaN;
	}

	@Override
	public synchronized void onSettingsChanged(ServiceSettings settings) {
		int tempNumEpochs =
				settings.getInt("autoabbywalknumepochs", 30);
		double tempRmsThreshold =
				settings.getDouble("autoabbywalkrmsthresh", 0.15);
		double tempCurrAngleWeight =
				settings.getDouble("autoabbywalkweightcurrangle", 0.95);
		double tempAccelThreshold =
				settings.getDouble("autoabbywalkaccelthresh", 0.05);

		// Clamped to [2, 500]; a change resizes only the two position windows.
		if (tempNumEpochs < 2) {
			tempNumEpochs = 2;
		} else if (tempNumEpochs > 500) {
			tempNumEpochs = 500;
		}

		if (tempNumEpochs != this.numEpochs) {
			this.numEpochs = tempNumEpochs;
			this.samples.setCapacity(this.numEpochs);
			this.prevSamples.setCapacity(this.numEpochs);
		}

		if (tempRmsThreshold < 0.0005) {
			tempRmsThreshold = 0.0005;
		}

		if (tempRmsThreshold != rmsThreshold) {
			rmsThreshold = tempRmsThreshold;
		}

		// Clamped to [0, 1] so the complement is also in range, e.g. 0.95 gives 0.05.
		if (tempCurrAngleWeight < 0) {
			tempCurrAngleWeight = 0.0;
		}
		if (tempCurrAngleWeight > 1) {
			tempCurrAngleWeight = 1.0;
		}

		if (tempCurrAngleWeight != currAngleWeight) {
			currAngleWeight = tempCurrAngleWeight;
			currAngleWeightComplement = 1.0 - tempCurrAngleWeight;
		}

		if (tempAccelThreshold != accelThreshold) {
			accelThreshold = tempAccelThreshold;
		}
	}

	@Override
	public boolean isValid() {
		return ! (Double.isNaN(this.heading) || Double.isNaN(this.course));
	}

	@Override
	public boolean isUnreliable() {
		return Double.isNaN(this.heading) || Double.isNaN(this.course);
	}

	@Override
	public double getHeading() {
		// Not wrapped: a heading of 1.0 rad while backward returns about -2.14.
		return this.forward ? this.heading : this.heading - Math.PI;
	}

	/**
	 * Chooses its mode from the "alwaysusetbtcmps" setting. With "no", a spread above the
	 * threshold compares curr's angle about mean with the previous angle, or with last's angle on
	 * the first call. Otherwise it forces forward, records a compass-style angle in accelSamples
	 * and returns false.
	 */
	private boolean validateTurn(Point3D curr, Point3D mean, Point3D last, double rms) {
		if(ServiceSettings.getInstance().getString("alwaysusetbtcmps", "").
				equals("no")) {
			boolean validTurn = false;
			if (rms > rmsThreshold) {
				double angleN;
				double angleV = GeoMath.wrapRadians(Double.isNaN(this.lastAngle)
						? Math.atan2(last.yCoord - mean.yCoord, last.xCoord - mean.xCoord) % (Math.PI * 2)
						: this.lastAngle);
				angleN = GeoMath.wrapRadians(Math.atan2(curr.yCoord - mean.yCoord, curr.xCoord - mean.xCoord) % (Math.PI * 2));
				double diff = GeoMath.wrapRadians(angleN - angleV);
				String.format("aN=%1$.3f aV=%2$.3f d=%3$.3f r=%4$.3f,s=%5$s",
						Math.toDegrees(angleN),
						Math.toDegrees(angleV),
						Math.toDegrees(diff),
						rms,
						Boolean.toString(straight));

				// A wrapped difference strictly between 90 and 270 degrees counts as a reversal:
				// aV=10 and aN=200 give 190 and flip forward, while aN=60 gives 50 and does not.
				if (diff > Math.toRadians(90) && diff < Math.toRadians(270)) {
					this.forward = !this.forward;
					validTurn = true;
				} else {
					validTurn = false;
				}

				lastAngle = angleN;
			}
			return validTurn;
		} else {
			forward = true;
			if(rms > rmsThreshold) {
				double a = Math.atan2(curr.yCoord - mean.yCoord, curr.xCoord - mean.xCoord);
				// Turns the counterclockwise-from-x angle around and negates it: a=0 gives (2.5pi
				// % 2pi) = 0.5pi, stored as -pi/2.
				a = (Math.PI*2.5) - a;
				a = (a % (2 * Math.PI)) * -1.0;
				lastAngle = a;
				accelSamples.add(new Point3D(lastAngle, 0, 0),-1);
			}
			return false;
		}
	}

	@Override
	public synchronized void update(Point3D curr, long elapsed) {
		if (curr == null)
		{
			reset();
		}
		else
		{
			SampleWindow last = this.prevSamples;
			SampleWindow current = this.samples;
			this.currentPoint.set(curr);
			this.currentPoint.zCoord = curr.zCoord;
			// A gap above 3500 restarts the estimator at this fix; forcing 101 makes the sampling
			// branch below run for it.
			long metersSinceLast = current.getTimeSinceLast();
			if (metersSinceLast > 3500) {
				reset();
				this.currentPoint.set(curr);
				this.currentPoint.zCoord = curr.zCoord;
				this.lastFix.set(curr);
				this.lastFix.zCoord = curr.zCoord;
				metersSinceLast = 101;
			}

			// For gaps of 10 or less the position is still updated, but no sample is added.
			if (metersSinceLast > 10) {
				boolean full = current.isFull();
				double rms = current.getSpread();

				logger.info("Gcurr on getrms2d " + current.toString() + "rms: " + rms);
				if (full) {
					// A NaN spread counts as moving, so only a known, below-threshold spread drops
					// the oldest sample.
					if (!Double.isNaN(rms) && !(rms > rmsThreshold)) {
						// remove the oldest sample
						current.removeOldest();
					} else {
						// the current set of samples is moving (or its spread is unknown)
						current = this.prevSamples;
						last = this.samples;

						// swap the last two sets of samples
						this.prevSamples = last;
						this.samples = current;

						// clear the newer set of existing samples
						current.clear();

						// Carrying up to two newest samples gives the new window continuity with
						// the old one.
						int lastCount = last.size();
						if (lastCount > 0) {
							// carry over the two newest samples (if available)
							// of the previous set into the new set
							if (lastCount > 1) {
								current.addSample(last.getSample(lastCount - 2));
							}
							current.addSample(last.getSample(lastCount - 1));
						}
					}
				}

				// add the current sample
				current.add(curr, elapsed);

				// With no previous window, heading and course start at 0, so isValid becomes true
				// at once.
				if (!last.hasAtLeast(1)) {
					this.heading = 0;
					this.course = 0;
					this.lastFix.set3D(current.getMean());
				} else {

					// rms was measured before this fix was added or the windows were swapped.
					if (rms > rmsThreshold) {
						Point3D oldMean = last.getMean();
						Point3D newMean = current.getMean();

						// x is negated for the polar angle
						double deltaX = newMean.xCoord - oldMean.xCoord;
						double deltaY = newMean.yCoord - oldMean.yCoord;
						// x is negated, e.g. deltaX=-1 and deltaY=1 give atan2(1, 1) = pi/4.
						double tangent = deltaX == 0 ? (deltaY > 0 ? -Math.PI : Math.PI) : Math.atan2(deltaY, -1 * deltaX);

						// Bind tangent to [0, 2 Pi]
						if (tangent < 0) {
							tangent = tangent + 2 * Math.PI;
						}

						if (!Double.isNaN(this.heading)) {
							if (prevPoint!=null && lastPoint!=null &&
								oldMean.xCoord!=Double.NaN && newMean.xCoord!=Double.NaN) {
								// The previous pair's means act as the reference point (lastPoint)
								// and prior direction (prevPoint).
								boolean validTurn = validateTurn(newMean, lastPoint, prevPoint, rms);
								if(!validTurn) {
									double h = this.heading;
									// Shifts the heading to within pi of the tangent before
									// blending: heading 6.1 and tangent 0.1 give h of about -0.18,
									// then 0.05*(-0.18) + 0.95*0.1 is about 0.086.
									if (tangent - h > Math.PI) {
										h += 2 * Math.PI;
									} else if (h - tangent > Math.PI) {
										h -= 2 * Math.PI;
									}
									double a1 = h * (currAngleWeightComplement);
									double b1 = tangent * (currAngleWeight);
									tangent = a1 + b1;
									if (tangent < 0) {
										tangent = tangent + 2 * Math.PI;
									}
								}
							}
							straight = false;
							lastPoint = oldMean.copy();
							prevPoint = newMean.copy();
							if (tangent > 2 * Math.PI) {
								tangent = tangent - 2 * Math.PI;
							}
							this.heading = tangent;
						}
						// Heading stays within [0, 2pi], so the remainder is non-negative, e.g.
						// heading 0 gives course 0.5pi.
						this.course = (Math.PI*2.5) - this.heading;

						this.course = this.course % (2 * Math.PI);
						this.lastFix.set(newMean);
						this.lastFix.zCoord = newMean.zCoord;
					}
					else {
						straight = true;
					}
				}
			}
		}
	}

	@Override
	public double getCourseDegrees() {
		// Subtracts 180 degrees when backward, e.g. course pi/2 becomes -90.
		return Math.toDegrees(this.forward ? this.course : this.course - Math.PI);
	}

	/**
	 * Persists the value and then updates the static, which affects every instance.
	 */
	public void saveAccelThreshold(double accelThreshold) {
		ServiceSettings settings = ServiceSettings.getInstance();
		settings.putDouble("autoabbywalkaccelthresh", accelThreshold);
		synchronized (this) {
			AbbyWalkHeadingEstimator.accelThreshold = accelThreshold;
		}
	}

	public synchronized void setAccelThreshold(double accelThreshold) {
		AbbyWalkHeadingEstimator.accelThreshold = accelThreshold;
	}
}
