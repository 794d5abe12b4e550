/*
 * Tests SearchOtherActivity, whose two fields and OK button take service codes, a controller
 * selection and text commands. Each case goes through enter() and then checks one or more of: the
 * preferences (through get() or the raw file), the toast, the dialog, the second field, and
 * whether the screen finished. Backup and restore run on the screen's searchThread against a
 * joined controller, so those tests join that thread and drain the looper before reading results.
 */
package com.obvario.acsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class SearchOtherScreenTest extends ScreenDriver {

    /**
     * Both fields are always retyped, so an empty argument clears text left from an earlier entry.
     */
    private static void enter(SearchOtherActivity search, String first, String second) {
        type(search, R.id.EditText01, first);
        type(search, R.id.EditText02, second);
        click(search, R.id.btnOtherOK);
    }

    @Test
    public void serviceCodesShowAndSetTheSettings() {
        // Stored before opening, so the 5678 listing can report it.
        put("WgSettingControllerSN", "223000123");
        SearchOtherActivity search = open(SearchOtherActivity.class);
        enter(search, "5678", "");
        assertTrue(toast().startsWith("ControllerSN = 223000123\r\n"));
        enter(search, "7172", "");
        assertEquals("1", get("WgSettingMoreControllersEnabled"));
        assertEquals(string(R.string.strMoreControllersEnabled), dialogMessage());
        enter(search, "7163", "60001");
        assertEquals("60001", get("WgSettingControllerPort"));
        assertEquals("Port = 60001", dialogMessage());
        // With cloud: the host and port are kept as typed, and with yun: a bare host gets port
        // 61009 appended. A lone cloud clears the setting, and none of these codes finishes the
        // screen.
        enter(search, "", "cloud:127.0.0.1:7000");
        assertEquals("127.0.0.1:7000", get("WgSettingControllerCloudServer"));
        enter(search, "", "yun:127.0.0.1");
        assertEquals("127.0.0.1:61009", get("WgSettingControllerCloudServer"));
        enter(search, "", "cloud");
        assertEquals("", get("WgSettingControllerCloudServer"));
        assertFalse(search.isFinishing());
    }

    /**
     * Both bounds are excluded: 100 and 4294967295 are refused, while 101 and 4294967294 are
     * stored. An empty number stores 0 and reports the id as cleared.
     */
    @Test
    public void theCustomCardIdMustLieBetween100And4294967295() {
        SearchOtherActivity search = open(SearchOtherActivity.class);
        for (String id : new String[] {"100", "4294967295"}) {
            enter(search, "7181", id);
            assertEquals(string(R.string.strCustomCardIDInvalid), dialogMessage());
        }
        for (String id : new String[] {"101", "4294967294"}) {
            enter(search, "7181", id);
            assertEquals(id, get("WgSettingCustomCardID"));
            assertEquals(string(R.string.strCustomCardIDISSet) + id, dialogMessage());
        }
        enter(search, "7181", "");
        assertEquals("0", get("WgSettingCustomCardID"));
        assertEquals(string(R.string.strCustomCardIDCleared), dialogMessage());
    }

    /**
     * The five-digit 12345 leaves the selection at 0, while a nine-digit serial with an address is
     * stored and finishes the screen. The controller starts only after that, in state 0xF3, so the
     * controller is found by the settings screen's search in onActivityResult (request 1, result
     * 0), and that screen then offers the push-button join.
     */
    @Test
    public void theSelectionIsSavedAndTheSettingsScreenSearchesForIt() throws Exception {
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        click(settings, R.id.btnOther);
        SearchOtherActivity search = next(settings, SearchOtherActivity.class);
        enter(search, "12345", "127.0.0.1");
        assertEquals("0", get("WgSettingControllerSelectSN"));
        search = open(SearchOtherActivity.class);
        enter(search, "423000123", "127.0.0.1");
        assertEquals("423000123", get("WgSettingControllerSelectSN"));
        assertEquals("127.0.0.1", get("WgSettingControllerSelectIP"));
        assertTrue(search.isFinishing());
        controller(423000123L, 60, 0xF3);
        settings.onActivityResult(1, 0, null);
        assertEquals("423000123  (V6.60)", text(settings, R.id.txtSN));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnJoinByPushButton).getVisibility());
    }

    /**
     * With both fields empty, the joined serial is filled in and two questions follow; a negative
     * answer to the first brings up the second.
     */
    @Test
    public void bothFieldsEmptyAsksTwiceThenClearsTheSlotAndSearchesItAgain() throws Exception {
        joined(223000123L, 0);
        SearchOtherActivity search = open(SearchOtherActivity.class);
        enter(search, "", "");
        assertEquals("223000123", text(search, R.id.EditText01));
        assertEquals(string(R.string.strReJoinController) + "?", dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.strReJoinControllerAgain) + "?", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Read from the raw preference name with a null default, so an emptied value can be told
        // apart from a removed one.
        assertEquals("", prefs().getString("WG1WgSettingOpenKey", null));
        assertEquals("223000123", get("WgSettingControllerSelectSN"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void aBackupIsShownAndStoredAndARestoreOffersAndRestoresIt() throws Exception {
        joined(223000123L, 0).records.addAll(Arrays.asList("1:0", "2:0"));
        // Version 60 is stored because backup and restore require at least 54, as the next test
        // shows.
        put("WgSettingControllerSearchedVersion", "60");
        SearchOtherActivity search = open(SearchOtherActivity.class);
        enter(search, "", "backup");
        // Only the button's own task runs, so the wait notice is seen before the result
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(text(search, R.id.EditText02).endsWith("正在处理 请稍候"));
        // After the thread ends, the second field shows the command followed by the controller's
        // reply text, which is also kept as the backup info.
        search.searchThread.join();
        idle();
        assertEquals("backup SN 223000123: 2 records backed up", text(search, R.id.EditText02));
        assertEquals("SN 223000123: 2 records backed up", prefs().getString("WG1WgSettingPrivilegesBackupInfo", ""));
        // Emptied so that only a working restore can bring the two records back.
        controller.records.clear();
        enter(search, "", "restore");
        // The restore question starts with the stored backup info, and its negative button starts
        // the work, as with backup.
        assertTrue(dialogMessage().startsWith("SN 223000123: 2 records backed up\r\n"));
        press(AlertDialog.BUTTON_NEGATIVE);
        search.searchThread.join();
        idle();
        assertEquals("restore SN 223000123: 2 records restored", text(search, R.id.EditText02));
        assertEquals(Arrays.asList("1:0", "2:0"), controller.records);
    }

    @Test
    public void restoreNeedsABackupAndBothNeedVersion54() throws Exception {
        joined(223000123L, 0);
        put("WgSettingControllerSearchedVersion", "60");
        SearchOtherActivity search = open(SearchOtherActivity.class);
        // No backup info is stored yet, so restore2 is refused with a dialog.
        enter(search, "", "restore2");
        assertEquals("没有备份数据, 不能作恢复...", dialogMessage());
        // Also before any search, with no stored version
        for (String version : new String[] {"53", ""}) {
            put("WgSettingControllerSearchedVersion", version);
            for (String command : new String[] {"bf", "hf"}) {
                enter(search, "", command);
                assertEquals("控制器驱动要求是(V6.54)或以上.", dialogMessage());
            }
        }
    }
}
