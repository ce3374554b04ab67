/*
 * Sends screen views and game-open events to Google Analytics through one Tracker, which init must
 * create before showScreen or sendGameMessage are called.
 */
package tw.com.obdalio.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsManager implements AppManagerCenter.ManagerObserver {
    private static GoogleAnalyticsManager ourInstance = new GoogleAnalyticsManager();
    private Tracker mTracker;

    public static GoogleAnalyticsManager getInstance() {
        return ourInstance;
    }

    private GoogleAnalyticsManager() {
    }

    public void init(Context context, int googleAnalyticsId) {
        if (ourInstance == null) {
            ourInstance = new GoogleAnalyticsManager();
        }
        // The tracker is built only once; later init calls keep the first tracker and ignore the
        // new id.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(googleAnalyticsId);
        }
    }

    public void showScreen(final String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends category as the game id, action Open, label as the machine type; for example game 12
     * on machine 3 gives category 12 and label 3.
     */
    public void sendGameMessage(int gameId, int machineType) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(String.valueOf(gameId))
                .setAction("Open")
                .setLabel((String.valueOf(machineType)))
                .build());
    }

    /**
     * Takes no action on any mediator event.
     */
    @Override
    public void receiveNotify(String notifyType, Bundle extra) {

    }
}
