/*
 * Holds the data needed to join a game: ticket values copied from a GameTicket, plus the account,
 * language and machine type from the caller. parseTicket flattens them into one
 * semicolon-delimited string. The @SerializedName keys set the JSON names Gson uses for the
 * annotated fields.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class TicketInfoModel implements Serializable {
    private static final long serialVersionUID = -3943725717500766383L;
    
    private String account;
    private String language;
    private int machineType;
    @SerializedName("mNum")
    private int number;
    @SerializedName("sessionID")
    private List<String> sessionIDs;
    @SerializedName("zone")
    private String zone;
    @SerializedName("serverID")
    private int serverID;
    
    private List<GameTicket.ServerInfo> gameServerInfoList;
    private int gameType;

    /**
     * A null gameTicket leaves number and serverID at 0 and zone and both lists null, so
     * parseTicket would then fail. gameType is never set here; it stays 0 until setGameType is
     * called.
     */
    public TicketInfoModel(GameTicket gameTicket, String account, int machineType, String language) {
        this.machineType = machineType;
        this.account = account;
        this.language = language;
        if (gameTicket != null) {
            this.number = gameTicket.getNumber();
            this.sessionIDs = gameTicket.getSessionIDs();
            this.zone = gameTicket.getZone();
            this.serverID = gameTicket.getServerID();
            this.gameServerInfoList = gameTicket.getGameServerInfoList();
        }
    }
    
    /**
     * Builds the semicolon-separated ticket string from the first game server.
     * <br><font color="blue">warming: gameServerInfoList and sessionIDs must not be null </font>
     */
    public String parseTicket() {
        // Only the first server is used. An empty list throws IndexOutOfBoundsException.
        GameTicket.ServerInfo serverInfo = gameServerInfoList.get(0);
        StringBuilder ticket = new StringBuilder(serverInfo.getHttpPort());
        ticket.append(";");
        ticket.append(zone);
        ticket.append(";");
        ticket.append(account);
        ticket.append(";");
        ticket.append(number);
        ticket.append(";");
        // Session ids are joined with commas, and the last one is closed with a semicolon:
        // ["a","b"] gives "a,b;". An empty list appends nothing, so the IP follows straight after
        // the number's ";".
        for (Iterator<String> iterator = sessionIDs.iterator(); iterator.hasNext();) {
            ticket.append(iterator.next());
            if (iterator.hasNext())
                ticket.append(",");
            else
                ticket.append(";");
        }
        ticket.append(serverInfo.getIp());
        ticket.append(";");
        ticket.append(serverInfo.getSocketPort());
        ticket.append(";");
        ticket.append(language);
        ticket.append(";");
        ticket.append(machineType);
        ticket.append(";");
        // Every field, the last one included, ends with ";", so the result always ends with a
        // semicolon.
        ticket.append(serverID);
        ticket.append(";");
        return ticket.toString();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getMachineType() {
        return machineType;
    }

    public void setMachineType(int machineType) {
        this.machineType = machineType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Returns the list taken from the GameTicket or the setter, so changes made through it show up
     * in the next parseTicket.
     */
    public List<String> getSessionIDs() {
        return sessionIDs;
    }

    public void setSessionIDs(List<String> sessionIDs) {
        this.sessionIDs = sessionIDs;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public List<GameTicket.ServerInfo> getGameServerInfoList() {
        return gameServerInfoList;
    }

    public void setGameServerInfoList(List<GameTicket.ServerInfo> gameServerInfoList) {
        this.gameServerInfoList = gameServerInfoList;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

}
