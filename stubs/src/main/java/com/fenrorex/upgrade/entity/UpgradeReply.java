// Stand-in for the maker's upgrade library (not served): the server's answer naming a newer package.
package com.fenrorex.upgrade.entity;

public class UpgradeReply {
    public int firmwareType;
    /** 1 forced, 0 normal. */
    public int forces;
    public String description;
    public String versionName;
    public String versionCode;
    public long packageSize;
    public String md5;
}
