/*
 * Tests SimpleSettingActivity, which searches for the controller when opened and shows buttons or
 * reports according to what the search returns: the push-button join, the security screen, door
 * rows and failures. Joins and web requests finish on other threads, so those tests await the
 * screen finishing, or the browser starting, before reading the controller's state.
 */
package com.obvario.acsandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;

import java.util.Arrays;

import standin.ControllerStandIn;

public class SettingsScreenTest extends ScreenDriver {

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void searchShowsSerialVersionAndTheJoinButton() throws Exception {
        // State 0xF3 lets the controller accept a join without the key, and the screen offers the
        // push-button join for it.
        controller(223000123L, 60, 0xF3);
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        assertEquals("223000123  (V6.60)", text(settings, R.id.txtSN));
        assertEquals(View.VISIBLE, visibility(settings, R.id.btnJoinByPushButton));
        assertEquals(View.GONE, visibility(settings, R.id.btnSecurityOption));
        assertEquals(View.GONE, visibility(settings, R.id.btnSearch));
    }

    @Test
    public void aSecuredControllerOpensTheSecurityScreenAndCachesItsWebStatus() throws Exception {
        // State 1 makes the screen start the security screen and cache the web status, address and
        // version it found.
        controller(223000123L, 60, 1).webStatus = 3;
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        next(settings, SecuritySettingsActivity.class);
        assertEquals("3", get("WgSettingControllerWEBStatusTemp"));
        assertEquals("192.168.1.100", get("WgSettingControllerIPTemp"));
        assertEquals("60", get("WgSettingControllerSearchedVersion"));
    }

    @Test
    public void theJoinedControllerShowsItsDoorRows() throws Exception {
        // A joined controller in state 0 starts no other screen and shows the door rows and
        // management buttons.
        joined(423000123L, 0);
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(View.VISIBLE, visibility(settings, R.id.TableRow04));
        assertEquals(View.VISIBLE, visibility(settings, R.id.btnSecurityOption));
        assertEquals(View.VISIBLE, visibility(settings, R.id.btnWEBManage));
        assertEquals(View.GONE, visibility(settings, R.id.btnJoinByPushButton));
    }

    @Test
    public void oldUnanswerableAndRefusingControllersAreReported() throws Exception {
        // Three failures in turn: version 37 is shown but refused, state 0xFE is refused for
        // mobile control, and with the controller closed nothing answers, so the Search button
        // appears. Each call to controller() closes the previous controller first.
        controller(223000123L, 37, 0xF3);
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        assertEquals("223000123  (V6.37)", text(settings, R.id.txtSN));
        assertEquals(string(R.string.strOperateFailed_version), toast());
        controller(223000123L, 60, 0xFE);
        open(SimpleSettingActivity.class);
        assertEquals(string(R.string.strMobileControlNotAllowed), toast());
        stopController();
        settings = open(SimpleSettingActivity.class);
        assertEquals(string(R.string.strNotFindController), toast());
        assertEquals(View.VISIBLE, visibility(settings, R.id.btnSearch));
    }

    @Test
    public void joinByPushButtonStoresTheKeyMovesTheControllerAndSetsItsCloudServer() throws Exception {
        // The controller takes whatever key a join in state 0xF3 carries, so 654321 is the key the
        // app chose. Serial 172500123 gives magic() kind 17 % 10 = 7 and falls in the 172000001 to
        // 172999999 range, so it expects the last set of bytes magic() returns.
        controller(172500123L, 60, 0xF3);
        put("WgSettingControllerCloudServer", "127.0.0.1:" + CLOUD_PORT);
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        wifi(settings, "10.1.2.50", "255.255.255.0", "10.1.2.1");
        click(settings, R.id.btnJoinByPushButton);
        assertFalse(settings.isFinishing());
        await(settings::isFinishing);
        assertEquals("172500123", get("WgSettingControllerSN"));
        assertEquals("654321", get("WgSettingOpenKey"));
        assertEquals(String.valueOf(controller.checkSum()), get("WgSettingOpenKeyCrc"));
        assertEquals(ControllerStandIn.dotted("10.1.2.123"), controller.address);
        assertEquals(ControllerStandIn.dotted("10.1.2.1"), controller.gateway);
        assertArrayEquals(new byte[] {127, 0, 0, 1, (byte) CLOUD_PORT, (byte) (CLOUD_PORT >> 8)}, Arrays.copyOfRange(controller.cloud, 8, 14));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void joinByPushButtonRewritesTheGatewayWithTheSerialsBytes() throws Exception {
        // 153000123 gives kind 15 % 10 = 5, so the gateway changes only if the write carries the
        // kind-5 bytes; the address already lies in the subnet and stays.
        controller(153000123L, 60, 0xF3);
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        wifi(settings, "192.168.1.50", "255.255.255.0", "192.168.1.254");
        click(settings, R.id.btnJoinByPushButton);
        await(settings::isFinishing);
        assertEquals(ControllerStandIn.dotted("192.168.1.254"), controller.gateway);
        assertEquals(ControllerStandIn.dotted("192.168.1.100"), controller.address);
    }

    @Test
    public void doorNamesAreSavedAndTheSoundSwitchSilencesTheDoors() throws Exception {
        // The door name is stored under wgSettingDoorName1, with a lower-case w. With sound off,
        // the door screen still opens door 1 but creates neither sound player.
        joined(223000123L, 0);
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        type(settings, R.id.EditText01, "Front");
        ((ToggleButton) settings.findViewById(R.id.chkSound)).setChecked(false);
        click(settings, R.id.btnSaveDoorName);
        assertEquals("Front", get("wgSettingDoorName1"));
        assertEquals("0", get("WgSettingSound"));
        assertEquals(string(R.string.strOperateSuccess), toast());
        assertTrue(settings.isFinishing());
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        pressDoor(doors, R.id.btnOpenDoor1);
        assertEquals(1, controller.records.size());
        assertNull(doors.pressSound);
        assertNull(doors.successSound);
    }

    @Test
    public void webManageOpensTheControllersPageTurningItsWebServerOnFirst() throws Exception {
        joined(223000123L, 0);
        SimpleSettingActivity settings = open(SimpleSettingActivity.class);
        wifi(settings, "192.168.1.50", "255.255.255.0", "192.168.1.1");
        click(settings, R.id.btnWEBManage);
        assertNull(shadowOf(settings).peekNextStartedActivity());
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(3, controller.webStatus);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals("http://192.168.1.100", page.getDataString());
        // The controller now reports web status 3, and the new screen's click opens the page with
        // no wait.
        SimpleSettingActivity again = open(SimpleSettingActivity.class);
        click(again, R.id.btnWEBManage);
        assertEquals("http://192.168.1.100", shadowOf(again).getNextStartedActivity().getDataString());
    }
}
