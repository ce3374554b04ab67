package gameserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Stands in for a live game's server (a SmartFoxServer 2X zone with the game's extension), in
 * process: the SmartFox client stand-in reaches it by loopback host and port. It holds a free
 * loopback port chosen at start (bound, never accepting) as its address. Answers: connect with
 * "connection" (success); a LoginRequest with "login" (the user name and zone); the extension
 * "gameLogin" with the initial events, cmd "gameLogin" (the account and the session IDs it was
 * sent) and cmd "tableInfo" (table 1); "GEN_HEARTBEAT" with cmd "heartbeat" (the server time,
 * ms); a disconnect or stop with "connectionLost". Nothing of a game is played.
 */
public final class GameServer {

    private static final int TABLE_ID = 1;

    /**
     * How a connected client gets its answers: the event type and its arguments.
     */
    public interface Client {
        void answer(String type, Map<String, Object> arguments);
    }

    private static final Map<Integer, GameServer> SERVERS = new ConcurrentHashMap<>();

    private final ServerSocket address;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    private GameServer(ServerSocket address) {
        this.address = address;
    }

    public static GameServer start() throws IOException {
        GameServer server = new GameServer(new ServerSocket(0, 1, InetAddress.getLoopbackAddress()));
        SERVERS.put(server.port(), server);
        return server;
    }

    public int port() {
        return address.getLocalPort();
    }

    /**
     * Ends every connection ("connectionLost", reason "unknown") and frees the port.
     */
    public void stop() throws IOException {
        SERVERS.remove(port());
        for (Connection connection : connections) {
            connection.lose("unknown");
        }
        address.close();
    }

    /**
     * Returns null when no server runs at that loopback host and port; otherwise the connection,
     * already answered with "connection".
     */
    public static Connection connect(String host, int port, String zone, Client client) {
        boolean loopback = "127.0.0.1".equals(host) || "localhost".equals(host);
        GameServer server = loopback ? SERVERS.get(port) : null;
        if (server == null) {
            return null;
        }
        Connection connection = new Connection(server, zone, client);
        server.connections.add(connection);
        connection.answer("connection", arguments("success", true));
        return connection;
    }

    private static Map<String, Object> arguments(String key, Object value) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(key, value);
        return arguments;
    }

    /**
     * One client's session.
     */
    public static final class Connection {
        private final GameServer server;
        private final String zone;
        private final Client client;
        private volatile boolean open = true;
        private String user;

        private Connection(GameServer server, String zone, Client client) {
            this.server = server;
            this.zone = zone;
            this.client = client;
        }

        public boolean isOpen() {
            return open;
        }

        public void login(String userName, String password) {
            if (userName == null || userName.isEmpty()) {
                answer("loginError", arguments("errorMessage", "No user name"));
                return;
            }
            user = userName;
            Map<String, Object> arguments = arguments("user", userName);
            arguments.put("zone", zone);
            answer("login", arguments);
        }

        public void extension(String cmd, ISFSObject params) {
            if (user == null) {
                return;
            }
            if ("gameLogin".equals(cmd)) {
                SFSObject login = new SFSObject();
                login.putUtfString("account", user);
                for (int i = 0; params.containsKey("sessionID" + i); i++) {
                    login.putUtfString("sessionID" + i, params.getUtfString("sessionID" + i));
                }
                response("gameLogin", login);
                SFSObject table = new SFSObject();
                table.putInt("tableId", TABLE_ID);
                response("tableInfo", table);
            } else if ("GEN_HEARTBEAT".equals(cmd)) {
                SFSObject heartbeat = new SFSObject();
                heartbeat.putLong("heartbeat", System.currentTimeMillis());
                response("heartbeat", heartbeat);
            }
        }

        public void close() {
            lose("manual");
        }

        private void lose(String reason) {
            if (!open) {
                return;
            }
            answer("connectionLost", arguments("reason", reason));
            open = false;
            server.connections.remove(this);
        }

        private void response(String cmd, SFSObject params) {
            Map<String, Object> arguments = arguments("cmd", cmd);
            arguments.put("params", params);
            answer("extensionResponse", arguments);
        }

        private void answer(String type, Map<String, Object> arguments) {
            if (open) {
                client.answer(type, arguments);
            }
        }
    }
}
