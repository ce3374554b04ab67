/*
 * Base application that starts the game hall when the process starts. Subclasses supply languages,
 * the account domain, server settings, crash-report and analytics keys and an arrow flag through
 * abstract getters. onCreate sets the download host and passes the rest to GameHallLauncher.
 */
package tw.com.obdalio;

import android.app.Application;

import com.pelviria.ghapimodel.HttpConfig;

public abstract class GameHallApplication extends Application {

    protected abstract String[] getLanguageArray();

    protected abstract String getAccountDomain();

    @Deprecated
    protected abstract String getWeChatKey();

    public abstract HttpConfig.ConfigSetting getConfigSetting();

    protected abstract String getBugSnagNotifyKey();

    protected abstract boolean isShowArrow();

    public abstract int getGoogleAnalyticsTrackRes();

    @Override
    public void onCreate() {
        super.onCreate();
        // The launcher takes only the web server, so the download server is set here.
        HttpConfig.changeDownloadHost(getConfigSetting().downloadServer);
        // getConfigSetting() is called twice, once per server, so it should return the same
        // settings each time. The launcher throws IllegalArgumentException for empty languages or
        // a null domain or web server, which stops application start.
        new GameHallLauncher(getLanguageArray(), getAccountDomain(), getConfigSetting().webServer)
                .setBugSnagKey(getBugSnagNotifyKey())
                .setGoogleAnalyticsTrackRes(getGoogleAnalyticsTrackRes())
                .setIsShowArrow(isShowArrow())
                .initial(this);
    }

}
