package com.velrotro.gpms365.service;

/**
 * The app's own addresses: the navigation answer and the app version check. The game hall's API
 * host itself lives in com.pelviria.ghapimodel.HttpConfig, which setApiDomain updates.
 */
public class HttpConfig {

    /**
     * The base URL of the servers; a run points it elsewhere with the system property
     * "gamehall.server".
     */
    private static final String NAVIGATION_HOST = "https://www.api-host.example/";

    public static String getNavigationUrl() {
        String host = System.getProperty("gamehall.server", NAVIGATION_HOST);
        return (host.endsWith("/") ? host : host + "/") + "geturl";
    }

    public static void setApiDomain(String apiDomain) {
        com.pelviria.ghapimodel.HttpConfig.changeApiHost(apiDomain);
    }

    public static String getCheckAppVersionUrl() {
        return com.pelviria.ghapimodel.HttpConfig.ApiHost + "MobileRequestServlet.do";
    }
}
