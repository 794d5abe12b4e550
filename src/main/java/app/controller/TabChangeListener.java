/*
 * Reacts to tab changes on the door screen by switching the selected controller or, for tab 7,
 * offering to clear controllers. For any other tab, the text after the first three characters of
 * the tab id is stored as WgSettingControllerIndex and SettingsStore is reloaded. The screen then
 * either opens simple settings or rebuilds its door view. The activity's tabListening flag lets
 * the listener skip one change that it triggers itself.
 */
package app.controller;

import android.app.AlertDialog;
import android.widget.TabHost;

import com.obvario.acsandroid.OpenDoorActivity;
import com.obvario.acsandroid.R;

import app.settings.SettingsStore;

public final class TabChangeListener
implements TabHost.OnTabChangeListener {
    public final OpenDoorActivity activity;

    public TabChangeListener(OpenDoorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabChanged(String tabId) {
        // A value of 0 marks a programmatic change; it is swallowed once and listening resumes.
        if (activity.tabListening == 0) {
            activity.tabListening = 1;
            return;
        }
        if (Integer.parseInt(tabId.substring(3)) == 7) {
            // Switch back to the selected controller's tab and offer to clear controllers
            String index = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIndex");
            // The flag is cleared before setCurrentTab so that any change this call reports is
            // ignored; it is set back to 1 after the dialog in case no change was reported.
            activity.tabListening = 0;
            // The stored index is 1-based text and tab positions are 0-based, so a stored "2"
            // selects the tab at position 1.
            if (index.length() > 0) {
                ((TabHost)activity.findViewById(R.id.tabhost1)).setCurrentTab(Integer.parseInt(index) - 1);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.strInformation));
            // The OK-labelled button leads to code 0 (clear all, after another check), and the
            // Cancel-labelled button leads to code 1 (delete the selected controller, after
            // further checks).
            builder.setNegativeButton(activity.getResources().getString(R.string.strOK), new DoorDialogListener(activity, 0));
            builder.setPositiveButton(activity.getResources().getString(R.string.strCancel), new DoorDialogListener(activity, 1));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setMessage(activity.getResources().getString(R.string.strClearAllControllers));
            builder.show();
            activity.tabListening = 1;
            return;
        }
        // Stores the id's text after its first three characters, e.g. "3" for a four-character id
        // ending in 3; this value is parsed back as an integer elsewhere.
        SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIndex", tabId.substring(3));
        SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
        // Opens simple settings when no serial is loaded, or when WgSettingUpgradeNeedRejoin
        // parses above 0 (an empty value counts as 0); otherwise it shows the serial and rebuilds
        // the door screen.
        if (SettingsStore.controllerSn.length() == 0 || (SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0),
                "WgSettingUpgradeNeedRejoin").length() > 0
                ? Long.parseLong(SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin"))
                : 0L) > 0L) {
            activity.openSimpleSettings();
            return;
        }
        activity.showMessage("SN: " + SettingsStore.controllerSn);
        activity.setupDoorButtons();
        activity.updateDoorLabels();
        activity.setupTitleBar();
    }
}
