/*
 * Collects unrelated static helpers that share no state and can be called in any order. Two work
 * on raw bytes: one turns text into ASCII bytes, the other tests whether a byte pattern sits at a
 * given offset of a larger buffer. A sign comparator orders two ints by sign alone. The largest
 * method maps a numeric device status code to a fixed English message, falling back to a hex
 * rendering of the code. The last one adds a do-nothing timing animation to a list before handing
 * it to an AnimatorSet, so the set runs as long as its longest child.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import text.StringFormat;

/** Utility methods for byte arrays, animations and device error codes */
public class SensorUtils {
    /** Encodes a string as an ASCII byte-array */
    public static byte[] toAsciiBytes(String string) {
        // String.getBytes looks up the charset by its name at run time, which is why the checked
        // UnsupportedEncodingException has to be handled here; a null string fails with
        // NullPointerException before any lookup happens.
        try {
            return string.getBytes("ASCII");

        } catch (UnsupportedEncodingException e) {
            // Turns the checked exception into an unchecked one so callers need no throws clause.
            // Java platforms are required to support US-ASCII, and this name is a standard alias
            // for it, so this branch is not expected to run; the caught exception is kept as the
            // cause.
            throw new RuntimeException("ASCII not found!", e);
        }
    }

    /** Whether a data array contains a certain data-fragment at a certain position */
    public static boolean matchesAt(byte[] data, byte[] match, int pos) {
        // Calling getClass on each argument forces a NullPointerException up front, data first and
        // then match, before any length arithmetic; the returned Class itself is not used.
        data.getClass();
        match.getClass();

        // Rejects a pattern that would run past the end of data. For data of length 5 and match of
        // length 2, pos 3 gives 5 and is allowed, while pos 4 gives 6 and returns false. An empty
        // match passes for any pos up to data.length and then returns true without comparing
        // anything. pos is expected to be zero or more, as only the upper end is checked here.
        if (pos + match.length > data.length) {
            return false;
        }
        // Compares byte by byte starting at pos and stops at the first difference. For data
        // {1,2,3,4} and match {3,4}, pos 2 compares 3 with 3 and 4 with 4 and returns true, while
        // pos 1 compares 2 with 3 and returns false at once. Bytes compare as signed values, which
        // does not matter for equality.
        for (int i = 0; i < match.length; i++) {
            if (data[pos + i] != match[i]) {
                return false;
            }
        }
        // Reached only when every byte of match equals the byte at the same offset from pos.
        return true;
    }

    /** Compares two integers by their sign */
    public static int compareSign(int primary, int secondary) {
        // Only signs are looked at, never magnitudes, and secondary is consulted only when primary is zero.
        // For example, (-5, 9) gives -1, (3, 100) gives 1, (0, 9) gives 1 and (0, -2) gives -1.
        if (primary < 0) {
            return -1;
        } else if (primary > 0) {
            return 1;
        } else if (secondary < 0) {
            return -1;
        } else if (secondary > 0) {
            return 1;
        }
        // Both arguments being zero is the only way to get 0.
        return 0;
    }

    /** Returns a string that describes an error code returned by the device. */
    public static String describeError(int error) {
        // The fallback message is built first and kept whenever the switch below has no case for
        // the code. The pattern asks for at least four upper-case hex digits, zero-padded, so 11
        // (0x000B) reads as 000B : unknown error. Locale.ENGLISH fixes the formatting so the
        // device locale does not change the text.
        String errorStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%04X : unknown error", error);
        // Codes are grouped by their high byte: 0x00xx general results, 0x01xx angle, inclination
        // and peak errors, 0x02xx ATR, 0x03xx EDM, 0x05xx measurement warnings and errors, 0x07xx
        // motorization, 0x09xx character sets and layers, 0x0Cxx communication and RPC, 0x22xx
        // positioning and target search, then single codes at 0x2401 and 0x3100 and a 0x33xx file
        // group. Gaps inside a group, such as 0x000B or 0x0013, have no case and keep the fallback
        // text.
        switch (error) {
            // Zero means success, yet it still gets a message, so a caller cannot tell success
            // from failure by whether text came back; it has to test the code itself.
            case 0x0000:
                errorStr = "Function successfully completed.";
                break;
            case 0x0001:
                errorStr = "Unknown error, result unspecified.";
                break;
            case 0x0002:
                errorStr = "Invalid parameter detected. Result unspecified.";
                break;
            case 0x0003:
                errorStr = "Invalid result.";
                break;
            case 0x0004:
                errorStr = "Fatal error.";
                break;
            case 0x0005:
                errorStr = "Not implemented yet.";
                break;
            case 0x0006:
                errorStr = "Function execution timed out. Result unspecified.";
                break;
            case 0x0007:
                errorStr = "Parameter setup for subsystem is incomplete.";
                break;
            case 0x0008:
                errorStr = "Function execution has been aborted.";
                break;
            case 0x0009:
                errorStr = "Fatal error - not enough memory.";
                break;
            case 0x000A:
                errorStr = "Fatal error - subsystem not initialized.";
                break;
            case 0x000C:
                errorStr = "Subsystem is down.";
                break;
            case 0x000D:
                errorStr = "System busy/already in use of another process.Cannot execute function.";
                break;
            case 0x000E:
                errorStr = "Fatal error - hardware failure.";
                break;
            case 0x000F:
                errorStr = "Execution of application has been aborted (SHIFTESC).";
                break;
            case 0x0010:
                errorStr = "Operation aborted - insufficient power supply level.";
                break;
            case 0x0011:
                errorStr = "Invalid version of file, ...";
                break;
            case 0x0012:
                errorStr = "Battery empty";
                break;
            case 0x0014:
                errorStr = "No event pending.";
                break;
            case 0x0015:
                errorStr = "Out of temperature range";
                break;
            case 0x0016:
                errorStr = "Instrument tilting out of range";
                break;
            case 0x0017:
                errorStr = "Communication error";
                break;
            case 0x0018:
                errorStr = "GRC_TYPE Input 'do no action'";
                break;
            case 0x0019:
                errorStr = "Instr. run into the sleep mode";
                break;
            case 0x001A:
                errorStr = "Function not successfully completed.";
                break;
            case 0x001B:
                errorStr = "Not available";
                break;
            case 0x001C:
                errorStr = "Overflow error";
                break;
            case 0x001D:
                errorStr = "System or subsystem has been stopped";
                break;
            // The 0x01xx group is not contiguous: 0x0106 to 0x0109 and 0x0119 to 0x012B fall
            // through to the fallback text.
            case 0x0101:
                errorStr = "Angles and Inclinations not valid";
                break;
            case 0x0102:
                errorStr = "Inclinations not valid";
                break;
            case 0x0103:
                errorStr = "Value accuracies not reached";
                break;
            case 0x0104:
                errorStr = "Angle-accuracies not reached";
                break;
            case 0x0105:
                errorStr = "Inclination accuracies not reached";
                break;
            case 0x010A:
                errorStr = "No write access allowed";
                break;
            case 0x010B:
                errorStr = "Value out of range";
                break;
            case 0x010C:
                errorStr = "Function aborted due to interrupt";
                break;
            case 0x010D:
                errorStr = "Hz moved during incline measurement";
                break;
            case 0x010E:
                errorStr = "Troubles with operation system";
                break;
            case 0x010F:
                errorStr = "Overflow at parameter values";
                break;
            case 0x0110:
                errorStr = "Too less peaks";
                break;
            case 0x0111:
                errorStr = "Reading timeout";
                break;
            case 0x0112:
                errorStr = "Too many exposures wanted";
                break;
            case 0x0113:
                errorStr = "Picture height out of range";
                break;
            case 0x0114:
                errorStr = "Positive exposure dynamic overflow";
                break;
            case 0x0115:
                errorStr = "Negative exposure dynamic overflow";
                break;
            case 0x0116:
                errorStr = "Exposure time overflow";
                break;
            case 0x0117:
                errorStr = "Picture under-exposured";
                break;
            case 0x0118:
                errorStr = "Picture over-exposured";
                break;
            case 0x012C:
                errorStr = "Too many peaks detected";
                break;
            case 0x012D:
                errorStr = "Too less peaks detected";
                break;
            case 0x012E:
                errorStr = "Peak too slim";
                break;
            case 0x012F:
                errorStr = "Peak to wide";
                break;
            case 0x0130:
                errorStr = "Bad peak difference";
                break;
            case 0x0131:
                errorStr = "Too less peak amplitude";
                break;
            case 0x0132:
                errorStr = "Inhomogen peak amplitudes";
                break;
            case 0x0133:
                errorStr = "No peak decoding possible";
                break;
            case 0x0134:
                errorStr = "Peak decoding not stable";
                break;
            case 0x0135:
                errorStr = "Too less valid fine peaks";
                break;
            // Texts in this group name the ATR subsystem; 0x0208, 0x0209 and 0x020E have no case
            // and get the hex fallback.
            case 0x0200:
                errorStr = "ATR-System is not ready.";
                break;
            case 0x0201:
                errorStr = "Result isn't available yet.";
                break;
            case 0x0202:
                errorStr = "Several Targets detected.";
                break;
            case 0x0203:
                errorStr = "Spot is too big for analyse.";
                break;
            case 0x0204:
                errorStr = "Background is too bright.";
                break;
            case 0x0205:
                errorStr = "No targets detected.";
                break;
            case 0x0206:
                errorStr = "Accuracy worse than asked for.";
                break;
            case 0x0207:
                errorStr = "Spot is on the edge of the sensing area.";
                break;
            case 0x020A:
                errorStr = "Blooming or spot on edge detected.";
                break;
            case 0x020B:
                errorStr = "ATR isn't in a continuous mode.";
                break;
            case 0x020C:
                errorStr = "Not the spot of the own target illuminator.";
                break;
            case 0x020D:
                errorStr = "Communication error to sensor (ATR).";
                break;
            case 0x020F:
                errorStr = "No Spot detected in Hz-direction.";
                break;
            case 0x0210:
                errorStr = "No Spot detected in V-direction.";
                break;
            case 0x0211:
                errorStr = "Strange light in Hz-direction.";
                break;
            case 0x0212:
                errorStr = "Strange light in V-direction.";
                break;
            case 0x0213:
                errorStr = "On multiple ATA_SLDR_OpenTransfer.";
                break;
            case 0x0214:
                errorStr = "No ATA_SLDR_OpenTransfer happened.";
                break;
            // Codes 0x0215 to 0x0219 carry exactly the same texts as 0x0320 to 0x0324 further
            // down, so the returned text alone does not tell which of the two codes was reported.
            case 0x0215:
                errorStr =
                    "Unexpected data format received.";
                break;
            case 0x0216:
                errorStr =
                    "Checksum error in transmitted data.";
                break;
            case 0x0217:
                errorStr =
                    "Address out of valid range.";
                break;
            case 0x0218:
                errorStr =
                    "Firmware file has invalid format.";
                break;
            case 0x0219:
                errorStr =
                    "Current (loaded) firmware doesn't support upload.";
                break;
            case 0x021A:
                errorStr = "PS-System is not ready.";
                break;
            case 0x021B:
                errorStr = "ATR system error";
                break;
            // The 0x03xx group covers the EDM sensor; 0x0318 to 0x031D and 0x0325 to 0x0327 have
            // no case. 0x0305 maps to the word Obsolete rather than to a cause.
            case 0x0301:
                errorStr = "Fatal EDM sensor error.";
                break;
            case 0x0302:
                errorStr =
                    "Invalid command or unknown command, see command syntax.";
                break;
            case 0x0303:
                errorStr = "Boomerang error.";
                break;
            case 0x0304:
                errorStr =
                    "Received signal to low, prisma to far away, or natural barrier, bad environment, etc.";
                break;
            case 0x0305:
                errorStr = "Obsolete";
                break;
            case 0x0306:
                errorStr =
                    "Received signal to strong, prisma to near, strangerlight effect.";
                break;
            case 0x0307:
                errorStr =
                    "Timeout, measuring time exceeded (signal too weak,beam interrupted,..)";
                break;
            case 0x0308:
                errorStr = "Too much turbulences or distractions";
                break;
            case 0x0309:
                errorStr = "Filter motor defective";
                break;
            case 0x030A:
                errorStr = "Device like EGL, DL is not installed.";
                break;
            case 0x030B:
                errorStr =
                    "Search result invalid. For the exact explanation see in the description of the called function.";
                break;
            case 0x030C:
                errorStr =
                    "Communication ok, but an error reported from theEDM sensor.";
                break;
            case 0x030D:
                errorStr = "No service password is set.";
                break;
            case 0x030E:
                errorStr = "Communication ok, but an unexpected answer received.";
                break;
            case 0x030F:
                errorStr = "Data send error, sending buffer is full.";
                break;
            case 0x0310:
                errorStr = "Data receive error, like parity buffer overflow.";
                break;
            case 0x0311:
                errorStr = "Internal EDM subsystem error.";
                break;
            case 0x0312:
                errorStr =
                    "Sensor is working already, abort current measuring first.";
                break;
            case 0x0313:
                errorStr = "No measurement activity started.";
                break;
            case 0x0314:
                errorStr =
                    "Calculated checksum, resp. received data wrong (only in binary communication mode possible).";
                break;
            case 0x0315:
                errorStr =
                    "During start up or shut down phase an error occurred. It is saved in the DEL buffer.";
                break;
            case 0x0316:
                errorStr = "Red laser not available on this sensor HW.";
                break;
            case 0x0317:
                errorStr =
                    "Measurement will be aborted (will be used for the laser security)";
                break;
            case 0x031E:
                errorStr = "Multiple OpenTransfer calls.";
                break;
            case 0x031F:
                errorStr = "No OpenTransfer happened.";
                break;
            case 0x0320:
                errorStr =
                    "Unexpected data format received.";
                break;
            case 0x0321:
                errorStr =
                    "Checksum error in transmitted data.";
                break;
            case 0x0322:
                errorStr =
                    "Address out of valid range.";
                break;
            case 0x0323:
                errorStr =
                    "Firmware file has invalid format.";
                break;
            case 0x0324:
                errorStr =
                    "Current (loaded) firmware doesn't support upload.";
                break;
            // Unlike the hex fallback, this code has its own fixed text that marks the error as
            // undocumented by the sensor.
            case 0x0328:
                errorStr =
                    "Undocumented error from the EDM sensor, should not occur.";
                break;
            case 0x0332:
                errorStr = "Out of distance range (dist too small or large)";
                break;
            case 0x0333:
                errorStr = "Signal to noise ratio too small";
                break;
            case 0x0334:
                errorStr = "Noise to high";
                break;
            case 0x0335:
                errorStr = "Password is not set";
                break;
            case 0x0336:
                errorStr =
                    "Elapsed time between prepare und start fast measurement for ATR to long";
                break;
            case 0x0337:
                errorStr =
                    "Possibly more than one target (also a sensor error)";
                break;
            // From here several entries are warnings or information rather than failures, as their
            // text says, so getting a description back does not by itself mean the measurement
            // failed.
            case 0x0503:
                errorStr = "Warning: measurement without full correction";
                break;
            case 0x0504:
                errorStr = "Info : accuracy can not be guarantee";
                break;
            case 0x0505:
                errorStr = "Warning: only angle measurement valid";
                break;
            case 0x0508:
                errorStr =
                    "Warning: only angle measurement valid but without full correction";
                break;
            case 0x0509:
                errorStr =
                    "Info : only angle measurement valid but accuracy cannot be guarantee";
                break;
            case 0x050A:
                errorStr = "Error : no angle measurement";
                break;
            case 0x050B:
                errorStr =
                    "Error : wrong setting of PPM or MM on EDM";
                break;
            case 0x050C:
                errorStr =
                    "Error :distance measurement not done (no aim, etc.)";
                break;
            case 0x050D:
                errorStr =
                    "Error : system is busy (no measurement done)";
                break;
            case 0x050E:
                errorStr =
                    "Error : no signal on EDM (only in signal mode)";
                break;
            // The motorization states run without gaps from 0x0700 to 0x0708.
            case 0x0700:
                errorStr =
                    "Motorization is not ready";
                break;
            case 0x0701:
                errorStr =
                    "Motorization is handling another task";
                break;
            case 0x0702:
                errorStr =
                    "Motorization is not in velocity mode";
                break;
            case 0x0703:
                errorStr =
                    "Motorization is in the wrong mode or busy";
                break;
            case 0x0704:
                errorStr =
                    "Motorization is not in posit mode";
                break;
            case 0x0705:
                errorStr =
                    "Motorization is not in service mode";
                break;
            case 0x0706:
                errorStr =
                    "Motorization is handling no task";
                break;
            case 0x0707:
                errorStr =
                    "Motorization is not in tracking mode";
                break;
            case 0x0708:
                errorStr =
                    "Motorization is not in spiral mode";
                break;
            // The 0x09xx entries run without gaps from 0x0901 to 0x0911 and concern character
            // sets, layers and the memory they use.
            case 0x0901:
                errorStr =
                    "Loading process already opened";
                break;
            case 0x0902:
                errorStr =
                    "Transfer not opened";
                break;
            case 0x0903:
                errorStr =
                    "Unknown character set";
                break;
            case 0x0904:
                errorStr =
                    "Display module not present";
                break;
            case 0x0905:
                errorStr =
                    "Character set already exists";
                break;
            case 0x0906:
                errorStr =
                    "Character set cannot be deleted";
                break;
            case 0x0907:
                errorStr =
                    "Memory cannot be allocated";
                break;
            case 0x0908:
                errorStr =
                    "Character set still used";
                break;
            case 0x0909:
                errorStr =
                    "Charset cannot be deleted or is protected";
                break;
            case 0x090A:
                errorStr =
                    "Attempt to copy a character block outside the allocated memory";
                break;
            case 0x090B:
                errorStr =
                    "Error during release of allocated memory";
                break;
            case 0x090C:
                errorStr =
                    "Number of bytes specified in header does not match the bytes read";
                break;
            case 0x090D:
                errorStr =
                    "Allocated memory could not be released";
                break;
            case 0x090E:
                errorStr =
                    "Max. number of character sets already loaded";
                break;
            case 0x090F:
                errorStr =
                    "Layer cannot be deleted";
                break;
            case 0x0910:
                errorStr =
                    "Required layer does not exist";
                break;
            case 0x0911:
                errorStr =
                    "Layer length exceeds maximum";
                break;
            // 0x0C00 asks to start an Extended Runtime Operation rather than reporting a failure;
            // the rest of the 0x0Cxx group concerns request encoding, transport, checksums and the
            // link to the device. Missing numbers such as 0x0C0C, 0x0C10, 0x0C11, 0x0C13, 0x0C14
            // and 0x0C18 to 0x0C1A keep the fallback text.
            case 0x0C00:
                errorStr =
                    "Initiate Extended Runtime Operation (ERO).";
                break;
            case 0x0C01:
                errorStr =
                    "Cannot encode arguments in client.";
                break;
            case 0x0C02:
                errorStr =
                    "Cannot decode results in client.";
                break;
            case 0x0C03:
                errorStr =
                    "Hardware error while sending.";
                break;
            case 0x0C04:
                errorStr =
                    "Hardware error while receiving.";
                break;
            case 0x0C05:
                errorStr =
                    "Request timed out.";
                break;
            case 0x0C06:
                errorStr =
                    "Packet format error.";
                break;
            case 0x0C07:
                errorStr =
                    "Version mismatch between client and server.";
                break;
            case 0x0C08:
                errorStr =
                    "Cannot decode arguments in server.";
                break;
            case 0x0C09:
                errorStr =
                    "Unknown RPC, procedure ID invalid.";
                break;
            case 0x0C0A:
                errorStr =
                    "Cannot encode results in server.";
                break;
            case 0x0C0B:
                errorStr =
                    "Unspecified generic system error.";
                break;
            case 0x0C0D:
                errorStr =
                    "Unspecified error.";
                break;
            case 0x0C0E:
                errorStr =
                    "Binary protocol not available.";
                break;
            case 0x0C0F:
                errorStr =
                    "Call interrupted.";
                break;
            case 0x0C12:
                errorStr =
                    "Protocol needs 8bit encoded characters.";
                break;
            case 0x0C15:
                errorStr =
                    "Transaction ID mismatch error.";
                break;
            case 0x0C16:
                errorStr =
                    "Protocol not recognizable.";
                break;
            case 0x0C17:
                errorStr =
                    "(WIN) Invalid port address.";
                break;
            case 0x0C1B:
                errorStr =
                    "ERO is terminating.";
                break;
            case 0x0C1C:
                errorStr =
                    "Internal error: data buffer overflow.";
                break;
            case 0x0C1D:
                errorStr =
                    "Invalid checksum on server side received.";
                break;
            case 0x0C1E:
                errorStr =
                    "Invalid checksum on client side received.";
                break;
            case 0x0C1F:
                errorStr =
                    "(WIN) Port not available.";
                break;
            case 0x0C20:
                errorStr =
                    "(WIN) Port not opened.";
                break;
            case 0x0C21:
                errorStr =
                    "(WIN) Unable to find TPS.";
                break;
            case 0x0C22:
                errorStr =
                    "Extended Runtime Operation could not be started.";
                break;
            case 0x0C23:
                errorStr =
                    "Att to send cons reqs";
                break;
            case 0x0C24:
                errorStr =
                    "TPS has gone to sleep. Wait and try again.";
                break;
            case 0x0C25:
                errorStr =
                    "TPS has shut down. Wait and try again.";
                break;
            // The 0x22xx group runs from 0x2200 to 0x2212 without gaps; 0x220D only reports that a
            // distance measurement has started.
            case 0x2200:
                errorStr =
                    "Position not reached";
                break;
            case 0x2201:
                errorStr =
                    "Positioning not possible due to mounted EDM";
                break;
            case 0x2202:
                errorStr =
                    "Angle measurement error";
                break;
            case 0x2203:
                errorStr =
                    "Motorisation error";
                break;
            case 0x2204:
                errorStr =
                    "Position not exactly reached";
                break;
            case 0x2205:
                errorStr =
                    "Deviation measurement error";
                break;
            case 0x2206:
                errorStr =
                    "No target detected";
                break;
            case 0x2207:
                errorStr =
                    "Multiple target detected";
                break;
            case 0x2208:
                errorStr =
                    "Bad environment conditions";
                break;
            case 0x2209:
                errorStr =
                    "Error in target acquisition";
                break;
            case 0x220A:
                errorStr =
                    "Target acquisition not enabled";
                break;
            case 0x220B:
                errorStr =
                    "ATR-Calibration failed";
                break;
            case 0x220C:
                errorStr =
                    "Target position not exactly reached";
                break;
            case 0x220D:
                errorStr =
                    "Info: dist. measurement has been started";
                break;
            case 0x220E:
                errorStr =
                    "External Supply voltage is too high";
                break;
            case 0x220F:
                errorStr =
                    "Int. or ext. Supply voltage is too low";
                break;
            case 0x2210:
                errorStr =
                    "Working area not set";
                break;
            case 0x2211:
                errorStr =
                    "Power search data array is filled";
                break;
            case 0x2212:
                errorStr =
                    "No data available";
                break;
            // This code reports that a command was changed, not that it failed.
            case 0x2401:
                errorStr =
                    "Command changed from ALL to DIST";
                break;
            case 0x3100:
                errorStr =
                    "KDM device is not available.";
                break;
            // The 0x33xx codes, 0x3300 to 0x3304, concern file access and uploads to the device.
            case 0x3300:
                errorStr =
                    "File access error";
                break;
            case 0x3301:
                errorStr =
                    "block number was not the expected one";
                break;
            case 0x3302:
                errorStr =
                    "Not enough space on device to proceed uploading";
                break;
            case 0x3303:
                errorStr =
                    "Rename of file failed.";
                break;
            case 0x3304:
                errorStr =
                    "invalid parameter as input";
                break;
            // Any code without a case, including negative values and anything above 0x3304, keeps
            // the hex fallback built before the switch.
            default:
                break;
        }
        // Never null: either one of the listed texts or the fallback.
        return errorStr;
    }

    /** Plays the given set of animations simultaneously, but in such a way that the Animator
     * is still running until the last animation has finished. */
    public static void playTogetherPadded(AnimatorSet parent, List<Animator> anims) {
        // The size is read before the padding animation is added, so the loop below measures only
        // the caller's animations.
        int childCount = anims.size();

        // Tracks the latest end time among the animations, measured from the moment the set
        // starts; with an empty list it stays 0 and the padding animation gets zero duration.
        long playDuration = 0;
        for (int i = 0; i < childCount; i++) {
            Animator anim = anims.get(i);

            // An animation ends at its start delay plus its duration. For one with delay 100 ms
            // and duration 300 ms and another with delay 0 and duration 250 ms, the slots are 400
            // and 250, so playDuration becomes 400.
            long slotDuration = anim.getStartDelay() + anim.getDuration();
            playDuration = Math.max(playDuration, slotDuration);
        }

        // Add a padding animation that is as long as the longest animation
        Animator padAnim = ValueAnimator.ofInt(0, 0);
        // No start delay is set on the padding animator, so it starts with the set and ends
        // exactly when the latest real animation ends. ofInt(0, 0) only animates a constant and
        // has no target, so it adds running time without any visible change.
        padAnim.setDuration(playDuration);
        // Inserts into the caller's list, so that list is changed after the call and must accept
        // add; an immutable or fixed-size list throws UnsupportedOperationException. Index 0 makes
        // the pad the first child of the set.
        anims.add(0, padAnim);

        // playTogether starts every child when the set starts, and each child's own start delay
        // still applies, which is why the padding length uses delay plus duration.
        parent.playTogether(anims);
    }
}
