/*
 * Stand-in for the network access controller and for the cloud server that relays to it. Neither
 * the device nor the server is rebuilt: this answers the frames of app.controller.UdpDeviceController
 * from its own state, on 127.0.0.1 port 60000 (the search port), on 901 and 902 (backup and
 * restore) and on a cloud port that relays to the same controller. It keeps a key and the check
 * sum for it, the state, address, mask, gateway, cloud settings and web status, and records and
 * prints every door it opens. Run on its own: java standin.ControllerStandIn SERIAL VERSION STATE CLOUDPORT
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static app.controller.UdpDeviceController.*;

public final class ControllerStandIn implements Closeable {
    public static final byte[] DEFAULT_KEY = hexToBytes("654321");

    public final long serial;
    public final int version;
    public int state;
    public byte[] key = DEFAULT_KEY;
    public long address = dotted("192.168.1.100");
    public long mask = dotted("255.255.255.0");
    public long gateway = dotted("192.168.1.1");
    public int webStatus;
    /** Cloud settings as the controller reports them, at the offsets of its reply. */
    public final byte[] cloud = new byte[64];
    /** Doors opened, as "door:card". */
    public List<String> records = new ArrayList<>();
    public List<String> backup;
    private final List<DatagramSocket> sockets = new ArrayList<>();

    public ControllerStandIn(long serial, int version, int state) {
        this.serial = serial;
        this.version = version;
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        new ControllerStandIn(Long.parseLong(args[0]), Integer.parseInt(args[1]), Integer.decode(args[2]))
                .start(Integer.parseInt(args[3]));
        Thread.currentThread().join();
    }

    public static long dotted(String address) {
        String[] octets = address.split("\\.");
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            value = value << 8 | Integer.parseInt(octets[i]);
        }
        return value;
    }

    public ControllerStandIn start(int cloudPort) throws IOException {
        for (int port : new int[] {60000, 901, 902, cloudPort}) {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            sockets.add(socket);
            Thread thread = new Thread(() -> serve(socket));
            thread.setDaemon(true);
            thread.start();
        }
        return this;
    }

    @Override
    public void close() {
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
    }

    private void serve(DatagramSocket socket) {
        byte[] buffer = new byte[1500];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = packet.getLength() == 64 ? answer(Arrays.copyOf(buffer, 64)) : null;
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    private static byte[] key(byte[] frame, int offset) {
        return Arrays.copyOfRange(frame, offset + 1, offset + 1 + Math.min(frame[offset] & 0xFF, 16));
    }

    public synchronized long checkSum() {
        CRC32 crc = new CRC32();
        crc.update(key);
        crc.update(new byte[] {(byte) serial, (byte) (serial >> 8), (byte) (serial >> 16), (byte) (serial >> 24)});
        return crc.getValue();
    }

    private boolean keyAccepted(byte[] request) {
        return Arrays.equals(key(request, KEY), key) && readUnsignedInt(CHECK_SUM, request) == checkSum();
    }

    /** The bytes that a network write must carry for this serial. */
    private byte[] magic() {
        int kind = (int) (serial / 10000000L) % 10;
        boolean ranged = (kind == 3 || kind == 7) && (serial < 171100001L || serial >= 171100099L);
        if (kind == 1 || ranged && serial >= 171200001L && serial < 172000000L) {
            return new byte[] {15, 30, -18, 17};
        }
        if (kind == 5 || ranged && serial >= 175000001L && serial < 176000000L) {
            return new byte[] {75, 74, 91, 90};
        }
        if ((kind == 3 || kind == 7) && !(ranged && serial >= 172000001L && serial < 173000000L)) {
            return new byte[] {75, 58, -35, 51};
        }
        return new byte[] {85, -86, -86, 85};
    }

    private boolean magicAt(byte[] request, int offset) {
        return Arrays.equals(Arrays.copyOfRange(request, offset, offset + 4), magic());
    }

    private void info(byte[] reply) {
        writeUnsignedInt(reply, SERIAL, serial);
        writeUnsignedInt(reply, ADDRESS, address);
        reply[WEB_STATUS] = (byte) webStatus;
        reply[MAJOR] = 6;
        reply[STATE] = (byte) state;
        reply[reply.length == INFO_LENGTH ? INFO_MINOR : MINOR] = (byte) version;
    }

    private byte[] text(byte[] reply, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] longer = Arrays.copyOf(reply, Math.max(64, 8 + bytes.length));
        System.arraycopy(bytes, 0, longer, 8, bytes.length);
        return longer;
    }

    synchronized byte[] answer(byte[] request) {
        long to = readUnsignedInt(4, request);
        if (request[0] != TYPE || to != 0xFFFFFFFFL && to != serial) {
            return null;
        }
        int command = request[1] & 0xFF;
        byte[] reply = new byte[command == CMD_SEARCH ? INFO_LENGTH : 64];
        reply[0] = TYPE;
        reply[1] = request[1];
        writeUnsignedInt(reply, 4, serial);
        int status = REPLY_OK;
        switch (command) {
            case CMD_SEARCH:
                status = keyAccepted(request) ? REPLY_OK : REPLY_KEY_REFUSED;
                info(reply);
                break;
            case CMD_JOIN:
            case CMD_CHANGE_KEY:
                if (command == CMD_JOIN && state == 0xF3) {
                    // the push button was pressed: the join sets the key
                    key = key(request, KEY);
                    state = 0;
                } else if (!Arrays.equals(key(request, KEY), key)) {
                    status = REPLY_KEY_REFUSED;
                } else if (command == CMD_CHANGE_KEY) {
                    byte[] newKey = key(request, NEW_KEY);
                    key = newKey.length == 0 ? DEFAULT_KEY : newKey;
                    state = newKey.length == 0 ? 0 : 1;
                }
                info(reply);
                writeUnsignedInt(reply, ID, checkSum());
                System.arraycopy(key, 0, reply, KEY_ECHO, key.length);
                break;
            case CMD_OPEN:
                int door = request[DOOR];
                if (!keyAccepted(request)) {
                    status = REPLY_KEY_REFUSED;
                } else if (state == 0xFE || door < 1 || door > serial / 100000000L) {
                    status = REPLY_REFUSED;
                } else {
                    records.add(door + ":" + readUnsignedInt(CARD, request));
                    System.out.println("controller " + serial + ": door " + door + " opened, card " + readUnsignedInt(CARD, request));
                }
                break;
            case CMD_WEB:
                if (keyAccepted(request)) {
                    webStatus = 3;
                    gateway = readUnsignedInt(GATEWAY, request) != 0 ? readUnsignedInt(GATEWAY, request) : gateway;
                    mask = readUnsignedInt(MASK, request) != 0 ? readUnsignedInt(MASK, request) : mask;
                } else {
                    status = REPLY_KEY_REFUSED;
                }
                info(reply);
                break;
            case CMD_WRITE_NET:
                if (!magicAt(request, 20)) {
                    status = REPLY_REFUSED;
                    break;
                }
                address = readUnsignedInt(8, request);
                mask = readUnsignedInt(12, request);
                gateway = readUnsignedInt(16, request);
                break;
            case CMD_MOVE_NET:
                if (!magicAt(request, 8)) {
                    status = REPLY_REFUSED;
                    break;
                }
                // into the phone's subnet, with byte 30 as the host part
                mask = readUnsignedInt(20, request);
                gateway = readUnsignedInt(24, request);
                address = readUnsignedInt(16, request) & mask | ((long) (request[30] & 0xFF) << 24) & ~mask & 0xFFFFFFFFL;
                break;
            case CMD_READ_NET:
                break;
            case CMD_READ_CLOUD:
                System.arraycopy(cloud, 8, reply, 8, 41);
                break;
            case CMD_WRITE_CLOUD:
                System.arraycopy(request, 8, cloud, 8, 41);
                break;
            case CMD_BACKUP:
                backup = new ArrayList<>(records);
                reply[STATUS] = REPLY_OK;
                return text(reply, "SN " + serial + ": " + backup.size() + " records backed up");
            case CMD_RESTORE:
                if (backup == null) {
                    reply[STATUS] = REPLY_REFUSED;
                    return text(reply, "SN " + serial + ": no backup");
                }
                records = new ArrayList<>(backup);
                reply[STATUS] = REPLY_OK;
                return text(reply, "SN " + serial + ": " + records.size() + " records restored");
            default:
                status = REPLY_REFUSED;
        }
        if (command == CMD_READ_NET || command == CMD_WRITE_NET || command == CMD_MOVE_NET) {
            writeUnsignedInt(reply, 8, address);
            writeUnsignedInt(reply, 12, mask);
            writeUnsignedInt(reply, 16, gateway);
        }
        reply[STATUS] = (byte) status;
        return reply;
    }
}
