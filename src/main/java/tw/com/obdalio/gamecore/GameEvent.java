package tw.com.obdalio.gamecore;

/**
 * An event from the game server, named by the command it arrived with.
 */
public class GameEvent {

    private String eventName;

    public GameEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
