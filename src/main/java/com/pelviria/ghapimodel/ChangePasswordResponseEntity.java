/*
 * Gson-parsed result of a password change: a success flag plus the server's error text.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the password change: {"success":true} or {"success":false,"err_text":"..."}.
 */
public class ChangePasswordResponseEntity {

    @SerializedName("success")
    private boolean success;

    /**
     * Stays null when the answer has no "err_text" key.
     */
    @SerializedName("err_text")
    private String errorText;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorText() {
        return errorText;
    }
}
