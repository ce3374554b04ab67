/*
 * Holds the app Context and a map of managers keyed by ManagerType, and acts as their mediator:
 * notifyMediator passes a string event to every registered observer. init must run before any
 * getter or notification, since it creates the map.
 */
package tw.com.obdalio.manager;

import android.content.Context;
import android.os.Bundle;

import com.pelviria.loginmanager.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class AppManagerCenter implements CenterMediator {

    private static AppManagerCenter mInstance;
    private Context mContext;
    private Map<ManagerType, ManagerObserver> managerObserverMap;

    /**
     * Lazily creates the single center on first call; the instance has no map until init runs.
     */
    public static AppManagerCenter getInstance() {
        if (mInstance == null) {
            mInstance = new AppManagerCenter();
        }
        return mInstance;
    }

    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    /**
     * Returns the observer registered under GameTicket, or else a new manager that is not put in
     * the map, so each such call builds a separate instance.
     */
    public GameTicketManager getGameTickeyManager() {
        GameTicketManager manager = (GameTicketManager) managerObserverMap.get(ManagerType.GameTicket);
        return manager == null ? new GameTicketManager(this) : manager;
    }

    public SettingManager getSettingManager() {
        SettingManager manager = (SettingManager) managerObserverMap.get(ManagerType.GeneralSetting);
        return manager == null ? new SettingManager(this) : manager;
    }

    public LanguageManager getLanguageManager() {
        LanguageManager manager = (LanguageManager) managerObserverMap.get(ManagerType.Language);
        return manager == null ? new LanguageManager(this) : manager;
    }

    public void init(Context context) {
        mContext = context;
        // Calling init again swaps in an empty map, dropping every observer registered before.
        managerObserverMap = new HashMap<>(ManagerType.values().length);
    }

    @Override
    public void notifyMediator(String notifyType, Bundle extra) {
        for (ManagerObserver observer : managerObserverMap.values()) {
            observer.receiveNotify(notifyType, extra);
        }
    }

    @Override
    public void registerObserver(ManagerType type, ManagerObserver observer) {
        // Keyed by type, so a second registration for the same type replaces the first.
        managerObserverMap.put(type, observer);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public enum ManagerType {
        Login,
        GameTicket,
        Unity,
        GeneralSetting,
        Language
    }

    public interface ManagerObserver {
        void receiveNotify(String notifyType, Bundle extra);
    }
}
