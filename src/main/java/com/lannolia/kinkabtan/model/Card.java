package com.lannolia.kinkabtan.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The member card of one merchant. Gson fills the annotated fields from JSON; the two dates stay
 * null until the caller parses the date strings and sets them.
 */
public class Card {
    @SerializedName("member_id")
    private String memberId;

    @SerializedName("member_name")
    private String memberName;

    @SerializedName("member_code")
    private String memberCode;

    private double point;

    /**
     * 5 means the card is held.
     */
    private int status;

    @SerializedName("expire_date")
    private String expireDateString;

    @SerializedName("last_update")
    private String lastUpdateDateString;

    private Date expireDate;
    private Date lastUpdateDate;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public double getPoint() {
        return point;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Written as "yyyy-MM-dd".
     */
    public String getExpireDateString() {
        return expireDateString;
    }

    /**
     * Written as "yyyy-MM-d HH:mm:ss".
     */
    public String getLastUpdateDateString() {
        return lastUpdateDateString;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
