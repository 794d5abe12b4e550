/*
 * Lets the user join or manage a door controller found over UDP, and keeps that controller's
 * network and cloud settings in line with the phone. onCreate loads the stored preferences into
 * SettingsStore, searches for the target serial (at a stored IP when one was selected) and shows
 * either the join panel (linearLayout1), the password panel (linearLayout2) or a toast.
 * probeController reads the controller's address, netmask and gateway and compares them with the
 * phone's Wi-Fi DHCP data. It then rewrites or moves them, polls until the controller answers, and
 * finally writes the cloud server address if it differs. Both paths read settings from the
 * "MyPrefsFile" preferences.
 */
package com.obvario.acsandroid;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.click.ActivityClickListener;

import app.controller.CheckChangeListener;
import app.controller.UdpDeviceController;
import app.settings.SettingsStore;

public class SecuritySettingsActivity extends Activity {
   public static long lastClickStamp;

   public String controllerIp;
   public int webStatus;

   public MediaPlayer mediaPlayer;
   public Toast toast;

   /**
    * Shared by the title bar's back button and the join, change-password, web-visit and other
    * buttons wired in onCreate.
    */
   public final ActivityClickListener clickListener = new ActivityClickListener(3, this);
   /**
    * Attached to the chkMoreDoor checkbox in onCreate.
    */
   public final CheckChangeListener checkBoxListener = new CheckChangeListener(this, 0);

   /**
    * Set to 1 in onCreate when either a selected serial or a selected IP is stored; only then is a
    * stored IP used as the search host.
    */
   public int hasSelection=0;

   public int retryCount=0;

   /**
    * Zeroes every byte in place. It is called before each new command so that fields from the
    * previous command, or bytes copied from a response, are not sent again.
    */
   public static void resetPacket(byte[] request) {
      for (int i = 0; i < request.length; i++) {
         request[i] = 0;
      }
   }

   /**
    * Runs as a fixed sequence of blocking UDP exchanges on the calling thread: read network
    * settings, then optionally write or move them and poll, then read and possibly write the cloud
    * settings. Any failed first read ends it silently, and so does a final poll result of zero or
    * below.
    */
   public final void probeController(long serial) {
      UdpDeviceController c = new UdpDeviceController(String.valueOf(serial));
      byte[] request = new byte[64];
      request[0] = 25;
      request[1] = 40;
      request[4] = -1;
      request[5] = -1;
      request[6] = -1;
      request[7] = -1;
      request[8] = 1;
      request[9] = -16;
      resetPacket(request);
      // After the reset, byte 1 carries the command and all other bytes are zero.
      request[1] = (byte) UdpDeviceController.CMD_READ_NET;
      // Nothing further happens unless the controller answers this first read.
      if (c.sendRawRequest(request) > 0) {
         // The controller's address, netmask and gateway sit at response offsets 8, 12 and 16.
         long deviceIp = UdpDeviceController.readUnsignedInt(8, c.response);
         long deviceMask = UdpDeviceController.readUnsignedInt(12, c.response);
         long deviceGateway = UdpDeviceController.readUnsignedInt(16, c.response);
         DhcpInfo dhcpInfo = ((WifiManager) getSystemService(WIFI_SERVICE)).getDhcpInfo();
         long gateway = UdpDeviceController.toUnsignedLong(dhcpInfo.gateway);
         long rawNetmask = UdpDeviceController.toUnsignedLong(dhcpInfo.netmask);
         // fall back to 255.255.255.0 when the phone reports no usable netmask
         long netmask = rawNetmask == 0L || rawNetmask == 4294967295L ? 16777215L : rawNetmask;
         long phoneIp = UdpDeviceController.toUnsignedLong(dhcpInfo.ipAddress);
         // needsUpdate marks a controller in the phone's subnet whose gateway or netmask differs.
         // outOfSubnet marks one that must be moved, and it clears needsUpdate, so at most one of
         // the two is set.
         int needsUpdate;
         if (deviceGateway != gateway) {
            needsUpdate = 1;
         } else {
            needsUpdate = 0;
         }
         if (netmask != deviceMask) {
            needsUpdate = 1;
         }
         int outOfSubnet;
         // Compares network parts under the phone's mask; with the fallback mask only the low
         // three bytes of each address take part.
         if ((deviceIp & netmask) != (phoneIp & netmask)) {
            needsUpdate = 0;
            outOfSubnet = 1;
         } else {
            outOfSubnet = 0;
         }
         // 192.168.0.0 means the controller has no address of its own yet
         if (deviceIp == 43200L) {
            needsUpdate = 0;
            outOfSubnet = 1;
         }
         // With neither flag set, no network command is sent and c.response still holds the first
         // read.
         if (outOfSubnet > 0 || needsUpdate > 0) {
            int ret;
            // Chooses between a plain rewrite, which keeps the controller's address, and a move,
            // which hands over the phone's address, mask and gateway.
            if (outOfSubnet <= 0) {
               // keep the controller's address, update netmask and gateway
               resetPacket(request);
               request[1] = (byte) UdpDeviceController.CMD_WRITE_NET;
               // Each 32-bit value is written low byte first, four bytes per field.
               request[8] = (byte) deviceIp;
               request[9] = (byte) (deviceIp >> 8);
               request[10] = (byte) (deviceIp >> 16);
               request[11] = (byte) (deviceIp >> 24);
               request[12] = (byte) netmask;
               request[13] = (byte) (netmask >> 8);
               request[14] = (byte) (netmask >> 16);
               request[15] = (byte) (netmask >> 24);
               request[16] = (byte) gateway;
               request[17] = (byte) (gateway >> 8);
               request[18] = (byte) (gateway >> 16);
               request[19] = (byte) (gateway >> 24);
               // Bytes 20–23 get a default four-byte value that is replaced according to the
               // serial's kind digit.
               request[20] = 85;
               request[21] = -86;
               request[22] = -86;
               request[23] = 85;
               // The kind is the eighth digit from the right. For example, serial 171200050 gives
               // 17 % 10 = 7; it then falls in the 171200001–171999999 range, so the first
               // alternative set of bytes is used.
               int kind = (int) (serial / 10000000L) % 10;
               if (kind == 1) {
                  request[20] = 15;
                  request[21] = 30;
                  request[22] = -18;
                  request[23] = 17;
               } else if (kind == 3 || kind == 7) {
                  request[20] = 75;
                  request[21] = 58;
                  request[22] = -35;
                  request[23] = 51;
                  // Serials 171100001–171100098 keep the kind-3/7 value; other serials in the
                  // listed ranges override it.
                  if (serial < 171100001L || serial >= 171100099L) {
                     if (serial >= 171200001L && serial < 172000000L) {
                        request[20] = 15;
                        request[21] = 30;
                        request[22] = -18;
                        request[23] = 17;
                     } else if (serial >= 172000001L && serial < 173000000L) {
                        request[20] = 85;
                        request[21] = -86;
                        request[22] = -86;
                        request[23] = 85;
                     } else if (serial >= 175000001L && serial < 176000000L) {
                        request[20] = 75;
                        request[21] = 74;
                        request[22] = 91;
                        request[23] = 90;
                     }
                  }
               } else if (kind == 5) {
                  request[20] = 75;
                  request[21] = 74;
                  request[22] = 91;
                  request[23] = 90;
               }
               // The result of the write is overwritten by the polling below; only the last poll
               // decides whether the method continues.
               ret = c.sendRawRequest(request);
               request[1] = (byte) UdpDeviceController.CMD_READ_NET;
               // query until the controller answers again
               for (int retries = 10; retries > 0; retries--) {
                  try {
                     Thread.sleep(1000L);
                     ret = c.sendRawRequest(request);
                     if (ret != -13) {
                        break;
                     }
                  } catch (Exception e1) {
                     e1.printStackTrace();
                  }
               }
            } else {
               // move the controller into the phone's subnet
               resetPacket(request);
               request[1] = (byte) UdpDeviceController.CMD_MOVE_NET;
               request[12] = 2;
               request[16] = (byte) phoneIp;
               request[17] = (byte) (phoneIp >> 8);
               request[18] = (byte) (phoneIp >> 16);
               request[19] = (byte) (phoneIp >> 24);
               request[20] = (byte) netmask;
               request[21] = (byte) (netmask >> 8);
               request[22] = (byte) (netmask >> 16);
               request[23] = (byte) (netmask >> 24);
               request[24] = (byte) gateway;
               request[25] = (byte) (gateway >> 8);
               request[26] = (byte) (gateway >> 16);
               request[27] = (byte) (gateway >> 24);
               // Byte 30 defaults to 123 and is raised in steps of ten by the stored controller
               // index when more controllers are enabled.
               request[30] = 123;
               String moreEnabled = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingMoreControllersEnabled");
               if ((moreEnabled.length() > 0 ? Integer.parseInt(moreEnabled) : 0L) == 1L) {
                  String index = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIndex");
                  // An index of 2 gives 2 × 10 + 123 = 143; an empty index counts as 1, giving
                  // 133. The byte cast keeps only the low eight bits.
                  request[30] = (byte) ((index.length() > 0 ? Integer.parseInt(index) : 1) * 10 + 123);
               }
               request[31] = -56;
               // Bytes 8–11 here take the same serial-dependent four-byte value that the rewrite
               // places at bytes 20–23.
               request[8] = 85;
               request[9] = -86;
               request[10] = -86;
               request[11] = 85;
               int kind = (int) (serial / 10000000L) % 10;
               if (kind == 1) {
                  request[8] = 15;
                  request[9] = 30;
                  request[10] = -18;
                  request[11] = 17;
               } else if (kind == 3 || kind == 7) {
                  request[8] = 75;
                  request[9] = 58;
                  request[10] = -35;
                  request[11] = 51;
                  if (serial < 171100001L || serial >= 171100099L) {
                     if (serial >= 171200001L && serial < 172000000L) {
                        request[8] = 15;
                        request[9] = 30;
                        request[10] = -18;
                        request[11] = 17;
                     } else if (serial >= 172000001L && serial < 173000000L) {
                        request[8] = 85;
                        request[9] = -86;
                        request[10] = -86;
                        request[11] = 85;
                     } else if (serial >= 175000001L && serial < 176000000L) {
                        request[8] = 75;
                        request[9] = 74;
                        request[10] = 91;
                        request[11] = 90;
                     }
                  }
               } else if (kind == 5) {
                  request[8] = 75;
                  request[9] = 74;
                  request[10] = 91;
                  request[11] = 90;
               }
               ret = c.sendRawRequest(request);
               request[1] = (byte) UdpDeviceController.CMD_READ_NET;
               // query until the controller answers again
               for (int retries = 10; retries > 0; retries--) {
                  try {
                     Thread.sleep(1000L);
                     ret = c.sendRawRequest(request);
                     if (ret != -13) {
                        break;
                     }
                  } catch (Exception e1) {
                     e1.printStackTrace();
                  }
               }
            }
            // Only reached after a write or move; ret is the last poll result.
            if (ret <= 0) {
               return;
            }
         }
         // Reads the address and gateway from the latest response: the last poll after an update,
         // or the first read otherwise.
         long newIp = UdpDeviceController.readUnsignedInt(8, c.response);
         long newGateway = UdpDeviceController.readUnsignedInt(16, c.response);
         // A move whose reply still shows the old address is treated as not applied, and the cloud
         // step is skipped.
         if (newIp == deviceIp && outOfSubnet > 0) {
            return;
         }
         // The cloud step runs when nothing needed updating, or when the gateway changed. A
         // rewrite that changed only the netmask skips it.
         if (newGateway != deviceGateway || needsUpdate <= 0) {
            // point the controller at the cloud server unless it is already set so
            resetPacket(request);
            request[1] = (byte) UdpDeviceController.CMD_READ_CLOUD;
            if (c.sendRawRequest(request) > 0) {
               resetPacket(request);
               request[1] = (byte) UdpDeviceController.CMD_WRITE_CLOUD;
               // Bytes 24–36 and 44–48 of the current cloud settings are sent back unchanged.
               for (int i = 24; i < 37; i++) {
                  request[i] = c.response[i];
               }
               for (int i = 44; i < 49; i++) {
                  request[i] = c.response[i];
               }
               // Bytes 8–11 get a default server address, parsed from dotted text one octet per
               // byte.
               String[] parts = "203.0.113.10".split("\\.");
               if (parts.length == 4) {
                  request[8] = (byte) Integer.parseInt(parts[0]);
                  request[9] = (byte) Integer.parseInt(parts[1]);
                  request[10] = (byte) Integer.parseInt(parts[2]);
                  request[11] = (byte) Integer.parseInt(parts[3]);
               }
               // Bytes 12–13 hold a default port, low byte first. Bytes 14 and 16 get the fixed
               // values 30 and 1.
               request[12] = 81;
               request[13] = -18;
               String cloudServer = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerCloudServer");
               request[14] = 30;
               request[16] = 1;
               if (cloudServer.length() > 0) {
                  try {
                     // The expected format is "a.b.c.d:port" with an optional ":x". A host that is
                     // not four octets keeps the default address, but the port is still applied.
                     // A setting that does not parse leaves the controller's own cloud settings.
                     String[] hostPort = cloudServer.split(":");
                     if (hostPort.length >= 2) {
                        String[] octets = hostPort[0].split("\\.");
                        if (octets.length == 4) {
                           request[8] = (byte) Integer.parseInt(octets[0]);
                           request[9] = (byte) Integer.parseInt(octets[1]);
                           request[10] = (byte) Integer.parseInt(octets[2]);
                           request[11] = (byte) Integer.parseInt(octets[3]);
                        }
                        // The port is stored low byte first: "9000" is 0x2328, so byte 12 becomes
                        // 0x28 and byte 13 becomes 0x23.
                        request[12] = (byte) Integer.parseInt(hostPort[1], 10);
                        request[13] = (byte) (Integer.parseInt(hostPort[1], 10) >> 8);
                        if (hostPort.length == 3) {
                           // An optional third field replaces the default value in byte 14.
                           request[14] = (byte) Integer.parseInt(hostPort[2], 10);
                        }
                     }
                  } catch (Exception e1) {
                     e1.printStackTrace();
                     System.arraycopy(c.response, 8, request, 8, 9);
                  }
               }
               byte[] response = c.response;
               // The write is sent only when a byte the controller would change differs from what
               // it reported; byte 15 is not compared.
               if (request[8] != response[8] || request[9] != response[9] || request[10] != response[10]
                       || request[11] != response[11] || request[12] != response[12]
                       || request[13] != response[13] || request[14] != response[14] || request[16] != response[16]) {
                  c.sendRawRequest(request);
               }
            }
         }
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // Violations found on the main thread are logged only. A leaked SQLite object kills the
      // process under the VM policy.
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
              .detectNetwork().penaltyLog().build());
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
              .penaltyDeath().build());
      super.onCreate(savedInstanceState);
      // A custom title feature must be requested before setContentView, and the title layout set
      // with setFeatureInt after it.
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.activity_security_settings);
      setTitle(getResources().getString(R.string.app_name_title));
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
              R.layout.titlebtn);
      // The full app name is shown only when it contains a dot after its first character;
      // otherwise the title string is used.
      if(getResources().getString(R.string.app_name).indexOf(".") > 0){
         ((TextView) findViewById(R.id.custTitleName))
                 .setText(getResources().getString(R.string.app_name));
      }
      else
      {
         ((TextView) findViewById(R.id.custTitleName))
                 .setText(getResources().getString(R.string.app_name_title));
      }
      ((TextView) findViewById(R.id.custTitleName)).setGravity(Gravity.CENTER);

      ((TextView)findViewById(R.id.custTitleSetting)).
              setText(getResources().getString(R.string.Setting));
      ((TextView)findViewById(R.id.custTitleReturn)).
              setText(getResources().getString(R.string.Back));
      findViewById(R.id.custTitleSetting).setVisibility(View.INVISIBLE);
      findViewById(R.id.custTitleReturn).setOnClickListener(clickListener);
      findViewById(R.id.btnJoin).setOnClickListener(clickListener);
      findViewById(R.id.btnChangePassword).setOnClickListener(clickListener);
      findViewById(R.id.btnWEBVisit).setOnClickListener(clickListener);
      findViewById(R.id.btnOther2).setOnClickListener(clickListener);
      // Loads the stored settings into SettingsStore's static fields, which the search below
      // reads: targetSn, controllerSn, openKey, secondKey and defaultIpDetected.
      SettingsStore.loadSettings(getSharedPreferences("MyPrefsFile", 0));

      ((CheckBox)findViewById(R.id.chkMoreDoor)).setOnCheckedChangeListener(checkBoxListener);
      ((EditText) findViewById(R.id.txtJoinPassword)).requestFocus();
      ((EditText) findViewById(R.id.txtJoinPassword)).clearFocus();
      ((EditText) findViewById(R.id.txtCurrentPassword)).requestFocus();
      ((EditText) findViewById(R.id.txtCurrentPassword)).clearFocus();
      ((EditText) findViewById(R.id.txtNewPassword)).requestFocus();
      ((EditText) findViewById(R.id.txtNewPassword)).clearFocus();

      String joinSN = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectSN");
      String joinIP = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP");
      // The temporary "other" selection is cleared each time the screen opens.
      SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectOtherTemp",  "");
      if (joinSN.length() > 0) {
         hasSelection=1;
      }
      if (joinIP.length() > 0) {
         hasSelection=1;
      }

      findViewById(R.id.btnWEBVisit).setVisibility(View.INVISIBLE);
      String msg;

      controllerIp = "";
      webStatus = 0;

      // The controller is addressed by the stored target serial; its host is replaced only when a
      // selected IP is stored.
      UdpDeviceController c = new UdpDeviceController(SettingsStore.targetSn);
      findViewById(R.id.linearLayout1).setVisibility(View.GONE);
      findViewById(R.id.linearLayout2).setVisibility(View.GONE);

      if (SettingsStore.targetSn.equals(SettingsStore.controllerSn) && !SettingsStore.defaultIpDetected
              && SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp").length() > 0) {
         Long.parseLong(SettingsStore.getValue(
                 getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp"));
      }

      if (hasSelection>0) {
         String selectIP = SettingsStore.getValue(
                 getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP");
         if (selectIP.length() > 0) {
            c.host = selectIP;
         }
      }


      // The search blocks the UI thread; ret and the controller's state together pick the panel or
      // message below.
      int ret = c.search(SettingsStore.openKey, SettingsStore.secondKey);

      // A result of -13 is turned into a text by getErrorMessage and shown as a toast.
      if (ret == -13)
      {
         msg = UdpDeviceController.getErrorMessage(this, ret);

      }
      else if (c.getDeviceNumber() != 0)
      {
         ((TextView) findViewById(R.id.txtSN)).setText(String.valueOf(c.getDeviceNumber()));
         controllerIp = "";
         webStatus = 0;
         // A successful search with state 0xF3 returns without a toast. The password panel is
         // shown only when the found serial is the joined one; otherwise both panels stay hidden.
         if (ret == 1 && c.getState() == 0xF3) {
            if (SettingsStore.controllerSn.equals(String.valueOf(c.getDeviceNumber())) ) {
               findViewById(R.id.linearLayout1).setVisibility(View.GONE);
               findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
               findViewById(R.id.tableRow3).setVisibility(View.GONE);
            }
            return;
         }
         int state = c.getState();
         // The remaining states pick a message for states 0xF3 and 0xFE, or a panel for all
         // others. The message cases fall through to the toast at the end.
         if (state == 0xF3) {
            msg = getResources().getString(R.string.strJoinFirst);
         } else if (state == 0xFE) {
            msg = getResources().getString(R.string.strMobileControlNotAllowed);
         } else if (state == 0 || state == 0xFF) {
            findViewById(R.id.linearLayout1).setVisibility(View.GONE);
            findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRow3).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.txtCurrentPassword)).setText("654321");
            return;
         } else {
            // The join panel is shown when the default is forced, the serial is not the joined
            // one, or the search did not return 1.
            if (SettingsStore.defaultIpDetected || !SettingsStore.controllerSn.equals(String.valueOf(c.getDeviceNumber())) || ret != 1) {
               findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
               findViewById(R.id.linearLayout2).setVisibility(View.GONE);
               return;
            }
            findViewById(R.id.linearLayout1).setVisibility(View.GONE);
            findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
            return;
         }
      }
      else
      {
         // A search that returns no device number and no -13 reports that no controller was found.
         msg = getResources().getString(R.string.strNotFindController);
      }
      showToast(msg);
   }



   /**
    * Reuses one Toast, so a new message replaces the text of a toast that is still showing instead
    * of queuing a second one.
    */
   public final void showToast(String text) {
      if (toast == null) {
         toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
      } else {
         toast.setText(text);
      }
      toast.show();
   }
}
