/*
 * Static helpers for numeric values and instrument data. They flatten nested object arrays, take
 * floor-based fractional parts and non-negative remainders, test and round to powers of two, clamp
 * values and wrap angles into signed or 0..360 degree ranges. They also convert between a
 * three-state Boolean and a byte code, and turn numeric return codes into English messages. No
 * fields are shared, so every method depends only on its arguments and the methods can be called
 * in any order. byteToBoolean and booleanToByte are paired: false, true and null map to 0, 1 and
 * -1, and each of those bytes maps back to its value.
 */
package app.util;

import java.util.ArrayList;
import java.util.Locale;
import text.StringFormat;

/**
 * Holds only static methods and no instance state, so callers use it without creating an instance.
 */
public class InstrumentUtils
{
	/**
	 * Flattens depth first, so {1, {2, {3}}, null} becomes {1, 2, 3, null}. Any element that is an
	 * Object[], including covariant arrays such as String[], is expanded recursively. Primitive
	 * arrays such as int[] are not Object[], so each is kept as one element, and so is null. The
	 * result is always a plain Object[], whatever the component type of the input.
	 */
	public static Object[] flatten(Object[] array)
	{
		// An ArrayList is used because the final length is only known once every nested level has
		// been walked.
		ArrayList<Object> flatArray = new ArrayList<Object>();
		
		// A null argument skips the loop, so the method returns an empty array rather than
		// throwing.
		if (array != null)
			for (Object object : array)
				if (object instanceof Object[])
					for (Object subObject : flatten((Object[])object))
						flatArray.add(subObject);
				else
					flatArray.add(object);
		
		return flatArray.toArray();
	}
	
	/**
	 * Subtracting the floor rather than truncating keeps the result in [0, 1) for finite inputs,
	 * negative ones included. For example, -2.3 - floor(-2.3) = -2.3 - (-3), which gives about
	 * 0.7, not -0.3.
	 */
	public static double fractionalPart(double x)
	{
		return x - Math.floor(x);
	}
	
	/**
	 * Java's % takes the sign of the dividend, so adding y and taking the remainder again moves
	 * the result into y's sign range. For x = -7 and y = 3, -7 % 3 = -1, then -1 + 3 = 2, then 2 %
	 * 3 = 2. For a negative y the result lies in (y, 0]: for x = 7 and y = -3 it is -2. A y of
	 * zero throws ArithmeticException.
	 */
	public static int positiveModulo(int x, int y)
	{
		return ((x % y) + y) % y;
	}
	
	/**
	 * Finds the exponent as the floored base-2 logarithm, using the change-of-base ratio of
	 * natural logs, then shifts 1 by that exponent. For x = 10, log2(10) is about 3.32, which
	 * floors to 3, so the result is 1 << 3 = 8. The result is meaningful only for positive x.
	 */
	public static int floorPowerOfTwo(int x)
	{
		return (1 << (int)Math.floor(Math.log(x) / Math.log(2)));
	}
	
	/**
	 * x & (x - 1) clears the lowest set bit, so it is zero exactly when at most one bit is set.
	 * For 8, 1000 & 0111 = 0 gives true. For 6, 110 & 101 = 100 gives false. Zero is excluded
	 * explicitly because 0 & -1 is also 0. Integer.MIN_VALUE has a single bit set, so it returns
	 * true.
	 */
	public static boolean isPowerOfTwo(int x)
	{
		return x != 0 && (x & (x - 1)) == 0;
	}
	
	/**
	 * max is tested before min. A NaN value fails both comparisons and is returned unchanged.
	 */
	public static double clamp(double value, double min, double max)
	{
		if (value > max)
			return max;
		else if (value < min)
			return min;
		else
			return value;
	}
	
	/**
	 * After the remainder, angle lies in (-360, 360), so one shift of a full turn is enough to
	 * bring it into [-180, 180]. Both 180 and -180 can be returned: 540 gives 180, 190 gives -170
	 * and -190 gives 170.
	 */
	public static double normalizeAngleSigned(double angle)
	{
		// The remainder keeps the sign of the input, so negative angles stay negative here.
		angle %= 360;
		
		if (angle > 180)
			angle -= 360;
		else if (angle < -180)
			angle += 360;
		
		return angle;
	}
	
	/**
	 * Wraps an angle into [0, 360). 725 gives 5, and -30 gives -30 after the remainder and then
	 * 330 after adding a full turn.
	 */
	public static double normalizeAngle360(double angle)
	{
		angle %= 360;
		
		// After the remainder any finite angle lies in (-360, 360), so adding 360 once is enough
		// for negatives.
		if (angle >= 0)
			return angle;
		else if (angle < 0)
			return 360 + angle;
		else
			// only reached for NaN
			return 360 - angle;
	}
	
	/**
	 * Decodes a three-state byte: 0 is false, 1 is true, and any other value, -1 included, is
	 * null. Callers must check for null before unboxing the result.
	 */
	public static Boolean byteToBoolean(byte busy)
	{
		switch (busy)
		{
			case 0:
				// The primitive literals are autoboxed to Boolean because of the return type.
				return false;
			case 1:
				return true;
			default:
				// Codes outside 0 and 1 give null rather than an exception.
				return null;
		}
	}

	/**
	 * Encodes the three states as 1 for true, 0 for false and -1 for null. The null test comes
	 * first, so the nested conditional never unboxes a null Boolean.
	 */
	public static byte booleanToByte(Boolean continuous)
	{
		return (byte)(continuous == null ? -1 : (continuous ? 1 : 0));
	}
	
	/**
	 * Builds an unknown-code fallback first, then replaces it when the code matches a case, so it
	 * never returns null. The cases are grouped by the high byte of the code: 0x00xx, 0x01xx,
	 * 0x02xx, 0x03xx, 0x05xx, 0x07xx, 0x09xx, 0x0Cxx, 0x22xx, 0x24xx, 0x31xx and 0x33xx. Codes in
	 * the gaps between cases, such as 0x000B and 0x0013, get the fallback text.
	 */
	public static String getErrorMessage(int errorCode)
	{
		// The %04X pattern renders the code as at least four upper-case hex digits, so code 11
		// yields "000B : unknown error". Passing the locale explicitly keeps the output
		// independent of the JVM default locale.
		String message = StringFormat.formatWithLocale(Locale.ENGLISH, "%04X : unknown error", errorCode);
		// Each case ends with break, so no case falls through. A matched case only overwrites
		// message, and an unmatched code keeps the fallback built above.
		switch (errorCode)
		{
		// The 0x00xx group covers general results, from success at 0x0000 to timeouts, aborts,
		// power, battery, temperature, tilt and communication conditions.
		case 0x0000:
			message = "Function successfully completed.";
			break;
		case 0x0001:
			message = "Unknown error, result unspecified.";
			break;
		case 0x0002:
			message = "Invalid parameter detected. Result unspecified.";
			break;
		case 0x0003:
			message = "Invalid result.";
			break;
		case 0x0004:
			message = "Fatal error.";
			break;
		case 0x0005:
			message = "Not implemented yet.";
			break;
		case 0x0006:
			message = "Function execution timed out. Result unspecified.";
			break;
		case 0x0007:
			message = "Parameter setup for subsystem is incomplete.";
			break;
		case 0x0008:
			message = "Function execution has been aborted.";
			break;
		case 0x0009:
			message = "Fatal error - not enough memory.";
			break;
		case 0x000A:
			message = "Fatal error - subsystem not initialized.";
			break;
		case 0x000C:
			message = "Subsystem is down.";
			break;
		case 0x000D:
			message = "System busy/already in use of another process.Cannot execute function.";
			break;
		case 0x000E:
			message = "Fatal error - hardware failure.";
			break;
		case 0x000F:
			message = "Execution of application has been aborted (SHIFTESC).";
			break;
		case 0x0010:
			message = "Operation aborted - insufficient power supply level.";
			break;
		case 0x0011:
			message = "Invalid version of file, ...";
			break;
		case 0x0012:
			message = "Battery empty";
			break;
		case 0x0014:
			message = "No event pending.";
			break;
		case 0x0015:
			message = "Out of temperature range";
			break;
		case 0x0016:
			message = "Instrument tilting out of range";
			break;
		case 0x0017:
			message = "Communication error";
			break;
		case 0x0018:
			message = "GRC_TYPE Input 'do no action'";
			break;
		case 0x0019:
			message = "Instr. run into the sleep mode";
			break;
		case 0x001A:
			message = "Function not successfully completed.";
			break;
		case 0x001B:
			message = "Not available";
			break;
		case 0x001C:
			message = "Overflow error";
			break;
		case 0x001D:
			message = "System or subsystem has been stopped";
			break;

		// The 0x01xx group covers angle and inclination validity and accuracy, exposure, and peak
		// detection and decoding problems.
		case 0x0101:
			message = "Angles and Inclinations not valid";
			break;
		case 0x0102:
			message = "Inclinations not valid";
			break;
		case 0x0103:
			message = "Value accuracies not reached";
			break;
		case 0x0104:
			message = "Angle-accuracies not reached";
			break;
		case 0x0105:
			message = "Inclination accuracies not reached";
			break;
		case 0x010A:
			message = "No write access allowed";
			break;
		case 0x010B:
			message = "Value out of range";
			break;
		case 0x010C:
			message = "Function aborted due to interrupt";
			break;
		case 0x010D:
			message = "Hz moved during incline measurement";
			break;
		case 0x010E:
			message = "Troubles with operation system";
			break;
		case 0x010F:
			message = "Overflow at parameter values";
			break;
		case 0x0110:
			message = "Too less peaks";
			break;
		case 0x0111:
			message = "Reading timeout";
			break;
		case 0x0112:
			message = "Too many exposures wanted";
			break;
		case 0x0113:
			message = "Picture height out of range";
			break;
		case 0x0114:
			message = "Positive exposure dynamic overflow";
			break;
		case 0x0115:
			message = "Negative exposure dynamic overflow";
			break;
		case 0x0116:
			message = "Exposure time overflow";
			break;
		case 0x0117:
			message = "Picture under-exposured";
			break;
		case 0x0118:
			message = "Picture over-exposured";
			break;
		case 0x012C:
			message = "Too many peaks detected";
			break;
		case 0x012D:
			message = "Too less peaks detected";
			break;
		case 0x012E:
			message = "Peak too slim";
			break;
		case 0x012F:
			message = "Peak to wide";
			break;
		case 0x0130:
			message = "Bad peak difference";
			break;
		case 0x0131:
			message = "Too less peak amplitude";
			break;
		case 0x0132:
			message = "Inhomogen peak amplitudes";
			break;
		case 0x0133:
			message = "No peak decoding possible";
			break;
		case 0x0134:
			message = "Peak decoding not stable";
			break;
		case 0x0135:
			message = "Too less valid fine peaks";
			break;
		
		// The 0x02xx group covers the ATR subsystem. Several of its texts, for example "Unexpected
		// data format received.", also appear word for word in the 0x03xx group, so the text alone
		// does not identify the code.
		case 0x0200:
			message = "ATR-System is not ready.";
			break;
		case 0x0201:
			message = "Result isn't available yet.";
			break;
		case 0x0202:
			message = "Several Targets detected.";
			break;
		case 0x0203:
			message = "Spot is too big for analyse.";
			break;
		case 0x0204:
			message = "Background is too bright.";
			break;
		case 0x0205:
			message = "No targets detected.";
			break;
		case 0x0206:
			message = "Accuracy worse than asked for.";
			break;
		case 0x0207:
			message = "Spot is on the edge of the sensing area.";
			break;
		case 0x020A:
			message = "Blooming or spot on edge detected.";
			break;
		case 0x020B:
			message = "ATR isn't in a continuous mode.";
			break;
		case 0x020C:
			message = "Not the spot of the own target illuminator.";
			break;
		case 0x020D:
			message = "Communication error to sensor (ATR).";
			break;
		case 0x020F:
			message = "No Spot detected in Hz-direction.";
			break;
		case 0x0210:
			message = "No Spot detected in V-direction.";
			break;
		case 0x0211:
			message = "Strange light in Hz-direction.";
			break;
		case 0x0212:
			message = "Strange light in V-direction.";
			break;
		case 0x0213:
			message = "On multiple ATA_SLDR_OpenTransfer.";
			break;
		case 0x0214:
			message = "No ATA_SLDR_OpenTransfer happened.";
			break;
		case 0x0215:
			message = "Unexpected data format received.";
			break;
		case 0x0216:
			message = "Checksum error in transmitted data.";
			break;
		case 0x0217:
			message = "Address out of valid range.";
			break;
		case 0x0218:
			message = "Firmware file has invalid format.";
			break;
		case 0x0219:
			message = "Current (loaded) firmware doesn't support upload.";
			break;
		case 0x021A:
			message = "PS-System is not ready.";
			break;
		case 0x021B:
			message = "ATR system error";
			break;

		// The 0x03xx group covers the EDM sensor: signal strength, timeouts, communication,
		// firmware transfer and distance range.
		case 0x0301:
			message = "Fatal EDM sensor error.";
			break;
		case 0x0302:
			message = "Invalid command or unknown command, see command syntax.";
			break;
		case 0x0303:
			message = "Boomerang error.";
			break;
		case 0x0304:
			message = "Received signal to low, prisma to far away, or natural barrier, bad environment, etc.";
			break;
		case 0x0305:
			message = "Obsolete";
			break;
		case 0x0306:
			message = "Received signal to strong, prisma to near, strangerlight effect.";
			break;
		case 0x0307:
			message = "Timeout, measuring time exceeded (signal too weak,beam interrupted,..)";
			break;
		case 0x0308:
			message = "Too much turbulences or distractions";
			break;
		case 0x0309:
			message = "Filter motor defective";
			break;
		case 0x030A:
			message = "Device like EGL, DL is not installed.";
			break;
		case 0x030B:
			message = "Search result invalid. For the exact explanation see in the description of the called function.";
			break;
		case 0x030C:
			message = "Communication ok, but an error reported from the"+
					"EDM sensor.";
			break;
		case 0x030D:
			message = "No service password is set.";
			break;
		case 0x030E:
			message = "Communication ok, but an unexpected answer received.";
			break;
		case 0x030F:
			message = "Data send error, sending buffer is full.";
			break;
		case 0x0310:
			message = "Data receive error, like parity buffer overflow.";
			break;
		case 0x0311:
			message = "Internal EDM subsystem error.";
			break;
		case 0x0312:
			message = "Sensor is working already, abort current measuring first.";
			break;
		case 0x0313:
			message = "No measurement activity started.";
			break;
		case 0x0314:
			message = "Calculated checksum, resp. received data wrong (only in binary communication mode possible).";
			break;
		case 0x0315:
			message = "During start up or shut down phase an error occurred. It is saved in the DEL buffer.";
			break;
		case 0x0316:
			message = "Red laser not available on this sensor HW.";
			break;
		case 0x0317:
			message = "Measurement will be aborted (will be used for the laser security)";
			break;
		case 0x031E:
			message = "Multiple OpenTransfer calls.";
			break;
		case 0x031F:
			message = "No OpenTransfer happened.";
			break;
		case 0x0320:
			message = "Unexpected data format received.";
			break;
		case 0x0321:
			message = "Checksum error in transmitted data.";
			break;
		case 0x0322:
			message = "Address out of valid range.";
			break;
		case 0x0323:
			message = "Firmware file has invalid format.";
			break;
		case 0x0324:
			message = "Current (loaded) firmware doesn't support upload.";
			break;
		case 0x0328:
			message = "Undocumented error from the EDM sensor, should not occur.";
			break;
		case 0x0332:
			message = "Out of distance range (dist too small or large)";
			break;
		case 0x0333:
			message = "Signal to noise ratio too small";
			break;
		case 0x0334:
			message = "Noise to high";
			break;
		case 0x0335:
			message = "Password is not set";
			break;
		case 0x0336:
			message = "Elapsed time between prepare und start fast measurement for ATR to long";
			break;
		case 0x0337:
			message = "Possibly more than one target (also a sensor error)";
			break;
		// The 0x05xx group mixes warnings, info messages and errors, and the text prefix tells
		// them apart.
		case 0x0503:
			message = "Warning: measurement without full correction";
			break;
		case 0x0504:
			message = "Info : accuracy can not be guarantee";
			break;
		case 0x0505:
			message = "Warning: only angle measurement valid";
			break;
		case 0x0508:
			message = "Warning: only angle measurement valid but without full correction";
			break;
		case 0x0509:
			message = "Info : only angle measurement valid but accuracy cannot be guarantee";
			break;
		case 0x050A:
			message = "Error : no angle measurement";
			break;
		case 0x050B:
			message = "Error : wrong setting of PPM or MM on EDM";
			break;
		case 0x050C:
			message = "Error :distance measurement not done (no aim, etc.)";
			break;
		case 0x050D:
			message = "Error : system is busy (no measurement done)";
			break;
		case 0x050E:
			message = "Error : no signal on EDM (only in signal mode)";
			break;
		
		// The 0x07xx group covers only motorization mode and busy states.
		case 0x0700:
			message = "Motorization is not ready";
			break;
		case 0x0701:
			message = "Motorization is handling another task";
			break;
		case 0x0702:
			message = "Motorization is not in velocity mode";
			break;
		case 0x0703:
			message = "Motorization is in the wrong mode or busy";
			break;
		case 0x0704:
			message = "Motorization is not in posit mode";
			break;
		case 0x0705:
			message = "Motorization is not in service mode";
			break;
		case 0x0706:
			message = "Motorization is handling no task";
			break;
		case 0x0707:
			message = "Motorization is not in tracking mode";
			break;
		case 0x0708:
			message = "Motorization is not in spiral mode";
			break;
		
		// The 0x09xx group covers loading and deleting character sets and display layers, and
		// memory allocation.
		case 0x0901:
			message = "Loading process already opened";
			break;
		case 0x0902:
			message = "Transfer not opened";
			break;
		case 0x0903:
			message = "Unknown character set";
			break;
		case 0x0904:
			message = "Display module not present";
			break;
		case 0x0905:
			message = "Character set already exists";
			break;
		case 0x0906:
			message = "Character set cannot be deleted";
			break;
		case 0x0907:
			message = "Memory cannot be allocated";
			break;
		case 0x0908:
			message = "Character set still used";
			break;
		case 0x0909:
			message = "Charset cannot be deleted or is protected";
			break;
		case 0x090A:
			message = "Attempt to copy a character block outside the allocated memory";
			break;
		case 0x090B:
			message = "Error during release of allocated memory";
			break;
		case 0x090C:
			message = "Number of bytes specified in header does not match the bytes read";
			break;
		case 0x090D:
			message = "Allocated memory could not be released";
			break;
		case 0x090E:
			message = "Max. number of character sets already loaded";
			break;
		case 0x090F:
			message = "Layer cannot be deleted";
			break;
		case 0x0910:
			message = "Required layer does not exist";
			break;
		case 0x0911:
			message = "Layer length exceeds maximum";
			break;
		
		// The 0x0Cxx group covers the remote-call link: encoding and decoding, timeouts,
		// checksums, ports and the sleep or shutdown state of the TPS.
		case 0x0C00:
			message = "Initiate Extended Runtime Operation (ERO).";
			break;
		case 0x0C01:
			message = "Cannot encode arguments in client.";
			break;
		case 0x0C02:
			message = "Cannot decode results in client.";
			break;
		case 0x0C03:
			message = "Hardware error while sending.";
			break;
		case 0x0C04:
			message = "Hardware error while receiving.";
			break;
		case 0x0C05:
			message = "Request timed out.";
			break;
		case 0x0C06:
			message = "Packet format error.";
			break;
		case 0x0C07:
			message = "Version mismatch between client and server.";
			break;
		case 0x0C08:
			message = "Cannot decode arguments in server.";
			break;
		case 0x0C09:
			message = "Unknown RPC, procedure ID invalid.";
			break;
		case 0x0C0A:
			message = "Cannot encode results in server.";
			break;
		case 0x0C0B:
			message = "Unspecified generic system error.";
			break;
		case 0x0C0D:
			message = "Unspecified error.";
			break;
		case 0x0C0E:
			message = "Binary protocol not available.";
			break;
		case 0x0C0F:
			message = "Call interrupted.";
			break;
		case 0x0C12:
			message = "Protocol needs 8bit encoded characters.";
			break;
		case 0x0C15:
			message = "Transaction ID mismatch error.";
			break;
		case 0x0C16:
			message = "Protocol not recognizable.";
			break;
		case 0x0C17:
			message = "(WIN) Invalid port address.";
			break;
		case 0x0C1B:
			message = "ERO is terminating.";
			break;
		case 0x0C1C:
			message = "Internal error: data buffer overflow.";
			break;
		case 0x0C1D:
			message = "Invalid checksum on server side received.";
			break;
		case 0x0C1E:
			message = "Invalid checksum on client side received.";
			break;
		case 0x0C1F:
			message = "(WIN) Port not available.";
			break;
		case 0x0C20:
			message = "(WIN) Port not opened.";
			break;
		case 0x0C21:
			message = "(WIN) Unable to find TPS.";
			break;
		case 0x0C22:
			message = "Extended Runtime Operation could not be started.";
			break;
		case 0x0C23:
			message = "Att to send cons reqs";
			break;
		case 0x0C24:
			message = "TPS has gone to sleep. Wait and try again.";
			break;
		case 0x0C25:
			message = "TPS has shut down. Wait and try again.";
			break;
		
		// The 0x22xx group covers positioning, target acquisition and supply voltage results.
		case 0x2200:
			message = "Position not reached";
			break;
		case 0x2201:
			message = "Positioning not possible due to mounted EDM";
			break;
		case 0x2202:
			message = "Angle measurement error";
			break;
		case 0x2203:
			message = "Motorisation error";
			break;
		case 0x2204:
			message = "Position not exactly reached";
			break;
		case 0x2205:
			message = "Deviation measurement error";
			break;
		case 0x2206:
			message = "No target detected";
			break;
		case 0x2207:
			message = "Multiple target detected";
			break;
		case 0x2208:
			message = "Bad environment conditions";
			break;
		case 0x2209:
			message = "Error in target acquisition";
			break;
		case 0x220A:
			message = "Target acquisition not enabled";
			break;
		case 0x220B:
			message = "ATR-Calibration failed";
			break;
		case 0x220C:
			message = "Target position not exactly reached";
			break;
		case 0x220D:
			message = "Info: dist. measurement has been started";
			break;
		case 0x220E:
			message = "External Supply voltage is too high";
			break;
		case 0x220F:
			message = "Int. or ext. Supply voltage is too low";
			break;
		case 0x2210:
			message = "Working area not set";
			break;
		case 0x2211:
			message = "Power search data array is filled";
			break;
		case 0x2212:
			message = "No data available";
			break;
		
		// 0x2401 is the only code handled in the 0x24xx range.
		case 0x2401:
			message = "Command changed from ALL to DIST";
			break;
		
		// The final group holds the single 0x31xx code and the 0x33xx file-transfer codes.
		case 0x3100:
			message = "KDM device is not available.";
			break;
		case 0x3300:
			message = "File access error";
			break;
		case 0x3301:
			message = "block number was not the expected one";
			break;
		case 0x3302:
			message = "Not enough space on device to proceed uploading";
			break;
		case 0x3303:
			message = "Rename of file failed.";
			break;
		case 0x3304:
			message = "invalid parameter as input";
			break;
		}
		
		// Returns either the matched text or the hex fallback built before the switch.
		return message;
	}
}
