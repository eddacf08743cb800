/*
 * Stores OrderRecordModel rows through the DAO from the shared DatabaseHelper, with no per-account
 * filtering. init must run with a Context before any other method, or dao stays null. SQL errors
 * are printed, and the methods then return null, 0 or nothing.
 */
package com.lemon.coolchat.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lemon.coolchat.database.DatabaseHelper;
import com.lemon.coolchat.model.OrderRecordModel;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderRecordDao {

    public static OrderRecordDao INSTANCE = new OrderRecordDao();

    public static OrderRecordDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OrderRecordDao();
        }
        return INSTANCE;
    }

    private DatabaseHelper dbHelper;

    private Dao<OrderRecordModel,Integer> dao;

    public void init(Context ct)
    {
        if (dbHelper == null)
        {
            dbHelper = DatabaseHelper.getInstance(ct);
        }

        try
        {
            if (dao == null)
            {
                dao = dbHelper.getDao(OrderRecordModel.class);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Keys orders by oid. If two rows share an oid, the one later in the list wins. Returns null,
     * not an empty map, when there are no rows or the query failed.
     */
    public Map<Long,OrderRecordModel> getOrderMap() {
        List<OrderRecordModel> recordModels = findAll();
        if (recordModels != null&&recordModels.size()>0) {
            Map<Long,OrderRecordModel> orderMap = new HashMap<>();
            for (OrderRecordModel model:recordModels) {
               orderMap.put(model.getOid(),model);
            }
            return orderMap;
        }
        return null;
    }


    public void insert(OrderRecordModel orderRecordModel)
    {
        try {
            dao.create(orderRecordModel);
        } catch (SQLException e) {
           e.printStackTrace();
        }
    }

    public int delete(OrderRecordModel orderRecordModel) {
        try {
            // Returns the number of rows deleted, matched by the model's id. It returns 0 on
            // failure.
            return dao.delete(orderRecordModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<OrderRecordModel> findAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns null on failure, which getOrderMap checks for.
        return null;
    }
}
