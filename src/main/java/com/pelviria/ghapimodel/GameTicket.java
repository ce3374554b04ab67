/*
 * Gson target for the game ticket answer, also Serializable. Its status and error fields say
 * whether a ticket was issued. The other fields say which game, machine and zone to enter and
 * which servers to reach. Keys absent from the JSON keep Java defaults (0, false or null), so a
 * missing "errorCode" reads as 0. The nested ServerInfo holds one server's address and ports.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The game ticket (MobileGeneralServlet MOBILE_GET_GAME_TICKET). Wire names, also used by
 * tw.com.obdalio.gamecore.GameTicket, which reads this class as JSON:
 * <pre>
 * {"status":"0000","errorCode":0,"errorMessage":"","gameType":1,"machineType":101,
 *  "isRecovery":false,"mNum":1,"sessionID":["s1"],"zone":"GAME_ZONE","serverID":1,
 *  "gsInfo":[{"ip":"127.0.0.1","httpPort":"8080","socketPort":"9933"}]}
 * </pre>
 * "status" "0000" is a ticket; errorCode 10 is the session limit; a negative serverID is maintenance.
 */
public class GameTicket implements Serializable {

    /**
     * Kept at 1 so serialized tickets stay readable across compatible changes of the class.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    private String statusCode;
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("gameType")
    private int gameType;
    @SerializedName("machineType")
    private int machineType;
    @SerializedName("isRecovery")
    private boolean isRecovery;
    /**
     * The wire key "mNum" maps to a field named number, read through getNumber.
     */
    @SerializedName("mNum")
    private int number;
    /**
     * A JSON array of session ids; null when the key is absent.
     */
    @SerializedName("sessionID")
    private List<String> sessionIDs;
    @SerializedName("zone")
    private String zone;
    @SerializedName("serverID")
    private int serverID;
    @SerializedName("gsInfo")
    private List<ServerInfo> gameServerInfoList;

    public String getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getGameType() {
        return gameType;
    }

    public int getMachineType() {
        return machineType;
    }

    public boolean isRecovery() {
        return isRecovery;
    }

    public int getNumber() {
        return number;
    }

    public List<String> getSessionIDs() {
        return sessionIDs;
    }

    public String getZone() {
        return zone;
    }

    public int getServerID() {
        return serverID;
    }

    public List<ServerInfo> getGameServerInfoList() {
        return gameServerInfoList;
    }

    /**
     * The server list, for the log.
     */
    public List<ServerInfo> getGameServerInfo() {
        // Returns the same list instance as getGameServerInfoList.
        return gameServerInfoList;
    }

    /**
     * One game server; the ports travel as strings.
     */
    public static class ServerInfo implements Serializable {

        /**
         * Needed because ServerInfo lives inside the Serializable ticket's list.
         */
        private static final long serialVersionUID = 1L;

        @SerializedName("ip")
        private String ip;
        /**
         * Ports stay strings as sent, e.g. "8080"; any numeric use needs parsing.
         */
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
