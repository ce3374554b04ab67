/*
 * Gson model of the login response, with SerializedName mapping the server's JSON keys onto named
 * fields. Besides the getters and setters it derives three values. Login counts as successful when
 * the status is the string "0000". An upgrade is needed when login failed with error key "5". The
 * keep-alive timeframe falls back to 8000 when the field is zero or missing.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponseEntity implements Serializable{

    private static final long serialVersionUID = 3485640825258290087L;

    @SerializedName("status")
    private String statusCode;

    @SerializedName("session")
    private String sessionId;

    @SerializedName("err_key")
    private String errorKey;

    @SerializedName("err_text")
    private String errorMessage;

    /**
     * The JSON keys differ from the field names, so a field can be renamed freely, but changing an
     * annotation value breaks parsing of that key.
     */
    @SerializedName("isChangePwd") private boolean isNeedChangePassword;

    @SerializedName("keepAliveTimeframe") private int keepAliveTimeFrame;

    @SerializedName("isPhoneBetUser") private boolean isPhoneBetUser;

    @SerializedName("funcView") private String[] settingViewOptions;

    @SerializedName("appPage") private String appShareLink;

    @SerializedName("qrCodePage") private String qrCodeLink;
    

    /**
     * This field has no annotation, so Gson reads it only from a JSON key spelled exactly
     * slotBundlePath.
     */
    private String slotBundlePath;
    @SerializedName("appPath") private String appDownloadPath;

    public LoginResponseEntity() {

    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Calls equals on the constant, so a null status gives false instead of throwing.
     */
    public boolean isLoginSuccess() {
        return "0000".equals(statusCode);
    }

    /**
     * Both conditions must hold, so error key "5" together with the success status still gives
     * false.
     */
    public boolean isNeedUpgrade(){
        return isLoginSuccess() == false && "5".equals(errorKey);
    }

    public boolean isNeedChangePassword() {
        return isNeedChangePassword;
    }

    public void setIsChangePassword(boolean result) {
        this.isNeedChangePassword = result;
    }

    public int getKeepAliveTimeFrame() {
        // Zero covers both an explicit 0 and a missing key, because Gson leaves the int at its
        // default; either way the result is 8000.
        return (keepAliveTimeFrame == 0) ? 8000 : keepAliveTimeFrame;
    }

    public void setKeepAliveTimeFrame(int keepAliveTimeFrame) {
        this.keepAliveTimeFrame = keepAliveTimeFrame;
    }

    public boolean isPhoneBetUser() {
        return isPhoneBetUser;
    }

    public void setIsPhoneBetUser(boolean isPhoneBetUser) {
        this.isPhoneBetUser = isPhoneBetUser;
    }

    public String[] getSettingViewOptions() {
        return settingViewOptions;
    }

    public void setSettingViewOptions(String[] settingViewOptions) {
        this.settingViewOptions = settingViewOptions;
    }

    public String getAppShareLink() {
        return appShareLink;
    }

    public void setAppShareLink(String appShareLink) {
        this.appShareLink = appShareLink;
    }

    public String getQrCodeLink() {
        return qrCodeLink;
    }

    public void setQrCodeLink(String qrCodeLink) {
        this.qrCodeLink = qrCodeLink;
    }

    public String getSlotBundlePath() {
        return slotBundlePath;
    }

    public void setSlotBundlePath(String slotBundlePath) {
        this.slotBundlePath = slotBundlePath;
    }

    public String getAppDownloadPath() {
        return appDownloadPath;
    }

    public void setAppDownloadPath(String appDownloadPath) {
        this.appDownloadPath = appDownloadPath;
    }
}
