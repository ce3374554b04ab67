package tw.com.obdalio.gamecore;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The game ticket as the game reads it. The lobby hands over com.pelviria.ghapimodel.GameTicket
 * as JSON, so the wire names are the same as there.
 */
public class GameTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("sessionID")
    private List<String> sessionIDs;
    @SerializedName("zone")
    private String zone;
    @SerializedName("gsInfo")
    private List<ServerInfo> gameServerInfoList;
    /**
     * Not sent by the lobby's ticket, so false there: the net-bet game.
     */
    @SerializedName("isTelAccount")
    private boolean isTelAccount;

    public List<String> getSessionIDs() {
        return sessionIDs;
    }

    public String getZone() {
        return zone;
    }

    public List<ServerInfo> getGameServerInfoList() {
        return gameServerInfoList;
    }

    public boolean isTelAccount() {
        return isTelAccount;
    }

    /**
     * One game server; the ports travel as strings.
     */
    public static class ServerInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("ip")
        private String ip;
        @SerializedName("httpPort")
        private String httpPort;
        @SerializedName("socketPort")
        private String socketPort;

        public String getIp() {
            return ip;
        }

        public String getHttpPort() {
            return httpPort;
        }

        public String getSocketPort() {
            return socketPort;
        }
    }
}
