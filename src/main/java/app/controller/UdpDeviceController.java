package app.controller;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obvario.acsandroid.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Client of the access controller. Each call sends one 64-byte frame over UDP to host:port and
 * keeps the controller's reply in response. A frame carries the type at 0, the command at 1 and
 * the serial number at 4 (low byte first, -1 for any controller); a reply echoes them and has
 * its status at 2. Calls return 1 on success, -2 when the controller refuses, -3 when it refuses
 * the key or check sum, and -13 when nothing answers.
 */
public final class UdpDeviceController {
    public static final String BROADCAST = "255.255.255.255";
    /** System property naming the address that broadcasts are sent to instead. */
    public static final String BROADCAST_PROPERTY = "acs.broadcastAddress";

    public static final int TYPE = 0x19;
    public static final int CMD_SEARCH = 0x20;
    public static final int CMD_OPEN = 0x40;
    public static final int CMD_WEB = 0x60;
    public static final int CMD_BACKUP = 0x70;
    public static final int CMD_RESTORE = 0x71;
    public static final int CMD_WRITE_CLOUD = 0x90;
    public static final int CMD_READ_CLOUD = 0x92;
    public static final int CMD_READ_NET = 0x94;
    public static final int CMD_WRITE_NET = 0x96;
    public static final int CMD_MOVE_NET = 0xCA;
    public static final int CMD_JOIN = 0xF1;
    public static final int CMD_CHANGE_KEY = 0xF2;

    /** Request fields: a key is its length and up to 16 bytes. */
    public static final int KEY = 8;
    public static final int CHECK_SUM = 26;
    public static final int DOOR = 30;
    public static final int CARD = 31;
    public static final int NEW_KEY = 36;
    public static final int GATEWAY = 36;
    public static final int MASK = 40;

    /** Reply fields; the search reply is 360 bytes and has the minor version at 347. */
    public static final int STATUS = 2;
    public static final int SERIAL = 8;
    public static final int ADDRESS = 12;
    public static final int WEB_STATUS = 16;
    public static final int MAJOR = 17;
    public static final int STATE = 18;
    public static final int MINOR = 19;
    public static final int ID = 20;
    public static final int KEY_ECHO = 44;
    public static final int INFO_LENGTH = 360;
    public static final int INFO_MINOR = 347;

    public static final int REPLY_OK = 1;
    public static final int REPLY_KEY_REFUSED = 2;
    public static final int REPLY_REFUSED = 3;

    public String host = BROADCAST;
    public int port = 60000;
    public int timeOut = 1000;
    public long serialNumber = -1L;
    /** The card ID an open is made with. */
    public long cardId;
    /** Gateway and netmask sent with the web server switch, when not 0. */
    public long gateway;
    public long netmask;
    public int deviceTotal;
    public byte[] response;
    public byte[] response2;
    private int statusCode;

    public UdpDeviceController() {
    }

    public UdpDeviceController(String serial) {
        this.serialNumber = Long.parseLong(serial);
    }

    private int transact(byte[] frame) {
        response = null;
        frame[0] = TYPE;
        writeUnsignedInt(frame, 4, serialNumber);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(timeOut);
            String address = host.equals(BROADCAST) ? System.getProperty(BROADCAST_PROPERTY, BROADCAST) : host;
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(address), port));
            byte[] buffer = new byte[1500];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (packet.getLength() >= 64 && buffer[0] == TYPE && buffer[1] == frame[1]) {
                    response = Arrays.copyOf(buffer, packet.getLength());
                    int status = toUnsigned(response[STATUS]);
                    return statusCode = status == REPLY_OK ? 1 : status == REPLY_KEY_REFUSED ? -3 : -2;
                }
            }
        } catch (IOException e) {
            return statusCode = -13;
        }
    }

    private static byte[] keyFrame(int command, byte[] key, String checkSum) {
        byte[] frame = new byte[64];
        frame[1] = (byte) command;
        writeKey(frame, KEY, key);
        writeUnsignedInt(frame, CHECK_SUM, checkSum.length() > 0 ? Long.parseLong(checkSum) : 0L);
        return frame;
    }

    private static void writeKey(byte[] frame, int offset, byte[] key) {
        int length = Math.min(key.length, 16);
        frame[offset] = (byte) length;
        System.arraycopy(key, 0, frame, offset + 1, length);
    }

    /** Searches the controller; 1 when key and check sum are its own. Below version 38: -13. */
    public int search(String key, String checkSum) {
        int ret = transact(keyFrame(CMD_SEARCH, hexToBytes(key), checkSum));
        if (ret != -13 && getVersionNumber() < 38) {
            statusCode = getVersionNumber();
            return -13;
        }
        return ret;
    }

    public int openDoor(int door, String key, String checkSum) {
        byte[] frame = keyFrame(CMD_OPEN, hexToBytes(key), checkSum);
        frame[DOOR] = (byte) door;
        writeUnsignedInt(frame, CARD, cardId);
        return transact(frame);
    }

    /**
     * Sends a key command (0xF1 join, 0xF2 change the key to newKey) up to tries times until the
     * controller answers; value goes with it at the door field.
     */
    public int sendCommand(int tries, byte command, byte[] key, byte[] newKey, int value) {
        byte[] frame = new byte[64];
        frame[1] = command;
        writeKey(frame, KEY, key);
        if (newKey != null) {
            writeKey(frame, NEW_KEY, newKey);
        }
        frame[DOOR] = (byte) value;
        int ret = -13;
        for (int i = 0; i < tries && ret == -13; i++) {
            ret = transact(frame);
        }
        return ret;
    }

    /** Turns on the controller's web server. */
    public int setDeviceGroup(String key, String checkSum) {
        byte[] frame = keyFrame(CMD_WEB, hexToBytes(key), checkSum);
        writeUnsignedInt(frame, GATEWAY, gateway);
        writeUnsignedInt(frame, MASK, netmask);
        return transact(frame);
    }

    public int setDeviceName(String key, String checkSum) {
        return setDeviceGroup(key, checkSum);
    }

    /** Sends a frame built by the caller, with this controller's type and serial filled in. */
    public int sendRawRequest(byte[] frame) {
        return transact(frame);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getDeviceNumber() {
        return response == null ? 0 : (int) readUnsignedInt(SERIAL, response);
    }

    public int getState() {
        return response == null ? 0 : toUnsigned(response[STATE]);
    }

    public int getVersionNumber() {
        return response == null ? 0 : toUnsigned(response[response.length == INFO_LENGTH ? INFO_MINOR : MINOR]);
    }

    public String getDeviceInfoText() {
        return getDeviceNumber() + "  (V" + toUnsigned(response[MAJOR]) + "." + getVersionNumber() + ")";
    }

    /** The controller's check sum for the key of the last join or key change. */
    public String getCheckSum() {
        return String.valueOf(readUnsignedInt(ID, response));
    }

    public static byte[] hexToBytes(String hex) {
        String digits = hex.length() % 2 == 0 ? hex : "0" + hex;
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case 1:
                return context.getString(R.string.strOperateSuccess);
            case -2:
                return context.getString(R.string.strOperateFailed_refused);
            case -3:
                return context.getString(R.string.strOperateFailed_password);
            case -13:
                return context.getString(R.string.strNotFindController);
            default:
                return context.getString(R.string.strOperateFailed) + " (" + code + ")";
        }
    }

    /** The Wi-Fi MAC address as a number, 0 when it is unknown. */
    public static long getMacAddress(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        if (mac == null || mac.equals("02:00:00:00:00:00")) {
            return 0L;
        }
        return Long.parseLong(mac.replace(":", ""), 16);
    }

    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }

    public static long toUnsignedLong(int value) {
        return value & 0xFFFFFFFFL;
    }

    /** Reads four bytes, low byte first, the layout DhcpInfo uses for addresses. */
    public static long readUnsignedInt(int offset, byte[] data) {
        return toUnsigned(data[offset]) | toUnsigned(data[offset + 1]) << 8 | toUnsigned(data[offset + 2]) << 16
                | (long) toUnsigned(data[offset + 3]) << 24;
    }

    public static void writeUnsignedInt(byte[] data, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
