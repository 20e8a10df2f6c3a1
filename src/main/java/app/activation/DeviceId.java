/*
 * Keeps one installation UUID per process in a static field. The first constructor call fills it
 * from shared preferences or derives a new one and stores it, and later calls find it already set
 * and do nothing. A derived value is a name-based UUID of the ANDROID_ID, or of the telephony
 * device id when ANDROID_ID equals the excluded value. It is random when that device id is null.
 */
package app.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceId {

    public static UUID installId = null;

    public DeviceId(Context context) {
        // Checked again inside the class lock so that two threads constructing at once derive and
        // write only one value.
        if (installId == null) {
            synchronized (DeviceId.class) {
                if (installId == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
                    String key = PREF_KEY;
                    String stored = prefs.getString(key, null);
                    if (stored != null) {
                        installId = UUID.fromString(stored);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        try {
                            // For this particular ANDROID_ID value the telephony device id is used instead
                            String excludedAndroidId = "9774d56d682e549c";
                            if (!excludedAndroidId.equals(androidId)) {
                                String charset = "utf8";
                                installId = UUID.nameUUIDFromBytes(androidId.getBytes(charset));
                            } else {
                                TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
                                String deviceId = telephony.getDeviceId();
                                // nameUUIDFromBytes always gives the same UUID for the same bytes,
                                // so a device id yields a repeatable value; randomUUID is used
                                // only when no device id is returned.
                                installId = deviceId != null? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : java.util.UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // commit writes synchronously, so the string is stored before the
                        // constructor returns, and later launches take the stored branch.
                        prefs.edit().putString(key, installId.toString()).commit();
                    }
                }
            }
        }
    }

    /**
     * Static fields are set during class initialization, before any constructor runs, so the
     * constructor can use these despite their later position.
     */
    public static final String PREF_KEY = new StringBuilder("d").append("e").append("vic").append("e").append("_id").toString();
    public static final String PREFS_FILE_NAME = new StringBuilder("d").append("e").append("vic").append("e").append("_id.xml").toString();
}
