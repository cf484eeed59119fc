package com.lannolia.kinkabtan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One voucher of a member. Gson fills the annotated fields from JSON; expDate is set by the caller
 * from expDateString ("yyyy-MM-dd"), and status stays null until updateStatus is called.
 */
public class Voucher implements Serializable {
    private static final long serialVersionUID = 4127896021157315804L;

    public enum Status {
        NEW, USED, EXPIRED
    }

    @SerializedName("brand_name")
    private String brandName;

    private String description;

    @SerializedName("exp_date")
    private String expDateString;

    private Date expDate;

    @SerializedName("type_url")
    private String typeUrl;

    /**
     * Shown as the barcode.
     */
    private String code;

    @SerializedName("term_condition")
    private String termCondition;

    @SerializedName("used")
    private boolean isUsed;

    private Status status;

    public String getBrandName() {
        return brandName;
    }

    public String getDescription() {
        return description;
    }

    public String getExpDateString() {
        return expDateString;
    }

    public Date getExpDate() {
        return expDate;
    }

    public void setExpDate(Date expDate) {
        this.expDate = expDate;
    }

    public String getTypeUrl() {
        return typeUrl;
    }

    public String getCode() {
        return code;
    }

    public String getTermCondition() {
        return termCondition;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * A used voucher is USED; otherwise it is EXPIRED once its expiry day has passed, else NEW. An
     * unset expiry date never expires.
     */
    public void updateStatus() {
        if (isUsed) {
            status = Status.USED;
        } else if (expDate != null && new Date().getTime() >= expDate.getTime() + 24L * 60 * 60 * 1000) {
            status = Status.EXPIRED;
        } else {
            status = Status.NEW;
        }
    }
}
