/*
 * Tests SecuritySettingsActivity as SimpleSettingActivity opens it: joining with the controller's
 * password, network rewrites during a join, password changes, the web page button, the more-doors
 * box and the Other button. Each case starts a controller, opens the settings screen, follows it
 * to the security screen and gives that screen Wi-Fi details. The settings instance is kept so it
 * can receive the result when the security screen finishes.
 */
package com.obvario.acsandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.Arrays;

import app.controller.UdpDeviceController;
import standin.ControllerStandIn;

public class SecurityScreenTest extends ScreenDriver {
    private SimpleSettingActivity settings;

    /** The security screen as the settings screen opens it for the stand-in. */
    private SecuritySettingsActivity security(String address, String netmask, String gateway) throws Exception {
        // A searched controller in state 1 makes the settings screen start this screen by itself;
        // otherwise the security button is clicked. peekNextStartedActivity leaves the intent in
        // place, so next() can still take it.
        settings = open(SimpleSettingActivity.class);
        if (shadowOf(settings).peekNextStartedActivity() == null) {
            click(settings, R.id.btnSecurityOption);
        }
        SecuritySettingsActivity security = next(settings, SecuritySettingsActivity.class);
        wifi(security, address, netmask, gateway);
        return security;
    }

    private static void clickNow(SecuritySettingsActivity security, int id) {
        // Zeroing the stamp before every click lets consecutive clicks within one test each take
        // effect.
        SecuritySettingsActivity.lastClickStamp = 0;
        click(security, id);
    }

    @Test
    public void joinsWithTheRightPasswordAndPointsTheControllerAtTheCloudServer() throws Exception {
        // The controller is not joined and its key is 888888, so only that password can join. The
        // cloud server is stored so that the join writes it into the controller.
        controller(223000123L, 60, 1).key = UdpDeviceController.hexToBytes("888888");
        put("WgSettingControllerCloudServer", "127.0.0.1:" + CLOUD_PORT);
        SecuritySettingsActivity security = security("192.168.1.50", "255.255.255.0", "192.168.1.1");
        assertEquals(View.VISIBLE, security.findViewById(R.id.linearLayout1).getVisibility());
        type(security, R.id.txtJoinPassword, "111111");
        clickNow(security, R.id.btnJoin);
        // A wrong password is reported within the click and the screen stays open; the right one
        // finishes on another thread, hence await.
        assertEquals(string(R.string.strOperateFailed_password), toast());
        assertFalse(security.isFinishing());
        type(security, R.id.txtJoinPassword, "888888");
        clickNow(security, R.id.btnJoin);
        await(security::isFinishing);
        assertEquals("223000123", get("WgSettingControllerSN"));
        assertEquals("888888", get("WgSettingOpenKey"));
        assertEquals(String.valueOf(controller.checkSum()), get("WgSettingOpenKeyCrc"));
        assertEquals("0", get("WgSettingControllerWEBStatusTemp"));
        // Bytes 8 to 13 of the controller's cloud settings hold the four host bytes and then the
        // port, low byte first: 61009 is 0xEE51, so 0x51 comes before 0xEE.
        assertArrayEquals(new byte[] {127, 0, 0, 1, (byte) CLOUD_PORT, (byte) (CLOUD_PORT >> 8)}, Arrays.copyOfRange(controller.cloud, 8, 14));
        assertTrue(security.isFinishing());
    }

    @Test
    public void joiningRewritesMaskAndGatewayThatDifferFromTheWifi() throws Exception {
        // The Wi-Fi mask and gateway differ from the controller's defaults, and the join replaces
        // them. The address keeps its default, which already lies in the phone's subnet.
        controller(223000123L, 60, 1);
        SecuritySettingsActivity security = security("192.168.1.50", "255.255.0.0", "192.168.1.254");
        type(security, R.id.txtJoinPassword, "654321");
        clickNow(security, R.id.btnJoin);
        await(security::isFinishing);
        assertEquals(ControllerStandIn.dotted("255.255.0.0"), controller.mask);
        assertEquals(ControllerStandIn.dotted("192.168.1.254"), controller.gateway);
        assertEquals(ControllerStandIn.dotted("192.168.1.100"), controller.address);
    }

    @Test
    public void joiningMovesAControllerFromAnotherSubnet() throws Exception {
        // The controller's default address lies outside this Wi-Fi subnet, so the join moves it
        // there with host part 123. For serial 113000123, magic() gives kind 11 % 10 = 1, and
        // every network write to it must carry that kind's bytes.
        controller(113000123L, 60, 1);
        SecuritySettingsActivity security = security("10.1.2.50", "255.255.255.0", "10.1.2.1");
        type(security, R.id.txtJoinPassword, "654321");
        clickNow(security, R.id.btnJoin);
        assertFalse(security.isFinishing());
        await(security::isFinishing);
        assertEquals(ControllerStandIn.dotted("10.1.2.123"), controller.address);
    }

    @Test
    public void changesThePasswordAndTheDoorsOpenWithTheNewOne() throws Exception {
        joined(223000123L, 1);
        SecuritySettingsActivity security = security("192.168.1.50", "255.255.255.0", "192.168.1.1");
        assertEquals(View.VISIBLE, security.findViewById(R.id.linearLayout2).getVisibility());
        type(security, R.id.txtCurrentPassword, "654321");
        type(security, R.id.txtNewPassword, "123456");
        type(security, R.id.txtConfirmNewPassword, "123465");
        clickNow(security, R.id.btnChangePassword);
        assertEquals(string(R.string.strOperateFailed_newpassword), toast());
        type(security, R.id.txtConfirmNewPassword, "123456");
        clickNow(security, R.id.btnChangePassword);
        assertEquals(string(R.string.strOperateSuccess), toast());
        assertArrayEquals(UdpDeviceController.hexToBytes("123456"), controller.key);
        assertEquals("123456", get("WgSettingOpenKey"));
        OpenDoorActivity doors = open(OpenDoorActivity.class);
        wifi(doors, "192.168.1.50", "255.255.255.0", "192.168.1.1");
        // The open succeeds only when the request carries the new key and a check sum matching it,
        // so one record shows the app updated both; 223000123 / 100000000 = 2 allows doors 1 and
        // 2.
        pressDoor(doors, R.id.btnOpenDoor1);
        assertEquals(1, controller.records.size());
        type(security, R.id.txtCurrentPassword, "123456");
        // Empty new passwords return both the controller and the stored key to the default.
        type(security, R.id.txtNewPassword, "");
        type(security, R.id.txtConfirmNewPassword, "");
        clickNow(security, R.id.btnChangePassword);
        assertEquals("654321", get("WgSettingOpenKey"));
        assertArrayEquals(ControllerStandIn.DEFAULT_KEY, controller.key);
    }

    @Test
    public void webVisitTurnsTheWebServerOnAndThenOpensThePage() throws Exception {
        joined(223000123L, 1);
        SecuritySettingsActivity security = security("192.168.1.50", "255.255.255.0", "192.168.1.1");
        // The first click must switch the web server on over the network, so the page opens only
        // after await.
        clickNow(security, R.id.btnWEBVisit);
        assertNull(shadowOf(security).peekNextStartedActivity());
        await(() -> shadowOf(security).peekNextStartedActivity() != null);
        assertEquals(3, controller.webStatus);
        assertEquals("http://192.168.1.100", shadowOf(security).getNextStartedActivity().getDataString());
        controller.webStatus = 0;
        // The controller's status was reset to 0, and it stays 0 after this click, so the page
        // opened without any web command being sent.
        clickNow(security, R.id.btnWEBVisit);
        assertEquals("http://192.168.1.100", shadowOf(security).getNextStartedActivity().getDataString());
        assertEquals(0, controller.webStatus);
    }

    @Test
    public void moreDoorsIsStoredAndOtherLeadsToTheSearchOtherScreen() throws Exception {
        joined(223000123L, 1);
        SecuritySettingsActivity security = security("192.168.1.50", "255.255.255.0", "192.168.1.1");
        ((CheckBox) security.findViewById(R.id.chkMoreDoor)).setChecked(true);
        // Checking the box stores the setting at once. Other finishes this screen, and the
        // settings screen's result handler then starts SearchOtherActivity, which next() asserts.
        assertEquals("1", get("WgSettingDisplayMoreDoor"));
        clickNow(security, R.id.btnOther2);
        assertTrue(security.isFinishing());
        settings.onActivityResult(1, 0, null);
        next(settings, SearchOtherActivity.class);
    }
}
