package tw.com.obdalio.gamecore;

/**
 * Turns the data of one server command into a {@link GameEvent}; the event name is the command
 * the parser is registered for.
 */
public abstract class GameEventParser<T> {

    private String eventName;

    public GameEventParser(GameService service, String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public abstract GameEvent parse(T data);
}
