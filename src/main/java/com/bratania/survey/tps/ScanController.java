/*
 * Drives an automatic robotic scan from a station with at least three reference points.
 * computeSpread measures the horizontal and vertical span of the references, and start2 loads that
 * span into a shared TpsCommands.MeasureState and launches a worker thread. The worker sends
 * measure commands, and state.mode moves on either through the measure callback or when the poll
 * loop sees the instrument's current angles reach the target. When the loop ends, the instrument
 * hook is cleared and the UI is told on the main thread whether the scan completed or was aborted.
 */
package com.bratania.survey.tps;

import android.os.Handler;
import android.os.Looper;

import app.files.GeoMath;
import app.files.Point3D;
import app.lockon.task.TpsCommands;
import app.store.DataStore;
import app.store.StationMath;
import app.store.StationSettings;
import com.bratania.base.GeoBaseActivity;
import instrument.r80.BrataniaCommands;
import instrument.r80.BrataniaR80Device;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AntennaCodes;

public class ScanController
{
	private static final double TWO_PI = 2.0 * Math.PI;

	public interface ScanListener extends ScanRing.RingListener
	{
	}

	private ScanListener listener;
	private StationSetup station;
	private List<Point3D> coords;

	private ScanWorker scanThread;
	/**
	 * Shared by the calling thread, the worker loop and the measure callback; state.mode selects
	 * the current step.
	 */
	private final TpsCommands.MeasureState state;

	private GeoBaseActivity activity;

	private ScanRing scanRing;

	/**
	 * Results of computeSpread: the first reference's azimuth, the signed azimuth offsets of the
	 * others from it, and the zenith and corrected slope distance ranges; start2 copies the angle
	 * values into state.
	 */
	private double refAzimuth;
	private double minAzDiff;
	private double maxAzDiff;
	private double minVa;
	private double maxVa;
	private double minSdCor;
	private double maxSdCor;

	/**
	 * scanInterval goes to state.steps and angleInterval to state.count; stepIndex stays -1 until
	 * computeSpread resets it to 0.
	 */
	public ScanController(final GeoBaseActivity activity, final StationSetup station, final ScanRing scanRing, final ScanListener listener, final int scanInterval, final int angleInterval)
	{
		this.activity = activity;
		this.station = station;
		this.listener = listener;

		this.scanRing = scanRing;

		this.state = new TpsCommands.MeasureState();

		this.state.activity = activity;
		this.state.steps = scanInterval;
		this.state.count = angleInterval;
		this.state.stepIndex = -1;
	}

	/**
	 * Reads the instrument's current angles from StationSettings and compares them with the
	 * current step's target. The horizontal angle is first taken relative to baseH and wrapped to
	 * a signed value. Tolerances are 5 arcseconds horizontally and 16 vertically.
	 */
	static boolean isWithinTolerance(final TpsCommands.MeasureState state)
	{
		final DataStore dataStore = StationSettings.getInstance();
		final double hzDiff = GeoMath.wrapRadiansSigned(dataStore.getDouble("dbl.ha", Double.NaN) - state.baseH);
		final double vaCurrent = dataStore.getDouble("dbl.va", Double.NaN);
		final double hzTolerance = GeoMath.secondsToRadians(5.0D);
		final double vaTolerance = GeoMath.secondsToRadians(16.0D);
		boolean result;
		// The cases are step indices (the step less one), as TpsCommands.startMeasure reads them.
		switch (AntennaCodes.toIndex(state.mode))
		{
		case 1:
			// Step 2 waits for the start position: minAzDiff horizontally and minVa vertically, as
			// start2 sets them.
			result = Math.abs(hzDiff - state.deltaH) < hzTolerance && Math.abs(vaCurrent - state.startAngle) < vaTolerance;
			break;

		// These steps wait for the next grid target: horizontal offset resultH and zenith
		// currentTarget.
		case 4:
		case 8:
			result = Math.abs(hzDiff - state.resultH) < hzTolerance && Math.abs(vaCurrent - state.currentTarget) < vaTolerance;
			break;

		case 5:
			// Steps 6 and 10 test the same range with its bounds in opposite order.
			result = GeoMath.isAngleBetween(hzDiff, state.resultH, state.resultV);
			break;

		case 9:
			result = GeoMath.isAngleBetween(hzDiff, state.resultV, state.resultH);
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Called from the worker thread, so the completion runnable is posted to the main looper. The
	 * listener must be a TSRoboScanPage2Fragment.ProgressListener, or the cast throws.
	 */
	static void notifyDone(final ScanController scanController, final boolean aborted)
	{
		final TSRoboScanPage2Fragment.ProgressListener myListener = (TSRoboScanPage2Fragment.ProgressListener) scanController.listener;
		new Handler(Looper.getMainLooper()).post(new ScanCompletionRunnable(myListener.getFragment(), aborted));
	}

	/**
	 * Returns 1 on success, 2 if there are fewer than three reference points,
	 * 3 if the points do not span enough horizontally or vertically.
	 */
	public int computeSpread()
	{
		this.state.stepIndex = 0;

		final List<StationSetup.RefPoint> points = this.station.getRefPoints();
		final int pointCount = points.size();

		if (pointCount < 3)
			return 2;

		this.refAzimuth = Double.NaN;
		this.minVa = Float.MAX_VALUE;
		this.maxVa = Float.MIN_VALUE;
		this.minAzDiff = Float.MAX_VALUE;
		this.maxAzDiff = Float.MIN_VALUE;
		this.minSdCor = Float.MAX_VALUE;
		this.maxSdCor = Float.MIN_VALUE;

		final double azimuthCorr = this.station.azimuthCorr;
		for (int i = 0; i < pointCount; i++)
		{
			final StationSetup.RefPoint refPoint = points.get(i);

			double azDiff = 0.0;
			double azInstrument = refPoint.measure.getDouble("dbl.ha", 0.0) + azimuthCorr;
			double zenith = refPoint.measure.getDouble("dbl.va", 0.0);
			double sdCorr = refPoint.measure.getDouble("dbl.sd.cor", 0.0);
			// NaN, and any distance under 0.5, is raised to 0.5.
			if (Double.isNaN(sdCorr) || sdCorr < 0.5)
				sdCorr = 0.5;

			// A zenith above PI is a second-face reading: it is mirrored to face one and the
			// azimuth is turned by PI. Example: zenith 4.8 becomes 2*PI - 4.8, about 1.483.
			if (zenith > Math.PI)
			{
				zenith = TWO_PI - zenith;
				azInstrument = (azInstrument + Math.PI) % TWO_PI;
			}

			if (i == 0)
			{
				this.refAzimuth = azInstrument;
			}
			else
			{
				// Offsets are wrapped into -PI..PI. Example: a reference of 0.1 and an azimuth of
				// 6.2 give 6.1, which becomes -(2*PI - 6.1), about -0.083.
				azDiff = azInstrument - this.refAzimuth;
				if (azDiff > 0.0)
				{
					if (azDiff > Math.PI)
						azDiff = -(TWO_PI - azDiff);
				}
				else if (azDiff < 0.0)
				{
					if (azDiff < -Math.PI)
						azDiff += TWO_PI;
				}
			}

			this.minAzDiff = Math.min(this.minAzDiff, azDiff);
			this.maxAzDiff = Math.max(this.maxAzDiff, azDiff);
			this.minVa = Math.min(this.minVa, zenith);
			this.maxVa = Math.max(this.maxVa, zenith);
			this.minSdCor = Math.min(this.minSdCor, sdCorr);
			this.maxSdCor = Math.max(this.maxSdCor, sdCorr);
		}

		// Requires at least 5 grads of horizontal spread and 1 grad of zenith spread; otherwise
		// returns 3 without building coords.
		if (Math.abs(this.maxAzDiff - this.minAzDiff) < GeoMath.gradsToRadians(5.0))
			return 3;

		if (Math.abs(this.maxVa - this.minVa) < GeoMath.gradsToRadians(1.0))
			return 3;

		// Each reference measurement is copied into the reused tempData and merged with station
		// coordinates, height and azimuth correction. dbl.tgthgt is set to maxSdCor, and
		// StationMath then derives the target point.
		this.coords = new ArrayList<Point3D>(pointCount);
		final DataStore tempData = new DataStore();
		for (int i = 0; i < pointCount; i++)
		{
			final StationSetup.RefPoint refPoint = points.get(i);

			tempData.clear();
			tempData.mergeFrom(refPoint.measure);
			tempData.putDouble("dbl.stn.azmcorr", this.station.azimuthCorr);
			tempData.putDouble("dbl.stn.e", this.station.stationCoords.xCoord);
			tempData.putDouble("dbl.stn.n", this.station.stationCoords.yCoord);
			tempData.putDouble("dbl.stn.z", this.station.stationCoords.zCoord);
			tempData.putDouble("dbl.instrheight", this.station.stationHeight);
			tempData.putDouble("dbl.tgthgt", this.maxSdCor);

			StationMath.updateDerivedValues(tempData);

			final Point3D point = tempData.getTarget(null);
			this.coords.add(point);
		}

		return 1;
	}

	/**
	 * Uses the ranges from the last computeSpread, so that call should have returned 1 first. The
	 * scan starts at mode 1, with the horizontal range in deltaH..deltaV and the zenith range in
	 * startAngle..endAngle. The worker installs the callback before its first command.
	 */
	public boolean start2()
	{
		this.state.mode = 1;
		this.state.baseH = this.refAzimuth;
		this.state.deltaH = this.minAzDiff;
		this.state.deltaV = this.maxAzDiff;
		this.state.startAngle = this.minVa;
		this.state.endAngle = this.maxVa;

		this.state.callback = null;

		this.scanThread = new ScanWorker(this);
		this.scanThread.start();

		return true;
	}

	/**
	 * With no worker, requestStop throws inside the try; the error is printed and scanThread is
	 * still cleared. The worker ends at its next 50 ms poll, not at once.
	 */
	public void stop()
	{
		try
		{
			this.scanThread.requestStop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.scanThread = null;
		}
	}

	private class ScanWorker extends Thread
	{
		private final WeakReference<ScanController> owner;
		private volatile boolean stopRequested;

		public ScanWorker(final ScanController controller)
		{
			super("ScanThread");
			this.owner = new WeakReference<ScanController>(controller);
			this.stopRequested = false;
		}

		public void requestStop()
		{
			this.stopRequested = true;
		}

		@Override
		public void run()
		{
			// Set to true only by the completion case below; notifyDone receives its negation as
			// the aborted flag.
			final boolean[] del_result = { false };

			try
			{
				// advances the measurement state machine after each completed step
				class ScanMeasureCallback implements TpsCommands.MeasureCallback
				{
					ScanMeasureCallback()
					{
					}

					@Override
					public void onCompleted(final TpsCommands.MeasureState state)
					{
						// Each case stores the next mode; some also start the next instrument
						// command right away, while the others only store the mode.
						switch (AntennaCodes.toIndex(state.mode))
						{
						case 0:
							state.mode = 2;
							TpsCommands.startMeasure(state);
							break;

						case 1:
							state.mode = 3;
							state.updateTarget();
							TpsCommands.startMeasure(state);
							break;

						case 2:
							state.mode = 5;
							break;

						case 3:
							state.mode = 6;
							break;

						case 4:
							// Hands scanRing to BrataniaR80Device before the next command; the
							// worker clears it again when it ends.
							BrataniaR80Device.setTpsInstrument(ScanController.this.scanRing);
							state.mode = 4;
							TpsCommands.startMeasure(state);
							break;

						case 5:
							state.mode = 7;
							// Moves to the next row. Once the new target passes endAngle, the mode
							// becomes 11 and no further command is sent.
							state.stepIndex++;
							state.updateTarget();
							if (state.currentTarget > state.endAngle)
							{
								state.mode = 11;
							}
							else
							{
								TpsCommands.startMeasure(state);
							}
							break;

						case 6:
							state.mode = 9;
							break;

						case 7:
							state.mode = 10;
							break;

						case 8:
							state.mode = 8;
							TpsCommands.startMeasure(state);
							break;

						case 9:
							state.mode = 3;
							state.stepIndex++;
							state.updateTarget();
							if (state.currentTarget > state.endAngle)
							{
								state.mode = 11;
							}
							else
							{
								TpsCommands.startMeasure(state);
							}
							break;

						case 11:
							ScanWorker.this.requestStop();
							break;

						default:
							break;
						}
					}

					@Override
					public void onFailed(final TpsCommands.MeasureState state)
					{
						ScanWorker.this.requestStop();
						state.mode = 12;
					}
				}

				ScanController.this.state.callback = new ScanMeasureCallback();
				TpsCommands.startMeasure(ScanController.this.state);

				// Polls every 50 ms until a stop or an interrupt. An interrupt during sleep ends
				// the loop, while other sleep errors are ignored.
				while (!this.stopRequested && !isInterrupted())
				{
					boolean result = true;

					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
						result = false;
					}
					catch (Exception e)
					{
						result = true;
					}

					if (!result)
					{
						this.stopRequested = true;
						break;
					}

					final ScanController controller = this.owner.get();
					if (controller != null)
					{
						final TpsCommands.MeasureState state = controller.state;
						switch (AntennaCodes.toIndex(state.mode))
						{
						case 1:
						case 4:
						case 5:
						case 8:
						case 9:
							// waiting for the instrument to reach the target direction
							if (isWithinTolerance(state))
								((ScanMeasureCallback) state.callback).onCompleted(state);
							break;

						// Ending in step 11 (past the last row) reports the scan completed; step 12
						// (a failed command) or a plain stop request reports it aborted.
						case 10:
							this.stopRequested = true;
							del_result[0] = true;
							break;

						case 11:
							this.stopRequested = true;
							del_result[0] = false;
							break;

						default:
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Runs on every exit, including after an exception: the ring hook and pending commands
			// are cleared and mode 12 is sent once more before the result is posted.
			BrataniaR80Device.setTpsInstrument(null);
			BrataniaCommands.clearPending();
			ScanController.this.state.mode = 12;
			TpsCommands.startMeasure(ScanController.this.state);
			ScanController.notifyDone(ScanController.this, !del_result[0]);
		}
	}
}
