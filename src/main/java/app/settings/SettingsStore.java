package app.settings;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The app's settings, kept in the preferences file "MyPrefsFile". Keys of one controller are
 * stored per slot as "WG" + slot + key, the slot being the selected controller index (empty
 * means 1); every other key is global. The fields hold the selected controller's values as last
 * loaded.
 */
public final class SettingsStore {

    /** Keys stored per controller slot; the dialog listeners clear the same list. */
    public static final List<String> CONTROLLER_KEYS = Arrays.asList("WgSettingOtherTemp,wgSettingDoorName1,wgSettingDoorName2,wgSettingDoorName3,wgSettingDoorName4,WgSettingControllerSN,WgSettingSound,WgSettingOpenKey,WgSettingOpenKeyCrc,WgSettingControllerWEBStatusTemp,WgSettingControllerIPTemp,WgSettingControllerIP,WgSettingOpenKeyOption,WgSettingControllerSubverTemp,WgSettingControllerSelectSN,WgSettingControllerSelectIP,WgSettingVibrate,WgSettingLastOpenDoorInfo,WgSettingControllerPort,ControllerSN,WgSettingControllerSNWithVersion,WgSettingControllerSearchedVersion,WgSettingUpgradeNeedRejoin,WgSettingOpenKeyCrcCloud,WgSettingDisplayMoreDoor".split(","));

    /** Serial number of the joined controller, empty when none is joined. */
    public static String controllerSn = "";
    /** Serial number of the controller the security screen works on. */
    public static String targetSn = "";
    /** The open key (password) and the controller's check sum for it. */
    public static String openKey = "";
    public static String secondKey = "";
    public static int socketPort = 60000;
    public static boolean soundEnabled = true;
    public static String wifiMac = "";
    /** Set when the searched controller still has the default address 192.168.0.0. */
    public static boolean defaultIpDetected = false;

    private SettingsStore() {
    }

    private static String storedKey(SharedPreferences prefs, String key) {
        if (!CONTROLLER_KEYS.contains(key)) {
            return key;
        }
        String index = prefs.getString("WgSettingControllerIndex", "");
        return "WG" + (index.length() > 0 ? index : "1") + key;
    }

    public static String getValue(SharedPreferences prefs, String key) {
        return prefs.getString(storedKey(prefs, key), "");
    }

    public static void putValue(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(storedKey(prefs, key), value).commit();
    }

    /** Fills the fields from the selected controller's slot. */
    public static void loadSettings(SharedPreferences prefs) {
        controllerSn = getValue(prefs, "WgSettingControllerSN");
        openKey = getValue(prefs, "WgSettingOpenKey");
        secondKey = getValue(prefs, "WgSettingOpenKeyCrc");
        String port = getValue(prefs, "WgSettingControllerPort");
        socketPort = port.length() > 0 ? Integer.parseInt(port) : 60000;
        soundEnabled = !getValue(prefs, "WgSettingSound").equals("0");
        wifiMac = getValue(prefs, "WgSettingWIFIMAC");
    }

    /** Puts the app back on a single controller, the one in slot 1. */
    public static void resetControllers(SharedPreferences prefs) {
        putValue(prefs, "WgSettingControllerIndex", "1");
        loadSettings(prefs);
    }
}
