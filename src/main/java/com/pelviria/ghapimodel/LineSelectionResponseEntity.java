/*
 * Gson model for the line selection response: a status, a flag that turns selection on, and a
 * comma-separated host string that getHostList returns as an array.
 */
package com.pelviria.ghapimodel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LineSelectionResponseEntity implements Serializable{

    private String status;
    private boolean enableLineSelection;

    @SerializedName("host")
    private String hostList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isEnableLineSelection() {
        return enableLineSelection;
    }

    public void setEnableLineSelection(boolean enableLineSelection) {
        this.enableLineSelection = enableLineSelection;
    }

    /**
     * Null or empty gives an empty array. Otherwise the string is split on commas without
     * trimming, so "a, b" gives "a" and " b".
     */
    public String[] getHostList() {
        if(TextUtils.isEmpty(hostList)) return new String[0];
        return hostList.split(",");
    }
}
