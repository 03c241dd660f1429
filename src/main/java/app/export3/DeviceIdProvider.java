/*
 * Builds a device identifier by trying several sources in a fixed order and keeping the first
 * non-empty one. getDeviceId2 reads the build serial first only for some row indexes, then tries a
 * SHA-256 hash of the MediaDrm device unique id, then, below Android 8, the ANDROID_ID setting and
 * the telephony device id, and finally getSerialNumber. A prefix shows where some results came
 * from: "DRM:" marks the hashed id and "A:" marks a random substitute for a denied serial.
 */
package app.export3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import text.StringFormat;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdProvider {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Encodes each byte as two uppercase hex digits, high nibble first, so a 32-byte SHA-256
     * digest becomes 64 characters and byte 0xAF becomes "AF".
     */
    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -81 into 175, so both indexes below
            // fall within 0..15.
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    protected final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    @SuppressLint("HardwareIds")
    protected String getSerialNumber() {
        String result;
        try {
            // Before API 26 the static Build.SERIAL field is read; from API 26 on, Build.getSerial
            // is called, and it can throw SecurityException without the needed permission.
            if (Build.VERSION.SDK_INT < 26) {
                result = Build.SERIAL;
            } else {
                try {
                    result = Build.getSerial();
                } catch (SecurityException se) {
                    // A denied serial read yields "A:" plus a fresh random UUID, so this value
                    // changes on every call.
                    result = StringFormat.format("A:%s", UUID.randomUUID().toString());
                }
            }
        } catch (Exception e) {
            // Any other failure gives a bare random UUID.
            result = UUID.randomUUID().toString();
        }
        // Callers get an empty string here, never null.
        if (result == null) {
            result = "";
        }

        return result;
    }

    public String getDeviceId2(int rowIndex) {
        // Only row indexes 1 and 2 try the serial first; every other index starts with MediaDrm.
        boolean mustUseTac = ((rowIndex == 1) || (rowIndex == 2));
        String result = null;
        // Try to get the serial number.
        if (mustUseTac) {
            result = getSerialNumber();
        }
        // If result is still empty, try to get the deviceid from MediaDrm.
        if ((result == null) || result.isEmpty()) {
            // MediaDrm needs API 18, so older devices go straight to the later fallbacks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Try to get the deviceid.
                String deviceId = null;
                final UUID WIDEVINE_UUID = new UUID(0xedef8ba979d64aceL, 0xa3c827dcd51d21edL);
                MediaDrm drm = null;
                try {
                    drm = new MediaDrm(WIDEVINE_UUID);
                    byte[] deviceUniqueId = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                    // The unique id is hashed with SHA-256 and hex-encoded, giving a fixed
                    // 64-character value.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(deviceUniqueId);
                    byte[] bytes = digest.digest();
                    deviceId = toHex(bytes);
                } catch (Exception e) {
                    // Any failure, including a device without this DRM scheme, leaves deviceId
                    // empty so the later fallbacks run.
                    deviceId = "";
                } finally {
                    // The MediaDrm object is freed in finally even when hashing fails: close on
                    // API 28 and later, release before that.
                    if (drm != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            drm.close();
                        } else {
                            drm.release();
                        }
                    }
                }
                if (!deviceId.isEmpty()) {
                    result = "DRM:" + deviceId;
                }
            }
        }
        // If result is still empty and Android version is before 8, try to get the android_id.
        if (((result == null) || result.isEmpty()) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            try {
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A null ANDROID_ID or the single fixed value compared here is ignored, leaving
                // result empty so the telephony source is tried.
                if (android_id != null && !"9774d56d682e549c".equals(android_id)) {
                    result = android_id;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        // If result is still empty and Android version is before 8, try to get the deviceid from telephony service.
        if (((result == null) || result.isEmpty()) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception, such as a missing telephony service or a denied permission,
                // leaves result as it was.
                result = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The last resort is getSerialNumber, so the method never returns null, though it can
        // still return an empty string.
        if ((result == null) || result.isEmpty()) {
            result = getSerialNumber();
        }

        return result;
    }
}
