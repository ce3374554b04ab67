/*
 * Game service that indexes tables by id in a map and also keeps them in insertion order in a
 * list. It also holds a main table, kept by id, and a disconnect index.
 */
package tw.com.obdalio.gamecore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * {@link GameService} that keeps track of the tables.
 */
public abstract class MPSGameService<T extends Table> extends GameService {

    /**
     * -1 until setMainTable is called; getMainTable returns null unless a table with that id was
     * added.
     */
    private int mainTableId = -1;
    private int mDisconnectIndex;
    private HashMap<Integer, T> tableHashMap = new HashMap<>();
    private List<T> tableList = new ArrayList<>();

    public MPSGameService() {
    }

    public T getMainTable() {
        return tableHashMap.get(mainTableId);
    }

    public void setMainTable(T t) {
        mainTableId = t.getId();
    }

    public void addTable(T t) {
        // Adding a table with an id already present replaces it in the map, but the list keeps
        // both.
        tableHashMap.put(t.getId(), t);
        tableList.add(t);
    }

    public void removeTable(T t) {
        tableHashMap.remove(t.getId());
        tableList.remove(t);
    }

    public T getTable(int id) {
        return tableHashMap.get(id);
    }

    public List<T> getAllTable() {
        return tableList;
    }

    public int getDisconnectIndex() {
        return mDisconnectIndex;
    }

    public void setDisconnectIndex(int disconnectIndex) {
        this.mDisconnectIndex = disconnectIndex;
    }
}
