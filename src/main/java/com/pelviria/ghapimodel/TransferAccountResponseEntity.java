package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the transfer (MobileGeneralServlet action 13): {"url":"..."}, the game URL for AG.
 */
public class TransferAccountResponseEntity {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
