/*
 * Stores the account, language, mute flag and session IDs in the SharedPreferences file that the
 * constructor registers, and keeps the password only in a static map. Each getter and setter looks
 * the file up again by getMpsGameConfigName, so that method must return the same name on every
 * call.
 */
package tw.com.obdalio.gamecore;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps login and display values in one SharedPreferences file named by getMpsGameConfigName;
 * subclasses with different names keep separate values. The password stays in memory, per name.
 */
public abstract class GameConfig extends Configuration {
    protected static final String ACCOUNT = "_ACCOUNT";
    protected static final String PWD = "_PASSWORD";
    protected static final String SESSION_COUNT = "_SESSION_COUNT";
    protected static final String SESSION_ID_PREFIX = "_SESSION_ID_PREFIX_";
    protected static final String LANGUAGE = "_LANGUAGE";
    protected static final String MUTE = "_IS_MUTE";
    /**
     * Static, so a password set through one instance is read by any other instance with the same
     * config name in this process; it is never written to a file.
     */
    private static final Map<String, String> PASSWORDS =
            Collections.synchronizedMap(new HashMap<>());

    public GameConfig(Context context) {
        super(context);
        // This calls the subclass's getMpsGameConfigName before the subclass constructor body
        // runs, so the name must not depend on subclass instance fields.
        addConfiguartion(getMpsGameConfigName());
    }

    /**
     * Setup the name of the configuration used to store the game values.
     */
    protected abstract String getMpsGameConfigName();

    public String getAccount() {
        return getConfiguration(getMpsGameConfigName()).
                getString(ACCOUNT, null);
    }

    public void setAccount(String account) {
        getConfiguration(getMpsGameConfigName()).
                edit().putString(ACCOUNT, account).apply();
    }

    public String getPassword() {
        return PASSWORDS.get(getMpsGameConfigName());
    }

    public void setPassword(String pwd) {
        PASSWORDS.put(getMpsGameConfigName(), pwd);
        // A password that an earlier version wrote to the file is dropped from it.
        getConfiguration(getMpsGameConfigName()).edit().remove(PWD).apply();
    }

    @Override
    public void clearData() {
        super.clearData();
        // Keeps the in-memory password in step with the cleared file.
        PASSWORDS.remove(getMpsGameConfigName());
    }

    public String getLanguage() {
        return getConfiguration(getMpsGameConfigName()).
                getString(LANGUAGE, null);
    }

    public void setLanguage(String language) {
        getConfiguration(getMpsGameConfigName()).
                edit().putString(LANGUAGE, language).apply();
    }

    public boolean isMute() {
        return getConfiguration(getMpsGameConfigName()).
                getBoolean(MUTE, false);
    }

    public void setIsMute(boolean isMute) {
        getConfiguration(getMpsGameConfigName()).edit().putBoolean(MUTE, isMute).apply();
    }

    public List<String> getSessionIdList() {
        int sessionCount = getConfiguration(getMpsGameConfigName())
                .getInt(SESSION_COUNT, -1);
        // -1 means no count was ever written or the file was cleared, and null is returned; a
        // stored count of 0 gives an empty list.
        if (sessionCount == -1) {
            return null;
        }

        List<String> sessionList = new ArrayList<>();
        for (int i = 0; i < sessionCount; i++) {
            // A missing entry at an index reads as an empty string.
            sessionList.add(getConfiguration(getMpsGameConfigName())
                    .getString(SESSION_ID_PREFIX + i, ""));
        }
        return sessionList;
    }

    public void setSessionIdList(List<String> sessionIdList) {
        // The count is written first, then each ID under the prefix plus its index, e.g. index 0
        // uses key "_SESSION_ID_PREFIX_0"; entries past a new, shorter count stay in the file but
        // are no longer read.
        getConfiguration(getMpsGameConfigName())
                .edit().putInt(SESSION_COUNT, sessionIdList.size()).apply();
        for (int i = 0; i < sessionIdList.size(); i++) {
            String sessionId = sessionIdList.get(i);
            getConfiguration(getMpsGameConfigName())
                    .edit().putString(SESSION_ID_PREFIX + i, sessionId).apply();
        }
    }
}
