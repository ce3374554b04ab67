/*
 * Holds a game hall version string and the slot game list that Gson reads from the slot key. It
 * also keeps a merged list of every game category. setGameScriptList rebuilds that merged list
 * from a GameListEntity, so getGameScriptList returns an empty list until it has been called.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameHallVersionModel implements Serializable {
    private static final long serialVersionUID = -2465996631666268006L;

    /**
     * Without a SerializedName annotation, Gson maps this field by its own name, version.
     */
    private String version;

    @SerializedName("slot")
    private List<GameEntity> slotGameVersionList = new ArrayList<>();


    //所有遊戲類別合併後的資料
    private List<GameEntity> gameScriptList = new ArrayList<>();

    public List<GameEntity> getSlotGameVersionList() {
        return slotGameVersionList;
    }

    public void setSlotGameVersionList(List<GameEntity> slotGameVersionList) {
        this.slotGameVersionList = slotGameVersionList;
    }

    public List<GameEntity> getGameScriptList() {
        return gameScriptList;
    }

    //將所有遊戲資料合併到同一個列表
    public void setGameScriptList(GameListEntity gameListEntity) {
        // Clearing first makes each call replace the merged list rather than append to it; without
        // this, a second call would duplicate every game.
        gameScriptList.clear();

        // Categories are appended in the order of the checks below, and a null category is
        // skipped. Games that appear in more than one category are kept once per category.
        if (gameListEntity.getTotalSlotGames() != null) {
            gameScriptList.addAll(gameListEntity.getTotalSlotGames());
        }

        if (gameListEntity.getFishGameList() != null) {
            gameScriptList.addAll(gameListEntity.getFishGameList());
        }

        if (gameListEntity.getJinBaoGameList() != null) {
            gameScriptList.addAll(gameListEntity.getJinBaoGameList());
        }

        if (gameListEntity.getExtraGameList() != null) {
            gameScriptList.addAll(gameListEntity.getExtraGameList());
        }

        if (gameListEntity.getAgGameList() != null) {
            gameScriptList.addAll(gameListEntity.getAgGameList());
        }

        if(gameListEntity.getMpsGameList() != null) {
            gameScriptList.addAll(gameListEntity.getMpsGameList());
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
