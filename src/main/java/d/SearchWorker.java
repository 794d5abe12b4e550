package d;

import android.content.SharedPreferences;

import com.obvario.acsandroid.SearchOtherActivity;

import java.nio.charset.StandardCharsets;

import app.controller.UdpDeviceController;
import app.settings.SettingsStore;

/**
 * Runs a controller request off the main thread. Mode 7 backs up (searchPort 901) or restores
 * (searchPort 902) the data of the search screen's controller, and posts the outcome to the
 * screen's searchHelper.
 */
public final class SearchWorker
implements Runnable {
    public final int mode;
    public final SearchOtherActivity activity;

    public SearchWorker(int mode, SearchOtherActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.mode != 7) {
            return;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefsFile", 0);
        String slot = "WG" + String.valueOf(activity.controllerIndex);
        UdpDeviceController controller = new UdpDeviceController(SettingsStore.getValue(sharedPreferences, slot + "WgSettingControllerSN"));
        String address = SettingsStore.getValue(sharedPreferences, slot + "WgSettingControllerIP");
        if (address.length() > 0) {
            controller.host = address;
        }
        controller.port = activity.searchPort;
        // The controller copies its whole data, which takes up to five minutes.
        controller.timeOut = 300000;
        byte[] frame = new byte[64];
        frame[1] = (byte) (activity.searchPort == 901 ? UdpDeviceController.CMD_BACKUP : UdpDeviceController.CMD_RESTORE);
        int ret = controller.sendRawRequest(frame);
        String outcome = ret == -13 ? UdpDeviceController.getErrorMessage(activity, ret)
                : new String(controller.response, 8, controller.response.length - 8, StandardCharsets.UTF_8).trim();
        if (ret == 1 && activity.searchPort == 901) {
            SettingsStore.putValue(sharedPreferences, slot + "WgSettingPrivilegesBackupInfo", outcome);
        }
        activity.searchHelper.obtainMessage(0, outcome).sendToTarget();
    }
}
