/*
 * Stores address book entries (name, reading, a derived sort flag and a dial string) in SQLite and
 * checks input values before they are written. Two databases with the same one-table schema exist,
 * and the connection-mode preference picks between them: the value "1" uses DATABASE_NAME, and any
 * other value uses DATABASE_IPMODE_NAME. open() must run before any query, insert, update, delete
 * or transaction call, because all of them use the database it stores in mDb. The derived keySort
 * column and the sort order work together, so that in a Japanese locale entries with a reading are
 * listed before entries without one.
 */
package com.zennolor.psn.android.hdvcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.Log;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBookDatabaseAdapter {

    public static final String DATABASE_NAME = "PanamscDb";
    public static final String DATABASE_IPMODE_NAME = "PanamscDbIPDirect";
    public static final String TABLE_NAME = "AddressBook";
    public static final int    DATABASE_VERSION = 1;

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "keyName";
    public static final String COL_KANA = "keyKana";
    public static final String COL_SORT = "keySort";
    public static final String COL_DIAL = "keyDial";

    private DatabaseHelper mDatabaseHelper;
    private DatabaseIPModeHelper mDatabaseIPModeHelper;
    private HdvcmPreferenceManager mHdvcmPreferenceMng;
    private SQLiteDatabase mDb;
    private Context mContext;

    /**
     * Creates the AddressBook table the first time DATABASE_NAME is opened. keySort is the only
     * column without NOT NULL, so inserting a null name, reading or dial fails.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder createSql = new StringBuilder();
            createSql.append("CREATE TABLE ");
            createSql.append(TABLE_NAME);
            createSql.append(" (");
            createSql.append(COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            createSql.append(COL_NAME + " TEXT NOT NULL,");
            createSql.append(COL_KANA + " TEXT NOT NULL,");
            createSql.append(COL_SORT + " INTEGER ,");
            createSql.append(COL_DIAL + " TEXT NOT NULL");
            createSql.append(");");
            db.execSQL(createSql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    /**
     * Uses the same schema as DatabaseHelper but a separate database, DATABASE_IPMODE_NAME, so
     * entries saved in one mode are not visible in the other.
     */
    private static class DatabaseIPModeHelper extends SQLiteOpenHelper {

        public DatabaseIPModeHelper(Context context) {
            super(context, DATABASE_IPMODE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseIPModeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder createSql = new StringBuilder();
            createSql.append("CREATE TABLE ");
            createSql.append(TABLE_NAME);
            createSql.append(" (");
            createSql.append(COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
            createSql.append(COL_NAME + " TEXT NOT NULL,");
            createSql.append(COL_KANA + " TEXT NOT NULL,");
            createSql.append(COL_SORT + " INTEGER ,");
            createSql.append(COL_DIAL + " TEXT NOT NULL");
            createSql.append(");");
            db.execSQL(createSql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    public AddressBookDatabaseAdapter(Context context) {
        mContext = context;
        mHdvcmPreferenceMng = HdvcmPreferenceManager.getInstance(context);
        // Only the helper for the current mode is created. If the mode preference changes during
        // this object's life, open() creates the other helper when it is first needed.
        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            mDatabaseHelper = new DatabaseHelper(mContext);
        } else {
            mDatabaseIPModeHelper = new DatabaseIPModeHelper(mContext);
        }
    }

    /**
     * Reads the mode preference again on every call, so the database used follows the current mode
     * even if it changed after construction. Returns this so calls can be chained.
     */
    public AddressBookDatabaseAdapter open() {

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
     * mDb is not cleared here, so open() must be called again before any further query or update.
     */
    public void close() {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        if (mDatabaseIPModeHelper != null) {
            mDatabaseIPModeHelper.close();
        }

    }

    /**
     * Returns true only when at least one row was removed, so an already empty table gives false.
     */
    public boolean deleteAll() {
        return mDb.delete(TABLE_NAME, null, null) > 0;
    }

    /**
     * Removes every row whose dial equals the argument, duplicates included, and returns true if
     * any row was removed.
     */
    public boolean delete(String dial) {
        return mDb.delete(TABLE_NAME, COL_DIAL + " = ?", new String[] {
            dial
        }) > 0;
    }

    public boolean deleteKeyId(String id) {
        return mDb.delete(TABLE_NAME, COL_ID + " = ?", new String[] {
            id
        }) > 0;
    }

    public Cursor getAllData() {
        return mDb.query(TABLE_NAME, null, null, null, null, null, null);
    }

    public Cursor getAllDataToSort() {
        String order;
        order = getQuerySortVal();
        return mDb.query(TABLE_NAME, null, null, null, null, null, order);
    }

    public Cursor getData(int id) {
        return mDb.query(TABLE_NAME, null, COL_ID + " like ?", new String[] {
            String.valueOf(id)
        }, null, null, null);
    }

    /**
     * Returns the name from the first matching row in getQuerySortVal() order, or an empty string
     * when no row matches. The match uses LIKE, so it ignores case for ASCII letters.
     */
    public String getDialName(String dial) {
        Cursor mCursor;
        String name = "";
        String order;

        order = getQuerySortVal();
        mCursor = mDb.query(TABLE_NAME, null, COL_DIAL + " like ?", new String[] {
            dial
        }, null, null, order);

        boolean f = mCursor.moveToFirst();
        if (f) {
            name = mCursor.getString(mCursor.getColumnIndex(COL_NAME));
        }
        mCursor.close();

        return name;
    }

    /**
     * Returns the _id of the first matching row in sort order, or 0 when no row matches.
     * AUTOINCREMENT ids start at 1, so 0 is never the id of a stored row.
     */
    public int getDialid(String dial) {
        Cursor mCursor;
        int refId = 0;
        String order;

        order = getQuerySortVal();
        mCursor = mDb.query(TABLE_NAME, null, COL_DIAL + " like ?", new String[] {
            dial
        }, null, null, order);
        boolean f = mCursor.moveToFirst();
        if (f) {
            refId = mCursor.getInt(mCursor.getColumnIndex(COL_ID));
        }
        mCursor.close();
        return refId;
    }

    /**
     * When the default locale's language equals R.string.val_language_japanese, rows sort by
     * keySort first, so entries with a reading (0) come before entries without one (1), then by
     * reading, name and dial. In any other locale the reading is ignored and rows sort by name and
     * then dial.
     */
    private String getQuerySortVal() {
        Locale locale = Locale.getDefault();
        StringBuffer buf = new StringBuffer();
        if ((locale.toString() != null)
                && (locale.getLanguage().equals(mContext
                        .getString(R.string.val_language_japanese)))) {
            buf.append(COL_SORT).append(" asc, ")
                    .append(COL_KANA).append(" asc, ")
                    .append(COL_NAME).append(" asc, ")
                    .append(COL_DIAL).append(" asc ");

        } else {
            buf.append(COL_NAME).append(" asc, ")
                    .append(COL_DIAL).append(" asc ");
        }
        return buf.toString();
    }

    /**
     * keySort is derived from the reading before the insert. Any exception, such as a NOT NULL
     * failure caused by a null argument, is logged together with the values and turned into false.
     */
    public boolean saveData(String name, String kana, String dial) {
        ContentValues newValues = new ContentValues();
        int kanasorttmp = getColSort(kana);
        try {
            newValues.put(COL_NAME, name);
            newValues.put(COL_KANA, kana);
            newValues.put(COL_SORT, kanasorttmp);
            newValues.put(COL_DIAL, dial);
            mDb.insertOrThrow(TABLE_NAME, null, newValues);
        } catch (Exception e) {
            Log.w("AddressBookDatabaseAdapter#saveData() insert error");
            Log.d("COL_NAME :", name);
            Log.d("COL_KANA :", kana);
            Log.d("COL_SORT :", kanasorttmp);
            Log.d("COL_DIAL :", dial);
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * The id is an int, so joining it into the WHERE clause yields only digits. The method returns
     * true whenever no exception occurs, even if no row has that id, because the count returned by
     * update is not checked.
     */
    public boolean updateData(int id, String name, String kana, String dial) {
        ContentValues data = new ContentValues();
        int kanasorttmp = getColSort(kana);
        try {
            data.put(COL_NAME, name);
            data.put(COL_KANA, kana);
            data.put(COL_SORT, kanasorttmp);
            data.put(COL_DIAL, dial);
            mDb.update(TABLE_NAME, data, COL_ID + "=" + id, null);
        } catch (Exception e) {
            Log.w("AddressBookDatabaseAdapter#updatData() update error");
            Log.w("COL_ID   :", id);
            Log.d("COL_NAME :", name);
            Log.d("COL_KANA :", kana);
            Log.d("COL_SORT :", kanasorttmp);
            Log.d("COL_DIAL :", dial);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean transactionStart() {
        mDb.beginTransaction();
        return true;
    }

    public boolean transactionCommit() {
        // Marking the transaction successful before ending it keeps the changes made since
        // transactionStart().
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return true;
    }

    public boolean transactionRollback() {
        // Ending the transaction without marking it successful makes SQLite discard the changes
        // made since transactionStart().
        mDb.endTransaction();
        return true;
    }

    /**
     * Accepts 1 to 24 UTF-16 chars; null, empty and longer strings give false.
     */
    public boolean checkColName(String str) {
        boolean ret = false;

        if (str == null) {
            return ret;
        }

        if (str.length() < 1) {
            return ret;
        }
        if (str.length() > 24) {
            return ret;
        } else {
            ret = true;
            return ret;
        }
    }

    /**
     * An empty string passes because the loop has nothing to check, and it is then stored with
     * keySort 1. Each char must be in the Katakana block or match the pattern, which covers ASCII
     * and full-width letters and digits, space and the listed symbols. Hiragana, kanji and
     * half-width katakana are rejected.
     */
    public boolean checkColKana(String str) {
        boolean ret = false;
        Pattern p = Pattern.compile(
                  "[\uff41-\uff5a\uff21-\uff3a\uff10-\uff19a-zA-Z0-9\\.\\(\\)\\[\\]\\^\\$\\\\\\-\\*\\+\\~ @:;=#_%!?/`{|}']+$");

        if (str == null) {
            return ret;
        }

        if (str.length() > 24) {
            Log.d("kana.length:", str.length());
            return ret;
        }

        StringBuffer temp = new StringBuffer(str);
        for (int i = 0; i < temp.length(); i++) {
            char wc = temp.charAt(i);
            Character.UnicodeBlock block = Character.UnicodeBlock.of(wc);
            if (block != Character.UnicodeBlock.KATAKANA) {
                String tmpc = String.valueOf(wc);
                Matcher m = p.matcher(tmpc);
                if (m.matches() == false) {
                    return ret;
                }
            }
        }
        ret = true;
        return ret;
    }

    /**
     * In mode "1" the dial must be exactly seven ASCII digits: for example, 0123456 passes, while
     * 012345 and 01234a6 fail. When ownerid is false the dial must also not be stored already. In
     * any other mode Utility.ipModeInputCheck decides, and no duplicate check is made.
     */
    public boolean checkColDial(String str, boolean ownerid) {
        boolean ret = false;

        if (mHdvcmPreferenceMng.getConnectionMode().equals("1")) {
            if (str.length() != 7) {
                return ret;
            }

            if (str.matches("^[0-9]+$") == false) {
                return ret;
            }

            if (ownerid == false) {
                if (isDialEntry(str)) {
                    return ret;
                }
            }
        } else {
            if (Utility.ipModeInputCheck(str) == false) {
                return ret;
            }
        }

        ret = true;
        return ret;
    }

    /**
     * Needs an open database. Returns true when any stored dial matches the argument through LIKE.
     */
    private boolean isDialEntry(String dial) {
        boolean ret = false;
        Cursor cursor = mDb.query(TABLE_NAME, null, COL_DIAL + " like ?", new String[] {
            dial
        }, null, null, null);
        if (cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        return ret;
    }

    /**
     * Returns 1 for a null or empty reading and 0 otherwise; getQuerySortVal() sorts on this value
     * first in a Japanese locale.
     */
    private int getColSort(String kana) {
        int kanasort = 0;

        if (TextUtils.isEmpty(kana)) {
            kanasort = 1;
        }

        return kanasort;
    }
}
