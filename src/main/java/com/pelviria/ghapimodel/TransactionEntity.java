package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One cash event in the user info: {"transaction":"I>7000>0"} (deposit) or "O>500>0" (withdraw).
 */
public class TransactionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("transaction")
    private String transaction;

    public String getTransaction() {
        return transaction;
    }
}
