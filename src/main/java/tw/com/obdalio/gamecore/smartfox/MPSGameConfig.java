/*
 * Abstract config that keeps the main table ID in the shared preferences named by
 * getMpsGameConfigName; each getter and setter opens those preferences again through
 * getConfiguration.
 */
package tw.com.obdalio.gamecore.smartfox;

import android.content.Context;
import android.content.SharedPreferences;

import tw.com.obdalio.gamecore.GameConfig;

public abstract class MPSGameConfig extends GameConfig {

    public MPSGameConfig(Context context) {
        super(context);
    }

    protected static final String MAIN_TABLE_ID = "_MAIN_TABLE_ID";

    public int getMainTableId() {
        SharedPreferences prefs = getConfiguration(getMpsGameConfigName());
        // -1 means no main table ID has been stored yet.
        return prefs.getInt(MAIN_TABLE_ID, -1);
    }

    public void setMainTableId(int mainTableId) {
        SharedPreferences prefs = getConfiguration(getMpsGameConfigName());
        prefs.edit().putInt(MAIN_TABLE_ID, mainTableId).apply();
    }
}
