/*
 * Holds named SharedPreferences files for one Context: addConfiguartion opens a private file and
 * keys it by its name, subclasses read it back through getConfiguration, and clearData empties
 * every registered file.
 */
package tw.com.obdalio.gamecore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 設定物件
 */
public class Configuration {
    private HashMap<String, SharedPreferences> configMap;
    private Context context;

    public Configuration(Context context) {
        this.context = context;
        configMap = new HashMap<>();
    }

    /**
     * Registering the same name again replaces the map entry with the file of that name, so each
     * name maps to one file.
     */
    public void addConfiguartion(String configName) {
        SharedPreferences config =
                this.context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        this.configMap.put(configName, config);
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final SharedPreferences getConfiguration(String configName) {
        return configMap.get(configName);
    }

    /**
     * 清除所有設定值
     */
    public void clearData() {
        for (String key : this.configMap.keySet()) {
            SharedPreferences.Editor editor = getConfiguration(key).edit();
            editor.clear();
            editor.apply();
        }
    }
}
