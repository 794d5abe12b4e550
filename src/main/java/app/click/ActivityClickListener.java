/*
 * Handles button clicks for several screens through one listener. The mode given to the
 * constructor picks a branch in onClick, and that branch casts target to the matching screen, a
 * toolbar or a date picker. Most branches read widgets, write settings to the "MyPrefsFile"
 * preferences through SettingsStore, send UDP commands to a door controller through
 * UdpDeviceController, and report the outcome in toasts or dialogs. Work that waits on the
 * controller runs on a new thread and posts screen updates and finish() back through
 * runOnUiThread. After a join or key change, settings are written and then reloaded so the static
 * SettingsStore fields match what was stored.
 */
package app.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.controller.SearchDialogListener;
import app.controller.UdpDeviceController;
import app.menu.CollapsibleMenuItem;
import app.settings.SettingsStore;
import com.obvario.acsandroid.OpenDoorActivity;
import com.obvario.acsandroid.R;
import com.obvario.acsandroid.SearchOtherActivity;
import com.obvario.acsandroid.SecuritySettingsActivity;
import com.obvario.acsandroid.SimpleSettingActivity;

/**
 * One instance serves one screen, and mode and target must agree because every branch casts target
 * without checking it. Several branches use the same sequence: write settings, call
 * SettingsStore.loadSettings, then probe or reconfigure the controller on a worker thread.
 */
public final class ActivityClickListener implements View.OnClickListener {

    // Selects which kind of target the clicks are handled for
    public final int mode;

    /**
     * Cast in onClick to the type the mode expects: a Toolbar for 0, the four activities for 1 to
     * 4, and the date picker class for anything else. A mismatched pair only fails, with
     * ClassCastException, when the first click arrives.
     */
    public final Object target;

    /**
     * Only stores the two values. Nothing is checked until onClick runs.
     */
    public ActivityClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The OK button runs a chain of checks, and the first match ends the click. First come
     * four-character service codes in the first field. Next come commands typed in the second
     * field (backup, restore, restore1 to restore6, cloud settings). Last, the screen either asks
     * to rejoin the stored controller or saves the selection and closes. The return button only
     * closes the screen.
     */
    private void handleSearchOtherClick(View view) {
        if (view.getId() == R.id.btnOtherOK) {
            SearchOtherActivity activity = (SearchOtherActivity) target;
            // Mode 0 is Context.MODE_PRIVATE. The same file name is used for every settings read
            // and write in this listener.
            SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", 0);
            // A stored index overrides pollState only when the text is not empty. Text that is not
            // a number makes Integer.parseInt throw here, before any code is checked.
            String idx = prefs.getString("WgSettingControllerIndex", "");
            if (idx.length() > 0) {
                activity.pollState = Integer.parseInt(idx);
            }
            // When nothing is stored, controllerIndex takes whatever pollState the activity
            // already held.
            activity.controllerIndex = activity.pollState;
            String code = ((EditText) activity.findViewById(R.id.EditText01)).getText().toString();
            // Four-digit service codes typed into the first field
            if (code.length() == 4) {
                // Shows the stored settings in one long toast. Most lines come from
                // buildSettingLine, and two are built inline from WgSettingWIFIMAC and
                // WgSettingParamVersion, each ended with "\r\n". Matching ignores case, which only
                // matters for letters, so these codes must be typed as exactly these digits.
                if (code.equalsIgnoreCase("5678")) {
                    Toast.makeText(activity.getApplicationContext(), "" + activity.buildSettingLine("WgSettingControllerSN") + activity.buildSettingLine("WgSettingControllerIP") + activity.buildSettingLine("WgSettingControllerPort") + activity.buildSettingLine("WgSettingOpenKeyOption") + activity.buildSettingLine("WgSettingSound") + activity.buildSettingLine("WgSettingControllerWEBStatusTemp") + activity.buildSettingLine("WgSettingControllerIPTemp") + activity.buildSettingLine("WgSettingOtherTemp") + activity.buildSettingLine("wgSettingDoorName1") + activity.buildSettingLine("wgSettingDoorName2") + activity.buildSettingLine("wgSettingDoorName3") + activity.buildSettingLine("wgSettingDoorName4") + activity.buildSettingLine("WgSettingControllerSelectSN") + activity.buildSettingLine("WgSettingControllerSelectIP") + activity.buildSettingLine("WgSettingControllerSelectPort") + activity.buildSettingLine("WgSettingControllerSubverTemp") + activity.buildSettingLine("WgSettingControllerSNWithVersion") + activity.buildSettingLine("WgSettingControllerIndex") + activity.buildSettingLine("WgSettingMoreControllersEnabled") + activity.buildSettingLine("WgSettingCustomCardID") + activity.buildSettingLine("WgSettingControllerCloudServer") + "DefaultID = " + SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC") + "\r\n" + activity.buildSettingLine("WgSettingUpgradeNeedRejoin") + "Param Version = " + SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingParamVersion") + "\r\n", Toast.LENGTH_LONG).show();
                    return;
                } else if (code.equalsIgnoreCase("7181")) {
                    // The card ID comes from the second field, trimmed. An empty field stores "0"
                    // and reports that the ID was cleared, without parsing anything.
                    String customid = ((EditText) activity.findViewById(R.id.EditText02)).getText().toString().trim();
                    if (customid.length() == 0) {
                        SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingCustomCardID", "0");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(activity.getResources().getString(R.string.strInformation));
                        dialog.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                        dialog.setIcon(android.R.drawable.ic_dialog_info);
                        dialog.setMessage(activity.getResources().getString(R.string.strCustomCardIDCleared));
                        dialog.show();
                        return;
                    }
                    try {
                        long cardId = Long.parseLong(customid);
                        // Only IDs from 101 to 4294967294 inclusive are accepted. For example,
                        // "100" and "4294967295" are rejected, while "101" is stored. The trimmed
                        // text is stored rather than the parsed number, so "0101" keeps its
                        // leading zero.
                        if (cardId <= 100 || cardId >= 4294967295L) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setTitle(activity.getResources().getString(R.string.strInformation));
                            dialog.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                            dialog.setIcon(android.R.drawable.ic_dialog_info);
                            dialog.setMessage(activity.getResources().getString(R.string.strCustomCardIDInvalid));
                            dialog.show();
                            return;
                        }
                        SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingCustomCardID", customid);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(activity.getResources().getString(R.string.strInformation));
                        dialog.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                        dialog.setIcon(android.R.drawable.ic_dialog_info);
                        dialog.setMessage(activity.getResources().getString(R.string.strCustomCardIDISSet) + customid);
                        dialog.show();
                        return;
                    } catch (NumberFormatException e) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(activity.getResources().getString(R.string.strInformation));
                        dialog.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                        dialog.setIcon(android.R.drawable.ic_dialog_info);
                        dialog.setMessage(activity.getResources().getString(R.string.strCustomCardIDInvalid));
                        dialog.show();
                        return;
                    }
                } else if (code.equalsIgnoreCase("7172")) {
                    // Stores "1". Nothing in this listener sets the flag back. It decides below
                    // whether resetControllers runs after a join and how byte 30 of the address
                    // packet is built.
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingMoreControllersEnabled", "1");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(activity.getResources().getString(R.string.strInformation));
                    dialog.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                    dialog.setIcon(android.R.drawable.ic_dialog_info);
                    dialog.setMessage(activity.getResources().getString(R.string.strMoreControllersEnabled));
                    dialog.show();
                    return;
                } else if (code.equalsIgnoreCase("7163")) {
                    // The second field is stored as the port without trimming or checks. The
                    // dialog reads the value back from the preferences, so it shows exactly what
                    // was saved.
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerPort", ((EditText) activity.findViewById(R.id.EditText02)).getText().toString());
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(activity.getResources().getString(R.string.strInformation));
                    dialog.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                    dialog.setIcon(android.R.drawable.ic_dialog_info);
                    dialog.setMessage("Port = " + SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerPort"));
                    dialog.show();
                    // Reloads the static SettingsStore fields so the new port applies without
                    // restarting. This happens after the dialog is shown, but before the user
                    // dismisses it.
                    SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
                    return;
                }
            }
            // Reached when the first field holds none of the four codes, including text of any
            // other length. Commands in the second field match without regard to case, in English,
            // in short form, or in Chinese.
            String argstr = ((EditText) activity.findViewById(R.id.EditText02)).getText().toString().trim();
            if (argstr.equalsIgnoreCase("backup") || argstr.equalsIgnoreCase("bf") || argstr.equalsIgnoreCase("备份")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(activity.getResources().getString(R.string.strInformation));
                // No stored version, as before any search, counts as 0
                String version = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSearchedVersion");
                // The version comes from a previous successful join (stored below) or from a
                // web-manage search. For example, a stored "53" shows only a Cancel button and a
                // message that names V6.54. A stored "54" offers OK, which hands off to
                // SearchDialogListener with action 0. Stored text that is not a number makes
                // Long.valueOf throw.
                if ((version.length() > 0 ? Long.valueOf(version) : 0L) < 54) {
                    alert.setPositiveButton(activity.getResources().getString(R.string.strCancel), null);
                    alert.setIcon(android.R.drawable.ic_dialog_info);
                    alert.setMessage("控制器驱动要求是(V6.54)或以上.");
                } else {
                    alert.setNegativeButton(activity.getResources().getString(R.string.strOK), new SearchDialogListener(activity, 0));
                    alert.setPositiveButton(activity.getResources().getString(R.string.strCancel), null);
                    alert.setIcon(android.R.drawable.ic_dialog_info);
                    alert.setMessage("请确定控制器驱动是(V6.54)或以上\r\n\r\n确定要备份数据, 可能需要三到五分钟, 请耐心等待...");
                }
                alert.show();
            } else if (argstr.equalsIgnoreCase("restore") || argstr.equalsIgnoreCase("hf") || argstr.equalsIgnoreCase("恢复")) {
                // Uses the controllerIndex set earlier from the stored index or from pollState.
                activity.showRestoreDialog();
            } else {
                // "restore3", "hf3" or "恢复3" select controller 3 before the restore dialog opens.
                // Only suffixes 1 to 6 match, so "restore7" falls through to the cloud and rejoin
                // checks.
                for (int i = 1; i <= 6; i++) {
                    if (argstr.equalsIgnoreCase("restore" + String.valueOf(i)) || argstr.equalsIgnoreCase("hf" + String.valueOf(i)) || argstr.equalsIgnoreCase("恢复" + String.valueOf(i))) {
                        activity.controllerIndex = i;
                        activity.showRestoreDialog();
                        return;
                    }
                }
                if (argstr.length() > 0) {
                    // String.split drops trailing empty parts, so "cloud:" has length 1 and clears
                    // the server. A text of only colons splits to an empty array, which the length
                    // check guards against. Text with more than four parts matches no branch and
                    // continues to the rejoin check.
                    String[] args = argstr.split(":");
                    if (args.length > 0 && (args[0].equalsIgnoreCase("cloud") || args[0].equalsIgnoreCase("yun"))) {
                        if (args.length == 1) {
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerCloudServer", "");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getResources().getString(R.string.strInformation));
                            builder.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setMessage(argstr);
                            builder.show();
                            return;
                        } else if (args.length == 2) {
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerCloudServer", args[1].trim() + ":61009");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getResources().getString(R.string.strInformation));
                            builder.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setMessage(argstr);
                            builder.show();
                            return;
                        } else if (args.length == 3) {
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerCloudServer", args[1].trim() + ":" + args[2].trim());
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getResources().getString(R.string.strInformation));
                            builder.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setMessage(argstr);
                            builder.show();
                            return;
                        } else if (args.length == 4) {
                            // The third item is kept after the port. The address-update thread
                            // below writes it into byte 14 of the cloud packet.
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerCloudServer", args[1].trim() + ":" + args[2].trim() + ":" + args[3].trim());
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getResources().getString(R.string.strInformation));
                            builder.setPositiveButton(activity.getResources().getString(R.string.strOK), null);
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setMessage(argstr);
                            builder.show();
                            return;
                        }
                    }
                }
                // Unlike the command text, these values are not trimmed, so a field that holds
                // only spaces counts as filled.
                String text01 = ((EditText) activity.findViewById(R.id.EditText01)).getText().toString();
                String text02 = ((EditText) activity.findViewById(R.id.EditText02)).getText().toString();
                // With both fields empty the test always holds: if the stored serial is empty the
                // second clause is true, and otherwise an empty text01 never equals it. Any text
                // in either field skips to saving the selection and closing.
                if (text01.length() == 0 && text02.length() == 0 && (SettingsStore.controllerSn.length() <= 0 || !SettingsStore.controllerSn.equalsIgnoreCase(text01))) {
                    if (text01.length() == 0) {
                        // With no stored serial there is nothing to rejoin, so the click does
                        // nothing.
                        if (SettingsStore.controllerSn.length() <= 0) {
                            return;
                        }
                        ((EditText) activity.findViewById(R.id.EditText01)).setText(SettingsStore.controllerSn);
                    }
                    // For example, with both fields empty and a stored serial of "223000123", the
                    // first field is filled with that serial before the question appears. OK hands
                    // off to SearchDialogListener with action 2, and Cancel with action 3.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.strInformation));
                    builder.setNegativeButton(activity.getResources().getString(R.string.strOK), new SearchDialogListener(activity, 2));
                    builder.setPositiveButton(activity.getResources().getString(R.string.strCancel), new SearchDialogListener(activity, 3));
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setMessage(activity.getResources().getString(R.string.strReJoinController) + "?");
                    builder.show();
                } else {
                    // Saves the fields before finish(), so the calling screen can read the choice
                    // when it resumes.
                    activity.saveSearchSelection();
                    activity.finish();
                }
            }
        } else if (view.getId() == R.id.custTitleReturn) {
            ((SearchOtherActivity) target).finish();
        }
    }

    /**
     * Handles join, key change, web visit, "other" and return buttons. Every click passes through
     * a debounce that uses a static timestamp, so it covers every instance of the screen.
     */
    private void handleSecuritySettingsClick(View view) {
        long nowStamp = System.currentTimeMillis();
        // The timestamp is updated before the check, so a steady burst keeps being ignored. For
        // example, clicks at 0, 400 and 800 ms give gaps of 400 and 400, and only the first click
        // acts.
        long elapsed = nowStamp - SecuritySettingsActivity.lastClickStamp;
        SecuritySettingsActivity.lastClickStamp = nowStamp;
        // Ignores a click that comes within half a second of the previous one
        if (elapsed < 500) {
            return;
        }
        if (view.getId() == R.id.btnJoin) {
            SecuritySettingsActivity activity = (SecuritySettingsActivity) target;
            // Loads the static settings first, so the sound flag and the serial used below reflect
            // what is stored now.
            SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.findViewById(R.id.txtCurrentPassword).getWindowToken(), 0);
            if (SettingsStore.soundEnabled) {
                if (activity.mediaPlayer == null) {
                    // The player is created on first use and then reused by later clicks on this
                    // screen.
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.button_push);
                }
                activity.mediaPlayer.start();
            }
            // SettingsStore.targetSn is set by the simple settings screen before it opens this
            // one, so the join targets the serial chosen there.
            UdpDeviceController controller = new UdpDeviceController(SettingsStore.targetSn);
            // When a controller was selected from a list, its stored IP replaces the default host.
            // An empty stored IP leaves the default in place.
            if (activity.hasSelection > 0) {
                String controllerIP = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP");
                if (controllerIP.length() > 0) {
                    controller.host = controllerIP;
                }
            }
            String password = ((EditText) activity.findViewById(R.id.txtJoinPassword)).getText().toString();
            // The typed text goes through hexToBytes as the key. A return of 1 is treated as
            // success, and the toast shows the message for any return value.
            int ret = controller.sendCommand(1, (byte) UdpDeviceController.CMD_JOIN, UdpDeviceController.hexToBytes(password), null, 0);
            activity.showToast(UdpDeviceController.getErrorMessage(activity, ret));
            if (ret == 1) {
                // The controller IP is cleared first and written back only when a selection
                // exists. Without a selection, the stored IP stays empty after a join.
                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", "");
                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKey", password);
                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKeyCrc", controller.getCheckSum());
                if (controller.getVersionNumber() >= 41) {
                    activity.webStatus = UdpDeviceController.toUnsigned(controller.response[16]);
                    activity.controllerIp = String.format("%d.%d.%d.%d", UdpDeviceController.toUnsigned(controller.response[12]), UdpDeviceController.toUnsigned(controller.response[13]), UdpDeviceController.toUnsigned(controller.response[14]), UdpDeviceController.toUnsigned(controller.response[15]));
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp", String.valueOf(activity.webStatus));
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", activity.controllerIp);
                } else {
                    // Older controllers give no IP or web status, so the temporary values are
                    // cleared so that stale ones are not shown.
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp", "");
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", "");
                }
                // The backup command above checks this value against 54.
                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSearchedVersion", String.valueOf(controller.getVersionNumber()));
                if (activity.hasSelection > 0) {
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP"));
                }
                // The serial comes from the reply, not from targetSn. The probe below parses the
                // reloaded copy of this value.
                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSN", String.valueOf(controller.getDeviceNumber()));
                // The MAC is stored only when getMacAddress returns a positive value. In that case
                // it is read twice, once to test and once to store.
                if (UdpDeviceController.getMacAddress(activity) > 0) {
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC", String.valueOf(UdpDeviceController.getMacAddress(activity)));
                    SettingsStore.wifiMac = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC");
                }
                // Clears the rejoin flag, then reloads, so the static fields include every value
                // written above.
                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin", "0");
                SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
                activity.showToast(UdpDeviceController.getErrorMessage(activity, ret));
                // The probe may wait for a readdressed controller, so it runs on its own thread
                // and the screen closes when it is done
                new Thread(() -> {
                    // Long.valueOf parses the serial written above. This runs on the worker
                    // thread, so the screen stays responsive while the probe waits.
                    activity.probeController(Long.valueOf(SettingsStore.controllerSn));
                    activity.runOnUiThread(() -> {
                        // RESULT_OK with an empty Intent tells the caller that a join succeeded.
                        activity.setResult(Activity.RESULT_OK, new Intent());
                        activity.finish();
                    });
                }).start();
            }
        } else if (view.getId() == R.id.btnOther2) {
            // Records "Other" in a temporary setting and closes without a result. The early return
            // skips the timestamp update at the end of the method.
            SecuritySettingsActivity activity = (SecuritySettingsActivity) target;
            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectOtherTemp", "Other");
            activity.finish();
            return;
        } else if (view.getId() == R.id.btnChangePassword) {
            SecuritySettingsActivity activity = (SecuritySettingsActivity) target;
            SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.findViewById(R.id.txtCurrentPassword).getWindowToken(), 0);
            if (SettingsStore.soundEnabled) {
                if (activity.mediaPlayer == null) {
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.button_push);
                }
                activity.mediaPlayer.start();
            }
            // The new key and its confirmation must match exactly. On a mismatch no command is
            // sent, and only a failure toast appears.
            String newPass = ((EditText) activity.findViewById(R.id.txtNewPassword)).getText().toString();
            if (!newPass.equals(((EditText) activity.findViewById(R.id.txtConfirmNewPassword)).getText().toString())) {
                activity.showToast(activity.getResources().getString(R.string.strOperateFailed_newpassword));
            } else {
                UdpDeviceController controller = new UdpDeviceController(SettingsStore.targetSn);
                String currentPass = ((EditText) activity.findViewById(R.id.txtCurrentPassword)).getText().toString();
                // When the current-key field is empty and its row is hidden, the stored open key
                // is used. With the row visible, an empty field is sent as typed.
                if (currentPass.length() == 0 && activity.findViewById(R.id.tableRow3).getVisibility() != View.VISIBLE) {
                    currentPass = SettingsStore.openKey;
                }
                if (SettingsStore.targetSn.equals(SettingsStore.controllerSn)) {
                    String webStatusTemp = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp");
                    if (webStatusTemp.length() > 0) {
                        // Parsed only as a check; the value is not used
                        Long.parseLong(SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp"));
                    }
                }
                // Sends the current key and the new key, both through hexToBytes. The toast after
                // this block shows the result for any return value.
                int ret = controller.sendCommand(1, (byte) UdpDeviceController.CMD_CHANGE_KEY, UdpDeviceController.hexToBytes(currentPass), UdpDeviceController.hexToBytes(newPass), 0);
                if (1 == ret) {
                    // Taken before settings are rewritten. It is 0 only when no controller serial
                    // was stored before this change, and the worker thread uses it to decide
                    // whether to close the screen.
                    int nCurInput = SettingsStore.controllerSn.length();
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", "");
                    // An empty new key is stored as "654321" instead of an empty string.
                    if (newPass.length() == 0) {
                        newPass = "654321";
                    }
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKey", newPass);
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKeyCrc", controller.getCheckSum());
                    if (activity.hasSelection > 0) {
                        SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP"));
                    }
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSN", String.valueOf(controller.getDeviceNumber()));
                    if (UdpDeviceController.getMacAddress(activity) > 0) {
                        SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC", String.valueOf(UdpDeviceController.getMacAddress(activity)));
                        SettingsStore.wifiMac = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC");
                    }
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin", "0");
                    SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
                    // Unless multiple controllers were enabled with code 7172, resetControllers
                    // runs on the stored settings after each successful key change.
                    if (!SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingMoreControllersEnabled").equalsIgnoreCase("1")) {
                        SettingsStore.resetControllers(activity.getSharedPreferences("MyPrefsFile", 0));
                    }
                    new Thread(() -> {
                        activity.probeController(Long.valueOf(SettingsStore.controllerSn));
                        // With a controller already stored, the screen stays open after the probe.
                        // It closes with RESULT_OK only when none was stored before.
                        if (nCurInput == 0) {
                            activity.runOnUiThread(() -> {
                                activity.setResult(Activity.RESULT_OK, new Intent());
                                activity.finish();
                            });
                        }
                    }).start();
                }
                activity.showToast(UdpDeviceController.getErrorMessage(activity, ret));
            }
        } else if (view.getId() == R.id.btnWEBVisit) {
            // With both of the two lowest web-status bits set and an IP known, the page opens
            // directly. The third such click resets the counter and falls through, enabling the
            // web server again.
            SecuritySettingsActivity activity = (SecuritySettingsActivity) target;
            if ((activity.webStatus & 3) == 3) {
                if (activity.retryCount < 2 && activity.controllerIp != "") {
                    activity.retryCount++;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + activity.controllerIp)));
                    // Refreshes the debounce stamp before returning, because the return skips the
                    // update at the end of the method.
                    SecuritySettingsActivity.lastClickStamp = System.currentTimeMillis();
                    return;
                }
                activity.retryCount = 0;
            }
            // The controller is built on the UI thread, and only the enabling and searching run on
            // the worker thread.
            UdpDeviceController controller = new UdpDeviceController(SettingsStore.targetSn);
            String password = ((EditText) activity.findViewById(R.id.txtCurrentPassword)).getText().toString();
            if (password.length() == 0) {
                activity.findViewById(R.id.tableRow3).getVisibility();
            }
            // Turning the web server on waits for the controller, so it is done on its own thread
            // and the answer is shown on the screen's thread
            new Thread(() -> {
                int ret = 0;
                // The hello_world string depends on the active resource set. When it reads "Hello
                // world!" ignoring case, setDeviceGroup is called, and otherwise setDeviceName,
                // both with the stored open key and second key.
                if (!activity.getResources().getString(R.string.hello_world).equalsIgnoreCase("Hello world!")) {
                    ret = controller.setDeviceName(SettingsStore.openKey, SettingsStore.secondKey);
                } else {
                    ret = controller.setDeviceGroup(SettingsStore.openKey, SettingsStore.secondKey);
                }
                // A positive return starts up to five searches, one second apart, stopping at the
                // first result other than -13. If all five return -13, nothing is shown.
                if (ret > 0) {
                    int nTimes = 5;
                    while (true) {
                        // nTimes2 is computed before the test, so the loop body runs for nTimes 5
                        // down to 1, five times in all. An exception uses up a try as well.
                        int nTimes2 = nTimes - 1;
                        if (nTimes <= 0) {
                            break;
                        }
                        try {
                            Thread.sleep(1000L);
                            ret = controller.search(SettingsStore.openKey, SettingsStore.secondKey);
                            if (ret != -13) {
                                break;
                            } else {
                                nTimes = nTimes2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            nTimes = nTimes2;
                        }
                    }
                    if (ret != -13) {
                        activity.runOnUiThread(() -> {
                            // A search that found nothing leaves the device number at 0.
                            if (controller.getDeviceNumber() == 0) {
                                activity.showToast(activity.getResources().getString(R.string.strNotFindController));
                            } else {
                                ((TextView) activity.findViewById(R.id.txtSN)).setText(String.valueOf(controller.getDeviceNumber()));
                                activity.controllerIp = "";
                                activity.webStatus = 0;
                                // The IP and status are cleared first, so a controller older than
                                // version 41 leaves both empty and no page opens.
                                if (controller.getVersionNumber() >= 41) {
                                    activity.webStatus = UdpDeviceController.toUnsigned(controller.response[16]);
                                    activity.controllerIp = String.format("%d.%d.%d.%d", UdpDeviceController.toUnsigned(controller.response[12]), UdpDeviceController.toUnsigned(controller.response[13]), UdpDeviceController.toUnsigned(controller.response[14]), UdpDeviceController.toUnsigned(controller.response[15]));
                                }
                                if ((activity.webStatus & 3) == 3) {
                                    // The worker path allows up to three page openings, against
                                    // two for direct clicks above.
                                    if (activity.retryCount < 3 && activity.controllerIp != "") {
                                        activity.retryCount++;
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + activity.controllerIp)));
                                    } else {
                                        activity.retryCount = 0;
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Any other view id only checks for the return button. The early return skips the
            // stamp update below.
            if (view.getId() == R.id.custTitleReturn) {
                ((SecuritySettingsActivity) target).finish();
            }
            return;
        }
        // Stamps the end of handling. The join and key-change commands run on this thread, so the
        // next click's gap counts from when they finished.
        SecuritySettingsActivity.lastClickStamp = System.currentTimeMillis();
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {

            case 0: // Toolbar collapse button
                Toolbar toolbar = (Toolbar) this.target;
                // When K or its current item is null, the click does nothing.
                ExpandedMenuPresenter presenter = toolbar.K;
                CollapsibleMenuItem item = presenter == null ? null : presenter.currentItem;
                if (item != null) {
                    item.collapseActionView();
                }
                return;

            case 1: // OpenDoorActivity
                // Door buttons 1 to 4 call openDoor with the matching number. The settings icon
                // opens the simple settings screen, and other ids are ignored.
                if (view.getId() == R.id.btnOpenDoor1 || view.getId() == R.id.btnOpenDoor2) {
                    if (view.getId() == R.id.btnOpenDoor1) {
                        ((OpenDoorActivity) target).openDoor(1);
                        return;
                    } else if (view.getId() == R.id.btnOpenDoor2) {
                        ((OpenDoorActivity) target).openDoor(2);
                        return;
                    }
                    return;
                }
                if (view.getId() == R.id.btnOpenDoor3 || view.getId() == R.id.btnOpenDoor4) {
                    if (view.getId() == R.id.btnOpenDoor3) {
                        ((OpenDoorActivity) target).openDoor(3);
                        return;
                    } else if (view.getId() == R.id.btnOpenDoor4) {
                        ((OpenDoorActivity) target).openDoor(4);
                        return;
                    }
                    return;
                }
                if (view.getId() == R.id.custTitleSetting) {
                    ((OpenDoorActivity) target).openSimpleSettings();
                }
                return;

            case 2: // SearchOtherActivity
                handleSearchOtherClick(view);
                return;

            case 3: // SecuritySettingsActivity
                handleSecuritySettingsClick(view);
                return;

            case 4: // SimpleSettingActivity
                // Joins the controller this screen found, always using the key "654321". The
                // address setup then runs on a worker thread.
                if (view.getId() == R.id.btnJoinByPushButton) {
                    SimpleSettingActivity activity = (SimpleSettingActivity) this.target;
                    String controllerSn = String.valueOf(activity.controllerSerial);
                    // A serial of 0 means no controller was found, so no command is sent.
                    if (activity.controllerSerial == 0) {
                        activity.showToast(activity.getResources().getString(R.string.strNotFindController));
                    } else {
                        UdpDeviceController controller = new UdpDeviceController(controllerSn);
                        // The command goes to the address this screen found, instead of the
                        // default host.
                        controller.host = activity.controllerAddress;
                        String password = "654321";
                        int ret = controller.sendCommand(1, (byte) UdpDeviceController.CMD_JOIN, UdpDeviceController.hexToBytes(password), null, 0);
                        activity.showToast(UdpDeviceController.getErrorMessage(activity, ret));
                        if (ret == 1) {
                            // After a success, the serial and host are taken from the controller
                            // object, so later steps use the values that answered.
                            activity.controllerSerial = controller.getDeviceNumber();
                            activity.controllerAddress = controller.host;
                            ((TextView) activity.findViewById(R.id.txtSN)).setText(controller.getDeviceInfoText());
                            // Builds a hex string of the key bytes; the result is not used
                            if (controller.response != null && controller.response.length == 64) {
                                // Copies reply bytes 44 to 59. toHexString sign-extends negative
                                // bytes, so -1 gives "ffffffff" and is cut to "ff", while 5 gives
                                // "5" and is padded to "05".
                                int nPos = 44;
                                byte[] realkeyvalue = new byte[16];
                                for (int nRealLength = 0; nRealLength < realkeyvalue.length; nRealLength++) {
                                    realkeyvalue[nRealLength] = controller.response[nPos];
                                    nPos++;
                                }
                                StringBuffer value = new StringBuffer();
                                for (int i = 0; i < 16; i++) {
                                    String sTemp = Integer.toHexString(realkeyvalue[i]);
                                    if (sTemp.length() < 2) {
                                        sTemp = "0" + sTemp;
                                    } else if (sTemp.length() > 2) {
                                        sTemp = sTemp.substring(sTemp.length() - 2);
                                    }
                                    value.append(sTemp);
                                }
                            }
                            // A stored IP that differs from the joined address is cleared. It is
                            // written again below only when a selection exists.
                            if (!activity.controllerAddress.equals(SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP"))) {
                                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", "");
                            }
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKey", password);
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKeyCrc", controller.getCheckSum());
                            if (activity.hasSelection > 0) {
                                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP"));
                            }
                            // Follows the same store-and-reload steps as a join from the security
                            // screen, then resets the controller list unless multiple controllers
                            // were enabled with code 7172.
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSN", String.valueOf(controller.getDeviceNumber()));
                            if (UdpDeviceController.getMacAddress(activity) > 0) {
                                SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC", String.valueOf(UdpDeviceController.getMacAddress(activity)));
                                SettingsStore.wifiMac = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC");
                            }
                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin", "0");
                            SettingsStore.loadSettings(activity.getSharedPreferences("MyPrefsFile", 0));
                            if (!SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingMoreControllersEnabled").equalsIgnoreCase("1")) {
                                SettingsStore.resetControllers(activity.getSharedPreferences("MyPrefsFile", 0));
                            }
                            // Setting the controller's address may wait for it to answer again, so this runs on its
                            // own thread and the screen closes when it is done
                            new Thread(() -> {
                                // The serial is read on the worker thread, after the UI thread
                                // stored the value from the reply.
                                long controllerSN = activity.controllerSerial;
                                boolean bLocalSetIPMask = false;
                                boolean bLocalSetGateWay = false;
                                UdpDeviceController controller2 = new UdpDeviceController(String.valueOf(controllerSN));
                                byte[] data = new byte[64];
                                data[0] = 25;
                                data[1] = 40;
                                data[4] = -1;
                                data[5] = -1;
                                data[6] = -1;
                                data[7] = -1;
                                data[8] = 1;
                                data[9] = -16;
                                SimpleSettingActivity.resetPacket(data);
                                data[1] = (byte) UdpDeviceController.CMD_READ_NET;
                                // Reads the controller's network settings. If the read fails, no
                                // change is sent, but the screen still closes with RESULT_OK.
                                int readRet = controller2.sendRawRequest(data);
                                if (readRet > 0) {
                                    // The reply holds the controller's address at offset 8, mask
                                    // at 12 and gateway at 16, each read as an unsigned 32-bit
                                    // value.
                                    long localNet = UdpDeviceController.readUnsignedInt(8, controller2.response);
                                    long localMask = UdpDeviceController.readUnsignedInt(12, controller2.response);
                                    long localGateway = UdpDeviceController.readUnsignedInt(16, controller2.response);
                                    WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                                    long appGateway = UdpDeviceController.toUnsignedLong(dhcpInfo.gateway);
                                    long rawNetmask = UdpDeviceController.toUnsignedLong(dhcpInfo.netmask);
                                    // The phone's mask of 0 or 4294967295 is replaced by 16777215
                                    // before any comparison or packet is built.
                                    long appMask = (rawNetmask == 0 || rawNetmask == 4294967295L) ? 16777215L : rawNetmask;
                                    long ipAddr = UdpDeviceController.toUnsignedLong(dhcpInfo.ipAddress);
                                    // A different gateway or mask only updates the gateway. The
                                    // subnet test below overrides this with a full address move.
                                    if (localGateway != appGateway) {
                                        bLocalSetGateWay = true;
                                    }
                                    if (appMask != localMask) {
                                        bLocalSetGateWay = true;
                                    }
                                    // Controller sits outside the phone's subnet: move it into the subnet
                                    if ((localNet & appMask) != (appMask & ipAddr)) {
                                        bLocalSetGateWay = false;
                                        bLocalSetIPMask = true;
                                    }
                                    // An address read as exactly 43200 is handled like one outside
                                    // the subnet.
                                    if (localNet == 43200L) {
                                        bLocalSetGateWay = false;
                                        bLocalSetIPMask = true;
                                    }
                                    // Stays positive when no address change has to be sent
                                    int writeRet = 1;
                                    // The move packet carries the phone's own IP, mask and
                                    // gateway, each low byte first. For example, ipAddr 0x6401A8C0
                                    // puts 0xC0 in byte 16, 0xA8 in 17, 0x01 in 18 and 0x64 in 19.
                                    if (bLocalSetIPMask) {
                                        SimpleSettingActivity.resetPacket(data);
                                        data[1] = (byte) UdpDeviceController.CMD_MOVE_NET;
                                        data[12] = 2;
                                        data[16] = (byte) ipAddr;
                                        data[17] = (byte) (ipAddr >> 8);
                                        data[18] = (byte) (ipAddr >> 16);
                                        data[19] = (byte) (ipAddr >> 24);
                                        data[20] = (byte) appMask;
                                        data[21] = (byte) (appMask >> 8);
                                        data[22] = (byte) (appMask >> 16);
                                        data[23] = (byte) (appMask >> 24);
                                        data[24] = (byte) appGateway;
                                        data[25] = (byte) (appGateway >> 8);
                                        data[26] = (byte) (appGateway >> 16);
                                        data[27] = (byte) (appGateway >> 24);
                                        data[30] = 123;
                                        String moreControllers = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingMoreControllersEnabled");
                                        // With multiple controllers on, byte 30 becomes index
                                        // times 10 plus 123, narrowed to a byte. For example,
                                        // index 2 gives 143, stored as -113, and a missing index
                                        // counts as 1, giving 133.
                                        long lMoreController = moreControllers.length() > 0 ? Integer.parseInt(moreControllers) : 0L;
                                        if (lMoreController == 1) {
                                            String indexstring = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIndex");
                                            int intvalue = indexstring.length() > 0 ? Integer.parseInt(indexstring) : 1;
                                            data[30] = (byte) ((intvalue * 10) + 123);
                                        }
                                        data[31] = -56;
                                        data[8] = 85;
                                        data[9] = -86;
                                        data[10] = -86;
                                        data[11] = 85;
                                        // The digit in the ten-millions place of the serial picks
                                        // which group of four bytes goes into bytes 8 to 11. For
                                        // example, 223000123 / 10000000 = 22 and 22 % 10 = 2,
                                        // which keeps the default group.
                                        int typevalue = ((int) (controllerSN / 10000000)) % 10;
                                        if (typevalue == 1) {
                                            data[8] = 15;
                                            data[9] = 30;
                                            data[10] = -18;
                                            data[11] = 17;
                                        } else if (typevalue == 3 || typevalue == 7) {
                                            data[8] = 75;
                                            data[9] = 58;
                                            data[10] = -35;
                                            data[11] = 51;
                                            // The serial ranges take effect only for type 3 or 7
                                            // and only outside 171100001 to 171100098. For
                                            // example, 172500000 has type 7, falls in the 172
                                            // range, and gets the same group as the default.
                                            if (controllerSN < 171100001 || controllerSN >= 171100099) {
                                                if (controllerSN >= 171200001 && controllerSN < 172000000) {
                                                    data[8] = 15;
                                                    data[9] = 30;
                                                    data[10] = -18;
                                                    data[11] = 17;
                                                } else if (controllerSN >= 172000001 && controllerSN < 173000000) {
                                                    data[8] = 85;
                                                    data[9] = -86;
                                                    data[10] = -86;
                                                    data[11] = 85;
                                                } else if (controllerSN >= 175000001 && controllerSN < 176000000) {
                                                    data[8] = 75;
                                                    data[9] = 74;
                                                    data[10] = 91;
                                                    data[11] = 90;
                                                }
                                            }
                                        } else if (typevalue == 5) {
                                            data[8] = 75;
                                            data[9] = 74;
                                            data[10] = 91;
                                            data[11] = 90;
                                        }
                                        // After the write, the packet is turned into a read. It is
                                        // resent each second up to ten times until a result other
                                        // than -13 comes back, so writeRet ends as the last read's
                                        // result.
                                        writeRet = controller2.sendRawRequest(data);
                                        data[1] = (byte) UdpDeviceController.CMD_READ_NET;
                                        for (int nTimes = 10; nTimes > 0; nTimes--) {
                                            try {
                                                Thread.sleep(1000L);
                                                writeRet = controller2.sendRawRequest(data);
                                                if (writeRet != -13) {
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (bLocalSetGateWay) {
                                        SimpleSettingActivity.resetPacket(data);
                                        data[1] = (byte) UdpDeviceController.CMD_WRITE_NET;
                                        data[8] = (byte) localNet;
                                        data[9] = (byte) (localNet >> 8);
                                        data[10] = (byte) (localNet >> 16);
                                        data[11] = (byte) (localNet >> 24);
                                        data[12] = (byte) appMask;
                                        data[13] = (byte) (appMask >> 8);
                                        data[14] = (byte) (appMask >> 16);
                                        data[15] = (byte) (appMask >> 24);
                                        data[16] = (byte) appGateway;
                                        data[17] = (byte) (appGateway >> 8);
                                        data[18] = (byte) (appGateway >> 16);
                                        data[19] = (byte) (appGateway >> 24);
                                        data[20] = 85;
                                        data[21] = -86;
                                        data[22] = -86;
                                        data[23] = 85;
                                        int typevalue = ((int) (controllerSN / 10000000)) % 10;
                                        if (typevalue == 1) {
                                            data[20] = 15;
                                            data[21] = 30;
                                            data[22] = -18;
                                            data[23] = 17;
                                        } else if (typevalue == 3 || typevalue == 7) {
                                            data[20] = 75;
                                            data[21] = 58;
                                            data[22] = -35;
                                            data[23] = 51;
                                            if (controllerSN < 171100001 || controllerSN >= 171100099) {
                                                if (controllerSN >= 171200001 && controllerSN < 172000000) {
                                                    data[20] = 15;
                                                    data[21] = 30;
                                                    data[22] = -18;
                                                    data[23] = 17;
                                                } else if (controllerSN >= 172000001 && controllerSN < 173000000) {
                                                    data[20] = 85;
                                                    data[21] = -86;
                                                    data[22] = -86;
                                                    data[23] = 85;
                                                } else if (controllerSN >= 175000001 && controllerSN < 176000000) {
                                                    data[20] = 75;
                                                    data[21] = 74;
                                                    data[22] = 91;
                                                    data[23] = 90;
                                                }
                                            }
                                        } else if (typevalue == 5) {
                                            data[20] = 75;
                                            data[21] = 74;
                                            data[22] = 91;
                                            data[23] = 90;
                                        }
                                        writeRet = controller2.sendRawRequest(data);
                                        data[1] = (byte) UdpDeviceController.CMD_READ_NET;
                                        // Uses the same polling as after the move: ten one-second
                                        // tries, stopping at the first result other than -13.
                                        for (int nTimes = 10; nTimes > 0; nTimes--) {
                                            try {
                                                Thread.sleep(1000L);
                                                writeRet = controller2.sendRawRequest(data);
                                                if (writeRet != -13) {
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // When neither change was needed, writeRet is still 1 and the
                                    // response is still the first read, so both tests below pass
                                    // and the cloud step runs.
                                    if (writeRet > 0) {
                                        long newLocalNet = UdpDeviceController.readUnsignedInt(8, controller2.response);
                                        long newLocalGateway = UdpDeviceController.readUnsignedInt(16, controller2.response);
                                        // Goes on only if every requested change shows up in the
                                        // new reading. For example, a move that leaves the address
                                        // unchanged skips the cloud step, while the screen still
                                        // closes.
                                        if ((newLocalNet != localNet || !bLocalSetIPMask) && (newLocalGateway != localGateway || !bLocalSetGateWay)) {
                                            SimpleSettingActivity.resetPacket(data);
                                            data[1] = (byte) UdpDeviceController.CMD_READ_CLOUD;
                                            if (controller2.sendRawRequest(data) > 0) {
                                                SimpleSettingActivity.resetPacket(data);
                                                data[1] = (byte) UdpDeviceController.CMD_WRITE_CLOUD;
                                                // Bytes 24 to 36 and 44 to 48 of the controller's
                                                // cloud reply are carried into the write packet
                                                // unchanged.
                                                for (int nPos = 24; nPos < 37; nPos++) {
                                                    data[nPos] = controller2.response[nPos];
                                                }
                                                for (int nPos = 44; nPos < 49; nPos++) {
                                                    data[nPos] = controller2.response[nPos];
                                                }
                                                String cloudServerIp = "203.0.113.117";
                                                String[] szCloudServer = cloudServerIp.split("\\.");
                                                // The built-in server address is parsed into bytes 8
                                                // to 11 only when it splits into exactly four parts.
                                                if (szCloudServer.length == 4) {
                                                    data[8] = (byte) Integer.parseInt(szCloudServer[0]);
                                                    data[9] = (byte) Integer.parseInt(szCloudServer[1]);
                                                    data[10] = (byte) Integer.parseInt(szCloudServer[2]);
                                                    data[11] = (byte) Integer.parseInt(szCloudServer[3]);
                                                }
                                                data[12] = 81;
                                                data[13] = -18;
                                                String cloudServer = SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerCloudServer");
                                                data[14] = 30;
                                                data[16] = 1;
                                                // A stored "host:port" overrides the defaults. The
                                                // host replaces bytes 8 to 11 only with four
                                                // dot-separated parts, and the port is written low
                                                // byte first. For example, port 9000 is 0x2328,
                                                // giving byte 12 = 40 and byte 13 = 35.
                                                if (cloudServer.length() > 0) {
                                                    try {
                                                        String[] szCloudSetting = cloudServer.split(":");
                                                        if (szCloudSetting.length >= 2) {
                                                            String[] szCloudSettingIP = szCloudSetting[0].split("\\.");
                                                            if (szCloudSettingIP.length == 4) {
                                                                data[8] = (byte) Integer.parseInt(szCloudSettingIP[0]);
                                                                data[9] = (byte) Integer.parseInt(szCloudSettingIP[1]);
                                                                data[10] = (byte) Integer.parseInt(szCloudSettingIP[2]);
                                                                data[11] = (byte) Integer.parseInt(szCloudSettingIP[3]);
                                                            }
                                                            data[12] = (byte) Integer.parseInt(szCloudSetting[1], 10);
                                                            data[13] = (byte) (Integer.parseInt(szCloudSetting[1], 10) >> 8);
                                                            // Only a stored value with three parts sets byte 14.
                                                            // A two-part value keeps the default written just
                                                            // above.
                                                            if (szCloudSetting.length == 3) {
                                                                data[14] = (byte) Integer.parseInt(szCloudSetting[2], 10);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // A setting that does not parse leaves the controller's own cloud settings
                                                        System.arraycopy(controller2.response, 8, data, 8, 9);
                                                    }
                                                }
                                                // Sends the cloud server settings only when they differ from the controller's
                                                if (data[8] != controller2.response[8] || data[9] != controller2.response[9] || data[10] != controller2.response[10] || data[11] != controller2.response[11] || data[12] != controller2.response[12] || data[13] != controller2.response[13] || data[14] != controller2.response[14] || data[16] != controller2.response[16]) {
                                                    controller2.sendRawRequest(data);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Closes with RESULT_OK whatever the read and write steps
                                // returned.
                                activity.runOnUiThread(() -> {
                                    activity.setResult(Activity.RESULT_OK, new Intent());
                                    activity.finish();
                                });
                            }).start();
                        }
                    }
                } else if (view.getId() == R.id.btnSearch) {
                    ((SimpleSettingActivity) target).refreshController();
                } else if (view.getId() == R.id.btnWEBManage) {
                    SimpleSettingActivity activity = (SimpleSettingActivity) this.target;
                    // With both of the two lowest status bits set and an IP known, the page opens
                    // up to twice. Otherwise a stored controller IP is opened up to twice. After
                    // that, the counter is reset and the click falls through.
                    if ((activity.webStatus & 3) == 3) {
                        if (activity.pageOpenCount < 2 && activity.controllerIp != "") {
                            activity.pageOpenCount++;
                            activity.openWebPage(activity.controllerIp);
                            return;
                        }
                        activity.pageOpenCount = 0;
                    } else {
                        if (activity.pageOpenCount < 2 && SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP").length() > 0) {
                            activity.pageOpenCount++;
                            activity.openWebPage(SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP"));
                            return;
                        }
                    }
                    // The enable-and-search step runs only while retryCount is 0 or less, and only
                    // when no controller IP is stored. The worker thread sets retryCount back to
                    // 1, so later clicks skip this step.
                    if (activity.retryCount <= 0) {
                        activity.retryCount++;
                        if (SettingsStore.getValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP").length() <= 0) {
                            UdpDeviceController controller = new UdpDeviceController(String.valueOf(activity.controllerSerial));
                            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                            // The controller gets the phone's gateway and mask from DHCP before
                            // the worker thread enables the web server.
                            controller.gateway = UdpDeviceController.toUnsignedLong(dhcpInfo.gateway);
                            controller.netmask = UdpDeviceController.toUnsignedLong(dhcpInfo.netmask);
                            // Turning the web server on waits for the controller, so it is done on its own thread
                            // and the answer is shown on the screen's thread
                            new Thread(() -> {
                                int ret = 0;
                                if (!activity.getResources().getString(R.string.hello_world).equalsIgnoreCase("Hello world!")) {
                                    ret = controller.setDeviceName(SettingsStore.openKey, SettingsStore.secondKey);
                                } else {
                                    ret = controller.setDeviceGroup(SettingsStore.openKey, SettingsStore.secondKey);
                                }
                                if (ret > 0) {
                                    try {
                                        // For controllers below version 57, the call is repeated
                                        // after an eight-second wait. Errors during the wait are
                                        // printed and do not stop the search.
                                        if (activity.searchedVersion < 57) {
                                            Thread.sleep(8000L);
                                            if (!activity.getResources().getString(R.string.hello_world).equalsIgnoreCase("Hello world!")) {
                                                ret = controller.setDeviceName(SettingsStore.openKey, SettingsStore.secondKey);
                                            } else {
                                                ret = controller.setDeviceGroup(SettingsStore.openKey, SettingsStore.secondKey);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Up to seven searches, one second apart, stopping at the
                                    // first result other than -13.
                                    int nTimes = 7;
                                    while (true) {
                                        int nTimes2 = nTimes - 1;
                                        if (nTimes <= 0) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(1000L);
                                            ret = controller.search(SettingsStore.openKey, SettingsStore.secondKey);
                                            if (ret != -13) {
                                                break;
                                            } else {
                                                nTimes = nTimes2;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            nTimes = nTimes2;
                                        }
                                    }
                                    if (ret != -13) {
                                        activity.runOnUiThread(() -> {
                                            activity.retryCount = 1;
                                            if (controller.getDeviceNumber() == 0) {
                                                activity.showToast(activity.getResources().getString(R.string.strNotFindController));
                                                return;
                                            }
                                            ((TextView) activity.findViewById(R.id.txtSN)).setText(String.valueOf(controller.getDeviceNumber()));
                                            activity.controllerIp = "";
                                            activity.webStatus = 0;
                                            if (controller.getVersionNumber() >= 41) {
                                                activity.webStatus = UdpDeviceController.toUnsigned(controller.response[16]);
                                                activity.controllerIp = String.format("%d.%d.%d.%d", UdpDeviceController.toUnsigned(controller.response[12]), UdpDeviceController.toUnsigned(controller.response[13]), UdpDeviceController.toUnsigned(controller.response[14]), UdpDeviceController.toUnsigned(controller.response[15]));
                                            }
                                            // Stores the searched version, which the backup
                                            // command on the search screen checks against 54.
                                            SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSearchedVersion", String.valueOf(controller.getVersionNumber()));
                                            if ((activity.webStatus & 3) == 3) {
                                                if (activity.pageOpenCount < 3 && activity.controllerIp != "") {
                                                    activity.pageOpenCount++;
                                                    activity.openWebPage(activity.controllerIp);
                                                    return;
                                                }
                                                activity.pageOpenCount = 0;
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                } else if (view.getId() == R.id.btnSecurityOption) {
                    SimpleSettingActivity activity = (SimpleSettingActivity) this.target;
                    // The current serial is kept in pendingSn. targetSn tells the security screen
                    // which controller to address, since its join and key change both build their
                    // controller from it.
                    activity.pendingSn = SettingsStore.controllerSn;
                    SettingsStore.targetSn = String.valueOf(activity.controllerSerial);
                    // Request code 1 is used for both screens started from here, so the activity
                    // tells their results apart by other means.
                    activity.startActivityForResult(new Intent(activity, SecuritySettingsActivity.class), 1);
                } else if (view.getId() == R.id.btnSaveDoorName) {
                    SimpleSettingActivity activity = (SimpleSettingActivity) this.target;
                    // Each door name is stored as typed, including an empty one. The fields are
                    // not trimmed.
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName1", ((EditText) activity.findViewById(R.id.EditText01)).getText().toString());
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName2", ((EditText) activity.findViewById(R.id.EditText02)).getText().toString());
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName3", ((EditText) activity.findViewById(R.id.EditText03)).getText().toString());
                    SettingsStore.putValue(activity.getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName4", ((EditText) activity.findViewById(R.id.EditText04)).getText().toString());
                    activity.showToast(activity.getResources().getString(R.string.strOperateSuccess));
                    activity.finish();
                } else if (view.getId() == R.id.btnOther) {
                    SimpleSettingActivity activity = (SimpleSettingActivity) this.target;
                    // Set before the search screen opens, so the activity knows why it is
                    // resuming.
                    activity.otherSearchState = 1;
                    activity.startActivityForResult(new Intent(activity, SearchOtherActivity.class), 1);
                } else if (view.getId() == R.id.custTitleReturn) {
                    ((SimpleSettingActivity) this.target).finish();
                }
                return;

            default: // Date picker: switches between its two selector views
                // Any mode other than 0 to 4 lands here, so target must then be this date picker
                // class.
                com.google.android.material.datepicker.c_2 calendar = (com.google.android.material.datepicker.c_2) this.target;
                int selector = calendar.j;
                // Only the values 1 and 2 of j cause a call. Any other value leaves the click
                // without effect.
                if (selector == 2) {
                    calendar.i(1);
                } else if (selector == 1) {
                    calendar.i(2);
                }
                return;
        }
    }
}
