/*
 * Keeps a prebuilt SQLite database shipped in the app's assets, copying it into the app's database
 * directory the first time, and reads and writes rows of the sticker pack table. Each row stores a
 * pack identifier, its StickerPack serialized to JSON with Gson, its categories, a created value
 * and a lock flag. The read methods turn rows back into MyPack objects and report packs as
 * unlocked when the user is VIP, while the stored lock column is left as it is. createdatabase
 * must run after construction and before any query, because onCreate makes no tables and the table
 * comes only from the copied file.
 */
package com.elterix.anime.sticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.observable.DataFetchObservable;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The same name is used for the asset file that is copied and for the database file the open
     * helper opens, so the two must match.
     */
    public static final String DB_NAME = "data.db";
    public static final String TABLE_PACK = "sticker_pack";
    /**
     * The existence check and the copy target both use this path, so it is taken from where the
     * open helper keeps DB_NAME.
     */
    private static String DB_PATH;
    private final String TAG = this.getClass().getName();
    /**
     * Column names of TABLE_PACK; they must match the schema inside the bundled asset database,
     * because no code here creates the table.
     */
    private final String KEY_PACK_IDENTIFY = "identify";
    private final String KEY_PACK_GSON = "gson";
    private final String KEY_CATEGORIES = "categories";
    private final String KEY_CREATED_AT = "created";
    private final String KEY_LOCK = "lock";
    private Context mContext;

    /**
     * The open helper is given version 1. DB_PATH is the parent directory of the helper's database
     * file plus a trailing slash, so DB_NAME can be appended to it directly.
     */
    protected DBHelper(Context mContext) {
        super(mContext, DB_NAME, null, 1);
        this.mContext = mContext;
        DB_PATH = mContext.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Copies the asset only when no file exists at DB_PATH + DB_NAME, so an existing database,
     * with any rows inserted since, is not overwritten.
     */
    protected void createdatabase() throws IOException {
        LogDebug.d(TAG, "createdatabase");
        boolean dbexist = checkdatabase();
        if (!dbexist) {
            // Opening and closing once makes the open helper create the database directory and
            // file; the copy then overwrites that file with the asset's bytes.
            this.getReadableDatabase();
            this.close();
            try {
                copydatabase();
            } catch (IOException e) {
                // This is rethrown as an Error rather than an IOException, so it passes through
                // callers that catch only IOException, such as DBProxy.init.
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkdatabase() {
        // Only the file's existence is tested; its contents and schema are not opened or checked.
        boolean checkdb = false;
        try {
            String myPath = DB_PATH + DB_NAME;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            LogDebug.e(TAG, "Database doesn't exist");
        }
        return checkdb;
    }

    private void copydatabase() throws IOException {
        // Path to the just created empty db
        String outfilename = DB_PATH + DB_NAME;
        //Open your local db as the input stream and the empty db as the output stream; both are
        // closed when the copy ends or fails
        try (InputStream myinput = mContext.getAssets().open(DB_NAME);
             OutputStream myoutput = new FileOutputStream(outfilename)) {
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. With the 1024-byte buffer, a
            // 5000-byte asset takes five reads: four of 1024 bytes and one of 904.
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Returns every row as a MyPack, sorted by the created column in descending order; an empty
     * table gives an empty list, never null.
     */
    protected ArrayList<MyPack> getPackList() {
        ArrayList<MyPack> myPacks = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_PACK + " ORDER BY " + KEY_CREATED_AT + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String packIdentify = cursor.getString(cursor.getColumnIndex(KEY_PACK_IDENTIFY));
                String json = cursor.getString(cursor.getColumnIndex(KEY_PACK_GSON));
                String categories = cursor.getString(cursor.getColumnIndex(KEY_CATEGORIES));
                String created = cursor.getString(cursor.getColumnIndex(KEY_CREATED_AT));
                int lock = cursor.getInt(cursor.getColumnIndex(KEY_LOCK));
                // The VIP override applies only to the returned object; the row keeps its lock
                // value, so the lock shows again once VIP status ends.
                if (SharedPreferenceUtil.getInstance().isVIP()) {
                    lock = 0;
                }
                Gson gson = new Gson();
                StickerPack pack = gson.fromJson(json, StickerPack.class);
                myPacks.add(new MyPack()
                        .setPackIdentify(packIdentify)
                        .setCategories(categories)
                        .setStickerPack(pack)
                        .setCreated(created)
                        .setLook(lock));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return myPacks;
    }

    /**
     * Returns null when no row matches. If several rows share the identifier, each one overwrites
     * myPack, so the last row read is returned; the identifier is taken from the argument, not the
     * column.
     */
    protected MyPack getMyPack(String packIdentify) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_PACK, null, KEY_PACK_IDENTIFY + "=?", new String[]{packIdentify}, null, null, null, null);
        MyPack myPack = null;
        if (cursor.moveToFirst()) {
            do {
                String json = cursor.getString(cursor.getColumnIndex(KEY_PACK_GSON));
                String categories = cursor.getString(cursor.getColumnIndex(KEY_CATEGORIES));
                String created = cursor.getString(cursor.getColumnIndex(KEY_CREATED_AT));
                int lock = cursor.getInt(cursor.getColumnIndex(KEY_LOCK));
                if (SharedPreferenceUtil.getInstance().isVIP()) {
                    lock = 0;
                }
                Gson gson = new Gson();
                StickerPack pack = gson.fromJson(json, StickerPack.class);
                myPack = new MyPack()
                        .setPackIdentify(packIdentify)
                        .setCategories(categories)
                        .setStickerPack(pack)
                        .setCreated(created)
                        .setLook(lock);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return myPack;
    }

    /**
     * With CONFLICT_IGNORE, a row that breaks a table constraint is skipped and -1 is returned
     * instead of a row ID; observers are notified in either case.
     */
    protected long insertPack(MyPack myPack) {
        LogDebug.d(TAG, "insertPack " + myPack.getPackIdentify());
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PACK_IDENTIFY, myPack.getPackIdentify());
        Gson gson = new Gson();
        values.put(KEY_PACK_GSON, gson.toJson(myPack.getStickerPack()));
        values.put(KEY_CATEGORIES, myPack.getCategories());
        values.put(KEY_CREATED_AT, myPack.getCreated());
        values.put(KEY_LOCK, myPack.getLook());
        LogDebug.d(TAG, "insertPack " + myPack.getLook());
        long rowID = db.insertWithOnConflict(TABLE_PACK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        DataFetchObservable.getInstance().notifyChanged();
        return rowID;
    }

    /**
     * Rewrites every column of the rows whose identifier matches and returns how many rows
     * changed, 0 when none; no observer is notified here.
     */
    protected long updatePack(MyPack myPack) {
        LogDebug.d(TAG, "updatePack " + myPack.getPackIdentify());
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PACK_IDENTIFY, myPack.getPackIdentify());
        Gson gson = new Gson();
        values.put(KEY_PACK_GSON, gson.toJson(myPack.getStickerPack()));
        values.put(KEY_CATEGORIES, myPack.getCategories());
        values.put(KEY_CREATED_AT, myPack.getCreated());
        values.put(KEY_LOCK, myPack.getLook());
        return db.update(TABLE_PACK, values, KEY_PACK_IDENTIFY + "=?", new String[]{myPack.getPackIdentify()});
    }

    /**
     * Changes only the lock column and returns the number of matching rows updated; for VIP users
     * the readers still report the pack as unlocked, whatever the new value.
     */
    protected long updatePackLockStatus(String packIdentify, int lockStatus) {
        LogDebug.d(TAG, "updatePackLockStatus " + packIdentify + " " + lockStatus);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LOCK, lockStatus);
        return db.update(TABLE_PACK, values, KEY_PACK_IDENTIFY + "=?", new String[]{packIdentify});
    }

    /**
     * Gives true only when the first matching row has lock equal to 1 and the user is not VIP. A
     * missing row, any other lock value, or VIP status gives false.
     */
    protected boolean isLock(String packIdentify) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_PACK, null, KEY_PACK_IDENTIFY + "=?", new String[]{packIdentify}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int lock = cursor.getInt(cursor.getColumnIndex(KEY_LOCK));
            if (SharedPreferenceUtil.getInstance().isVIP()) {
                lock = 0;
            }
            if (lock == 1) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Returns the created value of the first matching row, or null when no row matches.
     */
    protected String getPackCreated(String packIdentify) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_PACK, null, KEY_PACK_IDENTIFY + "=?", new String[]{packIdentify}, null, null, null, null);
        if (cursor.moveToFirst()) {
            String created = cursor.getString(cursor.getColumnIndex(KEY_CREATED_AT));
            cursor.close();
            return created;
        }
        cursor.close();
        return null;
    }
}
