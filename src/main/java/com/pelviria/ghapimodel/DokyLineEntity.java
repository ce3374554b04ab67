package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the doky.do domain map: the account prefix or domain it matches
 * ("accountMapDictionary"), the domain code to log in with ("domainC") and the API host to use
 * ("connectTo").
 */
public class DokyLineEntity {

    @SerializedName("accountMapDictionary")
    private String accountMapDictionary;

    @SerializedName("domainC")
    private String domainC;

    @SerializedName("connectTo")
    private String connectTo;

    public String getAccountMapDictionary() {
        return accountMapDictionary;
    }

    public String getDomainC() {
        return domainC;
    }

    public String getConnectTo() {
        return connectTo;
    }
}
