// Stand-in for the maker's universal library (not served): the device's settings handed to
// Framework.initFramework (push server, marks, recording).
package com.fenrorex.universal.app;

/**
 * Each setter stores one field and returns this for chaining; only the push URL, account and
 * device id can be read back.
 */
public class DeviceInfo {
    private String pushUrl, pushAccount, pushDevid, pushTags, identification;
    private boolean supportBpush, autoUpdateConfig, enabledRecordGain, enableBleRecord;
    private int onlyMarkType, devType, recordGainMultiple, from;

    public DeviceInfo setPushUrl(String v) { pushUrl = v; return this; }
    public DeviceInfo setPushAccount(String v) { pushAccount = v; return this; }
    public DeviceInfo setPushDevid(String v) { pushDevid = v; return this; }
    public DeviceInfo setPushTags(String v) { pushTags = v; return this; }
    public DeviceInfo setSupportBpush(boolean v) { supportBpush = v; return this; }
    public DeviceInfo setOnlyMarkType(int v) { onlyMarkType = v; return this; }
    public DeviceInfo setIdentification(String v) { identification = v; return this; }
    public DeviceInfo setDevType(int v) { devType = v; return this; }
    public DeviceInfo setAutoUpdateConfig(boolean v) { autoUpdateConfig = v; return this; }
    public DeviceInfo setEnabledRecordGain(boolean v) { enabledRecordGain = v; return this; }
    public DeviceInfo setRecordGainMultiple(int v) { recordGainMultiple = v; return this; }
    public DeviceInfo setEnableBleRecord(boolean v) { enableBleRecord = v; return this; }
    public DeviceInfo setFrom(int v) { from = v; return this; }

    public String getPushUrl() { return pushUrl; }
    public String getPushAccount() { return pushAccount; }
    public String getPushDevid() { return pushDevid; }
}
