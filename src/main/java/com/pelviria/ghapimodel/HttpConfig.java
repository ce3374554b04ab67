/*
 * Keeps the process-wide network settings in static fields: the session cookie, the API and
 * download hosts, and the full endpoint URLs built from those hosts. Hosts change through
 * changeApiHost or changeDownloadHost, called directly or through the initHttpConfig overloads.
 * Each non-null change normalizes the host and rebuilds every URL that resetApiUrl sets. The
 * static initializer assigns the hosts without rebuilding, so those URL fields stay null until the
 * first host change. UnityDownloadUrl builds game bundle URLs from DownloadHost or from
 * slotBundlePath.
 */
package com.pelviria.ghapimodel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class HttpConfig {

    public static String uid = "";
    public static String SessionId;

    private static final String DOWNLOAD_HOST_168 = "https://download.dl-host.example/";
    public static String ApiHost;
    public static String DownloadHost = DOWNLOAD_HOST_168;

    static {
        ApiHost = "https://www.api-host.example/";
        DownloadHost = "https://download.dl-host.example/";
    }

    /**
     * Parses configJson as an object keyed by build flavor and reads that entry's ApiHost string,
     * so only the API host changes here. A missing flavor entry or ApiHost key ends in a
     * NullPointerException.
     */
    public static void initHttpConfig(String buildFlavor, String configJson) {
        Gson gson = new Gson();
        JsonObject httpConfig = gson.fromJson(configJson, JsonObject.class);
        JsonObject configItem = httpConfig.getAsJsonObject(buildFlavor);
        changeApiHost(configItem.get("ApiHost").getAsString());
    }

    /**
     * Changes both hosts. A null webServer or downloadServer leaves that host as it was.
     */
    public static void initHttpConfig(ConfigSetting configSetting) {
        changeApiHost(configSetting.webServer);
        changeDownloadHost(configSetting.downloadServer);
    }

    /**
     * A null host is ignored, and the URLs are not rebuilt.
     */
    public static void changeApiHost(String webServer) {
        if (webServer == null) return;

        ApiHost = complementHeader(webServer);
        resetApiUrl();
    }

    public static void changeDownloadHost(String downloadServer, String productFolderName) {
        if (downloadServer == null) return;

        DownloadHost = complementHeader(downloadServer);
        resetApiUrl();
    }

    private static String complementHeader(String server) {
        if (!server.endsWith("/")) {
            server += "/";
        }

        // Lower-casing is only used for this test; the returned string keeps its original case.
        if (server.toLowerCase().matches("^\\w+://.*")) {
            return server;
        } else {
            return "https://" + server;
        }
    }

    public static void changeDownloadHost(String downloadServer) {
        if (downloadServer == null) return;
        DownloadHost = complementHeader(downloadServer);
        resetApiUrl();
    }

    /**
     * Rebuilds every URL below from the current ApiHost and DownloadHost by plain concatenation.
     * This relies on the trailing slash that complementHeader always adds. The lang=%s
     * placeholders are left in place for a later String.format.
     */
    private static void resetApiUrl() {
        ApiUrl.login_url = ApiHost + "mlogin2.do";
        ApiUrl.token_login_url = ApiHost + "mobileAppLogin.do";
        ApiUrl.demo_login_url = ApiHost + "mDemoLogin.do";
        ApiUrl.logout_url = ApiHost + "logout.jsp";
        ApiUrl.game_hall_servlet_url = ApiHost + "GameHallServlet";

        ApiUrl.doky_line = ApiHost + "doky.line";
        ApiUrl.line_selection_url = ApiHost + "splash_images/spl_main_content_en.jpg";
        ApiUrl.ticket_line_selection_url = ApiHost + "splash_images/spl_main_gamehall_en.jpg";
        ApiUrl.doky_do = ApiHost + "doky.do";

        ApiUrl.mobile_general_servlet = ApiHost + "MobileGeneralServlet.do";
        ApiUrl.session_check_servlet = ApiHost + "SessionCheckServlet.do";

        // The only URL built from DownloadHost; all the others come from ApiHost.
        ApiUrl.game_version_check_url = DownloadHost + "mobile/module/GameScriptList.txt";

        ApiUrl.ball_game_report_url = ApiHost + "pl/mobile/mobileReport.jsp?lang=%s";
        ApiUrl.ball_game_profile_url = ApiHost + "pl/mobile/menuProfile.jsp?lang=%s";

        ApiUrl.signup_url = ApiHost + "pl/dr/join.jsp?lang=%s";
        ApiUrl.game_hall_transfer_url = ApiHost + "pl/transferPoint.jsp?lang=CH&x=0.3766768582767379";
    }

    public static class ApiUrl {
        public static String login_url;
        public static String token_login_url;
        public static String demo_login_url;
        public static String logout_url;
        public static String game_version_check_url;
        public static String game_hall_servlet_url;

        public static String doky_line;
        public static String line_selection_url;
        public static String ticket_line_selection_url;
        public static String doky_do;

        public static String mobile_general_servlet;
        public static String session_check_servlet;

        public static String ball_game_report_url;
        public static String ball_game_profile_url;
        public static String signup_url;

        public static String game_hall_transfer_url;

        /**
         * resetApiUrl does not set these four fields, so they stay null until something assigns
         * them directly.
         */
        public static String ball_game_url;
        public static String qr_code_url;
        public static String app_download_url;
        public static String share_link_url;

        public static String getApkDownloadUrl() {
            return app_download_url;
        }
    }

    public static class UnityDownloadUrl {
        public static String slotBundlePath;

        @Deprecated
        public static String getDownloadUrl(int gameType, String gameName) {
            return HttpConfig.DownloadHost + "mobile/module/Android/" + gameType + "/" + gameName + ".ans";
        }

        @Deprecated
        public static String getDownloadBundleUrl(int gameType, String gameName) {
            return HttpConfig.DownloadHost + "mobile/module/Android/" + gameType + "/" + gameName;
        }

        @Deprecated
        public static String getGameZipDownloadUrl(int gameType) {
            return HttpConfig.DownloadHost + "mobile/module/Android/" + gameType + ".zip";
        }

        /**
         * Unlike the deprecated methods, this one builds on slotBundlePath rather than
         * DownloadHost. %2$d appears twice, so gameType 5 with name "x" gives slotBundlePath +
         * "/5/x/a/5.zip". A null slotBundlePath puts the text "null" at the start.
         */
        public static String getGameZipDownloadUrl(String gameName, int gameType) {
            return String.format(Locale.ENGLISH, "%1$s/%2$d/%3$s/a/%2$d.zip", slotBundlePath, gameType, gameName);
        }
    }

    public static class ConfigSetting implements Serializable{
        public String displayName;
        public String productFolderName;

        /**
         * Gson reads the JSON key ApiHost into webServer. This is the same key that
         * initHttpConfig(String, String) reads from the config JSON.
         */
        @SerializedName("ApiHost")
        public String webServer;
        public String downloadServer;

        public ConfigSetting() {

        }

        public ConfigSetting(String webServer, String downloadServer, String productFolderName) {
            this.webServer = webServer;
            this.downloadServer = downloadServer;
            this.productFolderName = productFolderName;
        }
    }
}
