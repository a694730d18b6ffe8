/*
 * Gives access to the pack database through one shared instance that builds its DBHelper in init
 * and passes each call on to it unchanged. init must be called before any other method, because
 * dbHelper stays null until then.
 */
package com.elterix.anime.sticker.db;

import android.content.Context;

import com.elterix.anime.sticker.model.MyPack;

import java.io.IOException;
import java.util.ArrayList;

public class DBProxy {

    private static DBProxy instance;

    private DBHelper dbHelper;

    private DBProxy() {
    }

    public static DBProxy getInstance() {
        if (instance == null) instance = new DBProxy();
        return instance;
    }

    /**
     * Builds the helper and, on first run, copies the bundled database. An IOException is printed
     * and not rethrown, and each call replaces the previous helper.
     */
    public void init(Context mContext) {
        try {
            this.dbHelper = new DBHelper(mContext);
            this.dbHelper.createdatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<MyPack> getPackList() {
        return dbHelper.getPackList();
    }

    public MyPack getMyPack(String packIdentify) {
        return this.dbHelper.getMyPack(packIdentify);
    }

    public long insertPack(MyPack myPack) {
        return this.dbHelper.insertPack(myPack);
    }

    public long updatePack(MyPack myPack) {
        return this.dbHelper.updatePack(myPack);
    }

    public long updatePackLockStatus(String packIdentify, int lock) {
        return this.dbHelper.updatePackLockStatus(packIdentify, lock);
    }

    public boolean isLock(String packIdentify) {
        return this.dbHelper.isLock(packIdentify);
    }

    public String getPackCreated(String packIdentify) {
        return this.dbHelper.getPackCreated(packIdentify);
    }
}
