/*
 * Holds a status string and one '#'-delimited announcement string that Gson fills from the JSON
 * fields status and news, and splits the latter into separate entries on request.
 */
package com.pelviria.ghapimodel.model;

import com.google.gson.annotations.SerializedName;

public class AnnounceEntity {

    @SerializedName("status")
    private String status;

    @SerializedName("news")
    private String sourceAnnounces;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSourceAnnounces() {
        return sourceAnnounces;
    }

    public void setSourceAnnounces(String sourceAnnounces) {
        this.sourceAnnounces = sourceAnnounces;
    }

    /**
     * Null gives an empty array; "a#b" gives two entries, and split drops trailing empty pieces,
     * so "a#" gives one.
     */
    public String[] getAnnounceArray() {
        if (sourceAnnounces == null) {
            return new String[0];
        }
        return sourceAnnounces.split("#");
    }
}
