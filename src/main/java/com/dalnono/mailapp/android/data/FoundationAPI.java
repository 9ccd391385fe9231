/*
 * Singleton SQLiteOpenHelper over a database named "DalnoNo", holding a KEY_VALUE table of
 * ID/VALUE strings plus one table per name in Configuration.TABLES, each keyed by the pair (ID,
 * USER_ID). The constructor opens one writable connection and keeps it for every query, so
 * onCreate or onUpgrade run during the first getInstance call. A change of DATA_BASE_VERSION drops
 * all tables and recreates them empty, which loses all stored values. Reads give "" when no row
 * matches. Writes check whether the row exists and then replace or insert, which leaves one row
 * per key.
 */
package com.dalnono.mailapp.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FoundationAPI extends SQLiteOpenHelper {

    /**
     * Built eagerly when the class loads, using the application context from MyApplication.
     */
    private final static FoundationAPI instance = new FoundationAPI();

    public static FoundationAPI getInstance() {
        return instance;
    }

    private List<String> tables;
    /**
     * A single shared connection for the life of the process; it is never closed here.
     */
    private SQLiteDatabase datBase;

    private static final String DATA_BASE_NAME = "DalnoNo";


    private FoundationAPI() {
        super(MyApplication.getAppContext(),
                DATA_BASE_NAME,
                null,
                Configuration.DATA_BASE_VERSION
        );
        // Must be assigned before getWritableDatabase, because onCreate and onUpgrade iterate
        // tables and would otherwise hit a null list.
        tables = Configuration.TABLES;
        datBase = getWritableDatabase();
    }

    /**
     * The composite key lets the same ID occur once for each user.
     */
    private String createTable(String name) {
        return "CREATE TABLE " + name + " (" +
                "ID TEXT, USER_ID INTEGER, VALUE TEXT,  PRIMARY KEY (ID, USER_ID) " +
                ");";
    }

    private String dropTable(String name) {
        return "DROP TABLE IF EXISTS'" + name + "';";
    }

    private String createKeyValueTable() {
        return "CREATE TABLE KEY_VALUE (" +
                "ID TEXT PRIMARY KEY, VALUE TEXT" +
                ");";
    }

    private String dropKeyValueTable() {
        return "DROP TABLE KEY_VALUE;";
    }

    // create db
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createAll(sqLiteDatabase);
    }

    // delete + create
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops before creating, so the CREATE statements do not collide with existing tables;
        // every stored row is discarded.
        dropAll(sqLiteDatabase);
        createAll(sqLiteDatabase);
    }

    private void createAll(SQLiteDatabase sqLiteDatabase) {
        for (String table : tables) {
            String script = createTable(table);
            sqLiteDatabase.execSQL(script);
        }
        String script = createKeyValueTable();
        sqLiteDatabase.execSQL(script);
    }

    private void dropAll(SQLiteDatabase sqLiteDatabase) {
        for (String table : tables) {
            String script = dropTable(table);
            sqLiteDatabase.execSQL(script);
        }
        String script = dropKeyValueTable();
        sqLiteDatabase.execSQL(script);
    }


    /**
     * With a null userID, only ID is matched. The VALUE of the first matching row is returned, or
     * "" when there is none, so callers cannot tell a missing key from a stored empty string.
     */
    private String getValue(String tableName, Integer userID, String key) {
        String Query;
        String[] args;
        if (userID != null) {
            Query = "SELECT * FROM " + tableName +
                    " WHERE " + tableName + ".ID = ?" +
                    " AND " + tableName + ".USER_ID = ?" +
                    ";";
            args = new String[]{key, Integer.toString(userID)};
        } else {
            Query = "SELECT * FROM " + tableName +
                    " WHERE " + tableName + ".ID = ?" +
                    ";";
            args = new String[]{key};
        }
        Cursor cursor = datBase.rawQuery(Query, args);
        String result = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int valueColumn = cursor.getColumnIndex("VALUE");
                result = cursor.getString(valueColumn);
            }
            cursor.close();
        }
        return result;
    }

    public String getKeyValue(String key) {
        return getValue("KEY_VALUE", null, key);
    }

    public String getTableValue(String tableName, int userID, String key) {
        return getValue(tableName, userID, key);
    }

    /**
     * Collects VALUE from every row of the given user in cursor order, and returns an empty list
     * when there are none.
     */
    public List<String> getTableValues(String tableName, int userID) {
        List<String> result = new ArrayList<>();
        String query = "SELECT * FROM " + tableName +
                " WHERE " + tableName + ".USER_ID = " + userID +
                ";";
        Cursor cursor = datBase.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String value = cursor.getString(
                            cursor.getColumnIndex("VALUE")
                    );
                    result.add(value);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Uses the same ID and USER_ID filter as getValue and reports whether any row matches.
     */
    private boolean exists(String tableName, Integer userID, String id) {
        String Query;
        String[] args;
        if (userID != null) {
            Query = "SELECT * FROM " + tableName +
                    " WHERE " + tableName + ".ID = ?" +
                    " AND " + tableName + ".USER_ID = ?" +
                    ";";
            args = new String[]{id, Integer.toString(userID)};
        } else {
            Query = "SELECT * FROM " + tableName +
                    " WHERE " + tableName + ".ID = ?";
            args = new String[]{id};
        }

        Cursor cursor = datBase.rawQuery(Query, args);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * With a null userID, the row is written without USER_ID. For example, addKeyValue("phone",
     * "123") inserts a row; a later addKeyValue("phone", "456") finds that row, and replace
     * deletes and reinserts it, so getKeyValue("phone") gives "456".
     */
    private void addValue(String tableName, Integer userID, String parID, String parValue) {
        if (userID == null) {
            if (exists(tableName, null, parID)) {
                // Update
                ContentValues cv = new ContentValues();
                cv.put("ID", parID);
                cv.put("VALUE", parValue);
                datBase.replace(tableName, null, cv);
            } else {
                // New
                ContentValues cv = new ContentValues();
                cv.put("ID", parID);
                cv.put("VALUE", parValue);
                datBase.insert(tableName, null, cv);
            }
        } else {
            if (exists(tableName, userID, parID)) {
                // Update
                ContentValues cv = new ContentValues();
                cv.put("ID", parID);
                cv.put("VALUE", parValue);
                cv.put("USER_ID", userID);
                datBase.replace(tableName, null, cv);
            } else {
                // New
                ContentValues cv = new ContentValues();
                cv.put("ID", parID);
                cv.put("VALUE", parValue);
                cv.put("USER_ID", userID);
                datBase.insert(tableName, null, cv);
            }
        }
    }

    /**
     * Every DataKeeper setting goes through this call into the KEY_VALUE table.
     */
    public void addKeyValue(String name, String value) {
        addValue("KEY_VALUE", null, name, value);
    }

    public void addTableValue(String name, Integer userID, String id, String value) {
        addValue(name, userID, id, value);
    }


}
