/*
 * Tests how settings map onto controller slots, and the two-step confirmations for clearing all
 * controllers and deleting one. The tests drive them through ScreenDriver's helpers on the shared
 * preferences file. slot and slotSerial write and read a slot's serial under its stored key "WG" +
 * slot + key, whatever index is selected.
 */
package com.obvario.acsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TabHost;

import org.junit.Test;

import app.settings.SettingsStore;

public class ControllersTest extends ScreenDriver {

    private static void slot(int slot, String serial) {
        prefs().edit().putString("WG" + slot + "WgSettingControllerSN", serial).commit();
    }

    private static String slotSerial(int slot) {
        return prefs().getString("WG" + slot + "WgSettingControllerSN", null);
    }

    @Test
    public void perControllerKeysFollowTheSelectedSlotAndOthersAreGlobal() {
        put("WgSettingOpenKey", "111111");
        assertEquals("111111", prefs().getString("WG1WgSettingOpenKey", ""));
        prefs().edit().putString("WgSettingControllerIndex", "3").commit();
        put("WgSettingOpenKey", "333333");
        put("WgSettingControllerPort", "60001");
        put("WgSettingCustomCardID", "555");
        assertEquals("333333", prefs().getString("WG3WgSettingOpenKey", ""));
        assertEquals("555", prefs().getString("WgSettingCustomCardID", ""));
        SettingsStore.loadSettings(prefs());
        assertEquals("333333", SettingsStore.openKey);
        assertEquals(60001, SettingsStore.socketPort);
        SettingsStore.resetControllers(prefs());
        assertEquals("111111", SettingsStore.openKey);
        assertEquals(60000, SettingsStore.socketPort);
    }

    @Test
    public void clearAllAsksTwiceThenEmptiesEverySlot() {
        slot(1, "223000123");
        slot(2, "423000123");
        put("WgSettingMoreControllersEnabled", "1");
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        ((TabHost) doors.findViewById(R.id.tabhost1)).setCurrentTab(6);
        assertEquals(string(R.string.strClearAllControllers), dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.strClearAllControllersCheckAgain), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", slotSerial(1));
        assertEquals("", slotSerial(2));
        assertEquals("0", get("WgSettingMoreControllersEnabled"));
        // With no controller left, the door screen hands over to the settings screen.
        next(doors, SimpleSettingActivity.class);
    }

    @Test
    public void deleteAsksTwiceAndMovesTheLastControllerIntoSlot1() {
        slot(1, "223000123");
        slot(3, "423000123");
        prefs().edit().putString("WG3WgSettingOpenKey", "333333").putString("WgSettingControllerIndex", "1").commit();
        put("WgSettingMoreControllersEnabled", "1");
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        ((TabHost) doors.findViewById(R.id.tabhost1)).setCurrentTab(6);
        // With two controllers stored, the positive button of the first prompt on the same tab
        // leads to deleting the selected slot 1. As with clear-all, the negative button of the
        // first delete prompt moves on to the second prompt.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.strDeleteController) + "1", dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.strDeleteControllerCheckAgain) + "1", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // The last filled slot, 3, moves into slot 1 together with its key and becomes the loaded
        // controller. Its leading 4 then gives the screen four door buttons.
        assertEquals("423000123", slotSerial(1));
        assertEquals("333333", prefs().getString("WG1WgSettingOpenKey", ""));
        assertEquals("", slotSerial(3));
        assertEquals("0", get("WgSettingMoreControllersEnabled"));
        assertEquals("423000123", SettingsStore.controllerSn);
        assertTrue(doors.findViewById(R.id.btnOpenDoor4) != null);
    }
}
