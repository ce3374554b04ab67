/*
 * Holds a game list response that Gson fills from a JSON object keyed by the digit strings "1" to
 * "8", with each key holding one list of GameEntity. Callers read the lists through getters and
 * ask summary questions. These cover whether the slot, fish, extra or jinBao lists have entries,
 * how many categories are present, and which account or response kind a given mix of present lists
 * implies. getTotalSlotGames, hasSlotGames and getGameCount treat the slot and HTML5 lists as one
 * slot category.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameListEntity implements Serializable{

    private static final long serialVersionUID = 6993532952585240734L;

    private static final int SlotGameType = 1;
    private static final int BaccaratGameType = 3;
    private static final int Baccarat3In1GameType = 4;
    private static final int FishGameType = 7;
    private static final int Html5Game = 8;


    /**
     * Each list stays null when its key is missing from the JSON. getGameCount and several checks
     * below tell a missing key apart from an empty list.
     */
    @SerializedName("1")
    private List<GameEntity> slotGameList;

    @SerializedName("8")
    private List<GameEntity> html5GameList;

    @SerializedName("4")
    private List<GameEntity> jinBaoGameList;

    @SerializedName("2")
    private List<GameEntity> mpsGameList;

    @SerializedName("3")
    private List<GameEntity> extraGameList;

    @SerializedName("5")
    private List<GameEntity> sportGameList;

    @SerializedName("6")
    private List<GameEntity> agGameList;

    @SerializedName("7")
    private List<GameEntity> fishGameList;

    public GameListEntity() {

    }

    public List<GameEntity> getExtraGameList() {
        return extraGameList;
    }

    public void setExtraGameList(List<GameEntity> extraGameList) {
        this.extraGameList = extraGameList;
    }

    public List<GameEntity> getMpsGameList() {
        return mpsGameList;
    }

    public void setMpsGameList(List<GameEntity> mpsGameList) {
        this.mpsGameList = mpsGameList;
    }

    public List<GameEntity> getSlotGameList() {
        return slotGameList;
    }

    public void setSlotGameList(List<GameEntity> slotGameList) {
        this.slotGameList = slotGameList;
    }

    /**
     * Returns null, not an empty list, when the slot and HTML5 lists are both null or empty.
     * Otherwise it builds a new list with slot games first and HTML5 games after, so changing it
     * leaves the fields alone. Example: slot=[a,b] with html5=null gives [a,b].
     */
    public List<GameEntity> getTotalSlotGames() {
        if(!hasSlotGames()) return null;
        List<GameEntity> gameList = new ArrayList<>();
        if(slotGameList != null){
            gameList.addAll(slotGameList);
        }

        if(html5GameList != null){
            gameList.addAll(html5GameList);
        }

        return gameList;
    }

    public List<GameEntity> getSportGameList() {
        return sportGameList;
    }

    public void setSportGameList(List<GameEntity> sportGameList) {
        this.sportGameList = sportGameList;
    }

    public List<GameEntity> getJinBaoGameList() {
        return jinBaoGameList;
    }

    public void setJinBaoGameList(List<GameEntity> jinBaoGameList) {
        this.jinBaoGameList = jinBaoGameList;
    }

    public boolean isNormalGameTopic(){
        return !hasJinBaoGame();
    }

    /**
     * Null and size zero are treated the same here, so the has... checks below are false both for
     * a missing key and for an empty array.
     */
    private boolean isEmptyList(List<?> list) {
        return list == null || list.size() == 0;
    }

    public boolean hasJinBaoGame(){
        return !isEmptyList(jinBaoGameList);
    }

    public boolean hasSlotGames() {
        return !isEmptyList(slotGameList) || !isEmptyList(html5GameList);
    }

    public boolean hasFishGames(){
        return !isEmptyList(fishGameList);
    }

    public boolean hasExtraGames() {
        return !isEmptyList(extraGameList);
    }

    public static boolean isBaccarat3In1Game(int gameType) {
        return gameType == Baccarat3In1GameType;
    }

    /**
     * Unlike hasJinBaoGame, this checks slotGameList only for null. An empty slot array present in
     * the JSON makes the result false.
     */
    public boolean isTelephoneAccount() {
        return hasJinBaoGame() && slotGameList == null;
    }

    /**
     * Needs at least one slot or HTML5 game, and keys "3" and "2" must both be missing. An empty
     * list under either key still counts as present and makes the result false.
     */
    public boolean isJdb315Version() {
        return hasSlotGames() && extraGameList == null && mpsGameList == null;
    }

    public List<GameEntity> getHtml5GameList() {
        return html5GameList;
    }

    public void setHtml5GameList(List<GameEntity> html5GameList) {
        this.html5GameList = html5GameList;
    }

    /**
     * Counts the categories whose key was present, even when the list is empty, and counts slot
     * and HTML5 once between them. Example: slot, html5 and fish present with the rest null gives
     * 1 + 1 = 2.
     */
    public int getGameCount() {
        int count = (slotGameList != null || html5GameList != null) ? 1 : 0;

        if (mpsGameList != null) {
            ++count;
        }

        if (extraGameList != null) {
            ++count;
        }

        if (jinBaoGameList != null) {
            ++count;
        }

        if (sportGameList != null){
            ++count;
        }

        if(agGameList != null){
            count ++;
        }

        if(fishGameList != null) count ++;

        return count;
    }

    public List<GameEntity> getAgGameList() {
        return agGameList;
    }

    public void setAgGameList(List<GameEntity> agGameList) {
        this.agGameList = agGameList;
    }

    public List<GameEntity> getFishGameList() {
        return fishGameList;
    }

    public void setFishGameList(List<GameEntity> fishGameList) {
        this.fishGameList = fishGameList;
    }
}
