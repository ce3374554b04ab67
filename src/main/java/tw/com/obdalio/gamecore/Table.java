package tw.com.obdalio.gamecore;

/**
 * A game table, kept by {@link MPSGameService} under its id.
 */
public class Table {

    private int id;

    public Table(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
