/*
 * Gson-mapped user account record: status, ids, currency, credit and balance strings, server time,
 * lock state, transactions and jackpot hits. Keys missing from the JSON leave strings and lists
 * null, numbers 0 and success false. Only getBalance replaces a missing value, using a
 * placeholder.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfoEntity implements Serializable {

    /**
     * Shown in place of a null balance, so callers never get null from getBalance.
     */
    private static final String DEFAULT_BALANCE = "---";

    /**
     * Fixed so instances stored in serialized form still read back after the class changes, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 6822721930310987177L;

    @SerializedName("status")
    private String status;

    @SerializedName("uid")
    private String uid;

    /**
     * The JSON key "viewId" fills displayUserName; serialized names differ from field names here
     * and on several fields below.
     */
    @SerializedName("viewId")
    private String displayUserName;

    @SerializedName("acctStatus")
    private int accountStatus;

    @SerializedName("currency")
    private String currency;

    /**
     * An int field: Gson fails to read a non-integer number here, such as 1.5, and the whole parse
     * then fails.
     */
    @SerializedName("creditAllocated")
    private int creditAllocated;

    @SerializedName("creditOut")
    private int creditOut;

    @SerializedName("pls")
    private String pls;

    @SerializedName("balance")
    private String balance;

    /**
     * Most money values are kept as the server's strings, so no rounding happens during parsing.
     */
    @SerializedName("cashBalance")
    private String cashBalance;

    /**
     * Filled from the JSON key "lang", so renaming the field does not change parsing, but changing
     * the annotation does.
     */
    @SerializedName("lang")
    private String languangShortName;

    /**
     * A long, so large server time values fit without overflow.
     */
    @SerializedName("srvTime")
    private long srvTime;

    @SerializedName("success")
    private boolean success;

    @SerializedName("description")
    private String description;

    @SerializedName("cash")
    private String cash;

    @SerializedName("credit")
    private String credit;

    @SerializedName("lock")
    private int lock;

    /**
     * Gson builds the element objects from the JSON array; a missing key leaves this null, not an
     * empty list.
     */
    @SerializedName("transactionArray")
    private List<TransactionEntity> transactionArray;

    @SerializedName("jpHitInfo")
    private List<UserJpHitInfoEntity> jpHitInfo;
    
    @SerializedName("servicePhone")
    private String servicePhone;
    
    /**
     * Mapped from the JSON key "err_key".
     */
    @SerializedName("err_key")
    private String errorKey;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayUserName() {
        return displayUserName;
    }

    public void setDisplayUserName(String displayUserName) {
        this.displayUserName = displayUserName;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCreditAllocated() {
        return creditAllocated;
    }

    public void setCreditAllocated(int creditAllocated) {
        this.creditAllocated = creditAllocated;
    }

    public int getCreditOut() {
        return creditOut;
    }

    public void setCreditOut(int creditOut) {
        this.creditOut = creditOut;
    }

    public String getPls() {
        return pls;
    }

    public void setPls(String pls) {
        this.pls = pls;
    }

    public String getBalance() {
        // A null balance, for example when the key is absent, comes back as "---". An empty string
        // is returned as it is.
        return balance == null ? DEFAULT_BALANCE : balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(String cashBalance) {
        this.cashBalance = cashBalance;
    }

    public String getLanguangShortName() {
        return languangShortName;
    }

    public void setLanguangShortName(String languangShortName) {
        this.languangShortName = languangShortName;
    }

    public long getSrvTime() {
        return srvTime;
    }

    public void setSrvTime(long srvTime) {
        this.srvTime = srvTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by a caller are seen by every other
     * holder of this entity.
     */
    public List<TransactionEntity> getTransactionArray() {
        return transactionArray;
    }

    public void setTransactionArray(List<TransactionEntity> transactionArray) {
        this.transactionArray = transactionArray;
    }

    public List<UserJpHitInfoEntity> getJpHitInfo() {
        return jpHitInfo;
    }

    public void setJpHitInfo(List<UserJpHitInfoEntity> jpHitInfo) {
        this.jpHitInfo = jpHitInfo;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }
    
}
