/*
 * Stores call history rows in SQLite: a timestamp split into six integer fields, talk time, state
 * and a connection number. Two helpers with identical schemas are used, chosen by the connection
 * mode from HdvcmPreferenceManager. Mode "1" uses the PanamscHistoryDb file and any other mode
 * uses the IP-direct file. open() must be called before any query, insert, delete or transaction
 * method, since they all use mDb, and close() afterwards. Inserts and updates first validate state
 * and talk time; deleting the newest or oldest row reuses the sorted queries to find its _id.
 */
package com.zennolor.psn.android.hdvcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

import java.util.Calendar;

/**
 * This class is responsible for managing History information.
 *
 */
public class HistoryDatabaseAdapter {
    public static final String COL_ID = "_id";
    public static final String COL_YEAR = "keyYear";
    public static final String COL_MONTH = "keyMonth";
    public static final String COL_DAY = "keyDay";
    public static final String COL_HOUR = "keyHour";
    public static final String COL_MINUTE = "keyMinute";
    public static final String COL_SECOND = "keySecond";
    public static final String COL_TALK_TIME = "keyTalk";
    public static final String COL_STATE = "keyState";
    public static final String COL_CONNECT_NUM = "keyConnect";
    public static final String DATABASE_NAME = "PanamscHistoryDb";
    public static final String DATABASE_IPMODE_NAME = "PanamscHistoryDbIPDirect";
    public static final String TABLE_NAME = "HistoryBook";
    public static final int DATABASE_VERSION = 1;
    /**
     * Shared by both helpers, so both files hold the same single table. _id is AUTOINCREMENT, so
     * ids are positive and never reused.
     */
    private static final String DATABASE_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COL_YEAR + " INTEGER ," +
                    COL_MONTH + " INTEGER ," +
                    COL_DAY + " INTEGER ," +
                    COL_HOUR + " INTEGER ," +
                    COL_MINUTE + " INTEGER ," +
                    COL_SECOND + " INTEGER ," +
                    COL_TALK_TIME + " INTEGER ," +
                    COL_STATE + " INTEGER ," +
                    COL_CONNECT_NUM + " TEXT NOT NULL" +
                    ");";

    /**
     * The only states checkStatus accepts.
     */
    public static final int STATUS_INCOMING = 1;
    public static final int STATUS_INCOMING_FAILURE = 2;
    public static final int STATUS_OUTGOING = 3;
    public static final int STATUS_OUTGOING_FAILURE = 4;

    private DatabaseHelper mDatabaseHelper;

    private DatabaseIPModeHelper mDatabaseIPModeHelper;

    /**
     * Null until open() runs.
     */
    private SQLiteDatabase mDb;
    private Context mContext;
    private HdvcmPreferenceManager mHdvcmPreferenceMng;

    /**
     * Class Constructor
     *
     * @param context
     */
    public HistoryDatabaseAdapter(Context context) {
        super();

        mContext = context;

        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(mContext);

        // The mode is compared as a string; any value other than "1", including a different
        // spelling of one, selects the IP-mode database.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {

            mDatabaseHelper = new DatabaseHelper(mContext);

        } else {

            mDatabaseIPModeHelper = new DatabaseIPModeHelper(mContext);

        }
    }

    /**
     * database open
     *
     * @return HistoryDatabaseAdapter
     */
    public HistoryDatabaseAdapter open() {

        // The mode is read again, so a mode change since construction creates the other helper
        // here; the earlier helper stays open until close().
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {

            if (mDatabaseHelper == null) {
                mDatabaseHelper = new DatabaseHelper(mContext);
            }
            mDb = mDatabaseHelper.getWritableDatabase();

        } else {

            if (mDatabaseIPModeHelper == null) {
                mDatabaseIPModeHelper = new DatabaseIPModeHelper(mContext);
            }
            mDb = mDatabaseIPModeHelper.getWritableDatabase();

        }
        return this;
    }

    /**
     * database close
     */
    public void close() {

        // Closes every helper created so far, which can be both if the mode changed between open
        // calls.
        if (mDatabaseHelper != null) {

            mDatabaseHelper.close();

        }
        if (mDatabaseIPModeHelper != null) {

            mDatabaseIPModeHelper.close();

        }

    }

    /**
     * Delete all History Information
     *
     * @return
     */
    public boolean deleteAll() {
        // True only when at least one row was removed; an empty table gives false.
        return mDb.delete(TABLE_NAME, null, null) > 0;
    }

    /**
     * Delete one History Information
     *
     * @param rowId
     * @return
     */
    public boolean delete(int rowId) {
        // rowId is an int, so the concatenated WHERE clause always compares _id with a number.
        return mDb.delete(TABLE_NAME, COL_ID + "=" + rowId, null) > 0;
    }

    /**
     * Delete Newest History Information
     *
     * @return
     */
    public boolean deleteNewData() {
        // The newest row is the first by descending year, month, day, hour, minute and second;
        // rows saved in the same second have no defined order between them.
        final Cursor cursor = getAllDataToSortDesc();
        int rowId;
        if (cursor.moveToFirst()) {
            rowId = cursor.getInt(cursor.getColumnIndex(COL_ID));
        } else {
            // For an empty table, -1 matches no AUTOINCREMENT id, so delete returns false.
            rowId = -1;
        }
        // The cursor is closed before deleting, since only the id is needed.
        cursor.close();

        if (this.delete(rowId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delete Oldest History Information
     *
     * @return
     */
    public boolean deleteOldData() {
        // The oldest row is found with the same key in ascending order.
        final Cursor cursor = getAllDataToSortAsc();
        int rowId;
        if (cursor.moveToFirst()) {
            rowId = cursor.getInt(cursor.getColumnIndex(COL_ID));
        } else {
            rowId = -1;
        }
        cursor.close();

        if (this.delete(rowId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get All History Information
     *
     * @return
     */
    public Cursor getAllData() {
        return mDb.query(TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Get All History Information
     *
     * @return
     */
    public Cursor getAllDataToSortDesc() {
        // The six integer fields are listed most significant first, so this order is
        // chronological.
        return mDb.query(TABLE_NAME, null, null, null, null, null,
                COL_YEAR + " desc, "
                        + COL_MONTH + " desc, "
                        + COL_DAY + " desc, "
                        + COL_HOUR + " desc, "
                        + COL_MINUTE + " desc, "
                        + COL_SECOND + " desc "
        );
    }

    /**
     * Get All History Information
     *
     * @return
     */
    public Cursor getAllDataToSortAsc() {
        return mDb.query(TABLE_NAME, null, null, null, null, null,
                COL_YEAR + " asc, "
                        + COL_MONTH + " asc, "
                        + COL_DAY + " asc, "
                        + COL_HOUR + " asc, "
                        + COL_MINUTE + " asc, "
                        + COL_SECOND + " asc "
        );
    }

    /**
     * Save History information
     *
     * @param connectNo  接続番号
     * @param state      受話状態
     * @param talkTime   通話時間
     * @return _id
     */
    public int saveData(String connectNo, int state, int talkTime) {
        int result;
        // checkDial accepts every value, so only state and talk time can reject here. A null
        // connectNo instead fails the NOT NULL column inside insertOrThrow and is caught below.
        if (!checkDial(connectNo)) {
            return -1;
        }
        if (!checkStatus(state)) {
            return -1;
        }
        if (!checkTalkTime(talkTime)) {
            return -1;
        }

        // The timestamp is taken in the device's default time zone at the moment of saving.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March reads 2 and is stored as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        try {
            final ContentValues values = new ContentValues();
            values.put(COL_YEAR, year);
            values.put(COL_MONTH, month);
            values.put(COL_DAY, day);
            values.put(COL_HOUR, hour);
            values.put(COL_MINUTE, min);
            values.put(COL_SECOND, sec);
            values.put(COL_TALK_TIME, talkTime);
            values.put(COL_STATE, state);
            values.put(COL_CONNECT_NUM, connectNo);

            // insertOrThrow returns the new row's _id as a long, which is narrowed to int for the
            // return value.
            result = (int) mDb.insertOrThrow(TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.w("HistoryDatabaseAdapter#saveData() save error");
            Log.w("COL_YEAR        :", year);
            Log.w("COL_MONTH       :", month);
            Log.w("COL_DAY         :", day);
            Log.w("COL_HOUR        :", hour);
            Log.w("COL_MINUTE      :", min);
            Log.w("COL_SECOND      :", sec);
            Log.w("COL_TALK_TIME   :", talkTime);
            Log.w("COL_STATE       :", state);
            Log.w("COL_CONNECT_NUM :", connectNo);
            e.printStackTrace();
            // Any insert failure is logged with the values and reported as -1, the same value as
            // failed validation.
            return -1;
        }
        return result;
    }

    /**
     * Save History information
     *
     * @param connectNo 接続番号
     * @param state     受話状態
     * @param talkTime  通話時間
     * @param year      年
     * @param month     月
     * @param day       日
     * @param hour      時
     * @param min       分
     * @param sec       秒
     */
    public boolean saveDataEx(String connectNo, int state, int talkTime,
                              int year, int month, int day, int hour, int min, int sec) {
        // Same checks as saveData, but the caller supplies the timestamp. Month is stored as
        // given, so only values 1 to 12 sort consistently with rows written by saveData.
        if (!checkDial(connectNo)) {
            return false;
        }
        if (!checkStatus(state)) {
            return false;
        }
        if (!checkTalkTime(talkTime)) {
            return false;
        }

        final ContentValues values = new ContentValues();
        values.put(COL_YEAR, year);
        values.put(COL_MONTH, month);
        values.put(COL_DAY, day);
        values.put(COL_HOUR, hour);
        values.put(COL_MINUTE, min);
        values.put(COL_SECOND, sec);
        values.put(COL_TALK_TIME, talkTime);
        values.put(COL_STATE, state);
        values.put(COL_CONNECT_NUM, connectNo);

        // Unlike saveData, insert errors are not caught here and reach the caller as exceptions.
        mDb.insertOrThrow(TABLE_NAME, null, values);
        return true;
    }

    /**
     * Update History information
     *
     * @param rowId
     * @param state     受話状態
     * @param talkTime  通話時間
     * @return
     */
    public boolean updateData(int rowId, int state, int talkTime) {
        // rowId is not checked, and the count of changed rows is not used, so an id with no
        // matching row still returns true.
        if (!checkStatus(state)) {
            return false;
        }
        if (!checkTalkTime(talkTime)) {
            return false;
        }

        try {
            final ContentValues values = new ContentValues();
            values.put(COL_TALK_TIME, talkTime);
            values.put(COL_STATE, state);

            mDb.update(TABLE_NAME, values, COL_ID + "=" + rowId, null);
        } catch (Exception e) {
            Log.w("HistoryDatabaseAdapter#saveData() save error");
            Log.w("COL_ID        :", rowId);
            Log.w("COL_TALK_TIME :", talkTime);
            Log.w("COL_STATE     :", state);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Get History Information
     *
     * @param rowId
     * @return
     */
    public Cursor getData(int rowId) {
        // rowId is passed as a bound argument; since _id is the primary key, the cursor holds at
        // most one row.
        return mDb.query(TABLE_NAME,
                null,
                "_id= ?",
                new String[]{Integer.toString(rowId)},
                null, null, null, null);
    }

    /**
     * Start Transaction.
     *
     * @return
     */
    public boolean transactionStart() {
        // Must be paired with transactionCommit or transactionRollback on the same thread. All
        // three return true whenever no exception is thrown.
        mDb.beginTransaction();
        return true;
    }

    /**
     * Commit Transaction.
     *
     * @return
     */
    public boolean transactionCommit() {
        // Marking the transaction successful before endTransaction makes the changes persist;
        // without it endTransaction rolls them back.
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return true;
    }

    /**
     * Rollback Transaction.
     *
     * @return
     */
    public boolean transactionRollback() {
        // Ending without setTransactionSuccessful discards every change made since
        // transactionStart.
        mDb.endTransaction();
        return true;
    }

    /**
     * 内部クラス　SQLiteOpenHelperの派生クラス
     * データベース構築、バージョンアップ時にコールバックを受け取ります。
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet.
            db.execSQL(DATABASE_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    /**
     * 内部クラス　DatabaseIPModeHelperは、SQLiteOpenHelperの派生クラス
     * データベース構築、バージョンアップ時にコールバックを受け取ります。
     */
    private static class DatabaseIPModeHelper extends SQLiteOpenHelper {
        public DatabaseIPModeHelper(Context context) {
            super(context, DATABASE_IPMODE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseIPModeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase iPModedb) {
            iPModedb.execSQL(DATABASE_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase iPModedb, int oldVersion, int newVersion) {

        }
    }

    /**
     * 接続番号チェック
     *
     * @param dial 接続番号
     */
    private boolean checkDial(String dial) {
        return true;
    }

    /**
     * 受話状態チェック
     *
     * @param status 受話状態
     */
    private boolean checkStatus(int status) {
        // Accepts exactly the four STATUS_ values, 1 to 4.
        return status == STATUS_INCOMING || status == STATUS_INCOMING_FAILURE
                || status == STATUS_OUTGOING || status == STATUS_OUTGOING_FAILURE;
    }

    /**
     * 通話時間　データチェック
     *
     * @param talkTime 通話時間
     */
    private boolean checkTalkTime(int talkTime) {
        // Zero is allowed; negative talk times are rejected.
        return talkTime >= 0;
    }
}
