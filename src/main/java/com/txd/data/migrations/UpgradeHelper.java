/*
 * Builds the schema when the database file is new and rebuilds it from nothing when its version
 * changes.
 */
package com.txd.data.migrations;

import android.content.Context;

import com.txd.data.DaoAppSetting;
import com.txd.data.DaoMaster;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Opens the app's database. A new database gets every table and the global settings row; an older
 * version is dropped and built again, as its contents are downloaded from the API.
 */
public class UpgradeHelper extends DatabaseOpenHelper {

    public UpgradeHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        // Creates the tables without IF NOT EXISTS, so it expects an empty database.
        DaoMaster.createAllTables(db, false);
        new DaoMaster(db).newSession().getDaoAppSettingDao().insert(new DaoAppSetting(DaoAppSetting.GLOBAL_SETTING_ID, null, false));
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Drops every table with IF EXISTS before recreating them, so all stored rows are lost and
        // the settings row returns to its defaults.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
