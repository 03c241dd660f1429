/*
 * Drives a motorised total station and also plays that instrument. parseResponse answers request
 * packets from a simulated state. processPacket decodes replies, matches them to queued requests
 * and hands their values to applyResult, which merges them into the shared StationSettings.
 * readValues runs the request queue kept by BrataniaCommands: it sends the head request and one
 * more ahead, resends or drops requests by their state, and on an empty queue enqueues the next
 * group of polling requests in a five-step cycle. sendCommand advances the simulated angles,
 * either holding a set position or sweeping. processPacket and readValues both lock on the
 * BrataniaCommands class, so their queue changes and worker wake-ups never interleave.
 */
package instrument.r80;

import app.files.GeoMath;
import app.files.Point3D;
import app.instrument.DriverProperty;
import app.instrument.InstrumentModel;
import app.instrument.LockStatus;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.instrument.TotalStationDriver;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.StationMath;
import app.store.StationSettings;
import app.store.DataStore;
import app.text.NativeString;
import app.util.SensorUtils;
import com.bratania.survey.tps.ScanRing;
import connection.DeviceConnection;
import device.protocol2.RecordingDevice;
import util.NumberParser;
import text.StringFormat;
import worker.TaskConfig;
import worker.Worker;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The simulated instrument lives in the per-instance TrackingState, while busy, tpsInstrument and
 * the request queue are static and shared by every instance.
 */
public class BrataniaR80Device extends TotalStationDriver
{
	// Allgemeines
	
	private static volatile boolean busy;
	
	/**
	 * readValues reads this volatile flag without the queue lock; while it is true an empty queue
	 * gets no polling requests, but requests already queued are still sent and checked.
	 */
	public static void setBusy(boolean set)
	{
		busy = set;
	}
	
	// TPS-Instrument, in das Messpunkte eingetragen werden
	
	private static ScanRing tpsInstrument;
	
	/**
	 * applyResult adds tracking points to this ring; while it is null that step is skipped.
	 */
	public static synchronized void setTpsInstrument(ScanRing instr)
	{
		tpsInstrument = instr;
	}
	
	// Initialisierung
	
	private final TrackingState state = new TrackingState();
	
	/**
	 * Declares the driver features, with coarse single measurement the only one marked false;
	 * pollStep starts at 0, so the first empty-queue readValues call enqueues the angle, battery,
	 * target-mode and measure-mode requests.
	 */
	public BrataniaR80Device(final InstrumentModel model)
	{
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
		
		pollStep = 0;
		
		// The field is static, so creating a device clears the ring for all instances and it must
		// be set again afterwards.
		tpsInstrument = null;
	}
	
	@Override
	public void open()
	{
		// Clearing changed lets sendCommand sweep again instead of holding the angles last set by
		// applySettings, a positioning request, setTargetPosition or close.
		this.state.changed = false;
	}

	@Override
	public boolean supportsModel(InstrumentModel model)
	{
		return model == InstrumentModel.BrataniaR80;
	}
	
	@Override
	public boolean readResponse(DeviceConnection connection)
	{
		return super.readResponse(connection);
	}
	
	// Simuliert die Antworten des Instruments auf Anfragen der Form "%R1Q,<code>[,<id>]:<params>".
	
	@Override
	public boolean parseResponse(String packet, List<String> commands)
	{
		// Any parse error, such as a missing field or a non-numeric value, is caught and printed
		// before anything is added for this packet, and the method still returns true.
		try
		{
			String command = "";
		
			// Only packets with a colon are answered; for example "%R1Q,12,5:\"AB\"" gives code
			// 12, id 5 and the single body value AB once the quotes are stripped, and without a
			// third head field the id is 0.
			if (packet.startsWith("%R1Q,") && packet.contains(":"))
			{
				int pos = packet.indexOf(':');
				String head = packet.substring(0, pos);
				String body = packet.substring(pos + 1);
				
				String[] splitHead = head.split("\\,");
				String[] splitBody = body.split("\\,");
				int code = Integer.parseInt(splitHead[1]);
				int id = (splitHead.length > 2) ? Integer.parseInt(splitHead[2]) : 0;
				
				// Strings von Anführungszeichen befreien
				
				for (int i = 0; i < splitBody.length; i++)
				{
					if (splitBody[i].startsWith("\"") && splitBody[i].endsWith("\""))
						splitBody[i] = splitBody[i].substring(1, splitBody[i].length() - 1);
				}
				
				// Branches are chosen by the ordinal of BrataniaCommand, not by the numeric code in
				// the packet. The case labels are therefore enum positions, and inserting or
				// reordering enum constants remaps every branch here and in applyResult.
				switch (BrataniaCommand.fromCode(code).ordinal())
				{
				case 1:
				{
					this.state.atrOn = (Integer.parseInt(splitBody[0]) != 0);
					// Every reply has the form %R1P,0,<id>:0 plus any values, echoing the request
					// id with a return code of 0.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 2:
				{
					// Case 38 reports this level back for mode 2, and the plummet level below for
					// mode 1.
					this.state.guideLightLevel = Integer.parseInt(splitBody[0]);
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 3:
				{
					this.state.plummetLevel = Integer.parseInt(splitBody[0]);
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 4:
				{
					// Both values are parsed only so that a missing or non-numeric argument ends
					// in the catch block without a reply; nothing is stored.
					Integer.parseInt(splitBody[0]);
					Integer.parseInt(splitBody[1]);
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 5:
				{
					// The mode set here is reported back through edmModeCode in case 6.
					this.state.measMode = BrataniaCommands.toMeasureMode(Integer.parseInt(splitBody[0]));
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 6:
				{
					// LoopCoarseButFineShot goes out as LoopCoarse, and applyResult case 6 keeps
					// LoopCoarseButFineShot when that is the current setting, so the mode survives
					// the round trip.
					if (this.state.measMode == MeasureMode.LoopCoarseButFineShot)
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, BrataniaCommands.edmModeCode(MeasureMode.LoopCoarse));
					else
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, BrataniaCommands.edmModeCode(this.state.measMode));
					break;
				}
				
				case 7:
				{
					// faceIndex is 1 or 2, so the face is reported as 0 or 1.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, this.state.faceIndex - 1);
					break;
				}
				
				case 8:
				{
					// Vertical angle first, with ten decimals, in the order applyResult case 8
					// reads them.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%.10f,%.10f", id, 0, this.state.vAngle, this.state.hAngle);
					break;
				}
				
				case 9:
				{
					// Horizontal angle, vertical angle and the simulated distance, in the order
					// applyResult case 9 reads them; after case 17 the distance is NaN until
					// sendCommand runs.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%f,%f,%f", id, 0, this.state.hAngle, this.state.vAngle, this.state.stdDev); 
					break;
				}
				
				case 10:
				{
					// Only the current angle changes; while changed is set, the next sendCommand
					// puts hAngle back to hAngleInit.
					this.state.hAngle = Double.parseDouble(splitBody[0]);
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 11:
				{
					// applyResult case 11 stores this fixed name as str.instrname.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,\"%s\"", id, 0, "R80DEMO");
					break;
				}
				
				case 12:
				{
					// applyResult case 12 stores this fixed 20.00 as dbl.instrtemp.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%.2f", id, 0, 20.0);
					break;
				}
				
				case 13:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 14:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 15:
				{
					// The reported status 0 maps to LockStatus.LockedOut in applyResult case 15.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, 0);
					break;
				}
				
				case 16:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
					
				case 17:
				{
					// The first two values become both the held and the current angles, horizontal
					// then vertical, so sendCommand holds the instrument there until open clears
					// changed.
					this.state.changed = true;
					// A running joystick stops, and the new direction becomes the one that
					// sendCommand holds while changed is set. stdDev holds the simulated distance and
					// is NaN until the next sendCommand.
					this.state.joystickSpeed = 0;
					this.state.hAngleInit = Double.parseDouble(splitBody[0]);
					this.state.vAngleInit = Double.parseDouble(splitBody[1]);
					this.state.hAngle = Double.parseDouble(splitBody[0]);
					this.state.vAngle = Double.parseDouble(splitBody[1]);
					this.state.stdDev = Double.NaN;
				
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 18:
				{
					// Lagewechsel: Fernrohrlage umschalten und Vertikalwinkel spiegeln
					this.state.faceIndex = this.state.faceIndex % 2 + 1;
					// For example 100 gon becomes 300 gon; the added 2π keeps the value
					// non-negative before the modulo, and 0 stays 0.
					this.state.vAngle = (2 * Math.PI - this.state.vAngle + 2 * Math.PI) % (2 * Math.PI);
					// Mirroring reverses the vertical motion, so the sweep flips with it; while
					// changed is set, sendCommand resets vAngle to vAngleInit and the mirror does
					// not last.
					this.state.sweepDirection *= -1;
				
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 19:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 20:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 21:
				{
					// Mode 1 leaves the distance field empty and any other mode includes it;
					// applyResult case 21 keeps a distance only when that fourth value is 2 and
					// otherwise writes NaN.
					int mode = Integer.parseInt(splitBody[0]);
					
					if (mode == 1)
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%f,%f,,%d", id, 0, this.state.hAngle, this.state.vAngle, mode);
					else
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%f,%f,%f,%d", id, 0, this.state.hAngle, this.state.vAngle, this.state.stdDev, mode);
					break;
				}
				
				case 22:
				{
					// Only 1 turns the light on; any other value turns it off, unlike the pointer
					// below where any non-zero value means on.
					this.state.guideLightOn = ((Integer.parseInt(splitBody[0])) == 1);
				
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
							
				case 23:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, this.state.guideLightOn ? 1 : 0);
					break;
				}
				
				case 24:
				{
					this.state.laserPointerOn = (Integer.parseInt(splitBody[0]) != 0);
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 25:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, this.state.laserPointerOn ? 1 : 0);
					break;
				}
				
				case 26:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 28:
				{
					// The reported value is pollPhase, which sendCommand moves between 20 and 70;
					// applyResult case 28 stores it as int.batlev.
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, this.state.pollPhase);
					break;
				}
				
				case 29:
				{
					// Case 30 reports this type back, and applyResult case 30 stores it as
					// int.tgttype.
					this.state.targetType = BrataniaCommands.toPrismType(Integer.parseInt(splitBody[0]));
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 30:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, BrataniaCommands.prismTypeCode(this.state.targetType));
					break;
				}
				
				case 32:
				{
					// The count is stored as given; applyResult case 33 raises anything below 1 to
					// 1 when it is read back.
					this.state.averageCount = Integer.parseInt(splitBody[0]);
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 33:
				{
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d", id, 0, this.state.averageCount);
					break;
				}
									
				case 36:
				{
					// The tracking measurements follow the replies to the next packets (see below).
					this.state.tracking = true;
					break;
				}
				
				case 37:
				{
					// Later packets get no more tracking lines appended.
					this.state.tracking = false;
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				case 38:
				{
					// The reply carries 0, then 3 for mode 2 or 1 otherwise, then the state for
					// the mode and the mode itself. For example mode 2 with level 5 gives
					// "…:0,0,3,5,2". A mode outside 0 to 3 leaves command empty.
					int mode = Integer.parseInt(splitBody[0]);
					
					switch (mode)
					{
					case 0:
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", id, 0, 0, 1, 0, mode);
						break;
						
					case 1:
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", id, 0, 0, 1, this.state.plummetLevel, mode);
						break;
						
					case 2:
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", id, 0, 0, 3, this.state.guideLightLevel, mode);
						break;
						
					case 3:
					{
						int atrOn = (this.state.atrOn) ? 1 : 0;
						command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d,%d,%d,%d,%d", id, 0, 0, 1, atrOn, mode);
						break;
					}
					
					}
					
					break;
				}
				
				case 39:
				{
					// The first value chooses the axis (0 horizontal), the second the sense (0 turns
					// the horizontal angle up), the third the speed in gon per second. Only the
					// horizontal turn is simulated; any other joystick command stops it.
					this.state.joystickSpeed = splitBody[0].equals("0") ? GeoMath.gradsToRadians(Integer.parseInt(splitBody[2])) / 1000 * (splitBody[1].equals("0") ? 1 : -1) : 0;
					command = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,0,%d:%d", id, 0);
					break;
				}
				
				default:
					break;
				}
				
				// The line end is added even when no case built a reply, as in case 36 or an
				// unlisted command, so such requests get a bare line end; only packets that are
				// not requests reach the check below still empty.
				command += "\r\n";
			}
			
			if (!command.isEmpty()) commands.add(command);
			
			// While tracking, each reply is followed by a tracking measurement: the angles, then the
			// distance (the two forms that applyResult case 36 reads).
			if (this.state.tracking)
			{
				// These two lines follow any packet while tracking is set, including packets that
				// are not requests.
				commands.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,%d:0,%.10f,%.10f,0\r\n", BrataniaCommand.XXX_BeginContinuousTrackingMeas.getCode(), this.state.hAngle, this.state.vAngle));
				commands.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1P,%d:1,%f,0\r\n", BrataniaCommand.XXX_BeginContinuousTrackingMeas.getCode(), this.state.stdDev));
			}
		}
		
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The result is true whether or not the packet was answered.
		return true;
	}
		
	@Override
	public void processPacket(NativeString packet)
	{
		// The lock is shared with readValues, so matching, removal and worker wake-ups never run
		// between its send and timeout steps.
		synchronized (BrataniaCommands.class)
		{
			// Paket dekodieren
			BrataniaCommands.ParseResult result = BrataniaCommands.parseSlaveToHost(packet);
			// Packets the parser rejects are dropped without touching the queue.
			if (!result.valid) return;

			BrataniaCommand.fromCode(result.expectedCode);

			// A non-zero command or reply code is an error unless the reply code is listed in the
			// matched request's indices.
			if ((result.commandCode != 0) || (result.replyCode != 0))
			{
				// A listed reply code counts as an expected answer: the request leaves the queue
				// and its worker runs with paused set, stopped clear and the reply's channel
				// assigned.
				if ((result.matchedRequest != null) && (result.matchedRequest.indices != null) && (java.util.Arrays.stream(result.matchedRequest.indices).anyMatch(i -> (result.replyCode == i))))
				{
					if (result.matchedRequest != null)
					{
						result.removeMatchedRequest();

						Worker worker = result.matchedRequest.owner;

						if (worker != null)
						{
							TaskConfig message = result.matchedRequest;
							worker.paused = true;
							worker.stopped = false;
							worker.cancelled = true;
							worker.config.assign(result.channel);
							worker.name = message.title;
							// run is called directly, so the worker's work happens on this thread
							// while the queue lock is held.
							worker.run();
						}
					}
				}

				else
				{
					int status = result.replyCode;
					// Reply code 2 is treated as a retry; describeError gets the command code when
					// it is non-zero, so command 0 with reply 5 gives 5.
					boolean retry = (status == 2);
					
					int errorCode = (result.commandCode != 0) ? result.commandCode : status;
					SensorUtils.describeError(errorCode);

					// The request stays queued when retried, or when a command error hits a
					// request whose count, the number of resends readValues still allows, is above
					// 0. A retry adds one resend, and both paths subtract 500000 from its time
					// stamp.
					if ((result.matchedRequest != null) && (retry || ((result.commandCode != 0) && (result.matchedRequest.count > 0))))
					{
						if (retry)
							result.matchedRequest.count++;
						
						result.matchedRequest.time -= 500000;
					}

					else
					{
						// Any other error drops the request and runs its worker with stopped and
						// cancelled set.
						if (result.matchedRequest != null)
							result.removeMatchedRequest();

						if (result.matchedRequest != null)
						{
							Worker worker = result.matchedRequest.owner;

							if (worker != null)
							{
								worker.stopped = true;
								worker.cancelled = true;
								worker.config.assign(result.channel);
								worker.name = result.matchedRequest.title;
								worker.run();
							}
						}
					}
				}
			}

			else
			{
				// Für verschiedene Befehle kann dasselbe Echo zurückkommen;
				// dann wird die Antwort dem wartenden Befehl zugeordnet.
				
				if (result.isMeasurement && result.expectedCode == BrataniaCommand.XXX_BeginContinuousTrackingMeas.getCode())
				{
					TaskConfig pending = BrataniaCommands.peekFirst();
					
					if (pending != null)
					{
						if (pending.id == BrataniaCommand.XXX_BeginContinuousTrackingMeas.getCode())
							result.matchedRequest = pending;
						
						else if (pending.id == BrataniaCommand.SPC_WaitForTrackingDistance.getCode())
						if (result.valid && result.params != null && result.params.length == 3)
							result.matchedRequest = pending;
					}
				}
				
				if (result.matchedRequest != null)
					result.removeMatchedRequest();
				
				// applyResult runs after the request leaves the queue and before its worker wakes,
				// so the worker sees the merged settings.
				applyResult(result);
				
				// An active, visible request is queued again through enqueueAt when the next
				// queued request has been sent (time > 0) and its index equals the matched
				// request's position.
				if ((result.matchedRequest != null) && result.matchedRequest.active && result.matchedRequest.visible)
				{
					TaskConfig nextRequest = BrataniaCommands.peekFirst();
					
					if ((nextRequest != null) && (nextRequest.time > 0))
					if (nextRequest.index == result.matchedRequest.position)
						BrataniaCommands.enqueueAt(result.matchedRequest);
				}
				
				if (result.matchedRequest != null)
				{
					// Unlike the error paths, the worker runs here with stopped clear.
					Worker thread = result.matchedRequest.owner;
				
					if (thread != null)
					{
						thread.stopped = false;
						thread.cancelled = true;
						thread.config.assign(result.channel);
						thread.name = result.matchedRequest.title;
						thread.run();
					}
				}
			}
		}
	}
	
	@Override
	public int readValues(long now, long[] lastReading)
	{
		RecordingDevice device = getSettings();
		// Without a device the whole queue is cleared and nothing is sent.
		if (device == null) { BrataniaCommands.clearPending(); return 100; }

		boolean emulator = device.getSettings() == ConnectionType.DEMO;
		
		synchronized (BrataniaCommands.class)
		{
			TaskConfig first = BrataniaCommands.peekFirst();
			
			if (first != null)
			{
				TaskConfig second;
				boolean wait;
				// maxDelay is the gap in ms that must pass since the last send before another: 80
				// in demo mode, 100 otherwise.
				long maxDelay = emulator ? 80 : 100;
				
				// A negative time marks an unsent request; trackTarget stamps it with the send
				// time, which becomes the last-send time. If the gap is too short or the send
				// fails, the state loop below checks the head.
				if (first.time < 0)
				{
					if ((now - lastReading[0] > maxDelay) && trackTarget(device, first))
					{
						lastReading[0] = first.time;
						wait = false;
					}
					
					else
						wait = true;
					
					second = null;
				}
				
				else
				{
					// With the head already sent, the second request is sent ahead when it is
					// unsent, active and the gap allows, so two requests can be in flight.
					second = BrataniaCommands.getPendingAt(1);
					
					if (second != null) if (second.time < 0)
					if (second.active)
					if (now - lastReading[0] > maxDelay)
					if (trackTarget(device, second))
						lastReading[0] = second.time;
					
					wait = true;
				}
				
				if (wait)
				{
					TaskConfig message = first;
					
					while (message != null)
					{
						// State 1 moves on to the second request, 2 stops, 4 drops the request and
						// runs its worker with stopped set and config cleared, and 3 resends the
						// head while count is above 0, using up one resend. A state 3 failing
						// those checks, or any other state, moves on like 1.
						int requestState = BrataniaCommands.getRequestState(message);
	
						if (requestState != 1)
						{
							if (requestState == 2)
								break;
							
							if (requestState == 4)
							{
								BrataniaCommands.removePending(message);
								
								Worker job = message.owner;
								
								if (job != null)
								{
									job.stopped = true;
									job.cancelled = false;
									job.config.clear();
									job.name = message.title;
									job.run();
								}
								
								break;
							}
							
							if ((requestState == 3) && (message == BrataniaCommands.peekFirst()) && (message.count > 0))
							{
								// time goes back to -1 so the request counts as unsent until
								// trackTarget stamps the new send.
								message.time = -1;
								message.count -= 1;
							
								if (trackTarget(device, message))
									lastReading[0] = message.time;
								
								break;
							}
						}
						
						if (second != null)
						{
							message = second;
							second = null;
						}
						
						else
							message = null;
					}
				}
			}
			
			// Wenn kein Befehl wartet, wird reihum einer der Werte-Befehle eingereiht.
			
			if ((first == null) && !busy)
			{
				// Each call on an empty queue enqueues one group and advances pollStep; step 4
				// hits default, which sets -1 so the increment gives 0, making the cycle 0, 1, 2,
				// 3, 4 with nothing, then 0.
				switch (this.pollStep)
				{
				case 0:
				{
					BrataniaCommands.enqueue(BrataniaCommands.angleRequest());
					BrataniaCommands.enqueue(BrataniaCommands.buildCommand(BrataniaCommand.NAD_GetBatteryLevel, 1, 3000, null));
					BrataniaCommands.enqueue(BrataniaCommands.buildCommand(BrataniaCommand.NAD_GetTargetMode, 1, 3000, null));
					BrataniaCommands.enqueue(BrataniaCommands.buildCommand(BrataniaCommand.TMC_GetEdmMode, 1, 5000, null));
					break;
				}

				case 1:
				{
					BrataniaCommands.enqueue(BrataniaCommands.getLightStatus(3));
					BrataniaCommands.enqueue(BrataniaCommands.getLightStatus(2));
					break;
				}
				
				case 2:
				{
					BrataniaCommands.enqueue(BrataniaCommands.angleRequest());
					BrataniaCommands.enqueue(BrataniaCommands.buildCommand(BrataniaCommand.AUS_GetUserAtrState, 2, 3000, null));
					BrataniaCommands.enqueue(BrataniaCommands.buildCommand(BrataniaCommand.AUS_GetUserLockState, 2, 3000, null));
					BrataniaCommands.enqueue(BrataniaCommands.readLockStatus());
					break;
				}
				
				case 3:
				{
					BrataniaCommands.enqueue(BrataniaCommands.buildRequestWithArgs(BrataniaCommand.NAD_GetAverageCounts, null, 1, 3000, null));
					break;
				}
					
				default:
				{
					this.pollStep = -1;
					break;
				}
				
				}
				
				this.pollStep++;
			}
		}
		
		return 100;
	}
	
	/**
	 * Position in the polling cycle; setLaser resets it to 0.
	 */
	private int pollStep = 0;

	@Override
	public void close()
	{
		synchronized(state)
		{
			// With changed set, sendCommand holds the angles at their held values instead of
			// sweeping.
			this.state.changed = true;
		}
	}
	
	@Override
	public void applySettings(DataStore values)
	{
		synchronized (this.state)
		{
			// The held and current angles and distance come from the stored values, 0 when
			// missing, and stay until open clears changed.
			this.state.changed = true;
			this.state.hAngleInit = values.getDouble("dbl.ha", 0.0);
			this.state.vAngleInit = values.getDouble("dbl.va", 0.0);
			this.state.distInit = values.getDouble("dbl.sd.org", 0.0);
			this.state.hAngle = this.state.hAngleInit;
			this.state.vAngle = this.state.vAngleInit;
			this.state.stdDev = this.state.distInit;
		}
	}
		
	@Override
	public void sendCommand(long now, long[] lastCall)
	{
		// While changed is set the held values are copied on every call, so a request that alters
		// hAngle or vAngle only lasts until then.
		if (this.state.changed)
		{
			// A running joystick turns the held horizontal angle by its speed (radians per ms).
			if (this.state.joystickSpeed != 0)
				this.state.hAngleInit = GeoMath.wrapRadians(this.state.hAngleInit + this.state.joystickSpeed * (now - lastCall[0]));
			this.state.hAngle = this.state.hAngleInit;
			this.state.vAngle = this.state.vAngleInit;
			this.state.stdDev = this.state.distInit;
			// Stamping lastCall on every held call keeps the joystick's elapsed time to one call's
			// gap.
			lastCall[0] = now;
		}
		
		else if (now - lastCall[0] > 100)
		{
			lastCall[0] = now;
			
			// Face 2 sweeps vAngle between about 290 and 310 gon, face 1 between about 80 and 100
			// gon; the direction flips once a bound is passed, so the angle can go one step beyond
			// it.
			if (this.state.faceIndex != 1)
			{
				if (this.state.sweepDirection > 0)
				{
					if (this.state.vAngle > GeoMath.gradsToRadians(310))
						this.state.sweepDirection = -1;
				}
				
				else
				{
					if (this.state.vAngle < GeoMath.gradsToRadians(290))
						this.state.sweepDirection = 1;
				}
			}
			
			else
			{
				if (this.state.sweepDirection > 0)
				{
					if (this.state.vAngle > GeoMath.gradsToRadians(100))
						this.state.sweepDirection = -1;
				}
				
				else
				{
					if (this.state.vAngle < GeoMath.gradsToRadians(80))
						this.state.sweepDirection = 1;
				}
			}
			
			// Each step moves vAngle by 0.055 gon, turns hAngle by 2 gon modulo 2π and draws a new
			// distance from 10 up to just under 10.1.
			this.state.vAngle += this.state.sweepDirection * GeoMath.gradsToRadians(0.055);
			this.state.hAngle = (this.state.hAngle + GeoMath.gradsToRadians(2.0)) % (2 * Math.PI);
			this.state.stdDev = 10 + 0.1 * new Random().nextFloat();
		}
		
		// Simulierter Wert, der zwischen 20 und 70 pendelt.
		
		if (this.state.pollDirection > 0)
		{
			// From 80 and falling the value drops to 20, then swings between 20 and 70, one unit
			// per call including held calls; the modulo 100 never applies inside that range.
			if (this.state.pollPhase >= 70)
				this.state.pollDirection = -1;
		}
		
		else
		{
			if (this.state.pollPhase <= 20)
				this.state.pollDirection = 1;
		}
		
		this.state.pollPhase = (this.state.pollPhase + this.state.pollDirection) % 100;
	}

	/**
	 * Writes the reply's values into a fresh StationSettings update chosen by the command's enum
	 * ordinal, the same positions as in parseResponse, and merges it into the shared settings only
	 * when a case sets changed.
	 */
	protected void applyResult(BrataniaCommands.ParseResult result)
	{
		StationSettings settings = StationSettings.getInstance();
		StationSettings update = new StationSettings(false);
		
		// These steps seed the update from the active model and the current settings, including
		// the target type code and prism settings.
		update.applyGroundScale();
		update.loadStationFromActiveModel();
		update.putInt("int.tgttype", settings.getTargetType().getCode());
		update.setTrueHeight();
		update.applyActivePsm();
		update.copyPsmFrom(settings);
		
		try
		{	
			// len is 0 for an invalid parse or missing params, so every length check fails and
			// nothing is written.
			int len = (result.valid && (result.params != null)) ? result.params.length : 0;
			boolean changed = false;
			boolean haveSD = false;
			
			switch (BrataniaCommand.fromCode(result.expectedCode).ordinal())
			{
			
			case 6:
			{
				if (len >= 1)
				{
					int modeCode = NumberParser.parseIntOr(result.params[0], -1);
					
					if (modeCode != -1)
					{
						MeasureMode measMode = BrataniaCommands.toMeasureMode(modeCode);
						
						if (measMode != MeasureMode.Unknown)
						{
							// LoopCoarseButFineShot beibehalten, wenn das Instrument LoopCoarse meldet.
							MeasureMode cur = MeasureMode.fromCode(settings.getInt("int.measmode", measMode.getCode()));
							update.putInt("int.measmode", (((cur == MeasureMode.LoopCoarseButFineShot) && (measMode == MeasureMode.LoopCoarse)) ? MeasureMode.LoopCoarseButFineShot : measMode).getCode());
							changed = true;
						}
					}
				}
				break;
			}

			case 8:
			{
				// Vertical angle first, as parseResponse case 8 writes it.
				if (len >= 2)
				{
					update.putString("dbl.va", result.params[0]);
					update.putString("dbl.ha", result.params[1]);
					changed = true;
				}
				break;
			}
				
			case 9:
			{
				if (len >= 3)
				{
					update.putString("dbl.ha", result.params[0]);
					update.putString("dbl.va", result.params[1]);
					
					double sd = Double.parseDouble(result.params[2]);
					
					// A NaN, zero or negative distance keeps the previous dbl.sd.org while the
					// angles are still updated.
					if (!Double.isNaN(sd) && sd > 0)
						update.putDouble("dbl.sd.org", sd);
					
					changed = true;
				}
				break;
			}
			
			case 11:
			{
				if (len >= 1)
				{
					update.putString("str.instrname", result.params[0]);
					changed = true;
				}
				break;
			}
			
			case 12:
			{
				if (len >= 1)
				{
					update.putString("dbl.instrtemp", result.params[0]);
					changed = true;
				}
				break;
			}
			
			case 15:
			{
				if (len >= 1)
				{
					int statusCode = NumberParser.parseIntOr(result.params[0], -1);
					
					if (statusCode != -1)
					{
						LockStatus progress = LockStatus.Unknown;
						// The previous status is read before the switch; an unlisted code stays
						// LockStatus.Unknown.
						int oldProgress = settings.getInt("int.lockstatus", progress.getCode());
						
						switch (statusCode)
						{
						case 0: progress = LockStatus.LockedOut; break;
						case 1: progress = LockStatus.LockedIn; break;
						case 2: progress = LockStatus.Prediction; break;
						case 3: progress = LockStatus.LockStop; break;
						case 4: progress = LockStatus.SearchBeginning; break;
						case 5: progress = LockStatus.SearchSuccess; break;
						case 6: progress = LockStatus.SearchFailed; break;
						case 7: progress = LockStatus.SearchEnded; break;
						default: break;
						}
						
						// bln.lockon goes straight into the shared settings on every status reply,
						// outside the merge.
						settings.putString("bln.lockon", "0");
						
						// Only a change is merged, with the old status kept; for example going
						// from LockedIn to LockStop stores LockedIn's code as int.prevlockstatus.
						if (progress.getCode() != oldProgress)
						{
							update.putInt("int.prevlockstatus", oldProgress);
							update.putInt("int.lockstatus", progress.getCode());
							changed = true;
						}
					}
				}
				break;
			}
			
			case 21:
			{
				if (len >= 4)
				{
					// The fourth value picks the distance: 2 stores the third value as dbl.sd.org,
					// anything else stores NaN.
					int distanceMode = Integer.valueOf(result.params[3]);
					
					update.putString("dbl.ha", result.params[0]);
					update.putString("dbl.va", result.params[1]);
					
					if (distanceMode == 2)
						update.putString("dbl.sd.org", result.params[2]);
					else
						update.putDouble("dbl.sd.org", Double.NaN);
					
					changed = true;
				}
				break;
			}
			
			case 23:
			{
				if (len >= 1)
				{
					int temp = NumberParser.parseIntOr(result.params[0], -1);
					
					if (temp != -1)
					{
						update.putString("bln.atron", ((temp != 0) ? "1" : "0"));
						changed = true;
					}
				}
				break;
			}
				
			case 25:
			{
				if (len >= 1)
				{
					int temp = NumberParser.parseIntOr(result.params[0], -1);
					
					if (temp != -1)
					{
						update.putString("bln.lockon", ((temp != 0) ? "1" : "0"));
						changed = true;
					}
				}
				break;
			}
			
			case 26:
			{
				// The name is written without setting changed, so on its own it is not merged into
				// the shared settings.
				if (len >= 1)
					update.putString("str.pointname", result.params[0]);
				break;
			}
			
			case 28:
			{
				if (len >= 1)
				{
					update.putString("int.batlev", result.params[0]);
					changed = true;
				}
				break;
			}
						
			case 30:
			{
				if (len >= 1)
				{
					// An unparsable or unknown mode leaves the target type as it is; a known one
					// also reapplies the prism settings for the new type.
					int targetMode = NumberParser.parseIntOr(result.params[0], -1);
					
					if (targetMode != -1)
					{
						TargetType targetType = BrataniaCommands.toPrismType(targetMode);
						
						if (targetType != TargetType.Unknown)
						{
							update.putInt("int.tgttype", targetType.getCode());
							update.applyActivePsm();
							changed = true;
						}
					}
				}
				break;
			}

			// Ziel-Koordinaten
				
			case 31:
			case 40:
			{
				// Six values: vertical angle, horizontal angle, point name, distance, prism
				// distance offset and ppm. The height offset is read from the seeded update first,
				// and the plane position then uses the new distance offset.
				if (len >= 6)
				{
					double heightOffset = update.getDouble("dbl.psm.hgtofs", 0);
					
					update.putString("dbl.va", result.params[0]);
					update.putString("dbl.ha", result.params[1]);
					update.putString("str.pointname", result.params[2]);
					update.putString("dbl.sd.org", result.params[3]);
					update.putString("dbl.psm.dstofs", result.params[4]);
					update.putString("dbl.ppm", result.params[5]);
					
					update.setPlanePosition(update.getDouble("dbl.psm.dstofs", 0), heightOffset);
					StationMath.updateDerivedValues(update);
					changed = true;
				}
				break;
			}
			
			case 33:
			{
				if (len >= 1)
				{				
					// For example 0 or -2 become 1.
					int count = Integer.valueOf(result.params[0]);
					
					if (count < 1)
						count = 1;
					
					update.putInt("int.avgmscount", count);
					changed = true;
				}
				break;
			}
			
			case 36:
			{
				// The tracking flag reaches the shared settings only when the same line also sets
				// changed.
				update.putString("bln.r80.trknstrd", "1");
				
				// An angle line has four values starting with 0, as in "0,ha,va,0" from
				// parseResponse; a distance line has three starting with 1, and only a positive,
				// non-NaN distance sets haveSD for the scan point below.
				if (len == 4)
				{
					if (result.params[0].equals("0"))
					{
						update.putString("dbl.ha", result.params[1]);
						update.putString("dbl.va", result.params[2]);
						changed = true;
					}
				}
				
				else if (len == 3 && result.params[0].equals("1"))
				{
					double sd = Double.valueOf(result.params[1]);
						
					if (!Double.isNaN(sd) && sd > 0)
					{
						update.putDouble("dbl.sd.org", sd);
						haveSD = true;
						changed = true;
					}
				}
				break;
			}
			
			case 37:
			{
				update.putString("bln.r80.trknstrd", "0");
				changed = true;
				break;
			}
			
			case 38:
			{
				if (len >= 4)
				{
					// The first value is the threshold for mode 3, the third the state and the
					// fourth the mode that picks the setting; for example "0,1,1,3" stores "1" in
					// bln.lsrptron because 1 > 0, and modes other than 1 to 3 change nothing.
					int type = Integer.valueOf(result.params[0]);
					Integer.valueOf(result.params[1]);
					int param1 = Integer.valueOf(result.params[2]);
					int commandCode = Integer.valueOf(result.params[3]);
					
					switch (commandCode)
					{
					case 1:
					{
						update.putInt("int.lsrplmt", param1); // plummet
						changed = true;
						break;
					}
					
					case 2:
					{
						update.putInt("int.guidelight", param1); // brightness
						changed = true;
						break;
					}
					
					case 3:
					{
						update.putString("bln.lsrptron", ((param1 > type) ? "1" : "0")); // pointer
						changed = true;
						break;
					}
					
					}
				}
				break;
			}
			
			default:
				break;
			
			}
			
			if (changed)
			{
				settings.mergeFrom(update);	
				// Derived values are recomputed on the merged shared settings, not only on the
				// update.
				StationMath.updateDerivedValues(settings);
				
				// A scan point is added only for a tracking distance line, when a ring is set and
				// the merged angles and dbl.sd.cor are numbers.
				if (haveSD && (tpsInstrument != null))
				{
					double ha = settings.getDouble("dbl.ha", Double.NaN);
					double va = settings.getDouble("dbl.va", Double.NaN);
					double horizDist = settings.getDouble("dbl.sd.cor", Double.NaN);
					
					if (!Double.isNaN(ha) && !Double.isNaN(va) && !Double.isNaN(horizDist))
					{
						Point3D target = settings.getTarget(null);
						
						if (target.isFinite3D())
						{
							// The sector is found by the vertical angle and the point added at the
							// horizontal angle; a null sector drops the point.
							ScanRing.ScanSector sector = tpsInstrument.sectorAt((float)va, true);
							
							if (sector != null)
							{
								ScanRing.ScanPoint point = sector.addPoint((float)ha);
								// The CSN export's second field is the distance; the row holds the zenith angle.
								point.vAngle = (float)horizDist;
									
								point.slopeDist = (float)target.xCoord;
								point.horizDist = (float)target.yCoord;
								point.height = (float)target.zCoord;
								// Listeners are notified after every field is set.
								sector.notifyListener();
							}
						}
					}
				}
				
				// Records are flushed once per merged reply, whether or not a point was added.
				BluetoothController.getInstance().flushRecords();
			}
		}
		catch (Exception ex)
		{
			// An error thrown before the merge, such as a non-numeric value in case 9 or 21,
			// discards the whole update.
			ex.printStackTrace();
		}
	}
	
	// Simulation des Positionswechsels
	
	protected static class TrackingState
	{
		/**
		 * Starts on face 1 at 0 gon horizontal and 100 gon vertical with vAngle rising, a distance
		 * of 10, pollPhase 80 falling, single fine measurement and an average count of 3.
		 */
		protected TrackingState()
		{
			this.hAngleInit = GeoMath.gradsToRadians(0);
			this.vAngleInit = GeoMath.gradsToRadians(100);
			this.distInit = 10.0;
			this.vAngle = this.vAngleInit;
			this.sweepDirection = 1;
			this.faceIndex = 1;
			this.hAngle = this.hAngleInit;
			this.stdDev = 10.0;
			this.pollPhase = 80;
			this.pollDirection = -1;

			this.measMode = MeasureMode.SingleFine;
			this.averageCount = 3;
			this.guideLightOn = false;
			this.laserPointerOn = false;

			this.guideLightLevel = 0;
			this.plummetLevel = 0;
			this.atrOn = false;
		}
		
		// the target mode the program holds (kept across connections), so the first poll of the
		// mode does not switch the offsets of the prism between two measurements
		public TargetType targetType = StationSettings.getInstance().getTargetType();
		/**
		 * While true, sendCommand holds hAngleInit, vAngleInit and distInit instead of sweeping.
		 */
		public boolean changed = false;
		public double hAngleInit;
		public double vAngleInit;
		public double distInit;
		public double vAngle;
		/**
		 * +1 or -1, the sign of each vertical step.
		 */
		public double sweepDirection;
		public int faceIndex;
		public double hAngle;
		public double stdDev;
		/**
		 * Signed radians per ms; 0 when no horizontal joystick turn runs.
		 */
		public double joystickSpeed;
		/**
		 * While true, every parseResponse call appends an angle line and a distance line.
		 */
		public boolean tracking;
		public int pollPhase;
		public int pollDirection;
		
		public MeasureMode measMode;
		public int averageCount;
		public boolean guideLightOn;
		public boolean laserPointerOn;
		
		public int guideLightLevel;
		public int plummetLevel;
		public boolean atrOn;
	}
	
	/**
	 * Stamps the request with the current time, which readValues keeps as the last-send time, then
	 * sends its text. A wait-for-distance request is never sent: it counts as sent at once and
	 * waits for a distance line that processPacket pairs with it. The time is stamped even when
	 * sendText fails.
	 */
	protected boolean trackTarget(RecordingDevice device, TaskConfig pending)
	{
		if (pending.id == BrataniaCommand.SPC_WaitForTrackingDistance.getCode())
		{
			pending.time = System.currentTimeMillis();
			return true;
		}
		
		else
		{
			pending.time = System.currentTimeMillis();
			return device.sendText(pending.text);
		}
	}
	
	@Override
	public boolean isReady()
	{
		// Queues a stop-tracking request and a measurement with argument 3 through enqueueAt and
		// sets LockStop directly in the shared settings, returning true without waiting for either
		// reply.
		TaskConfig stopTracking = BrataniaCommands.stopTracking(false);
		TaskConfig doMeasure = BrataniaCommands.doMeasure(3);
		StationSettings.getInstance().putInt("int.lockstatus", LockStatus.LockStop.getCode());
		
		BrataniaCommands.enqueueAt(stopTracking);
		BrataniaCommands.enqueueAt(doMeasure);
		return true;
	}
	
	@Override
	public void setLaser(boolean on)
	{
		// on is not read: polling restarts at step 0 and every pending request is dropped.
		pollStep = 0;
		BrataniaCommands.clearPending();
	}
	
	@Override
	public boolean setTracking(boolean on)
	{
		int i = BrataniaCommands.NO_TRANSACTION;
		// Queues an EDM_SetLaserPointer request with "1" or "0" and returns true before any reply.
		BrataniaCommands.enqueue(BrataniaCommands.buildRequestWithArgs(BrataniaCommand.EDM_SetLaserPointer, new String[] { (on) ? "1" : "0" }, 1, 3000, null));
		return true;
	}
	
	@Override
	public boolean setTargetPosition(double northing, double easting, double height, StationSettings settings)
	{
		Point3D hiddenPoint = new Point3D(northing, easting, height);
		// A non-finite target or station coordinate returns false before anything changes.
		if (!hiddenPoint.isFinite3D()) return false;
		
		Point3D station = settings.getStation(null);
		if (!station.isFinite3D()) return false;
		
		double instrumentHeight = settings.getDouble("dbl.instrheight", 0.0);
		double targetHeight = settings.getDouble("dbl.tgthgt", 0.0);
		double azimuthCorrection = settings.getDouble("dbl.stn.azmcorr", 0.0);
		
		// Soll-Winkel ermitteln
		
		double horizontalAngle = GeoMath.bearing(station, hiddenPoint) - azimuthCorrection;
		// For example a bearing of 0.1 rad with a correction of 0.3 gives -0.2, which becomes
		// about 6.0832 rad.
		if (horizontalAngle < 0) horizontalAngle += (Math.PI * 2);
												
		double slopeDistance = station.distanceTo3D(hiddenPoint);
		// The prism distance offset is divided by 1000 before subtraction; a slope distance of 10
		// and an offset of 30 give 9.97.
		double correctedDistance = slopeDistance - (settings.getDouble("dbl.psm.dstofs", 0.0) / 1000);
		double planeDistance = station.distanceTo2D(hiddenPoint);
		// The target height counts above the point and the instrument height above the station.
		double heightDifference = (hiddenPoint.zCoord + targetHeight) - (station.zCoord + instrumentHeight);
		// For example, a plane distance of 4 and a height difference of 3 give atan2(3, 4) ≈ 0.6435
		// and a result of about 0.9273 rad.
		double verticalAngle = Math.PI / 2 - (Math.atan2(heightDifference, planeDistance));
		if (verticalAngle < 0) verticalAngle += (Math.PI * 2);
		
		// The computed position becomes the held one, so sendCommand reports these angles and the
		// full slope distance until open clears changed.
		this.state.changed = true;
		this.state.hAngleInit = horizontalAngle;
		this.state.vAngleInit = verticalAngle;
		this.state.distInit = slopeDistance;
		
		// Hidden Point setzen
		
		settings.putDouble("dbl.ha", horizontalAngle);
		settings.putDouble("dbl.va", verticalAngle);
		// dbl.sd.org gets the offset-corrected distance and dbl.sd.cor the full slope distance.
		settings.putDouble("dbl.sd.org", correctedDistance);
		settings.putDouble("dbl.sd.cor", slopeDistance);
		settings.putString("str.pointname", "FakePos");
		return true;
	}
	
	@Override
	public String getName()
	{
		return "1234";
	}

	@Override
	public int getVersion()
	{
		return 6;
	}

}
