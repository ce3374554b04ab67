package tw.com.obdalio.manager;

import android.content.Context;
import android.os.Bundle;

/**
 * What the managers see of AppManagerCenter: the app context, observer registration and
 * notifications passed on to every observer.
 */
public interface CenterMediator {
    void notifyMediator(String notifyType, Bundle extra);

    void registerObserver(AppManagerCenter.ManagerType type, AppManagerCenter.ManagerObserver observer);

    Context getContext();
}
