/*
 * Tests of the door screen driven through ScreenDriver. They cover where the screen starts, how
 * the joined controller's serial shapes its doors and title bar, and how a door press reaches a
 * local controller, either directly on the Wi-Fi subnet or through the cloud address. The
 * controller's records list holds "door:card" for each open it accepted, and wifi sets the phone's
 * address, mask and gateway.
 */
package com.obvario.acsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.Collections;

public class DoorScreenTest extends ScreenDriver {

    @Test
    public void startsOnTheSettingsScreenWithNoControllerOrAPendingRejoin() {
        // The screen hands over to settings both with nothing stored and with a serial whose
        // rejoin flag is still set.
        next(open(OpenDoorActivity.class), SimpleSettingActivity.class);
        put("WgSettingControllerSN", "223000123");
        put("WgSettingUpgradeNeedRejoin", "1");
        next(open(OpenDoorActivity.class), SimpleSettingActivity.class);
    }

    @Test
    public void afterAJoinOnTheSettingsScreenTheDoorsOpen() throws Exception {
        controller(223000123L, 60, 0xF3);
        put("WgSettingControllerCloudServer", "127.0.0.1:" + CLOUD_PORT);
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        SimpleSettingActivity settings = next(doors, SimpleSettingActivity.class);
        wifi(settings, "192.168.1.50", "255.255.255.0", "192.168.1.1");
        click(settings, R.id.btnJoinByPushButton);
        // The join runs off the main thread, so the test waits for the settings screen to finish.
        // It then feeds that screen's result code back to the door screen as request 1.
        await(settings::isFinishing);
        doors.onActivityResult(1, shadowOf(settings).getResultCode(), null);
        pressDoor(doors, R.id.btnOpenDoor2);
        assertEquals(Collections.singletonList("2:0"), controller.records);
    }

    @Test
    public void showsTheJoinedControllersDoorsAndTheTitleBar() {
        put("WgSettingControllerSN", "223000123");
        put("wgSettingDoorName1", "Lobby");
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        assertNull(shadowOf(doors).getNextStartedActivity());
        // Door names come from wgSettingDoorName1 to 4; a door with no name shows its number, here
        // "2".
        assertEquals("Lobby", text(doors, R.id.TextView01));
        assertEquals("2", text(doors, R.id.TextView02));
        assertNull(doors.findViewById(R.id.btnOpenDoor3));
        // The tab bar stays hidden while more controllers are not enabled.
        assertEquals(View.GONE, doors.findViewById(R.id.tabhost1).getVisibility());
        assertEquals("ACS Android (V1.0)", doors.getTitle().toString());
        assertEquals("Setting", text(doors, R.id.custTitleSetting));
        RoboMenu menu = new RoboMenu(doors);
        doors.onCreateOptionsMenu(menu);
        assertTrue(doors.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        click(doors, R.id.custTitleSetting);
        next(doors, SimpleSettingActivity.class);
    }

    @Test
    public void theSerialsFirstDigitGivesTheDoorCount() {
        // The serial's first digit is the door count: 1 gives a single door and no second button,
        // and 4 gives four.
        put("WgSettingControllerSN", "123000123");
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        assertNotNull(doors.findViewById(R.id.textView1));
        assertNull(doors.findViewById(R.id.btnOpenDoor2));
        put("WgSettingControllerSN", "423000123");
        doors = open(OpenDoorActivity.class);
        assertEquals("4", text(doors, R.id.TextView04));
        assertNotNull(doors.findViewById(R.id.btnOpenDoor4));
    }

    @Test
    public void opensADoorDirectlyOverWifiWithTheCustomCardAndSounds() throws Exception {
        joined(423000123L, 0);
        put("wgSettingDoorName4", "Gate");
        put("WgSettingCustomCardID", "12345");
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        wifi(doors, "192.168.1.50", "255.255.255.0", "192.168.1.1");
        // On the controller's subnet the open goes out directly and carries the custom card 12345,
        // so no cloud check sum is cached.
        pressDoor(doors, R.id.btnOpenDoor4);
        assertEquals(Collections.singletonList("4:12345"), controller.records);
        assertEquals("4-Gate \t" + string(R.string.OpenDoorOK), toast());
        assertTrue(doors.pressSound.isPlaying());
        assertTrue(doors.successSound.isPlaying());
        assertEquals("", get("WgSettingOpenKeyCrcCloud"));
    }

    @Test
    public void opensThroughTheCloudWithAKeyExchangeAndThenItsCachedCheckSum() throws Exception {
        joined(223000123L, 0);
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        pressDoor(doors, R.id.btnOpenDoor2);
        // Without Wi-Fi the open goes through the cloud, and the toast ends with the serial in
        // brackets. The key exchange caches the controller's check sum, which the second press
        // then reuses.
        assertEquals("2- \t" + string(R.string.OpenDoorOK) + " [223000123]", toast());
        assertEquals(String.valueOf(controller.checkSum()), get("WgSettingOpenKeyCrcCloud"));
        pressDoor(doors, R.id.btnOpenDoor1);
        assertEquals(Arrays.asList("2:0", "1:0"), controller.records);
        // On a Wi-Fi where the controller is out of direct reach, with nothing cached
        wifi(doors, "192.168.1.50", "255.255.255.0", "192.168.1.1");
        put("WgSettingControllerIP", "127.0.0.2");
        put("WgSettingOpenKeyCrcCloud", "");
        // The cache is empty and the stored address is out of reach, so the press uses the cloud
        // and caches the check sum again.
        pressDoor(doors, R.id.btnOpenDoor2);
        assertEquals(String.valueOf(controller.checkSum()), get("WgSettingOpenKeyCrcCloud"));
    }

    @Test
    public void withoutWifiOnlyAPublicAddressIsOpenedDirectly() throws Exception {
        joined(123000123L, 0);
        put("WgSettingControllerIP", "127.0.0.1");
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        // A phone without mobile radio
        shadowOf((ConnectivityManager) doors.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        pressDoor(doors, R.id.btnOpenDoor1);
        assertEquals("", get("WgSettingOpenKeyCrcCloud"));
        for (String address : new String[] {"10.0.0.5", "255.255.255.255"}) {
            put("WgSettingControllerIP", address);
            put("WgSettingOpenKeyCrcCloud", "");
            pressDoor(doors, R.id.btnOpenDoor1);
            assertEquals(String.valueOf(controller.checkSum()), get("WgSettingOpenKeyCrcCloud"));
        }
        assertEquals(3, controller.records.size());
    }

    @Test
    public void aKeyTheControllerNoLongerHasIsRefused() throws Exception {
        // The controller holds a different key, so it refuses the key. The screen shows
        // strOperateFailed_password, records no open and stays open.
        joined(123000123L, 1).key = new byte[] {0x11, 0x11, 0x11};
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        wifi(doors, "192.168.1.50", "255.255.255.0", "192.168.1.1");
        pressDoor(doors, R.id.btnOpenDoor1);
        assertEquals(string(R.string.strOperateFailed_password), toast());
        assertTrue(controller.records.isEmpty());
        assertFalse(doors.isFinishing());
    }

    @Test
    public void aPressLeavesTheScreenFreeWhileNothingAnswers() throws Exception {
        joined(123000123L, 0);
        stopController();
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        // The press returns at once with no toast. The wait for a reply runs on doorThread, and
        // the not-found message appears only after that thread ends and the main looper runs.
        click(doors, R.id.btnOpenDoor1);
        assertNull(toast());
        doors.doorThread.join();
        idle();
        assertEquals(string(R.string.strNotFindController), toast());
    }

    @Test
    public void tabsSelectControllersAndAnEmptySlotOpensTheSettings() {
        put("WgSettingControllerSN", "223000123");
        put("WgSettingMoreControllersEnabled", "1");
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        TabHost tabs = doors.findViewById(R.id.tabhost1);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The tab at index 6, tagged tab7, is labelled X.
        assertEquals("X", shadowOf(shadowOf(tabs).getSpecByTag("tab7")).getIndicatorLabel());
        // Selecting a tab stores its index plus one as WgSettingControllerIndex. Slot 2 is empty,
        // so the settings screen opens; tab 0 has a serial, so that serial is shown in a toast.
        tabs.setCurrentTab(1);
        assertEquals("2", prefs().getString("WgSettingControllerIndex", ""));
        next(doors, SimpleSettingActivity.class);
        tabs.setCurrentTab(0);
        assertEquals("SN: 223000123", toast());
    }
}
