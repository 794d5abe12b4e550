/*
 * Handles button clicks from a chain of confirmation dialogs on the door-opening screen, with the
 * branch chosen by the action code given at construction. Codes 0, 1 and 3 only show a further
 * dialog whose button creates a new listener with the next code: 0 leads to 2, 1 leads to 3, and 3
 * leads to 4. As a result, a clearing step runs only after at least two dialogs. Code 2 clears
 * every controller slot. Code 4, or any other unmatched code, clears the selected slot and moves a
 * lone survivor into slot 1. Both clearing paths write to the "MyPrefsFile" preferences, reload
 * SettingsStore from them and then update the activity's screen.
 */
package app.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.obvario.acsandroid.OpenDoorActivity;
import com.obvario.acsandroid.R;

import app.settings.SettingsStore;

public final class DoorDialogListener
implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed for the listener's lifetime, so each dialog
     * button that needs behaviour gets its own instance.
     */
    public final int action;
    /**
     * Serves as the dialog context, the source of strings and preferences, and the target of the
     * screen refresh calls.
     */
    public final OpenDoorActivity activity;

    public DoorDialogListener(OpenDoorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                // Ask once more before clearing all controllers
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.strInformation));
                // Only the positive button carries the clear-all step (code 2); Cancel passes
                // null, so that dialog just closes.
                builder.setPositiveButton(activity.getResources().getString(R.string.strOK), new DoorDialogListener(activity, 2));
                builder.setNegativeButton(activity.getResources().getString(R.string.strCancel), null);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(activity.getResources().getString(R.string.strClearAllControllersCheckAgain));
                builder.show();
                return;
            }
            case 1: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.strInformation));
                // The OK label sits on the negative button and leads to code 3, while the Cancel
                // label sits on the positive button with no listener. The slot to delete is not
                // captured here: the message appends the stored controller index, and code 4
                // rereads that index when it finally runs.
                builder.setNegativeButton(activity.getResources().getString(R.string.strOK), new DoorDialogListener(activity, 3));
                builder.setPositiveButton(activity.getResources().getString(R.string.strCancel), null);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(activity.getResources().getString(R.string.strDeleteController)
                        + SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIndex"));
                builder.show();
                return;
            }
            case 2: {
                // Clear the settings of all six controller slots
                SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefsFile", 0);
                // Per-slot setting suffixes, each prefixed with "WG" and a slot number; for
                // example, slot 3 with "wgSettingDoorName1" gives the key "WG3wgSettingDoorName1".
                // The same list appears in the default branch and in SearchDialogListener, so a
                // suffix added in one place is cleared only where it is also listed.
                String[] controllerKeys = "WgSettingOtherTemp,wgSettingDoorName1,wgSettingDoorName2,wgSettingDoorName3,wgSettingDoorName4,WgSettingControllerSN,WgSettingSound,WgSettingOpenKey,WgSettingOpenKeyCrc,WgSettingControllerWEBStatusTemp,WgSettingControllerIPTemp,WgSettingControllerIP,WgSettingOpenKeyOption,WgSettingControllerSubverTemp,WgSettingControllerSelectSN,WgSettingControllerSelectIP,WgSettingVibrate,WgSettingLastOpenDoorInfo,WgSettingControllerPort,ControllerSN,WgSettingControllerSNWithVersion,WgSettingControllerSearchedVersion,WgSettingUpgradeNeedRejoin,WgSettingOpenKeyCrcCloud,WgSettingDisplayMoreDoor".split(",");
                int slot = 0;
                // slot is incremented before use, so the body runs for slots 1 through 6.
                while (slot < 6) {
                    slot++;
                    SettingsStore.putValue(sharedPreferences, "WG" + String.valueOf(slot) + "WgSettingControllerSN", "");
                    for (int keyIndex = 0; keyIndex < controllerKeys.length; keyIndex++) {
                        String key = controllerKeys[keyIndex];
                        SettingsStore.putValue(sharedPreferences, "WG" + String.valueOf(slot) + key, "");
                    }
                }
                // With no controllers left, the multi-controller flag is turned off and the
                // selection is reset to slot 1 before the reload reads them.
                SettingsStore.putValue(sharedPreferences, "WgSettingMoreControllersEnabled", "0");
                SettingsStore.putValue(sharedPreferences, "WgSettingControllerIndex", "1");
                // The reload must follow the writes so that SettingsStore.controllerSn reflects
                // the cleared state tested next.
                SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
                // Opens simple settings when no serial is loaded, or when
                // WgSettingUpgradeNeedRejoin parses to a number above 0. An empty value counts as
                // 0, while a non-empty value that is not numeric makes Long.parseLong throw.
                // Otherwise the door buttons, labels and title bar are rebuilt in place.
                if (SettingsStore.controllerSn.length() == 0 || (SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0),
                        "WgSettingUpgradeNeedRejoin").length() > 0
                        ? Long.parseLong(SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0),
                        "WgSettingUpgradeNeedRejoin")) : 0L) > 0L) {
                    activity.openSimpleSettings();
                } else {
                    activity.setupDoorButtons();
                    activity.updateDoorLabels();
                    activity.setupTitleBar();
                }
                return;
            }
            case 3: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.strInformation));
                builder.setPositiveButton(activity.getResources().getString(R.string.strOK), new DoorDialogListener(activity, 4));
                builder.setNegativeButton(activity.getResources().getString(R.string.strCancel), null);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(activity.getResources().getString(R.string.strDeleteControllerCheckAgain)
                        + SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIndex"));
                builder.show();
                return;
            }
            default: {
                // Delete the currently selected controller
                SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefsFile", 0);
                String[] controllerKeys = "WgSettingOtherTemp,wgSettingDoorName1,wgSettingDoorName2,wgSettingDoorName3,wgSettingDoorName4,WgSettingControllerSN,WgSettingSound,WgSettingOpenKey,WgSettingOpenKeyCrc,WgSettingControllerWEBStatusTemp,WgSettingControllerIPTemp,WgSettingControllerIP,WgSettingOpenKeyOption,WgSettingControllerSubverTemp,WgSettingControllerSelectSN,WgSettingControllerSelectIP,WgSettingVibrate,WgSettingLastOpenDoorInfo,WgSettingControllerPort,ControllerSN,WgSettingControllerSNWithVersion,WgSettingControllerSearchedVersion,WgSettingUpgradeNeedRejoin,WgSettingOpenKeyCrcCloud,WgSettingDisplayMoreDoor".split(",");
                // The index is read straight from preferences, defaulting to "1" when absent. A
                // stored value that is not a decimal integer makes parseInt throw before anything
                // is cleared.
                int controllerIndex = Integer.parseInt(sharedPreferences.getString("WgSettingControllerIndex", "1"));
                // An index outside 1 to 6 clears nothing, but the counting, possible move and
                // refresh below still run.
                if (controllerIndex >= 1 && controllerIndex <= 6) {
                    SettingsStore.putValue(sharedPreferences, "WG" + String.valueOf(controllerIndex) + "WgSettingControllerSN", "");
                    for (int keyIndex = 0; keyIndex < controllerKeys.length; keyIndex++) {
                        SettingsStore.putValue(sharedPreferences, "WG" + String.valueOf(controllerIndex) + controllerKeys[keyIndex], "");
                    }
                }
                // Count the remaining controllers and remember the last one found
                int slot = 0;
                int remaining = 0;
                int lastSlot = 0;
                // Scans slots 1 to 6 after the deletion; for example, with serials left only in
                // slots 2 and 5, remaining ends at 2 and lastSlot at 5.
                while (slot < 6) {
                    slot++;
                    // A slot counts as occupied only when it holds a serial; a slot with no stored
                    // serial, or an empty one, is free.
                    if (sharedPreferences.getString("WG" + String.valueOf(slot) + "WgSettingControllerSN", "")
                            .length() > 0) {
                        remaining++;
                        lastSlot = slot;
                    }
                }
                // When two or more controllers remain, nothing is moved and the stored index is
                // left unchanged.
                if (remaining <= 1) {
                    SettingsStore.putValue(sharedPreferences, "WgSettingMoreControllersEnabled", "0");
                    // Example: if only slot 4 still has a serial, each of its keys is copied to
                    // the matching "WG1" key and then emptied, leaving slot 1 as the sole occupied
                    // slot. Nothing moves when the survivor is already in slot 1 or when none
                    // remain.
                    if (remaining != 0 && lastSlot != 1) {
                        // Move the only remaining controller into slot 1
                        for (int keyIndex = 0; keyIndex < controllerKeys.length; keyIndex++) {
                            String key = "WG" + String.valueOf(lastSlot) + controllerKeys[keyIndex];
                            SettingsStore.putValue(sharedPreferences, "WG1" + controllerKeys[keyIndex], sharedPreferences.getString(key, ""));
                            // Emptying the source after the copy keeps the moved value, because
                            // the source key is never the "WG1" key here (lastSlot is not 1).
                            SettingsStore.putValue(sharedPreferences, key, "");
                        }
                    }
                    // The selection returns to slot 1 whenever at most one controller remains,
                    // which is where any survivor now sits.
                    SettingsStore.putValue(sharedPreferences, "WgSettingControllerIndex", "1");
                }
                // Unlike code 2, this path always rebuilds the door screen without checking the
                // serial or the rejoin flag.
                SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
                activity.setupDoorButtons();
                activity.updateDoorLabels();
                activity.setupTitleBar();
                return;
            }
        }
    }
}
