/*
 * Holds one game's entry as Gson reads it from JSON, with each field bound to an exact JSON key
 * through SerializedName. It also implements Serializable, so whole instances can be written and
 * restored. The accessors only read and write the fields.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable; changing it makes
     * them fail to deserialize.
     */
    private static final long serialVersionUID = -1780994784345915539L;


    @SerializedName("gameTypeID")
    private int gameTypeID;

    @SerializedName("machineType")
    private int machineType;

    /**
     * visible is read as an int, not a boolean, so the JSON value must be numeric.
     */
    @SerializedName("visible")
    private int visible;

    /**
     * The JSON keys IsNew and IsComingSoon are capitalised, unlike the fields. Renaming the Java
     * field keeps parsing intact, but changing the annotation changes which key is read.
     */
    @SerializedName("IsNew")
    private boolean isNew;

    @SerializedName("IsComingSoon")
    private boolean isComingSoon;

    /**
     * The four script and resource version values are kept as raw strings under their exact JSON
     * keys; nothing here parses or compares them.
     */
    @SerializedName("I_scriptVer")
    private String I_scriptVer;

    @SerializedName("A_scriptVer")
    private String A_scriptVer;

    @SerializedName("I_resourcesVer")
    private String I_resourcesVer;

    @SerializedName("A_resourcesVer")
    private String A_resourcesVer;

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGameTypeID() {
        return gameTypeID;
    }

    public void setGameTypeID(int gameTypeID) {
        this.gameTypeID = gameTypeID;
    }

    public int getMachineType() {
        return machineType;
    }

    public void setMachineType(int machineType) {
        this.machineType = machineType;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The setter is named setNew while the getter is isNew(), both backed by the isNew field.
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getI_scriptVer() {
        return I_scriptVer;
    }

    public void setI_scriptVer(String i_scriptVer) {
        I_scriptVer = i_scriptVer;
    }

    public String getA_scriptVer() {
        return A_scriptVer;
    }

    public void setA_scriptVer(String a_scriptVer) {
        A_scriptVer = a_scriptVer;
    }

    public String getI_resourcesVer() {
        return I_resourcesVer;
    }

    public void setI_resourcesVer(String i_resourcesVer) {
        I_resourcesVer = i_resourcesVer;
    }

    public String getA_resourcesVer() {
        return A_resourcesVer;
    }

    public void setA_resourcesVer(String a_resourcesVer) {
        A_resourcesVer = a_resourcesVer;
    }

    /**
     * isComingSoon has no setter, so it is only filled by Gson or left at its default of false.
     */
    public boolean isComingSoon() {
        return isComingSoon;
    }
}
