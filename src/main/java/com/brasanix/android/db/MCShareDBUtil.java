/*
 * Caches share sites per user and the last user in a SQLite file named mc_share, kept in a ".mc"
 * folder under the app's base local location. Each public method opens its own connection through
 * openDB and closes it in a finally block, so no connection is held between calls. Creating an
 * instance, which getNewInstance does, also creates both tables if they are missing, so any
 * instance can be queried at once. Errors are caught and turned into false, -1 or null rather than
 * thrown.
 */
package com.brasanix.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.android.db.constant.MCShareDBConstant;
import com.brasanix.android.model.MCShareUserSitesModel;
import com.brasanix.android.utils.MCLibIOUtil;

import java.io.File;

public class MCShareDBUtil implements MCShareDBConstant {
    /**
     * Only used by openDB to find the base directory on every open.
     */
    private Context ctx;
    private static final String DATABASE_NAME = "mc_share";
    /**
     * One row per userId; getUserSiteModel reads columns by position (1 lan, 2 cty, 3
     * siteListJson, 4 bindSiteListJson), so this column order must not change.
     */
    private static final String CREATE_SITE_TABLE =
            "CREATE TABLE IF NOT EXISTS ShareSiteCache" + "(userId INTEGER PRIMARY KEY,"
                    + "lan TEXT,cty TEXT,siteListJson TEXT," + "bindSiteListJson TEXT)";

    /**
     * Columns are id then userId; getShareLastUser reads userId by position 1.
     */
    private static final String CREATE_SHARE_LAST_USER_TABLE = "CREATE TABLE IF NOT EXISTS ShareLastUser(id INTEGER PRIMARY KEY,userId INTEGER)";

    /**
     * Both statements use IF NOT EXISTS, so running them on every new instance keeps existing
     * rows.
     */
    private MCShareDBUtil(Context ctx) {

        this.ctx = ctx;
        SQLiteDatabase database = null;
        try {
            database = openDB();
            database.execSQL(CREATE_SITE_TABLE);
            database.execSQL(CREATE_SHARE_LAST_USER_TABLE);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public static MCShareDBUtil getNewInstance(Context context) {
        return new MCShareDBUtil(context);
    }

    /**
     * Creates the folder if it does not exist, then opens or creates the file; the caller owns the
     * returned connection and must close it.
     */
    protected SQLiteDatabase openDB() {
        String dirPath = MCLibIOUtil.getBaseLocalLocation(ctx)
                + MCLibIOUtil.FS + ".mc" + MCLibIOUtil.FS;
        File file = new File(dirPath);
        if (!file.exists()) file.mkdirs();

        String dbPath = dirPath + MCShareDBUtil.DATABASE_NAME;

        return SQLiteDatabase.openOrCreateDatabase(dbPath, null);

    }

    // The last user is kept in a single row with the fixed id -1000.
    public boolean addOrUpdateLastUser(int userId) {
        SQLiteDatabase database = null;
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("userId", userId);

            database = openDB();
            // The check counts every row in ShareLastUser and runs on a separate connection; only
            // the row with id -1000 is ever written here, so an empty table leads to the insert.
            if (!isShareLastUserExist()) {
                contentValues.put("id", -1000);
                database.insertOrThrow("ShareLastUser", null, contentValues);
            } else {
                database.update("ShareLastUser", contentValues, "id=-1000", null);
            }

        } catch (Exception e) {
            // Any failure, including a rejected insert, is reported as false and the row is left
            // unchanged.
            return false;
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return true;
    }

    public boolean isShareLastUserExist() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = openDB();
            cursor = database.query("ShareLastUser", null, null, null, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Returns the stored userId, or -1 when no row with id -1000 exists or the read fails.
     */
    public int getShareLastUser() {
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = openDB();
            cursor = database.query("ShareLastUser", null, "id=-1000", null, null,
                    null, null);
            int ret = -1;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                ret = cursor.getInt(1);
                return ret;
            } else
                return -1;

        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Replaces lan, cty and siteListJson but carries over bindSiteListJson from the existing row,
     * or writes "[]" for a new row. Example: an existing row (7, "en", "US", A, B) with a call (7,
     * "pt", "BR", C) becomes (7, "pt", "BR", C, B).
     */
    public boolean addOrUpdateUserSite(int userId, String lan, String cty, String siteListJson) {
        SQLiteDatabase database = null;
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("lan", lan);
            contentValues.put("cty", cty);
            contentValues.put("siteListJson", siteListJson);

            database = openDB();
            // A null model means no row could be read, which selects the insert branch.
            MCShareUserSitesModel model = getUserSiteModel(userId);
            if (model == null) {
                contentValues.put("userId", userId);
                contentValues.put("bindSiteListJson", "[]");
                database.insertOrThrow("ShareSiteCache", null, contentValues);
            } else {
                contentValues.put("bindSiteListJson", model.getBindSiteListJson());
                database.update("ShareSiteCache", contentValues, "userId=" + userId, null);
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

    /**
     * Counterpart of addOrUpdateUserSite: only bindSiteListJson is replaced. defaultLan and
     * defaultCty are used just when the row is new, along with an empty "[]" site list; an
     * existing row keeps its own lan, cty and site list.
     */
    public boolean addOrUpdateUserBindSite(int userId, String defaultLan, String defaultCty,
            String bindSiteListJson) {
        SQLiteDatabase database = null;
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("bindSiteListJson", bindSiteListJson);

            database = openDB();
            MCShareUserSitesModel model = getUserSiteModel(userId);
            if (model == null) {
                contentValues.put("userId", userId);
                contentValues.put("lan", defaultLan);
                contentValues.put("cty", defaultCty);
                contentValues.put("siteListJson", "[]");
                database.insertOrThrow("ShareSiteCache", null, contentValues);
            } else {
                contentValues.put("lan", model.getLan());
                contentValues.put("cty", model.getCty());
                contentValues.put("siteListJson", model.getSiteListJson());
                database.update("ShareSiteCache", contentValues, "userId=" + userId, null);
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

    /**
     * Returns null both when the user has no row and when the query fails, and callers treat
     * either case as nothing cached.
     */
    public MCShareUserSitesModel getUserSiteModel(int userId) {
        MCShareUserSitesModel model = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = openDB();
            cursor = database.query("ShareSiteCache", null, "userId=" + userId, null,
                    null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                model = new MCShareUserSitesModel();

                String lan = cursor.getString(1);
                String cty = cursor.getString(2);
                String siteListJson = cursor.getString(3);
                String bindSiteListJson = cursor.getString(4);

                model.setUserId(userId);
                model.setLan(lan);
                model.setCty(cty);
                model.setSiteListJson(siteListJson);
                model.setBindSiteListJson(bindSiteListJson);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return model;
    }

    /**
     * Writes all five columns from the arguments, so an existing row is overwritten in full and
     * nothing from it is kept.
     */
    public boolean addOrUpdateSite(int userId, String lan, String cty, String bindSiteListJson,
            String allSiteListJson) {
        SQLiteDatabase db = null;

        try {
            ContentValues contentValues = new ContentValues();

            db = openDB();
            contentValues.put("userId", userId);
            contentValues.put("lan", lan);
            contentValues.put("cty", cty);
            contentValues.put("siteListJson", allSiteListJson);
            contentValues.put("bindSiteListJson", bindSiteListJson);

            MCShareUserSitesModel model = getUserSiteModel(userId);
            if (model == null) {
                db.insertOrThrow("ShareSiteCache", null, contentValues);
            } else {
                db.update("ShareSiteCache", contentValues, "userId=" + userId, null);
            }

        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }
}
