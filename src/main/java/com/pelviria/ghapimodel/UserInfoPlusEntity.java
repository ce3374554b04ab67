package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import com.pelviria.ghapimodel.adapter.UserInfoAdapter;

/**
 * The keep-alive user info: every UserInfoEntity key plus "err_text", the text that goes with
 * "err_key" (for a multi-login: FROM_WEB, FROM_MOBILE or FROM_UNKNOW).
 */
public class UserInfoPlusEntity extends UserInfoEntity implements UserInfoAdapter {

    private static final long serialVersionUID = 1L;

    @SerializedName("err_text")
    private String errorText;

    public String getErrorText() {
        return errorText;
    }
}
