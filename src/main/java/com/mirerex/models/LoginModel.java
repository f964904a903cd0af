/*
 * Gson target for a response with upper-case "STATUS" and "KEY". Both fields are private, behind
 * getters and setters, and STATUS is a boxed Integer that stays null when absent.
 */
package com.mirerex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginModel {
    @Expose
    @SerializedName("STATUS")
    private Integer STATUS;
    @Expose
    @SerializedName("KEY")
    private String KEY;

    public Integer getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(Integer STATUS) {
        this.STATUS = STATUS;
    }

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }
}
