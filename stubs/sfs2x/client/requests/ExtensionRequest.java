package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Stands in for the SmartFox 2X client's ExtensionRequest (the client is not served): a command
 * for the zone's extension and its parameters; the getters let the game-server stand-in read them.
 */
public class ExtensionRequest implements IRequest {

    private final String extCmd;
    private final ISFSObject params;

    public ExtensionRequest(String extCmd, ISFSObject params) {
        this.extCmd = extCmd;
        this.params = params;
    }

    public String getExtCmd() {
        return extCmd;
    }

    public ISFSObject getParams() {
        return params;
    }
}
