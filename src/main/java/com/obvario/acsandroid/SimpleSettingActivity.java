/*
 * Finds one access controller over UDP and shapes this settings screen around its reply. onCreate
 * attaches one shared click listener to the buttons and calls refreshController. refreshController
 * searches the stored controller, a selection saved by another search, or by broadcast, then shows
 * the join, security or web-management controls according to the reply's state, version and the
 * status of the search. updateDoorSettings fills the door-name fields and the sound toggle from
 * preferences. onActivityResult uses the otherSearchState and pendingSn fields, plus stored flags,
 * to rerun the search, open SearchOtherActivity or finish. Other screens share state through
 * SettingsStore statics and the "MyPrefsFile" preferences.
 */
package com.obvario.acsandroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.click.ActivityClickListener;

import app.controller.CheckChangeListener;
import app.controller.UdpDeviceController;

import app.settings.SettingsStore;

public class SimpleSettingActivity extends Activity {
    public Toast toast;
    /**
     * Set from the reply's version only when the reply's serial matches SettingsStore.controllerSn
     * and the search status is 1; refreshController resets it to 0 first.
     */
    public int searchedVersion = 0;
    /**
     * Set to 1 just before SearchOtherActivity is launched, so that onActivityResult can tell a
     * return from that search; it is cleared there.
     */
    public int otherSearchState = 0;
    /**
     * Above 0 means refreshController searches using the serial and IP saved by another search
     * instead of the stored controller. onActivityResult sets it from those saved values, and
     * onCreate resets it.
     */
    public int hasSelection = 0;
    public String controllerIp;
    /**
     * Copied from byte 16 of the reply when the controller reports version 41 or higher, and
     * stored under "WgSettingControllerWEBStatusTemp".
     */
    public int webStatus;
    public int controllerSerial = 0;
    public String controllerAddress = "";
    /**
     * Non-empty only while startActivityForResult for SecuritySettingsActivity is being called.
     * onActivityResult finishes the screen only when this is empty.
     */
    public String pendingSn = "";
    public int pageOpenCount = 0;
    public int retryCount = 0;
    public final ActivityClickListener clickListener =
            new ActivityClickListener(4, this);
    public final CheckChangeListener soundCheckListener =
            new CheckChangeListener(this, 1);

    /**
     * Zeroes the array in place; a zero-length array is left as it is.
     */
    public static void resetPacket(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
    }

    /**
     * Runs one controller search and updates the screen from the outcome. Each call starts from a
     * cleared state, so a failed search leaves no stale IP, web status or visible controls from an
     * earlier one.
     */
    public final void refreshController() {
        // Passing 0 falls outside the serial range that reveals rows, so this only hides the door
        // rows and reloads their saved values.
        updateDoorSettings(0L);
        findViewById(R.id.btnJoinByPushButton).setVisibility(View.GONE);
        findViewById(R.id.btnSecurityOption).setVisibility(View.GONE);
        findViewById(R.id.tableRow1).setVisibility(View.INVISIBLE);

        controllerIp = "";
        webStatus = 0;
        this.searchedVersion = 0;
        SettingsStore.defaultIpDetected = false;

        UdpDeviceController udp = new UdpDeviceController();
        udp.cardId = 0L;
        udp.serialNumber = 0L;
        udp.port = 60000;
        udp.deviceTotal = 0;
        udp.timeOut = 1000;
        udp.gateway = 0L;
        udp.netmask = 16777215L;
        udp.response = null;
        udp.response2 = null;
        udp.host = "255.255.255.255";

        int status;
        // When a selection exists, serialNumber starts at -1 and host at broadcast. A saved serial
        // replaces -1 only if it has more than eight characters, and a saved IP replaces the
        // broadcast only if it has more than one.
        if (this.hasSelection > 0) {
            udp.host = "255.255.255.255";
            udp.serialNumber = -1L;
            String savedSn = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectSN");
            String savedIp = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP");
            if (savedSn.length() > 8) {
                udp.serialNumber = (int) Long.parseLong(savedSn);
            }
            if (savedIp.length() > 1) {
                udp.host = savedIp;
            }
            status = udp.search(SettingsStore.openKey, SettingsStore.secondKey);
        } else {
            // With a known controller serial, the stored IP is tried first. A -13 result turns
            // that into a broadcast, and the block below then retries with serial -1.
            if (SettingsStore.controllerSn.length() > 0) {
                if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp").length() > 0) {
                    // the stored value is only parsed here, not used
                    Long.parseLong(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp"));
                }
                if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP").length() > 0) {
                    udp.host = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP");
                }
                udp.serialNumber = Long.parseLong(SettingsStore.controllerSn);
                status = udp.search(SettingsStore.openKey, SettingsStore.secondKey);
                if (status == -13) {
                    udp.host = "255.255.255.255";
                }
            } else {
                // Without a stored serial, status is forced to -13 so the fallback search below
                // always runs.
                status = -13;
            }
            // Retries with serial -1 and the host left by the steps above, which is broadcast
            // after a -13 result.
            if (status == -13) {
                udp.serialNumber = -1L;
                status = udp.search(SettingsStore.openKey, SettingsStore.secondKey);
            }
        }

        String message;
        // Success requires a status other than -13 and a non-zero device number. A zero device
        // number falls through to the "not found" toast and brings back the search button.
        if (status != -13) {
            if (udp.getDeviceNumber() != 0) {
                this.controllerIp = "";
                this.webStatus = 0;
                this.controllerSerial = udp.getDeviceNumber();
                this.controllerAddress = udp.host;
                ((TextView) findViewById(R.id.txtSN)).setText(udp.getDeviceInfoText());
                findViewById(R.id.btnWEBManage).setVisibility(View.INVISIBLE);

                // Replies whose state is 0xFE skip this whole block and end with the "mobile
                // control not allowed" toast.
                if (udp.getState() != 0xFE) {
                    // A positive stored rejoin count changes status to 9999. Every later check for
                    // status 1 then fails, which steers the flow toward the join or security
                    // screens.
                    long needRejoin = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin").length() > 0
                            ? Long.parseLong(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin")) : 0L;
                    if (needRejoin > 0L) {
                        status = 9999;
                    }
                    if (SettingsStore.controllerSn.equals(String.valueOf(udp.getDeviceNumber()))) {
                        if (udp.getVersionNumber() >= 46 && String.format("%d.%d.%d.%d",
                                UdpDeviceController.toUnsigned(udp.response[12]),
                                UdpDeviceController.toUnsigned(udp.response[13]),
                                UdpDeviceController.toUnsigned(udp.response[14]),
                                UdpDeviceController.toUnsigned(udp.response[15])).equalsIgnoreCase("192.168.0.0")) {
                            SettingsStore.defaultIpDetected = true;
                            status = 9999;
                        }
                        // Door rows are revealed only when the found serial equals the stored one
                        // and status is still 1.
                        if (status == 1) {
                            updateDoorSettings(udp.getDeviceNumber());
                        }
                    }
                    findViewById(R.id.btnSearch).setVisibility(View.GONE);

                    // Enters this branch unless status is 1 and state is 0xF3 together; that
                    // single pairing takes the else branch below.
                    if (status != 1 || udp.getState() != 0xF3) {
                        int state = udp.getState();
                        // Reaching 0xF3 here means status is not 1, so only the join button is
                        // offered and the method returns.
                        if (state == 0xF3) {
                            ((Button) findViewById(R.id.btnJoinByPushButton)).setText(getResources().getString(R.string.strJoinByPushButton));
                            findViewById(R.id.btnJoinByPushButton).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnSecurityOption).setVisibility(View.GONE);
                            findViewById(R.id.tableRow1).setVisibility(View.INVISIBLE);
                            return;
                        }
                        if (state == 0xFE) {
                            showToast(getResources().getString(R.string.strMobileControlNotAllowed));
                            return;
                        }
                        // Any state other than 0 and 0xFF shows the security controls. If status
                        // is not 1, the security screen also opens with request code 1, and
                        // SettingsStore.targetSn names the serial found.
                        if (state != 0 && state != 0xFF) {
                            findViewById(R.id.btnJoinByPushButton).setVisibility(View.GONE);
                            findViewById(R.id.btnSecurityOption).setVisibility(View.VISIBLE);
                            findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
                            if (status != 1) {
                                this.pendingSn = SettingsStore.controllerSn;
                                SettingsStore.targetSn = String.valueOf(this.controllerSerial);
                                startActivityForResult(new Intent(this, SecuritySettingsActivity.class), 1);
                                this.pendingSn = "";
                            }
                            // Version 41 and later expose a web page. The IP and web status read
                            // from the reply are saved as temporary values for other screens.
                            if (udp.getVersionNumber() >= 41) {
                                findViewById(R.id.btnWEBManage).setVisibility(View.VISIBLE);
                                this.webStatus = UdpDeviceController.toUnsigned(udp.response[16]);
                                this.controllerIp = String.format("%d.%d.%d.%d",
                                        UdpDeviceController.toUnsigned(udp.response[12]),
                                        UdpDeviceController.toUnsigned(udp.response[13]),
                                        UdpDeviceController.toUnsigned(udp.response[14]),
                                        UdpDeviceController.toUnsigned(udp.response[15]));
                                SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp", String.valueOf(this.webStatus));
                                SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", this.controllerIp);
                            }
                            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSearchedVersion", String.valueOf(udp.getVersionNumber()));
                        } else {
                            findViewById(R.id.btnJoinByPushButton).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnSecurityOption).setVisibility(View.GONE);
                            findViewById(R.id.tableRow1).setVisibility(View.INVISIBLE);
                            if (!SettingsStore.controllerSn.equals(String.valueOf(udp.getDeviceNumber())) || status != 1) {
                                return;
                            }
                            findViewById(R.id.btnJoinByPushButton).setVisibility(View.GONE);
                            findViewById(R.id.btnSecurityOption).setVisibility(View.VISIBLE);
                            findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
                            this.searchedVersion = udp.getVersionNumber();
                            if (udp.getVersionNumber() >= 41) {
                                findViewById(R.id.btnWEBManage).setVisibility(View.VISIBLE);
                                this.webStatus = UdpDeviceController.toUnsigned(udp.response[16]);
                                this.controllerIp = String.format("%d.%d.%d.%d",
                                        UdpDeviceController.toUnsigned(udp.response[12]),
                                        UdpDeviceController.toUnsigned(udp.response[13]),
                                        UdpDeviceController.toUnsigned(udp.response[14]),
                                        UdpDeviceController.toUnsigned(udp.response[15]));
                                SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp", String.valueOf(this.webStatus));
                                SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", this.controllerIp);
                            } else {
                                findViewById(R.id.btnWEBManage).setVisibility(View.INVISIBLE);
                                SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp", "");
                                SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", "");
                            }
                            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSearchedVersion", String.valueOf(udp.getVersionNumber()));
                            // When the controller came from a selection, its chosen IP becomes the
                            // stored controller IP.
                            if (this.hasSelection > 0) {
                                SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP"));
                            }
                        }
                    } else {
                        ((Button) findViewById(R.id.btnJoinByPushButton)).setText(getResources().getString(R.string.strJoinByPushButton));
                        // With status 1 and state 0xF3, a serial other than the stored one only
                        // offers the join button.
                        if (!SettingsStore.controllerSn.equals(String.valueOf(udp.getDeviceNumber()))) {
                            findViewById(R.id.btnJoinByPushButton).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnSecurityOption).setVisibility(View.GONE);
                            findViewById(R.id.tableRow1).setVisibility(View.INVISIBLE);
                            return;
                        }
                        findViewById(R.id.btnJoinByPushButton).setVisibility(View.GONE);
                        findViewById(R.id.btnSecurityOption).setVisibility(View.VISIBLE);
                        findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
                        this.searchedVersion = udp.getVersionNumber();
                        if (udp.getVersionNumber() >= 41) {
                            findViewById(R.id.btnWEBManage).setVisibility(View.VISIBLE);
                            this.webStatus = UdpDeviceController.toUnsigned(udp.response[16]);
                            this.controllerIp = String.format("%d.%d.%d.%d",
                                    UdpDeviceController.toUnsigned(udp.response[12]),
                                    UdpDeviceController.toUnsigned(udp.response[13]),
                                    UdpDeviceController.toUnsigned(udp.response[14]),
                                    UdpDeviceController.toUnsigned(udp.response[15]));
                            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp", String.valueOf(this.webStatus));
                            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", this.controllerIp);
                        } else {
                            findViewById(R.id.btnWEBManage).setVisibility(View.INVISIBLE);
                            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp", "");
                            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", "");
                        }
                        SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSearchedVersion", String.valueOf(udp.getVersionNumber()));
                        if (this.hasSelection > 0) {
                            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP", SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP"));
                        }
                    }
                    // A negative status code from the controller hides the security and web
                    // buttons, even when a branch above made them visible.
                    if (udp.getStatusCode() < 0) {
                        findViewById(R.id.btnSecurityOption).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btnWEBManage).setVisibility(View.INVISIBLE);
                    }
                    // Success paths that do not return earlier end here without a toast.
                    return;
                }
                message = getResources().getString(R.string.strMobileControlNotAllowed);
            } else {
                findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
                message = getResources().getString(R.string.strNotFindController);
            }
        } else {
            // A -13 result with no selection shows an error and brings back the search button. A
            // -13 result with a selection gives only the toast at the end.
            if (this.hasSelection <= 0) {
                int errCode = udp.getStatusCode();
                String failText;
                // Codes 1 to 37 show the serial and version taken from the reply, but only when it
                // is exactly 360 bytes long. Otherwise the serial shows as 0 and the version is
                // left out.
                if (errCode > 0 && errCode < 38) {
                    TextView snView = (TextView) findViewById(R.id.txtSN);
                    byte[] response = udp.response;
                    // Bytes 8 to 11 are read little-endian. For example, bytes 0x40, 0x42, 0x0F,
                    // 0x00 give 0x000F4240 = 1000000, and the text begins "1000000  ".
                    StringBuilder text = new StringBuilder(String.valueOf((int) (response != null && response.length == 360
                            ? UdpDeviceController.toUnsigned(response[8])
                            + (UdpDeviceController.toUnsigned(udp.response[9]) << 8)
                            + (UdpDeviceController.toUnsigned(udp.response[10]) << 16)
                            + (UdpDeviceController.toUnsigned(udp.response[11]) << 24)
                            : 0L))).append("  ");
                    byte[] versionResponse = udp.response;
                    // The version is shown as "(V" + byte 17 + "." + byte 347 + ")"; for example,
                    // bytes 6 and 52 give "(V6.52)".
                    snView.setText(text.append(versionResponse != null && versionResponse.length == 360
                            ? "(V" + String.valueOf(UdpDeviceController.toUnsigned(udp.response[17])) + "."
                            + String.valueOf(UdpDeviceController.toUnsigned(udp.response[347])) + ")" : "")
                            .toString());
                    failText = getResources().getString(R.string.strOperateFailed_version);
                } else {
                    failText = UdpDeviceController.getErrorMessage(this, status);
                }
                showToast(failText);
                findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
                return;
            }
            message = UdpDeviceController.getErrorMessage(this, status);
        }
        showToast(message);
    }

    /**
     * One toast is reused, so each new message replaces the one on screen instead of queueing
     * behind it.
     */
    public final void showToast(String msg) {
        if (this.toast == null) {
            this.toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(msg);
        }
        this.toast.show();
    }

    /**
     * Reloads the four door names and the sound toggle from preferences, then hides every row
     * before deciding which to reveal. The toggle is checked unless "WgSettingSound" holds "0", so
     * an empty value also counts as on.
     */
    public final void updateDoorSettings(long deviceNumber) {
        findViewById(R.id.btnSaveDoorName).setVisibility(View.GONE);
        findViewById(R.id.TableRow01).setVisibility(View.INVISIBLE);
        findViewById(R.id.TableRow02).setVisibility(View.GONE);
        findViewById(R.id.TableRow03).setVisibility(View.GONE);
        findViewById(R.id.TableRow04).setVisibility(View.GONE);
        findViewById(R.id.TableRow05).setVisibility(View.INVISIBLE);

        ((EditText) findViewById(R.id.EditText01)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName1"));
        ((EditText) findViewById(R.id.EditText02)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName2"));
        ((EditText) findViewById(R.id.EditText03)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName3"));
        ((EditText) findViewById(R.id.EditText04)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName4"));
        ((ToggleButton) findViewById(R.id.chkSound)).setChecked(!SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingSound").equals("0"));

        // Rows are revealed only for serials between 100000000 and 500000000, both ends excluded.
        if (deviceNumber != 0 && deviceNumber > 100000000 && deviceNumber < 500000000) {
            findViewById(R.id.TableRow05).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSaveDoorName).setVisibility(View.VISIBLE);
            // Keeps only the leading digit of a nine-digit serial. For example, 423456789 /
            // 10000000 = 42, and 42 / 10 = 4, so rows 01 to 04 all show. A leading 2 shows rows 01
            // and 02, and a leading 1 or 3 shows row 01 only.
            int deviceType = (int) (deviceNumber / 10000000) / 10;
            findViewById(R.id.TableRow01).setVisibility(View.VISIBLE);
            if (deviceType == 2 || deviceType == 4) {
                findViewById(R.id.TableRow02).setVisibility(View.VISIBLE);
                if (deviceType == 4) {
                    findViewById(R.id.TableRow03).setVisibility(View.VISIBLE);
                    findViewById(R.id.TableRow04).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void openWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
    }

    /**
     * The outcome depends on fields and stored flags, not on requestCode, resultCode or data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch handles a return from SearchOtherActivity. A saved serial or IP means the
        // next search targets that choice. The search is rerun when a choice exists or no
        // controller is stored yet.
        if (this.otherSearchState > 0) {
            this.otherSearchState = 0;
            this.hasSelection = 0;
            String savedSn = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectSN");
            String savedIp = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP");
            if (savedSn.length() > 0) {
                this.hasSelection = 1;
            }
            if (savedIp.length() > 0) {
                this.hasSelection = 1;
            }
            if (this.hasSelection > 0 || SettingsStore.controllerSn.length() == 0) {
                updateDoorSettings(0);
                findViewById(R.id.btnJoinByPushButton).setVisibility(View.GONE);
                findViewById(R.id.btnSecurityOption).setVisibility(View.GONE);
                findViewById(R.id.tableRow1).setVisibility(View.INVISIBLE);
                findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtSN)).setText("");
                refreshController();
            }
        } else if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectOtherTemp").length() > 0) {
            SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectOtherTemp", "");
            updateDoorSettings(0);
            findViewById(R.id.btnJoinByPushButton).setVisibility(View.GONE);
            findViewById(R.id.btnSecurityOption).setVisibility(View.GONE);
            findViewById(R.id.tableRow1).setVisibility(View.INVISIBLE);
            findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtSN)).setText("");
            this.otherSearchState = 1;
            Intent intent = new Intent(this, SearchOtherActivity.class);
            startActivityForResult(intent, 1);
        } else if (this.pendingSn.length() == 0 && SettingsStore.controllerSn.length() > 0) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Disk and network use on the main thread is only logged. Leaked SQLite objects are logged
        // and then end the process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and the title layout is set
        // right after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_simple_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn);
        // A "." after the first character of app_name shows the full name; otherwise the shorter
        // app_name_title is used.
        if (getResources().getString(R.string.app_name).indexOf(".") > 0) {
            ((TextView) findViewById(R.id.custTitleName)).setText(getResources().getString(R.string.app_name));
        } else {
            ((TextView) findViewById(R.id.custTitleName)).setText(getResources().getString(R.string.app_name_title));
        }
        String versionText = "";
        // If the package info lookup throws, the version label stays empty.
        try {
            versionText = getResources().getString(R.string.Version) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "  ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.lblVersion)).setText(versionText);
        ((TextView) findViewById(R.id.custTitleName)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.custTitleSetting)).setText(getResources().getString(R.string.Setting));
        ((TextView) findViewById(R.id.custTitleReturn)).setText(getResources().getString(R.string.Back));
        findViewById(R.id.custTitleSetting).setVisibility(View.INVISIBLE);
        findViewById(R.id.custTitleReturn).setOnClickListener(this.clickListener);
        findViewById(R.id.btnSearch).setOnClickListener(this.clickListener);
        findViewById(R.id.btnJoinByPushButton).setOnClickListener(this.clickListener);
        findViewById(R.id.btnSecurityOption).setOnClickListener(this.clickListener);
        findViewById(R.id.btnSaveDoorName).setOnClickListener(this.clickListener);
        findViewById(R.id.btnOther).setOnClickListener(this.clickListener);
        findViewById(R.id.btnWEBManage).setOnClickListener(this.clickListener);
        // The web-management button stays hidden until refreshController finds a controller of
        // version 41 or later.
        findViewById(R.id.btnWEBManage).setVisibility(View.INVISIBLE);
        ((ToggleButton) findViewById(R.id.chkSound)).setOnCheckedChangeListener(this.soundCheckListener);
        // The first search on creation uses the stored controller, or a broadcast, and ignores any
        // saved selection.
        this.hasSelection = 0;
        refreshController();
    }
}
