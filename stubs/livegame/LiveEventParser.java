// Stand-in for the event parsers of the live game modules (48/49), which can't be had here.
package livegame;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import tw.com.obdalio.gamecore.GameEvent;
import tw.com.obdalio.gamecore.GameEventParser;
import tw.com.obdalio.gamecore.GameService;

/**
 * Keeps a command's parameters as they came, for the live game's initial events.
 */
public class LiveEventParser extends GameEventParser<ISFSObject> {

    public LiveEventParser(GameService service, String eventName) {
        super(service, eventName);
    }

    @Override
    public GameEvent parse(ISFSObject data) {
        return new LiveEvent(getEventName(), data);
    }

    public static class LiveEvent extends GameEvent {

        private ISFSObject params;

        public LiveEvent(String eventName, ISFSObject params) {
            super(eventName);
            this.params = params;
        }

        public ISFSObject getParams() {
            return params;
        }
    }
}
