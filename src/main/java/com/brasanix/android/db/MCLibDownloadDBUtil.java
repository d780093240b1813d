/*
 * Stores download profiles in an SQLite table keyed uniquely by app id and reads them back as
 * models. openDB makes the directory, opens the file and creates the table on every call. write
 * and getProfiles each open, use and close one connection, so no handle is shared between calls or
 * threads. Writes report failure as false, while reads let exceptions through.
 */
package com.brasanix.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.android.model.MCLibDownloadProfileModel;
import com.brasanix.android.utils.MCLibIOUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Download profiles, one row per app id, kept in the mc_lib_download database under the base
 * local location in a ".mc" directory. All of its SQL is here. Every method opens and closes its
 * own connection. Lists come oldest first (by row id; storing a profile anew makes it the newest).
 */
public class MCLibDownloadDBUtil {
    /**
     * Used only to find the base local location when opening the database.
     */
    private Context ctx;
    private static final String DATABASE_NAME = "mc_lib_download";
    private static final String TABLE = "DownloadProfile";
    /**
     * appId UNIQUE is what lets replaceOrThrow swap out an existing profile, and the AUTOINCREMENT
     * id gives the oldest-first order that the queries sort by.
     */
    private static final String CREATE_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS DownloadProfile"
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,appId INTEGER UNIQUE,appName TEXT,"
            + "downloadSize INTEGER,fileSize INTEGER,url TEXT,status INTEGER,stopReq INTEGER,"
            + "appType INTEGER,version TEXT)";
    private static final String WHERE_APP_ID = "appId=?";
    /**
     * Has two placeholders, so the selection args must hold exactly two statuses.
     */
    private static final String WHERE_STATUS = "status=? OR status=?";
    /**
     * getNextProfileToDownload fills it with status 0, status 1 and stopReq 0, so failed, finished
     * and paused rows never match.
     */
    private static final String WHERE_TO_DOWNLOAD = "(status=? OR status=?) AND stopReq=?";

    private MCLibDownloadDBUtil(Context ctx) {
        this.ctx = ctx;
    }

    public static MCLibDownloadDBUtil getNewInstance(Context context) {
        return new MCLibDownloadDBUtil(context);
    }

    /**
     * Creates the ".mc" directory and the table when missing.
     */
    protected SQLiteDatabase openDB() {
        String dirPath = MCLibIOUtil.getBaseLocalLocation(ctx) + MCLibIOUtil.FS + ".mc"
                + MCLibIOUtil.FS;
        new File(dirPath).mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dirPath + DATABASE_NAME, null);
        // Runs on every open, and IF NOT EXISTS makes it a no-op after the first, so callers need
        // no separate setup step.
        database.execSQL(CREATE_PROFILE_TABLE);
        return database;
    }

    /**
     * isUpdate true writes every column into the row of the model's appId; false stores the model
     * as a new row, replacing any row of that appId.
     */
    public boolean addOrUpdateProfile(MCLibDownloadProfileModel model, boolean isUpdate) {
        // Every column is written, so an update also overwrites stopReq and the progress with
        // whatever the model holds.
        ContentValues contentValues = new ContentValues();
        contentValues.put("appId", model.getAppId());
        contentValues.put("appName", model.getAppName());
        contentValues.put("downloadSize", model.getDownloadSize());
        contentValues.put("fileSize", model.getFileSize());
        contentValues.put("url", model.getUrl());
        contentValues.put("status", model.getStatus());
        contentValues.put("stopReq", model.getStopReq());
        contentValues.put("appType", model.getAppType());
        contentValues.put("version", model.getVersion());
        return write(contentValues, model.getAppId(), isUpdate);
    }

    /**
     * Writes only the columns the downloader owns, so a stop request stored meanwhile is kept.
     */
    public boolean updateProgress(int appId, long downloadSize, long fileSize, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("downloadSize", downloadSize);
        contentValues.put("fileSize", fileSize);
        contentValues.put("status", status);
        return write(contentValues, appId, true);
    }

    private boolean write(ContentValues contentValues, int appId, boolean isUpdate) {
        SQLiteDatabase database = null;
        try {
            database = openDB();
            // An update that matches no row changes nothing and still returns true, because true
            // only means no exception was thrown.
            if (isUpdate) {
                database.update(TABLE, contentValues, WHERE_APP_ID, new String[] { String.valueOf(appId) });
            } else {
                // On an appId conflict SQLite deletes the old row and inserts a new one, so the
                // profile gets a new id and moves to the end of every list.
                database.replaceOrThrow(TABLE, null, contentValues);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return true;
    }

    public MCLibDownloadProfileModel getProfile(int appId) {
        List<MCLibDownloadProfileModel> models = getProfiles(WHERE_APP_ID,
                new String[] { String.valueOf(appId) });
        // appId is UNIQUE, so at most one row can match.
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * Profiles in either status; pass one status twice for a single one.
     */
    public List<MCLibDownloadProfileModel> getProfilesByStatus(int status, int otherStatus) {
        return getProfiles(WHERE_STATUS,
                new String[] { String.valueOf(status), String.valueOf(otherStatus) });
    }

    /**
     * The oldest profile waiting or downloading that the user has not paused, or null.
     */
    public MCLibDownloadProfileModel getNextProfileToDownload() {
        List<MCLibDownloadProfileModel> models = getProfiles(WHERE_TO_DOWNLOAD,
                new String[] { "0", "1", "0" });
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * Exceptions from opening or querying reach the caller after the cursor and connection are
     * closed. A query with no match gives an empty, mutable list, which callers may extend.
     */
    private List<MCLibDownloadProfileModel> getProfiles(String selection, String[] selectionArgs) {
        List<MCLibDownloadProfileModel> models = new ArrayList<MCLibDownloadProfileModel>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = openDB();
            // Null columns select all of them in table order, and ordering by "id" puts the oldest
            // row first.
            cursor = database.query(TABLE, null, selection, selectionArgs, null, null, "id");
            while (cursor.moveToNext()) {
                // Indexes follow the column order of CREATE_PROFILE_TABLE; 0 is the row id.
                MCLibDownloadProfileModel model = new MCLibDownloadProfileModel();
                model.setAppId(cursor.getInt(1));
                model.setAppName(cursor.getString(2));
                model.setDownloadSize(cursor.getLong(3));
                model.setFileSize(cursor.getLong(4));
                model.setUrl(cursor.getString(5));
                model.setStatus(cursor.getInt(6));
                model.setStopReq(cursor.getInt(7));
                model.setAppType(cursor.getInt(8));
                model.setVersion(cursor.getString(9));
                models.add(model);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return models;
    }
}
