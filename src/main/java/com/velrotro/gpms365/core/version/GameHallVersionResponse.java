/*
 * Gson fills these fields from the version-check JSON; keys missing from it leave their fields
 * null.
 */
package com.velrotro.gpms365.core.version;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the game-hall version check, parsed by Gson.
 */
public class GameHallVersionResponse {

    /**
     * Mapped from the JSON key "status"; version keeps its field name, and appDownloadPath comes
     * from "appPath".
     */
    @SerializedName("status")
    private String statusCode;

    private String version;

    @SerializedName("appPath") private String appDownloadPath;

    public String getStatusCode() {
        return statusCode;
    }

    public String getVersion() {
        return version;
    }

    public String getAppDownloadPath() {
        return appDownloadPath;
    }
}
