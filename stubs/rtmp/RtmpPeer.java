package rtmp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

/**
 * Stand-in for an RTMP streaming server: on a free loopback port it answers the RTMP handshake
 * (reads C0/C1, sends S0/S1/S2 with S2 echoing C1, reads C2) and closes; it streams nothing.
 * StreamingWaySelector drops the URL's port, so a run points RTMPHandShakeClient at this peer with
 * System.setProperty("rtmp.port", String.valueOf(peer.port())).
 */
public class RtmpPeer implements Runnable {
    private static final int HANDSHAKE_SIZE = 1536;

    private final ServerSocket mServer;

    private RtmpPeer() throws IOException {
        mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static RtmpPeer start() throws IOException {
        RtmpPeer peer = new RtmpPeer();
        Thread thread = new Thread(peer, "RtmpPeer");
        thread.setDaemon(true);
        thread.start();
        return peer;
    }

    public int port() {
        return mServer.getLocalPort();
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try {
                final Socket socket = mServer.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer(socket);
                    }
                }, "RtmpPeer-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void answer(Socket socket) {
        try {
            socket.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int version = in.read();
            if (version != 3) {
                return;
            }
            byte[] c1 = new byte[HANDSHAKE_SIZE];
            in.readFully(c1);

            byte[] answer = new byte[1 + 2 * HANDSHAKE_SIZE];
            answer[0] = 3;
            // S1: time 0, zero, random bytes
            byte[] random = new byte[HANDSHAKE_SIZE - 8];
            new Random().nextBytes(random);
            System.arraycopy(random, 0, answer, 1 + 8, random.length);
            // S2: an echo of C1 (its time, a time2 of 0 here, its random bytes)
            System.arraycopy(c1, 0, answer, 1 + HANDSHAKE_SIZE, 4);
            System.arraycopy(c1, 8, answer, 1 + HANDSHAKE_SIZE + 8, HANDSHAKE_SIZE - 8);
            out.write(answer);
            out.flush();

            byte[] c2 = new byte[HANDSHAKE_SIZE];
            in.readFully(c2);
        } catch (IOException e) {
            // a client that leaves early ends its handshake
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
