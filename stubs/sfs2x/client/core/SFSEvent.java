package sfs2x.client.core;

import java.util.Map;

/**
 * Stands in for the SmartFox 2X client's SFSEvent (the client is not served): the event types the
 * game core handles and the client stand-in dispatches.
 */
public class SFSEvent extends BaseEvent {

    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String LOGIN = "login";
    public static final String EXTENSION_RESPONSE = "extensionResponse";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
