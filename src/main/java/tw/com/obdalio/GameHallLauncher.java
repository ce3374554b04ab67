/*
 * Configures the app's shared singletons in one pass. The constructor takes the required
 * languages, account domain and web server and rejects empty or null values. Chained setters add
 * the crash-report key, analytics resource and arrow flag. initial() then sets up HTTP config, the
 * web engine and its logging, crash reporting, analytics, the manager center, the login logger and
 * the language, and enables WebView debugging in debuggable builds.
 */
package tw.com.obdalio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.webkit.WebView;

import com.bugsnag.android.Bugsnag;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.LoggerListener;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.utillibs.logger.AndroidLogAdapter;
import com.pelviria.utillibs.logger.Logger;

import tw.com.obdalio.manager.AppManagerCenter;
import tw.com.obdalio.manager.GoogleAnalyticsManager;
import tw.com.obdalio.manager.LanguageManager;
import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.gamelist.GameVersionHelper;

public class GameHallLauncher {

    private String[] languageArray;
    private String domain;
    private String jdbServer;
    private String bugSnagKey = "";
    private int trackRes;
    private boolean showArrow;

    public GameHallLauncher(@NonNull String[] languageArray, @NonNull String domain, @NonNull String jdbServer) {
        if (languageArray == null || languageArray.length == 0) {
            throw new IllegalArgumentException("至少提供一種語系，如 SIMPLIFIED_CHINESE 、 ENGLISH");
        }
        if (domain == null) {
            throw new IllegalArgumentException("必須設定dc");
        }
        if (jdbServer == null) {
            throw new IllegalArgumentException("必須提供domain");
        }
        this.languageArray = languageArray;
        this.domain = domain;
        this.jdbServer = jdbServer;
    }

    /**
     * Setters must be called before this, because each init step reads the fields at call time.
     * The HTTP config is set before the web engine starts, and the language is applied only after
     * LoginManager.initial() has run inside initAppManager.
     */
    public void initial(Context context) {
        initServer();
        WebEngine.getInstance().init(context);
        WebEngine.getInstance().setLoggerListener(new LoggerListener() {
            @Override
            public void i(String msg) {
                AndroidLogAdapter.getInstance().onInfo(msg);
            }

            @Override
            public void e(String msg) {
                AndroidLogAdapter.getInstance().onError(msg);
            }

            @Override
            public boolean hasLogServer() {
                return false;
            }
        });
        Bugsnag.init(context, getBugSnagNotifyKey());
        initGoogleAnalytics(context);
        initAppManager(context);
        initLog(context);
        initAppLanguage(context);
        GameVersionHelper.getInstance().init(context);
        // setWebContentsDebuggingEnabled exists only from KitKat; pages are open to inspection
        // only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @NonNull
    private String[] getLanguageArray() {
        return languageArray;
    }

    @NonNull
    private String getAccountDomain() {
        return domain;
    }

    private String getBugSnagNotifyKey() {
        return bugSnagKey;
    }

    /**
     * Returns this so setters can chain before initial().
     */
    public GameHallLauncher setBugSnagKey(String bugSnagKey) {
        this.bugSnagKey = bugSnagKey;
        return this;
    }

    @NonNull
    private HttpConfig.ConfigSetting getConfigSetting() {
        // Builds a new setting on each call holding only the web server, with its other two
        // arguments null.
        return new HttpConfig.ConfigSetting(jdbServer, null, null);
    }

    private void initServer() {
        HttpConfig.initHttpConfig(getConfigSetting());
    }

    private void initGoogleAnalytics(Context context) {
        GoogleAnalyticsManager.getInstance().init(context, getGoogleAnalyticsTrackRes());
    }

    private int getGoogleAnalyticsTrackRes() {
        return trackRes;
    }

    /**
     * Expected to be a string resource id, which GoogleAnalyticsManager receives in
     * initGoogleAnalytics.
     */
    public GameHallLauncher setGoogleAnalyticsTrackRes(@StringRes int trackRes) {
        this.trackRes = trackRes;
        return this;
    }

    private void initLog(Context context) {
        // The package name becomes the shared log tag, so every Logger call after this is tagged
        // with the app's package.
        Logger.LOGGER_TAG = context.getPackageName();
        LoginManager.getInstance().setLoggerListener(new LoggerListener() {
            @Override
            public void i(String msg) {
                Logger.i(msg);
            }

            @Override
            public void e(String msg) {
                Logger.e(msg);
            }

            @Override
            public boolean hasLogServer() {
                return false;
            }
        });
    }

    private void initAppLanguage(Context context) {
        // Re-applies the language the manager already reports as current, then gives LoginManager
        // that language's API name, so login requests match the app language from start.
        LanguageManager.SupportLanguage defaultLanguage = LanguageManager.getInstance().getCurrentLanguage();
        LanguageManager.getInstance().changeLanguage(defaultLanguage, context);
        LoginManager.getInstance().setLanguage(LanguageManager.getInstance().getCurrentLanguageApiName());
    }

    private void initAppManager(Context context) {
        AppManagerCenter appManagerCenter = AppManagerCenter.getInstance();
        appManagerCenter.init(context);
        // Registers three managers, each under its own type, as observers of the center.
        appManagerCenter.registerObserver(
                AppManagerCenter.ManagerType.GameTicket,
                appManagerCenter.getGameTickeyManager());
        appManagerCenter.registerObserver(
                AppManagerCenter.ManagerType.GeneralSetting,
                appManagerCenter.getSettingManager());
        appManagerCenter.registerObserver(
                AppManagerCenter.ManagerType.Language,
                appManagerCenter.getLanguageManager());
        appManagerCenter.getLoginManager();
        // Hands the launcher's domain, arrow flag and languages to SettingManager before
        // LoginManager.initial() runs.
        SettingManager.getInstance().setDefaultDomain(getAccountDomain());
        SettingManager.getInstance().setIsShowArrow(isShowArrow());
        SettingManager.getInstance().setLanguageArray(getLanguageArray());
        LoginManager.getInstance().initial(context);
    }

    public GameHallLauncher setIsShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    private boolean isShowArrow() {
        return showArrow;
    }

    /**
     * Static, so one value is shared by the whole process rather than held per launcher.
     */
    public static boolean isDisconnectRetry = false;

}
