package tw.com.obdalio.gameresource.streaming;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;

/**
 * Checks that an RTMP server answers, with the plain RTMP handshake over TCP: the client sends C0
 * (version 3) and C1 (time, zero, 1528 random bytes), reads S0 and S1, answers C2 (an echo of S1)
 * and reads S2, which must echo C1. The port is the system property "rtmp.port", else the RTMP
 * default 1935, because StreamingWaySelector passes only the host.
 */
public class RTMPHandShakeClient {
    public static final int DEFAULT_PORT = 1935;
    public static final int TIMEOUT = 2 * 1000; // 2秒, for the connect and for each read
    public static final String PORT_SETTING = "rtmp.port";

    private static final int RTMP_VERSION = 3;
    private static final int HANDSHAKE_SIZE = 1536;
    // time (4 bytes) and zero (4 bytes) come before the random part of C1/S1
    private static final int RANDOM_OFFSET = 8;

    private final String mHost;
    private final int mPort;

    public RTMPHandShakeClient(String host) {
        mHost = host;
        mPort = getPort();
    }

    private static int getPort() {
        String port = System.getProperty(PORT_SETTING);
        try {
            return port == null ? DEFAULT_PORT : Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }

    /**
     * True only when the peer completes the handshake within the timeout: S0 with version 3, S1,
     * and an S2 that echoes C1's random bytes.
     */
    public boolean doHandShake() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mHost, mPort), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());

            byte[] c1 = new byte[HANDSHAKE_SIZE];
            putInt(c1, 0, (int) System.currentTimeMillis());
            byte[] random = new byte[HANDSHAKE_SIZE - RANDOM_OFFSET];
            new Random().nextBytes(random);
            System.arraycopy(random, 0, c1, RANDOM_OFFSET, random.length);

            byte[] c0c1 = new byte[1 + HANDSHAKE_SIZE];
            c0c1[0] = RTMP_VERSION;
            System.arraycopy(c1, 0, c0c1, 1, HANDSHAKE_SIZE);
            out.write(c0c1);
            out.flush();

            if (in.read() != RTMP_VERSION) {
                return false;
            }
            byte[] s1 = new byte[HANDSHAKE_SIZE];
            in.readFully(s1);

            // C2 echoes S1: its time, the time S1 was read, and its random bytes.
            byte[] c2 = s1.clone();
            putInt(c2, 4, (int) System.currentTimeMillis());
            out.write(c2);
            out.flush();

            byte[] s2 = new byte[HANDSHAKE_SIZE];
            in.readFully(s2);
            return Arrays.equals(Arrays.copyOfRange(s2, RANDOM_OFFSET, HANDSHAKE_SIZE), random);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }
}
