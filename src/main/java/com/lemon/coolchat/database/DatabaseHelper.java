/*
 * Opens the SQLite database "lemon_db" through ORMLite and keeps one helper for the whole process,
 * built on the application context. On first open it creates the chat record, order record and
 * broadcaster tables. On any version change it drops and recreates all three tables, so every
 * stored row is lost. It caches the DAOs it hands out, so repeated requests for the same entity
 * class share one DAO object.
 */
package com.lemon.coolchat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.model.OrderRecordModel;
import com.lemon.coolchat.utils.LogUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static DatabaseHelper instance;
    private Map<String, Dao> daoCache = new HashMap<>();

    /**
     * Double-checked locking: only the first caller builds the helper, and later callers get the
     * same object whatever Context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // Using the application context keeps the singleton from holding on to a
                    // short-lived Activity context.
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    //当前数据库版本
    private static final int DB_VERSION = 6;

    private DatabaseHelper(Context context) {
        // Raising DB_VERSION above the installed value makes the framework call onUpgrade on the
        // next open, which wipes the three tables.
        super(context, "lemon_db", null, DB_VERSION);
    }


    @Override
    public void close() {
        super.close();
        for(String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }

    /**
     * Synchronized so that two threads asking for the same class at once cannot both create and
     * cache a DAO.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException{
        Dao dao;
        // The key is the simple class name only, so the first DAO cached under a name is returned
        // for any later class with that same simple name.
        String className = clazz.getSimpleName();
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        } else {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // The tables are created in order, and a SQLException stops at the failing table, so
            // the remaining tables are not created. The exception is only printed.
            TableUtils.createTable(connectionSource, ChatRecord.class);
            TableUtils.createTable(connectionSource, OrderRecordModel.class);
            TableUtils.createTable(connectionSource, SimpleBroadcaster.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try
        {
            LogUtils.logDefault("数据库升级====》");
            // Passing true ignores errors for tables that are absent. The old and new version
            // numbers are not consulted, so every upgrade discards all data.
            TableUtils.dropTable(connectionSource, ChatRecord.class, true);
            TableUtils.dropTable(connectionSource, OrderRecordModel.class, true);
            TableUtils.dropTable(connectionSource, SimpleBroadcaster.class, true);
            onCreate(db, connectionSource);
        }
        catch (SQLException e)
        {
            LogUtils.logDefault("数据库报错====》" + e.getMessage());
            e.printStackTrace();
        }
    }
}
