package sfs2x.client.util;

/**
 * Stands in for the SmartFox 2X client's ConfigData (the client is not served): where to connect.
 */
public class ConfigData {

    private String host;
    private int port;
    private int httpPort;
    private String zone;
    private int bboxPollingRate;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setBboxPollingRate(int bboxPollingRate) {
        this.bboxPollingRate = bboxPollingRate;
    }
}
