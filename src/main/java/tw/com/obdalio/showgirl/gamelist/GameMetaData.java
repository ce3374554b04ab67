package tw.com.obdalio.showgirl.gamelist;

import java.util.HashMap;
import java.util.List;

/**
 * What the assets say about one game type: reward stars per machine type (gamestar.json) and the
 * device makers it is blocked on (block_table.json). The game id is the game type ID as text.
 */
class GameMetaData {
    private String gameId;
    private HashMap<String, GameInfo> gameInfoHashMap;
    private List<String> blockList;

    GameMetaData(String gameId) {
        this.gameId = gameId;
    }

    String getGameType() {
        return gameId;
    }

    HashMap<String, GameInfo> getGameInfoHashMap() {
        return gameInfoHashMap;
    }

    void setGameInfoHashMap(HashMap<String, GameInfo> gameInfoHashMap) {
        this.gameInfoHashMap = gameInfoHashMap;
    }

    List<String> getBlockList() {
        return blockList;
    }

    void setBlockList(List<String> blockList) {
        this.blockList = blockList;
    }
}
