/*
 * Holds the app's settings as a single database row, identified by GLOBAL_SETTING_ID.
 */
package com.txd.data;

/**
 * The app's settings. Entity mapped to table "DAO_APP_SETTING"; written by hand in greenDAO's
 * generated style for the id of its one global row, which the database creates with its tables.
 */
public class DaoAppSetting {

    /**
     * UpgradeHelper.onCreate inserts the row with this id, an empty openAppWith and fingerprint
     * off, so the row exists under this key from the moment the database is created.
     */
    public static final Long GLOBAL_SETTING_ID = 1L;

    private Long id;
    /**
     * Null in the row made at creation.
     */
    private String openAppWith;
    private boolean fingerPrintSetting;

    public DaoAppSetting() {
    }

    public DaoAppSetting(Long id, String openAppWith, boolean fingerPrintSetting) {
        this.id = id;
        this.openAppWith = openAppWith;
        this.fingerPrintSetting = fingerPrintSetting;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOpenAppWith() {
        return openAppWith;
    }

    public void setOpenAppWith(String openAppWith) {
        this.openAppWith = openAppWith;
    }

    public boolean getFingerPrintSetting() {
        return fingerPrintSetting;
    }

    public void setFingerPrintSetting(boolean fingerPrintSetting) {
        this.fingerPrintSetting = fingerPrintSetting;
    }
}
