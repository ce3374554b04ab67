/*
 * Wraps one SmartFox instance: the constructor creates it with BlueBox fallback enabled and
 * subscribes one listener to connection, login, error, ping and extension events. connect builds
 * the connection settings from the first server in a ticket, send turns a SmartFoxRequest into a
 * SmartFox request, and disconnect closes only a connection that is open.
 */
package tw.com.obdalio.gamecore.smartfox;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;
import sfs2x.client.util.ConfigData;

import tw.com.obdalio.gamecore.GameTicket;

public class SmartFoxClient {
    private static final String ZONE = "JDB_ZONE_GAME";
    private static final int DEFAULT_SERVER_PORT = 10222;
    private static final int HTTP_PORT = 10223;
    private static final int HTTP_POLL_SPEED = 750;

    private SmartFox smartFox;

    public SmartFoxClient(IEventListener listener) {
        // The false argument is SmartFox's debug flag; setDebug can change it later.
        smartFox = new SmartFox(false);
        smartFox.setUseBlueBox(true);
        setIEventListener(listener);
    }

    public void setDebug(boolean enable) {
        smartFox.setDebug(enable);
    }

    public void send(SmartFoxRequest request) {
        IRequest sfsRequest = request.newRequest();
        smartFox.send(sfsRequest);
    }

    public boolean connect(GameTicket ticket) {
        if (ticket == null) {
            return false;
        }
        // Only the first server entry is used, so an empty list throws here; ports arrive as
        // strings and parseInt throws on non-numeric text.
        GameTicket.ServerInfo serverInfo = ticket.getGameServerInfoList().get(0);
        ConfigData cfg = new ConfigData();
        cfg.setHost(serverInfo.getIp());
        cfg.setZone(ticket.getZone());
        cfg.setHttpPort(Integer.parseInt(serverInfo.getHttpPort()));
        cfg.setPort(Integer.parseInt(serverInfo.getSocketPort()));
        // Polling rate in milliseconds for the BlueBox HTTP tunnel.
        cfg.setBboxPollingRate(HTTP_POLL_SPEED);
        smartFox.connect(cfg);
        return true;
    }

    public void disconnect() {
        if (smartFox.isConnected())
            smartFox.disconnect();
    }

    public void setIEventListener(IEventListener listener) {
        smartFox.addEventListener("connection", listener);
        smartFox.addEventListener("connectionLost", listener);
        smartFox.addEventListener("connectionResume", listener);
        smartFox.addEventListener("connectionRetry", listener);
        smartFox.addEventListener("pingPong", listener);
        smartFox.addEventListener("login", listener);
        smartFox.addEventListener("loginError", listener);
        smartFox.addEventListener("socketError", listener);
        smartFox.addEventListener("extensionResponse", listener);
    }

    /**
     * Removes every listener on the SmartFox instance, not only the ones added by
     * setIEventListener.
     */
    public void removeIEventListener() {
        smartFox.removeAllEventListeners();
    }
}
