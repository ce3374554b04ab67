/*
 * Supplies the game hall base application with the app's fixed start-up values: languages, account
 * domain, server addresses and resource ids.
 */
package com.velrotro.gpms365;

import com.pelviria.ghapimodel.HttpConfig;

import tw.com.obdalio.GameHallApplication;

/**
 * The app's Application: the values the game hall SDK starts with. The servers come from the
 * system property "gamehall.server" when it is set, else from the placeholder hosts.
 */
public class AIOApplication extends GameHallApplication {

    private static final String DEFAULT_API_SERVER = "https://www.api-host.example/";
    private static final String DEFAULT_DOWNLOAD_SERVER = "https://download.dl-host.example/";

    private static AIOApplication instance;

    public static AIOApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance already returns this application while the
        // base class starts up.
        instance = this;
        super.onCreate();
    }

    @Override
    protected String[] getLanguageArray() {
        // Six language names, passed to the base class in this order.
        return new String[]{"ENGLISH", "SIMPLIFIED_CHINESE", "JAPANESE", "INDONESIAN", "VIETNAMESE", "BURMESE"};
    }

    @Override
    protected String getAccountDomain() {
        return "AIO";
    }

    @Deprecated
    @Override
    protected String getWeChatKey() {
        return "";
    }

    @Override
    public HttpConfig.ConfigSetting getConfigSetting() {
        // A non-empty system property replaces both the API and the download server with the same
        // value; if it is unset or empty, the two defaults are used.
        String server = System.getProperty("gamehall.server");
        if (server == null || server.isEmpty()) {
            return new HttpConfig.ConfigSetting(DEFAULT_API_SERVER, DEFAULT_DOWNLOAD_SERVER, null);
        }
        return new HttpConfig.ConfigSetting(server, server, null);
    }

    @Override
    protected String getBugSnagNotifyKey() {
        return "00000000000000000000000000000000";
    }

    @Override
    protected boolean isShowArrow() {
        return true;
    }

    @Override
    public int getGoogleAnalyticsTrackRes() {
        return R.string.ga_tracker_id;
    }
}
