/*
 * Turns a SmartFox object into a HeartBeatEvent named by this parser's event name, copying the
 * object's "heartbeat" long into the event.
 */
package tw.com.obdalio.gamecore.parser;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import tw.com.obdalio.gamecore.GameEvent;
import tw.com.obdalio.gamecore.GameEventParser;
import tw.com.obdalio.gamecore.GameService;
import tw.com.obdalio.gamecore.event.HeartBeatEvent;

public class HeartBeatParser extends GameEventParser<ISFSObject> {

    public HeartBeatParser(GameService service) {
        super(service, HeartBeatEvent.EVENT_NAME);
    }

    private void setParameterValue(ISFSObject sfsObject,
                                   HeartBeatEvent event) {
        // The value is read from the key "heartbeat" and unboxed into the event's primitive field.
        event.setHeartbeat(sfsObject.getLong("heartbeat"));
    }

    @Override
    public GameEvent parse(ISFSObject sfsObject) {
        HeartBeatEvent event = new HeartBeatEvent(this.getEventName());
        setParameterValue(sfsObject, event);
        return event;
    }

}
