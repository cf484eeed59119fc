/*
 * Carries one point-history entry as read by Gson. The SerializedName annotations map the JSON
 * keys datetime, receipt_no and tx_shop onto the date string, receipt number and shop name, and
 * point is matched by its own field name. The Date field is kept apart from dateString and has no
 * annotation, so it is filled either from a key named date or by a caller through setDate.
 */
package com.lannolia.kinkabtan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class PointHistory implements Serializable {
    private static final long serialVersionUID = 2573690125185518072L;
    @SerializedName("datetime")
    private String dateString;

    private Date date;

    private int point;

    @SerializedName("receipt_no")
    private String receiptNumber;

    @SerializedName("tx_shop")
    private String shopName;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
