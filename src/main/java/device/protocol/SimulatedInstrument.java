/*
 * Simulates a GeoCOM total station in software. parseResponse plays the instrument: it turns each
 * "%R1Q" request line into a "%R1P" reply built from a shared SimulationState, while sendCommand
 * moves that state over time so the angles sweep and the distance and signal level change. On the
 * driver side, readValues sends queued TaskConfig requests through startMeasurement, resends or
 * drops them according to their queue status, and refills an empty queue with periodic angle and
 * power queries. processPacket handles each parsed reply under the CommandQueue class lock. It
 * sorts the reply into expected error, retry, failure or success, passes data to applyReply and
 * runs the request's owner. applyReply writes parsed values into a scratch StationSettings and
 * merges them into the shared instance only when a value changed.
 */
package device.protocol;

import connection.DeviceConnection;

import device.protocol2.RecordingDevice;

import app.files.GeoMath;
import app.files.Point3D;

import app.instrument.DriverProperty;
import app.instrument.InstrumentModel;
import app.instrument.LockStatus;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.instrument.TotalStationDriver;

import app.text.NativeString;

import util.NumberParser;

import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.DataStore;
import app.store.StationMath;
import app.store.StationSettings;

import text.StringFormat;

import app.util.InstrumentUtils;

import worker.TaskConfig;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Instrument simulator that generates fake angle and distance data.
 */
public class SimulatedInstrument extends TotalStationDriver {
	/**
	 * Holds every value the simulated instrument reports, with angles in radians. ha and va can
	 * start from startHa and startVa because field initialisers run in declaration order. When
	 * ready is true, sendCommand pins ha, va and dist to the start values; when false, it sweeps
	 * them.
	 */
	protected static class SimulationState {
		public TargetType targetType = TargetType.Prism;
		public boolean ready = false;
		public double startHa = GeoMath.gradsToRadians(0.0);
		/**
		 * 100 gon is π/2 radians, a level sight. The face 1 sweep in sendCommand moves va between
		 * about 80 and 100 gon.
		 */
		public double startVa = GeoMath.gradsToRadians(100.0);
		public double startDist = 10.0;
		public double ha = startHa;
		public double va = startVa;
		/**
		 * Always +1 or -1. It is the sign of each vertical step in sendCommand, flipped at the
		 * sweep limits and on every face change.
		 */
		public double sweepDir = 1.0;
		public double dist = 10.0;
		/**
		 * Always 1 or 2. The case that toggles it also mirrors va, and the face query reports face
		 * - 1, so 0 or 1.
		 */
		public int face = 1;
		/**
		 * Starts at 80, above the 20 to 70 band that sendCommand bounces within, so it first falls
		 * to 70 and lower before turning.
		 */
		public int signalLevel = 80;
		public int signalDir = -1;
		public MeasureMode measMode = MeasureMode.SingleFine;
		public int avgCount = 3;
		public boolean atrOn = false;
		public boolean lockOn = false;
		public int motorMode = 0;
		public int guideLightMode = 0;
		public boolean laserPointerOn = false;
	}

	/**
	 * Shared by the reply simulator and the motion in sendCommand. Only applySettings and close
	 * lock on it; the other methods use it without locking.
	 */
	private final SimulationState state = new SimulationState();
	/**
	 * Position in the five-call idle cycle of readValues; setLaser resets it to 0.
	 */
	private int phase = 0;

	/**
	 * Advertises the driver's features through supportedProperties; single coarse measuring is the
	 * only entry flagged false.
	 */
	public SimulatedInstrument(InstrumentModel model) {
		super(model);
		supportedProperties.put(DriverProperty.Motor, true);
		supportedProperties.put(DriverProperty.BatteryLevel, true);
		supportedProperties.put(DriverProperty.LaserPointer, true);
		supportedProperties.put(DriverProperty.GuideLight, true);
		supportedProperties.put(DriverProperty.LaserPlummet, true);
		supportedProperties.put(DriverProperty.CanStop, true);
		supportedProperties.put(DriverProperty.MeasModeSingleCoarse, false);
		supportedProperties.put(DriverProperty.MeasModeSingleFine, true);
		supportedProperties.put(DriverProperty.MeasModeLoopCoarse, true);
		supportedProperties.put(DriverProperty.MeasModeLoopFine, true);
		supportedProperties.put(DriverProperty.MeasModeAverageFine, true);
		supportedProperties.put(DriverProperty.MeasModeLoopCoarseButFineShot, true);
		supportedProperties.put(DriverProperty.TargetTypeNoPrism, true);
		supportedProperties.put(DriverProperty.TargetTypeReflectorTape, true);
		supportedProperties.put(DriverProperty.TargetTypePrism, true);
		supportedProperties.put(DriverProperty.TargetTypeRemotePrism, true);
		supportedProperties.put(DriverProperty.ATR, true);
		supportedProperties.put(DriverProperty.LockIn, true);
		supportedProperties.put(DriverProperty.MotorChangeFace, true);
		supportedProperties.put(DriverProperty.MotorRotateOf, true);
		supportedProperties.put(DriverProperty.MotorRotateTo, true);
		supportedProperties.put(DriverProperty.PrismSearchLeftRight, true);
		supportedProperties.put(DriverProperty.PrismSearchUpDown, true);
		supportedProperties.put(DriverProperty.PrismSearchInWindow, true);
	}

	/**
	 * Clears ready so that sendCommand sweeps the angles instead of holding the start values.
	 */
	@Override
	public void open() {
		state.ready = false;
	}

	// Checks if the instrument model is supported.
	@Override
	public boolean supportsModel(InstrumentModel model) {
		return model == InstrumentModel.GeoMax_GEOCOM;
	}

	@Override
	public boolean readResponse(DeviceConnection conn) {
		return super.readResponse(conn);
	}

	// Answers GeoCOM requests with simulated replies.
	@Override
	public boolean parseResponse( String rawData,  List<String> output) {
		// Stays true even when parsing throws, so a failed request shows up only as a missing
		// reply.
		boolean success = true;

		try {
			String reply = "";
			// Parse incoming "%R1Q,cmd,idx:params" (idx optional)
			if ( rawData.startsWith("%R1Q,")  &&  rawData.contains(":")) {
				// Example: "%R1Q,5,7:2" splits into header "%R1Q,5,7" and params "2", giving
				// cmdCode 5, idx 7 and pParts ["2"]. A header without an index field gives idx 0.
				// Input lacking the prefix or a colon skips all of this, leaves reply empty and
				// adds nothing.
				int sep = rawData.indexOf(':');
				String header = rawData.substring(0, sep);
				String params = rawData.substring(sep + 1);
				String[] hParts = header.split(",");
				String[] pParts = params.split(",");

				int cmdCode = Integer.parseInt(hParts[1]);
				int idx = (hParts.length > 2) ? Integer.parseInt(hParts[2]) : 0;

				// Unquote string parameters for easier access
				for (int pi = 0; pi < pParts.length; pi++) {
					// A lone quote character also passes both tests, and substring(1, 0) then
					// throws. The outer catch swallows the exception and no reply is produced.
					if (pParts[pi].startsWith("\"") && pParts[pi].endsWith("\"")) {
						pParts[pi] = pParts[pi].substring(1, pParts[pi].length() - 1);
					}
				}

				Command cmd = Command.fromCode(cmdCode);

				// Cases are Command ordinals.
				switch (cmd.ordinal()) {
					case 1: {
						state.laserPointerOn = Integer.parseInt(pParts[0]) != 0;
						// Every reply echoes idx and puts 0 in the first data field; "%%" yields a
						// literal percent sign, so this reads "%R1P,0,<idx>:0".
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 2: {
						state.motorMode = Integer.parseInt(pParts[0]);
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 3: {
						state.guideLightMode = Integer.parseInt(pParts[0]);
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 4: {
						// Both parameters are parsed only to check them; a non-numeric value
						// throws and suppresses the reply.
						Integer.parseInt(pParts[0]);
						Integer.parseInt(pParts[1]);
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 5: {
						state.measMode = CommandQueue.toMeasureMode(Integer.parseInt(pParts[0]));
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 6: {
						// LoopCoarseButFineShot is reported as LoopCoarse. applyReply's matching
						// case maps LoopCoarse back when the stored mode is LoopCoarseButFineShot,
						// so the setting survives the round trip.
						if (state.measMode == MeasureMode.LoopCoarseButFineShot) {
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, CommandQueue.toCode(MeasureMode.LoopCoarse));
						} else {
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, CommandQueue.toCode(state.measMode));
						}
						break;
					}
					case 7: {
						// Face 1 is reported as 0 and face 2 as 1.
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, (state.face - 1));
						break;
					}
					case 8: {
						// The vertical angle comes before the horizontal one here, with ten
						// decimals; applyReply's matching case reads the fields in the same order.
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%.10f,%.10f", idx, 0, state.va, state.ha);
						break;
					}
					case 9: {
						// The order here is horizontal, vertical, distance. A NaN distance left by
						// the turn case prints as "NaN", and applyReply discards it.
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%f,%f,%f", idx, 0, state.ha, state.va, state.dist);
						break;
					}
					case 10: {
						// Only the horizontal angle is replaced; va and dist keep their values.
						state.ha = Double.parseDouble(pParts[0]);
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 11: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,\"%s\"", idx, 0, "GCDEMO");
						break;
					}
					case 12: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%.2f", idx, 0, 20.0);
						break;
					}
					case 13: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 14: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 15: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, 0);
						break;
					}
					case 16: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 17: {
						// Turn to the given angles, distance becomes unknown
						state.ready = true;
						// Because ready is now set, the next sendCommand call replaces these
						// angles and the NaN distance with startHa, startVa and startDist.
						state.ha = Double.parseDouble(pParts[0]);
						state.va = Double.parseDouble(pParts[1]);
						state.dist = Double.NaN;
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 18: {
						// Change face
						state.face = state.face % 2 + 1; // 1 <-> 2
						// Mirrors the vertical angle about the full circle. For example, va = π/2
						// (100 gon) becomes (4π - π/2) % 2π = 3π/2 (300 gon), inside the 290 to
						// 310 gon band that sendCommand sweeps on face 2.
						state.va = (2 * Math.PI - state.va + 2 * Math.PI) % (2 * Math.PI);
						state.sweepDir *= -1.0;
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 19: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 20: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 21: {
						// Mode 1 leaves the distance field empty; any other mode includes dist.
						// The mode is echoed last, and applyReply keeps the distance only when
						// that value is 2.
						int mode = Integer.parseInt(pParts[0]);
						if (mode == 1) {
							// Only angles
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%f,%f,,%d", idx, 0, state.ha, state.va, mode);
						} else {
							// Angles and distance
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%f,%f,%f,%d", idx, 0, state.ha, state.va, state.dist, mode);
						}
						break;
					}
					case 22: {
						// Only the value 1 enables it; any other value disables it, whereas the
						// laser pointer and lock cases accept any nonzero value.
						state.atrOn = Integer.parseInt(pParts[0]) == 1;
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 23: {
						// 1 = enabled, 0 = disabled
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, state.atrOn ? 1 : 0);
						break;
					}
					case 24: {
						state.lockOn = Integer.parseInt(pParts[0]) != 0;
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 25: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, state.lockOn ? 1 : 0);
						break;
					}
					case 26: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 28: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, state.signalLevel);
						break;
					}
					case 29: {
						state.targetType = CommandQueue.prismTypeFromCode(Integer.parseInt(pParts[0]));
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 30: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, CommandQueue.prismTypeCode(state.targetType));
						break;
					}
					case 32: {
						// Stored as given; when the count is read back, applyReply raises a value
						// below 1 to 1.
						state.avgCount = Integer.parseInt(pParts[0]);
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 33: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", idx, 0, state.avgCount);
						break;
					}
					case 37: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					case 38: {
						// Level query: 1 = laser plummet, 2 = guide light, 3 = laser pointer
						int device = Integer.parseInt(pParts[0]);
						// Each branch replies with 0, a second value (1 or 3), a current level and
						// the device number itself; applyReply reads the third field as the level
						// and the fourth as the device. A device outside 0 to 3 leaves reply
						// empty.
						if (device == 0) {
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", idx, 0, 0, 1, 0, device);
						} else if (device == 1) {
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", idx, 0, 0, 1, state.guideLightMode, device);
						} else if (device == 2) {
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", idx, 0, 0, 3, state.motorMode, device);
						} else if (device == 3) {
							reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", idx, 0, 0, 1, state.laserPointerOn ? 1 : 0, device);
						}
						break;
					}
					case 39: {
						reply = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", idx, 0);
						break;
					}
					// Ordinals without a case arrive here with reply empty. The CRLF appended
					// below then becomes the whole reply, which is non-empty and so is still added
					// to output.
					default:
						break;
				}
				// Terminates each reply line with CRLF.
				reply += "\r\n";
			}

			// Add result to list
			if (!reply.isEmpty()) {
				output.add(reply);
			}

		} catch (Exception e) {
			// Parse errors such as a NumberFormatException or a missing parameter land here before
			// anything is added, so output receives nothing for that request.
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public void processPacket(NativeString p) {
		// Shares the CommandQueue class lock with readValues, so the queue head cannot change
		// between matching a reply and popping its request.
		synchronized (CommandQueue.class) {
			CommandQueue.ParseResult r = CommandQueue.parseReply(p);
	
			// GeoCOM packet successfully parsed, process data
			if (r.success) {
				// A reply that has a request and status 1283 is not treated as an error when value
				// is 0; it takes the data path below.
				boolean hasSuccessInData = r.request != null && r.status == 1283;
				// Error path: taken for a nonzero value, or for a nonzero status other than that
				// exception.
				if (r.value != 0  ||  (!hasSuccessInData  &&  r.status != 0)) {
					boolean hasError = false;
					if (r.request != null  &&  r.request.indices != null) {
						// indices lists the status codes the request expects; a match sends it
						// down the expected-error branch instead of the retry or failure handling.
						for (int errCode : r.request.indices) {
							if (r.status == errCode) {
								hasError = true;
								break;
							}
						}
					}
	
					// Expected error code: remove the request and pause its worker.
					if (hasError) {
						if (r.request != null) {
							r.popRequest();
							if (r.request.owner != null) {
								// Owner flags tell the outcomes apart: the expected-error path
								// sets paused and clears stopped, failure sets stopped, and
								// success clears stopped. cancelled is set on all three paths, and
								// each copies the packet into config before run.
								r.request.owner.paused = true;
								r.request.owner.stopped = false;
								r.request.owner.cancelled = true;
								r.request.owner.config.assign(r.packet);
								r.request.owner.name = r.request.title;
								r.request.owner.run();
							}
						}
					} else {
						boolean isMissed = r.status == 2;
						InstrumentUtils.getErrorMessage((r.value!=0)?r.value:r.status);
	
						// Keeps the request queued when it can be retried. A miss is always
						// retried and adds one to count; any other error is retried only while
						// count is above 0, and count does not change.
						if (r.request != null  &&  (isMissed || r.value != 0 && r.request.count > 0)) {
							// Increment the count if actual miss, not another error, that is case when r.value is set.
							if (isMissed) {
								r.request.count++;
							}
							// The request stays in the queue; only its timestamp moves earlier.
							r.request.time -= 500000L;
						} else {
							// Remove the request and wake next.
							if (r.request != null) r.popRequest();
							// Any other error removes the request and reports failure to its
							// owner.
							if (r.request != null  &&  r.request.owner != null) {
								r.request.owner.stopped = true;
								r.request.owner.cancelled = true;
								r.request.owner.config.assign(r.packet);
								r.request.owner.name = r.request.title;
								r.request.owner.run();
							}
						}
					}
				} else {
					// An answer of a continuous tracking measurement belongs to the first queued
					// tracking request or tracking distance wait.
					if (r.isAnswer  &&  r.cmdId == Command.XXX_BeginContinuousTrackingMeas.getCode()) {
						// The tracking-distance wait takes the answer only when the reply carries
						// exactly three fields.
						TaskConfig firstOnStack = CommandQueue.peekFirst();
						if (firstOnStack != null) {
							if (firstOnStack.id == Command.XXX_BeginContinuousTrackingMeas.getCode()) {
								r.request = firstOnStack;
							} else
							if (firstOnStack.id == Command.SPC_WaitForTrackingDistance.getCode()  &&  r.fields != null && r.fields.length == 3) {
								r.request = firstOnStack;
							}
						}
					}

					// Data received (or accepted command), remove request from queue.
					if (r.request != null) r.popRequest();

					// Do something with the data.
					applyReply(r);

					// If this command needs to run again, then enqueue it after an empty slot. This is used for continuous measurements.
					if (r.request != null  &&  r.request.active  &&  r.request.visible) {
						TaskConfig firstOnStack = CommandQueue.peekFirst();
						// Re-enqueues only when the head has already been sent (time > 0) and its
						// index equals the request's position. Otherwise the repeating request
						// ends with this reply, since it was already popped.
						if (firstOnStack != null  &&  firstOnStack.time > 0  &&  firstOnStack.index == r.request.position) {
							CommandQueue.enqueueAfterSent(r.request);
						}
					}
	
					// If this had an attached worker, then progress accordingly.
					if (r.request != null  &&  r.request.owner != null) {
						// Success path: clears stopped, sets cancelled and passes the packet to
						// the owner.
						r.request.owner.stopped = false;
						r.request.owner.cancelled = true;
						r.request.owner.config.assign(r.packet);
						r.request.owner.name = r.request.title;
						r.request.owner.run();
					}
				}
			}
		}
	}

	@Override
	public int readValues(long timeMs, long[]lastMs) {
		// Without a device, the queue is cleared and nothing else runs; every path returns 100.
		RecordingDevice dev = getSettings();
		if (dev == null) {
			CommandQueue.clearQueue();
			return 100;
		}
		// The minimum gap between sends, measured from lastMs[0], is 80 ms for DEMO connections
		// and 100 ms for others.
		boolean runSlow = dev.getSettings() == ConnectionType.DEMO;
		synchronized (CommandQueue.class) {
			TaskConfig firstOnStack = CommandQueue.peekFirst();
			if (firstOnStack != null) {
				boolean skipQuickSend = false;
				TaskConfig secondOnStack = null;
				// A negative time marks a request that has not been sent yet; startMeasurement
				// stamps it with the current time, which becomes lastMs[0]. Once the head has been
				// sent, the second request may be sent before the head is answered, so up to two
				// requests are in flight.
				if (firstOnStack.time < 0) {
					if (timeMs - lastMs[0] > (runSlow ? 80 : 100)  &&  startMeasurement(dev, firstOnStack)) {
						lastMs[0] = firstOnStack.time;
						// A fresh send of the head skips the status scan for this call.
						skipQuickSend = true;
					}
				} else {
					secondOnStack = CommandQueue.getAt(1);
					if (secondOnStack != null  &&  secondOnStack.time < 0  &&  secondOnStack.active  &&  timeMs - lastMs[0] > (runSlow ? 80 : 100)) {
						if (startMeasurement(dev, secondOnStack)) {
							lastMs[0] = secondOnStack.time;
						}
					}
				}
				// Visits the head, then the second request if one was fetched, so at most two
				// iterations. Status 2 stops the scan. Status 4 dequeues the request and runs its
				// owner with stopped set, cancelled cleared and an empty config. Status 3 at the
				// head with count above 0 resends it; for example, count 2 becomes 1 and time -1
				// is replaced by the new send time.
				if (!skipQuickSend) {
					TaskConfig current = firstOnStack;
					while (current != null) {
						int status = CommandQueue.getStatus(current);
						if (status == 2) {
							break;
						} else
						if (status == 4) {
							CommandQueue.dequeue(current);
							if (current.owner != null) {
								current.owner.stopped = true;
								current.owner.cancelled = false;
								current.owner.config.clear();
								current.owner.name = current.title;
								current.owner.run();
							}
							break;
						} else
						if ((status == 1  ||  status == 3)  &&  current == CommandQueue.peekFirst()) {
							if (status == 3) {
								// Resend command (try again...)
								if (current.count > 0) {
									current.time = -1;
									current.count--;
									if (startMeasurement(dev, current)) {
										lastMs[0] = current.time;
									}
									break;
								}
							}
						}
						// After the head, the pipelined second request is examined once before
						// the loop ends.
						if (secondOnStack != null) {
							current = secondOnStack;
							secondOnStack = null;
						} else {
							current = null;
						}
					}
				}
			}
			// Runs only when the queue was empty on entry. Phase 0 enqueues an angle read and a
			// power check, phase 2 enqueues another angle read, and phases 1 and 3 wait. Phase 4
			// reaches default, which sets -1, so the increment returns it to 0, giving a cycle of
			// five idle calls.
			if (firstOnStack == null) {
				switch (phase) {
					case 0:
						// Enqueue Angle reading
						TaskConfig angleCmd1 = CommandQueue.createGetAngle();
						CommandQueue.enqueue(angleCmd1);
	
						// Query battery voltage status
						TaskConfig batteryCmd = CommandQueue.createCheckPower();
						CommandQueue.enqueue(batteryCmd);
						break;
					case 1:
						break;
					case 2:
						// Enqueue Angle reading
						TaskConfig angleCmd2 = CommandQueue.createGetAngle();
						CommandQueue.enqueue(angleCmd2);
						break;
					case 3:
						break;
					default:
						phase = -1;
						break;
				}
				phase++;
			}
		}
		return 100;
	}

	@Override
	public void setLaser(boolean show) {
		// Restarts the idle cycle and empties the queue, so the next idle readValues call begins
		// again with the angle and power queries.
		phase = 0;
		CommandQueue.clearQueue();
	}

	@Override
	public boolean setTracking(boolean showLaser) {
		// Queues an EDM_SetLaserPointer command carrying "1" or "0" from showLaser, and returns
		// true without waiting for a reply.
		TaskConfig cmd = CommandQueue.buildUnnumbered(Command.EDM_SetLaserPointer, new String[] {showLaser?"1":"0"}, 1, 3000, null);
		CommandQueue.enqueue(cmd);
		return true;
	}

	@Override
	public boolean isReady() {
		// Stop continuous tracking
		TaskConfig trkCmd1 = CommandQueue.buildUnnumbered(Command.XXX_StopContinuousTrackingMeas, null, 10, 2000, null);

		// Measurement command
		TaskConfig trkCmd2 = CommandQueue.buildUnnumbered(Command.TMC_DoMeasure, new String[]{"3", "0"}, 2, 3000, null);

		// Put into stack to process in this order.
		StationSettings settings = StationSettings.getInstance();
		// The lock status is stored as LockStop before either command is queued, and the method
		// returns true without waiting for either command.
		settings.putInt("int.lockstatus", LockStatus.LockStop.getCode());
		CommandQueue.enqueueAfterSent(trkCmd1);
		CommandQueue.enqueueAfterSent(trkCmd2);
		return true;
	}

	@Override
	public void applySettings(DataStore settings) {
		// Missing keys default to 0.0, so the start angles and distance become zero. Setting ready
		// makes sendCommand hold these values rather than sweep.
		synchronized (state) {
			state.ready = true;
			state.startHa = settings.getDouble("dbl.ha", 0.0);
			state.startVa = settings.getDouble("dbl.va", 0.0);
			state.startDist = settings.getDouble("dbl.sd.org", 0.0);
			state.ha = state.startHa;
			state.va = state.startVa;
			state.dist = state.startDist;
		}
	}

	@Override
	public String getName() {
		return "0000";
	}

	@Override
	public int getVersion() {
		return 6;
	}

	@Override
	public boolean setTargetPosition(double pX, double pY, double pZ,  StationSettings currentSettings) {
		StationSettings setts = currentSettings;
		 Point3D newPos = new Point3D(pX, pY, pZ);
		// Returns false for a non-finite target or station position, before any state or settings
		// change.
		if (!newPos.isFinite3D()) return false;
		 Point3D instrPos = setts.getStation(null);
		if (!instrPos.isFinite3D()) return false;
		setts.getDouble("dbl.instrheight", 0.0);
		setts.getDouble("dbl.tgthgt", 0.0);
		double azimuthCorrection = setts.getDouble("dbl.stn.azmcorr", 0.0);
		double ha = GeoMath.bearing(instrPos, newPos) - azimuthCorrection;
		// Wraps a negative horizontal angle into 0 to 2π; for example, -0.1 becomes 2π - 0.1.
		if (ha < 0.0) ha += Math.PI * 2;
		double sdZ = instrPos.distanceTo3D(newPos);
		// Example: station (0,0,0) and target (3,4,0) give sdZ = 5 and dz = 0, so va = atan2(5, 0)
		// = π/2. With dbl.psm.dstofs 30, dbl.sd.org becomes 5 - 30/1000 = 4.97, while the
		// simulator's start distance stays 5.
		double sdOrg = sdZ - setts.getDouble("dbl.psm.dstofs", 0.0) / 1000.0;
		double dz = newPos.zCoord - instrPos.zCoord;
		// atan2(horizontal, dz) is the angle from the zenith.
		// For example, level gives π/2, straight up gives 0, and straight down gives π.
		double va = Math.atan2(Math.sqrt(sdZ * sdZ - dz * dz), dz);
		if (va < 0.0) va += Math.PI * 2;
		double sdCor = sdZ;
		// Only the start values change here; with ready set, the next sendCommand copies them into
		// ha, va and dist.
		state.ready = true;
		state.startHa = ha;
		state.startVa = va;
		state.startDist = sdZ;
		// The computed angles and distances are also written to the given settings under a fixed
		// point name.
		setts.putDouble("dbl.ha", ha);
		setts.putDouble("dbl.va", va);
		setts.putDouble("dbl.sd.org", sdOrg);
		setts.putDouble("dbl.sd.cor", sdCor);
		setts.putString("str.pointname", "FakePos");
		return true;
	}

	@Override
	public void close() {
		synchronized (state) {
			// Setting ready freezes the simulated readings at the start values on later
			// sendCommand calls.
			state.ready = true;
		}
	}

	// Advances the simulated angles, distance and signal level.
	@Override
	public void sendCommand(long timeMs, long[]lastSentTime) {
		// When ready, each call resets the readings to the start values. Otherwise a step runs at
		// most every 100 ms: va moves 0.055 gon in sweepDir, ha advances 2 gon modulo 2π, and dist
		// becomes a random value from 10.0 up to, but not including, 10.1.
		if (state.ready) {
			state.ha = state.startHa;
			state.va = state.startVa;
			state.dist = state.startDist;
			lastSentTime[0] = timeMs;
		} else if (timeMs - lastSentTime[0] > 100) {
			lastSentTime[0] = timeMs;
			// The limits are tested before the step, so va can pass a limit by one 0.055 gon step.
			if (state.face != 1) {
				if (state.sweepDir > 0.0) {
					if (state.va > GeoMath.gradsToRadians(310.0)) state.sweepDir = -1.0;
				} else {
					if (state.va < GeoMath.gradsToRadians(290.0)) state.sweepDir = +1.0;
				}
			} else {
				if (state.sweepDir > 0.0) {
					if (state.va > GeoMath.gradsToRadians(100.0)) state.sweepDir = -1.0;
				} else {
					if (state.va < GeoMath.gradsToRadians(80.0)) state.sweepDir = +1.0;
				}
			}
			state.va += GeoMath.gradsToRadians(0.055) * state.sweepDir;
			state.ha = (state.ha + GeoMath.gradsToRadians(2.0)) % (2 * Math.PI);
			state.dist = new Random().nextFloat() * 0.1 + 10.0;
		}
		// The signal level changes on every call, whether or not ready is set. It counts down to
		// 20, turns, and counts up to 70; for example, 70 while rising flips the direction and
		// becomes 69.
		if (state.signalDir > 0) {
			if (state.signalLevel >= 70) state.signalDir = -1;
		} else {
			if (state.signalLevel <= 20) state.signalDir = 1;
		}
		state.signalLevel = (state.signalLevel + state.signalDir) % 100;
	}

	// Sends a queued request to the device.
	protected boolean startMeasurement(RecordingDevice dev, TaskConfig item) {
		// The tracking-distance wait is never sent. It is only stamped and reported as started,
		// and then waits for a tracking answer that processPacket attaches to it. Other requests
		// are stamped even when sendText fails, and that failure is returned.
		if (item.id == Command.SPC_WaitForTrackingDistance.getCode()) {
			item.time = System.currentTimeMillis();
			return true;
		} else {
			item.time = System.currentTimeMillis();
			return dev.sendText(item.text);
		}
	}

	// Applies received command response data to the application state and settings.
	protected void applyReply( CommandQueue.ParseResult pr) {
		// Values go into a fresh StationSettings prepared from the active model, the current
		// target type and s's psm values. Only when a case sets isChanged are they merged into s,
		// derived values recomputed and records flushed.
		StationSettings s = StationSettings.getInstance();
		 StationSettings ns = new StationSettings(false);
		ns.applyGroundScale();
		ns.loadStationFromActiveModel();
		ns.putInt("int.tgttype", s.getTargetType().getCode());
		ns.setTrueHeight();
		ns.applyActivePsm();
		ns.copyPsmFrom(s);
		try {
			// Without a successful parse or with null fields, fieldCount is 0, and every case that
			// checks the length stores nothing.
			int fieldCount = (pr.success&&pr.fields!=null)?pr.fields.length:0;
			boolean isChanged = false;
			// Cases are Command ordinals.
			switch (Command.fromCode(pr.cmdId).ordinal()) {
				case 6: {
					// Distance measurement mode changed
					if (fieldCount >= 1) {
						int intVal = NumberParser.parseInt(pr.fields[0], -1);
						if (intVal != -1) {
							 MeasureMode mm = CommandQueue.toMeasureMode(intVal);
							if (mm != MeasureMode.Unknown) {
								 MeasureMode curMode = MeasureMode.fromCode(s.getInt("int.measmode", mm.getCode()));
								// Reverses the mapping used by the simulator's mode query, keeping
								// LoopCoarseButFineShot when the device reports plain LoopCoarse.
								if (curMode == MeasureMode.LoopCoarseButFineShot  &&  mm == MeasureMode.LoopCoarse) mm = MeasureMode.LoopCoarseButFineShot;
								ns.putInt("int.measmode", mm.getCode());
								isChanged = true;
							}
						}
					}
					break;
				}
				case 8: {
					if ( fieldCount >= 2) {
						ns.putString("dbl.va", pr.fields[0]);
						ns.putString("dbl.ha", pr.fields[1]);
						isChanged = true;
					}
					break;
				}
				case 9: {
					if ( fieldCount >= 3) {
						ns.putString("dbl.ha", pr.fields[0]);
						ns.putString("dbl.va", pr.fields[1]);
						double dist = Double.valueOf(pr.fields[2]);
						// A NaN or non-positive distance keeps the previously stored distance,
						// while the angles are still updated.
						if ( !Double.isNaN(dist) && dist > 0 ) {
							ns.putDouble("dbl.sd.org", dist);
						}
						isChanged = true;
					}
					break;
				}
				case 11: { // Instrument name
					if ( fieldCount >= 1) {
						ns.putString("str.instrname", pr.fields[0]);
						isChanged = true;
					}
					break;
				}
				case 12: { // Instrument temperature
					if ( fieldCount >= 1) {
						ns.putString("dbl.instrtemp", pr.fields[0]);
						isChanged = true;
					}
					break;
				}
				case 15: {
					// Lock status changed
					if ( fieldCount >= 1) {
						int code = NumberParser.parseInt(pr.fields[0], -1);
						if (code != -1) {
							LockStatus lockStatus = LockStatus.Unknown;
							// Codes outside 0 to 7 leave lockStatus Unknown. The new and previous
							// codes are written only when the new code differs from the stored
							// one.
							int prevLockStatus = s.getInt("int.lockstatus", lockStatus.getCode());
							switch (code) {
								case 0:
									lockStatus = LockStatus.LockedOut;
									break;
								case 1:
									lockStatus = LockStatus.LockedIn;
									break;
								case 2:
									lockStatus = LockStatus.Prediction;
									break;
								case 3:
									lockStatus = LockStatus.LockStop;
									break;
								case 4:
									lockStatus = LockStatus.SearchBeginning;
									break;
								case 5:
									lockStatus = LockStatus.SearchSuccess;
									break;
								case 6:
									lockStatus = LockStatus.SearchFailed;
									break;
								case 7:
									lockStatus = LockStatus.SearchEnded;
									break;
								default:
									break;
							}
							// Cleared directly on the shared settings, not on ns, for every valid
							// code, whether or not the status changed.
							s.putString("bln.lockon", "0"); // "0" is false
							if (lockStatus.getCode() != prevLockStatus) {
								ns.putInt("int.prevlockstatus", prevLockStatus);
								ns.putInt("int.lockstatus", lockStatus.getCode());
								isChanged = true;
							}
						}
					}
					break;
				}
				case 21: {
					if ( fieldCount >= 4 ) {
						// Only the value 2 in the fourth field keeps the distance; any other value
						// stores NaN, which matches the simulator's empty distance field for mode
						// 1.
						int rc = Integer.valueOf(pr.fields[3]);
						ns.putString("dbl.ha", pr.fields[0]);
						ns.putString("dbl.va", pr.fields[1]);
						if (rc == 2) {
							ns.putString("dbl.sd.org", pr.fields[2]);
						} else {
							ns.putDouble("dbl.sd.org", Double.NaN);
						}
						isChanged = true;
					}
					break;
				}
				case 23: {
					if ( fieldCount >= 1) {
						int code = NumberParser.parseInt(pr.fields[0], -1);
						if (code != -1) {
							ns.putString("bln.atron", code != 0 ? "1" : "0");
							isChanged = true;
						}
					}
					break;
				}
				case 25: {
					if ( fieldCount >= 1) {
						int code = NumberParser.parseInt(pr.fields[0], -1);
						if (code != -1) {
							ns.putString("bln.lockon", code != 0 ? "1" : "0");
							isChanged = true;
						}
					}
					break;
				}
				case 26: {
					if ( fieldCount >= 1) {
						ns.putString("str.pointname", pr.fields[0]);
					}
					break;
				}
				case 28: {
					if ( fieldCount >= 1) {
						ns.putString("int.batlev", pr.fields[0]);
						isChanged = true;
					}
					break;
				}
				case 30: {
					if ( fieldCount >= 1) {
						int code = NumberParser.parseInt(pr.fields[0], -1);
						if (code != -1) {
							TargetType tt = CommandQueue.prismTypeFromCode(code);
							if (tt != TargetType.Unknown) {
								ns.putInt("int.tgttype", tt.getCode());
								ns.applyActivePsm();
								isChanged = true;
							}
						}
					}
					break;
				}
				case 31:
				case 40: {
					if ( fieldCount >= 6) {
						// The height offset is read before the writes and restored afterwards, and
						// the offset string is stored again as a double before derived values are
						// recomputed on ns.
						double oldHgtOfs = ns.getDouble("dbl.psm.hgtofs", 0.0);
						ns.putString("dbl.va", pr.fields[0]);
						ns.putString("dbl.ha", pr.fields[1]);
						ns.putString("str.pointname", pr.fields[2]);
						ns.putString("dbl.sd.org", pr.fields[3]);
						ns.putString("dbl.psm.dstofs", pr.fields[4]);
						ns.putString("dbl.ppm", pr.fields[5]);
						ns.putDouble("dbl.psm.dstofs", ns.getDouble("dbl.psm.dstofs", 0.0));
						ns.putDouble("dbl.psm.hgtofs", oldHgtOfs);
						StationMath.updateDerivedValues(ns);
						isChanged = true;
					}
					break;
				}
				case 33: {
					if ( fieldCount >= 1) {
						int value = Integer.valueOf(pr.fields[0]);
						// Counts below 1, such as 0, are stored as 1.
						if(value<1) value = 1;
						ns.putInt("int.avgmscount", value);
						isChanged = true;
					}
					break;
				}
				case 36: {
					// Set on every reply of this kind, but it reaches the shared settings only if
					// one of the two forms below marks a change.
					ns.putString("bln.r80.trknstrd", "1");
					if ( fieldCount == 4) {
						// Four fields starting with "0" carry angles in fields 1 and 2. Three
						// fields starting with "1" carry only a slope distance, which is ignored
						// when it is NaN or not positive.
						if (pr.fields[0].equals("0")) {
							// angles are available
							ns.putString("dbl.ha", pr.fields[1]);
							ns.putString("dbl.va", pr.fields[2]);
							isChanged = true;
						}
					} else
					if ( fieldCount == 3  &&  pr.fields[0].equals("1")) {
						// slope distance only
						double dist = Double.valueOf(pr.fields[1]);
						if (!Double.isNaN(dist) && dist > 0) {
							ns.putDouble("dbl.sd.org", dist);
							isChanged = true;
						}
					}
					break;
				}
				case 37: {
					ns.putString("bln.r80.trknstrd", "0");
					isChanged = true;
					break;
				}
				case 38: {
					// Level of laser plummet (1), guide light (2) or laser pointer (3)
					if ( fieldCount >= 4) {
						// The laser pointer counts as on when its level exceeds the reported
						// minimum, for example minimum 0 and level 1.
						int minLevel = Integer.valueOf(pr.fields[0]);
						Integer.valueOf(pr.fields[1]);
						int level = Integer.valueOf(pr.fields[2]);
						int device = Integer.valueOf(pr.fields[3]);
						if (device == 1) {
							ns.putInt("int.lsrplmt", level);
							isChanged = true;
						} else if (device == 2) {
							ns.putInt("int.guidelight", level);
							isChanged = true;
						} else if (device == 3) {
							ns.putString("bln.lsrptron", level > minLevel ? "1" : "0");
							isChanged = true;
						}
					}
					break;
				}
				default:
					break;
			}
			// Process changes
			if (isChanged) {
				// Runs once, after the switch; an exception from a parse above skips it, so a
				// partly filled ns is discarded.
				s.mergeFrom(ns);
				StationMath.updateDerivedValues(s);
				BluetoothController.getInstance().flushRecords();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
