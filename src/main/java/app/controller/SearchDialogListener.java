/*
 * Handles clicks from dialogs on the controller search screen, with the branch chosen by the
 * action code given at construction. Codes 0 and 1 save the result field's text, append a busy
 * notice to it and start a SearchWorker on a daemon thread. They differ only in the searchPort
 * value set on the activity, 901 or 902. Code 2 asks for confirmation and hands OK to code 4,
 * which clears the selected controller slot, reloads SettingsStore and calls saveSearchSelection.
 * Any other code, including the 5 used by that dialog's Cancel button, does nothing.
 */
package app.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.obvario.acsandroid.R;
import com.obvario.acsandroid.SearchOtherActivity;

import d.SearchWorker;
import app.settings.SettingsStore;

public final class SearchDialogListener
implements DialogInterface.OnClickListener {
    public final int action;
    public final SearchOtherActivity activity;

    public SearchDialogListener(SearchOtherActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                // pendingValue keeps the current text plus a space, so that SearchResultHandler
                // can later write pendingValue followed by the result, replacing the busy notice
                // appended on the next line.
                activity.pendingValue = ((EditText)activity.findViewById(R.id.EditText02)).getText() + " ";
                ((EditText)activity.findViewById(R.id.EditText02)).setText(((EditText)activity.findViewById(R.id.EditText02)).getText() + " 正在处理 请稍候");
                // This is set before the thread starts, so it is already in place when the worker
                // runs.
                activity.searchPort = 901;
                activity.searchThread = new Thread(new SearchWorker(7, activity));
                // A daemon thread does not keep the process alive at exit. The activity's
                // searchThread field is overwritten, so it only ever references the latest search.
                activity.searchThread.setDaemon(true);
                activity.searchThread.start();
                return;
            }
            case 1: {
                activity.pendingValue = ((EditText)activity.findViewById(R.id.EditText02)).getText() + " ";
                ((EditText)activity.findViewById(R.id.EditText02)).setText(((EditText)activity.findViewById(R.id.EditText02)).getText() + " 正在处理 请稍候");
                activity.searchPort = 902;
                activity.searchThread = new Thread(new SearchWorker(7, activity));
                activity.searchThread.setDaemon(true);
                activity.searchThread.start();
                return;
            }
            case 2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.strInformation));
                builder.setPositiveButton(activity.getResources().getString(R.string.strOK), new SearchDialogListener(activity, 4));
                // Cancel gets code 5, which falls to the default branch and does nothing.
                builder.setNegativeButton(activity.getResources().getString(R.string.strCancel), new SearchDialogListener(activity, 5));
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(String.valueOf(activity.getResources().getString(R.string.strReJoinControllerAgain)).concat("?"));
                builder.show();
                return;
            }
            case 4: {
                // Clear the settings of the currently selected controller
                SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefsFile", 0);
                // This is the same suffix list as in DoorDialogListener; each key becomes "WG"
                // plus the slot number plus the suffix.
                String[] controllerKeys = "WgSettingOtherTemp,wgSettingDoorName1,wgSettingDoorName2,wgSettingDoorName3,wgSettingDoorName4,WgSettingControllerSN,WgSettingSound,WgSettingOpenKey,WgSettingOpenKeyCrc,WgSettingControllerWEBStatusTemp,WgSettingControllerIPTemp,WgSettingControllerIP,WgSettingOpenKeyOption,WgSettingControllerSubverTemp,WgSettingControllerSelectSN,WgSettingControllerSelectIP,WgSettingVibrate,WgSettingLastOpenDoorInfo,WgSettingControllerPort,ControllerSN,WgSettingControllerSNWithVersion,WgSettingControllerSearchedVersion,WgSettingUpgradeNeedRejoin,WgSettingOpenKeyCrcCloud,WgSettingDisplayMoreDoor".split(",");
                // A stored index that is not a decimal integer makes parseInt throw. An index
                // outside 1 to 6 skips the clearing, but the reload and saveSearchSelection still
                // run.
                int controllerIndex = Integer.parseInt(sharedPreferences.getString("WgSettingControllerIndex", "1"));
                if (controllerIndex >= 1 && controllerIndex <= 6) {
                    SettingsStore.putValue(sharedPreferences, "WG" + String.valueOf(controllerIndex) + "WgSettingControllerSN", "");
                    for (int keyIndex = 0; keyIndex < controllerKeys.length; keyIndex++) {
                        SettingsStore.putValue(sharedPreferences, "WG" + String.valueOf(controllerIndex) + controllerKeys[keyIndex], "");
                    }
                }
                // The reload must come after the writes, so that SettingsStore sees the cleared
                // slot before saveSearchSelection is called.
                SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
                activity.saveSearchSelection();
                return;
            }
            default: {
                return;
            }
        }
    }
}
