/*
 * Keeps one SQLite database, opened writable when the class is first used, and stores strings on
 * two levels. One is a global KEY_VALUE table keyed by ID; the other is per-user tables named in
 * Configuration.TABLES, keyed by ID plus USER_ID. Reads go through getValue or getTableValues.
 * Writes go through addValue, which checks for a row with exists and then replaces or inserts it.
 * Upgrades drop every table before createAll rebuilds them, so raising DATA_BASE_VERSION discards
 * stored values. MyApplication must provide its context before this class is first touched.
 */
package com.obnenor.dalnono.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnono.mailapp.android.data.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class FoundationAPI extends SQLiteOpenHelper {

    private static final FoundationAPI instance = new FoundationAPI();
    public static FoundationAPI getInstance(){
        return instance;
    }

    /**
     * Same list object as Configuration.TABLES; createAll and dropAll each walk it to build or
     * remove one per-user table per name.
     */
    private List<String> tables = Configuration.TABLES;
    private SQLiteDatabase datBase;
    private static final String DATA_BASE_NAME = "DalnoNo";

    private FoundationAPI(){
        super(MyApplication.getAppContext(),DATA_BASE_NAME,null,Configuration.DATA_BASE_VERSION);
        datBase = this.getWritableDatabase();
    }

    //region Создание запросов
    private String createTable(String tableName){
        // The composite key lets the same ID appear once for each USER_ID.
        return "CREATE TABLE "+ tableName +" (ID TEXT, USER_ID INTEGER, VALUE TEXT,  PRIMARY KEY (ID, USER_ID) );";
    }

    private String dropTable(String tableName){
        return "DROP TABLE IF EXISTS'"+ tableName +"';";
    }

    private String createKeyValueTable(){
        // ID alone is the key, so each key holds at most one value.
        return "CREATE TABLE KEY_VALUE (ID TEXT PRIMARY KEY, VALUE TEXT);";
    }

    private String dropKeyValueTable(){
        return "DROP TABLE KEY_VALUE;";
    }
    //endregion

    //region Создание и упаление всех таблиц
    private void createAll(SQLiteDatabase sqLiteDatabase){
        // Per-user tables are created first; with the empty default list only KEY_VALUE is
        // created.
        for(String table:tables){
            String query = createTable(table);
            sqLiteDatabase.execSQL(query);
        }
        String query = createKeyValueTable();
        sqLiteDatabase.execSQL(query);
    }

    private void dropAll(SQLiteDatabase sqLiteDatabase){
        for(String table:tables){
            String query = dropTable(table);
            sqLiteDatabase.execSQL(query);
        }
        String query = dropKeyValueTable();
        sqLiteDatabase.execSQL(query);
    }
    //endregion

    //region Загрузка и обновление версии БД
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createAll(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No migration happens: every table is dropped and rebuilt empty, whatever the old and new
        // versions are.
        dropAll(sqLiteDatabase);
        createAll(sqLiteDatabase);
    }
    //endregion

    //region Общие методы получения и добавления значений
    private String getValue(String tableName, Integer userID, String id ){
        String Query;
        // ID always goes in as a bound argument; USER_ID, when given, is written into the SQL text
        // as a number.
        if(userID != null) {
            Query = "SELECT * FROM " + tableName + " WHERE " +
                    tableName + ".ID = ? AND " + tableName + ".USER_ID = " + Integer.toString(userID) + ";";
        } else {
            Query = "SELECT * FROM " + tableName + " WHERE " +
                    tableName + ".ID = ?;";
        }
        Cursor cursor = datBase.rawQuery(Query,new String[]{String.valueOf(id)});
        // A missing row yields an empty string, while a row whose VALUE is NULL yields null from
        // getString.
        String result = "";
        if (cursor!=null){
            // Only the first matching row is read; the primary keys created here allow at most one
            // match.
            if(cursor.moveToFirst()) {
                int valueColumn = cursor.getColumnIndex("VALUE");
                result = cursor.getString(valueColumn);
            }
            cursor.close();
        }
        return result;
    }

    public String getKeyValue(String key){
        // A null userID selects the ID-only query form that KEY_VALUE needs.
        return getValue("KEY_VALUE",null,key);
    }

    public String getTableValue(String tableName, int userID, String key){
        return getValue(tableName,userID,key);
    }

    /**
     * Returns every VALUE stored for userID in cursor order; no matching rows yields an empty
     * list.
     */
    public List<String> getTableValues(String tableName, int userID){
        List<String> result = new ArrayList<>();
        String Query = "SELECT * FROM " + tableName + " WHERE " +
                tableName + ".USER_ID = " + userID + ";";
        Cursor cursor = datBase.rawQuery(Query,null);
        if (cursor!=null){
            if(cursor.moveToFirst()) {
                do {
                    int valueColumn = cursor.getColumnIndex("VALUE");
                    String str = cursor.getString(valueColumn);
                    result.add(str);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    //endregion

    //region Добавление и проверка существования значения
    private boolean exists(String tableName, Integer userID, String id){
        String Query;
        if(userID != null) {
            Query = "SELECT * FROM " + tableName + " WHERE " +
                    tableName + ".ID = ? AND " + tableName + ".USER_ID = " + userID + ";";
        } else {
            Query = "SELECT * FROM " + tableName + " WHERE " +
                    tableName + ".ID = ?";
        }
        Cursor cursor = datBase.rawQuery(Query,new String[]{String.valueOf(id)});
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Upsert by primary key: exists chooses between replace and insert. SQLite REPLACE removes any
     * row with the same key before writing, so the newest value wins. Example:
     * addKeyValue("phone","1") then addKeyValue("phone","2") leaves one row with VALUE "2".
     */
    private void addValue(String tableName, Integer userID, String parID, String parValue){
        if(userID == null) {
            if(exists(tableName,null,parID)){
                ContentValues cv = new ContentValues();
                cv.put("ID",parID);
                cv.put("VALUE",parValue);
                datBase.replace(tableName,null,cv);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("ID",parID);
                cv.put("VALUE",parValue);
                datBase.insert(tableName,null,cv);
            }
        } else {
            if(exists(tableName,userID,parID)){
                ContentValues cv = new ContentValues();
                cv.put("ID",parID);
                cv.put("VALUE",parValue);
                cv.put("USER_ID",userID);
                datBase.replace(tableName,null,cv);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("ID",parID);
                cv.put("VALUE",parValue);
                cv.put("USER_ID",userID);
                datBase.insert(tableName,null,cv);
            }
        }
    }

    public void addKeyValue(String key, String value){
        addValue("KEY_VALUE",null,key,value);
    }

    /**
     * userID may be null, which stores the row without a USER_ID and looks it up by ID alone.
     */
    public void addTableValue(String name,Integer userID,String id, String value){
        addValue(name,userID,id,value);
    }
    //endregion
}
