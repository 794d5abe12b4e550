/*
 * Base for the Robolectric screen tests. It runs a ControllerStandIn on loopback UDP ports and
 * seeds preferences through SettingsStore. It builds activities, follows the intents they start,
 * and drains the main looper after each click so that posts, toasts and dialogs land before
 * assertions. The controller field is the shared state: controller() and joined() replace it, and
 * stopController() closes it after each test so the fixed ports can be bound again.
 */
package com.obvario.acsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import app.settings.SettingsStore;
import standin.ControllerStandIn;

/** Drives the app's screens under Robolectric against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenDriver {
    public static final int CLOUD_PORT = 61009;
    public ControllerStandIn controller;

    @Before
    public void playableSounds() {
        // Robolectric's MediaPlayer shadow only prepares sources it has MediaInfo for; here every
        // source gets 100 ms and no preparation delay, so the screens' sounds can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The stamp is static and outlives a test; zeroing it keeps a click from an earlier test
        // from affecting this one.
        SecuritySettingsActivity.lastClickStamp = 0;
    }

    @After
    public void stopController() {
        if (controller != null) {
            controller.close();
        }
    }

    public ControllerStandIn controller(long serial, int version, int state) throws IOException {
        // The previous controller must release ports 60000, 901, 902 and CLOUD_PORT before the new
        // one binds them.
        stopController();
        return controller = new ControllerStandIn(serial, version, state).start(CLOUD_PORT);
    }

    /** The controller as a push-button join leaves it: its serial, the key and check sum. */
    public ControllerStandIn joined(long serial, int state) throws IOException {
        // The controller must be running before checkSum() is read, since it hashes the
        // controller's key and serial. "654321" equals ControllerStandIn.DEFAULT_KEY, so the
        // stored key and check sum are exactly what keyAccepted demands. Version 60 is shown as
        // V6.60.
        controller(serial, 60, state);
        put("WgSettingControllerSN", String.valueOf(serial));
        put("WgSettingOpenKey", "654321");
        put("WgSettingOpenKeyCrc", String.valueOf(controller.checkSum()));
        put("WgSettingControllerCloudServer", "127.0.0.1:" + CLOUD_PORT);
        return controller;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    public static void put(String key, String value) {
        SettingsStore.putValue(prefs(), key, value);
    }

    public static String get(String key) {
        return SettingsStore.getValue(prefs(), key);
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that from started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed once; if nothing was started the intent is null and the test fails here.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Presses a door and waits for the press to finish. */
    public static void pressDoor(OpenDoorActivity doors, int id) throws InterruptedException {
        // Joining doorThread before idle() makes sure everything the press posts back to the main
        // thread is queued before the looper is drained.
        click(doors, id);
        doors.doorThread.join();
        idle();
    }

    /** Runs what other threads hand back to the screen until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // idle() runs first, so a condition already met costs no sleep; the 10 ms sleep lets
        // background threads advance, and the deadline turns a hang into a failure.
        long end = System.currentTimeMillis() + 20000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String dialogMessage() {
        // Reads whichever dialog was shown last, so after an action that shows none it still sees
        // an earlier one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the dialog on screen. */
    public static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** Connects the phone's Wi-Fi with this address, netmask and gateway. */
    public static void wifi(Context screen, String address, String netmask, String gateway) throws IOException {
        // Both the application and the screen are set up, because each context may hand the app
        // its own WifiManager.
        for (Context context : new Context[] {RuntimeEnvironment.getApplication(), screen}) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = new DhcpInfo();
            dhcpInfo.ipAddress = (int) ControllerStandIn.dotted(address);
            dhcpInfo.netmask = (int) ControllerStandIn.dotted(netmask);
            dhcpInfo.gateway = (int) ControllerStandIn.dotted(gateway);
            shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
            shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        }
    }
}
