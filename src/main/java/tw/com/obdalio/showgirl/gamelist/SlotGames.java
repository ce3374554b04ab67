/*
 * Maps numeric machine types to game constants, some with an icon drawable, so numbers from data
 * can be turned into a known game.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.support.annotation.DrawableRes;

import tw.com.obdalio.showgirl.R;

public enum SlotGames {
    /**
     * Built without an icon, so iconRes keeps the int default of 0.
     */
    Unknown(-1),
    Slot101(101, R.drawable.slot_icon_101),
    Fish701(701, R.drawable.slot_icon_701),
    Html5Slot8001(8001, R.drawable.slot_icon_8001);

    int machineType;
    @DrawableRes
    int iconRes;
    String downloadName;

    public int getMachineType() {
        return machineType;
    }

    /**
     * The name is built from the machine type, so Fish701 gives "701" whatever downloadName holds.
     */
    public String getDownloadName() {
        return String.valueOf(machineType);
    }

    SlotGames(int machineType) {
        this.machineType = machineType;
    }

    SlotGames(int machineType, @DrawableRes int iconRes) {
        this.machineType = machineType;
        this.iconRes = iconRes;
    }

    SlotGames(int machineType, String downloadName) {
        this.machineType = machineType;
        this.downloadName = downloadName;
    }

    /**
     * Linear scan; -1 maps to Unknown, and a type not listed above throws.
     */
    public static SlotGames convertToEnum(int machineType) throws IllegalArgumentException {
        for (SlotGames game : SlotGames.values()) {
            if (machineType == game.getMachineType()) {
                return game;
            }
        }
        throw new IllegalArgumentException("No such machine type in SlotGames with " + machineType);
    }
}
