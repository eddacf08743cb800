/*
 * Keeps SimpleBroadcaster rows, one per uid, through the DAO from the shared DatabaseHelper. save
 * and saveAll look up a row by uid, copy its id and update it, or insert when none exists. This
 * keeps uid unique as long as rows are written only through those two paths. init must run with a
 * Context before any other method. Rows are not filtered by account, and SQL errors are printed
 * and otherwise ignored.
 */
package com.lemon.coolchat.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lemon.coolchat.database.DatabaseHelper;
import com.lemon.coolchat.entity.SimpleBroadcaster;

import java.sql.SQLException;
import java.util.List;

public class SimpleBroadcasterDao {

    public static SimpleBroadcasterDao INSTANCE = new SimpleBroadcasterDao();

    public static SimpleBroadcasterDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SimpleBroadcasterDao();
        }
        return INSTANCE;
    }

    private DatabaseHelper dbHelper;

   private Dao<SimpleBroadcaster,Integer> dao;

   /**
    * Repeated calls reuse the helper and DAO. If getDao fails, dao stays null and later methods
    * throw when they use it.
    */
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
               dao = dbHelper.getDao(SimpleBroadcaster.class);
           }
       }
       catch (SQLException e)
       {
           e.printStackTrace();
       }

   }



    /**
     * Public and unchecked: inserting a uid that already exists adds a second row, and findByUid
     * then returns whichever row the query yields first.
     */
    public void insert(SimpleBroadcaster operator) {
        try {
            this.dao.create(operator);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public List<SimpleBroadcaster> findAll() {
        try {
            // Returns null on failure, which deleteAll checks for.
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void update(SimpleBroadcaster operator) {
        try {

            // ORMLite matches the row by the object's id, so the id must already be set, as save
            // and saveAll do.
            this.dao.update(operator);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

  public SimpleBroadcaster findByUid(String uid)
  {
      try
      {
          // Returns the first row with this uid, or null when there is none or the query fails.
          List<SimpleBroadcaster> res = dao.queryForEq("uid",uid);
          if (res.size()>0)
          {
              return res.get(0);
          }
      }
      catch (SQLException e)
      {
          e.printStackTrace();
      }
      return null;
  }

    //save=insert或update逻辑
    public void save(SimpleBroadcaster operator)
    {

        // The uid acts as the natural key. Copying the existing id turns the write into an update
        // of that row.
        String chatId = operator.getUid();
        try
        {
            List<SimpleBroadcaster> list = dao.queryForEq("uid",chatId);
            if (list.size()>0)
            {
                SimpleBroadcaster existing = list.get(0);
                operator.setId(existing.getId());
                update(operator);
            }
            else
            {
                insert(operator);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void saveAll(List<SimpleBroadcaster> operators) {
       // An empty list does nothing. Each item runs its own query and write with no transaction.
       if (operators.size()>0) {
           for (SimpleBroadcaster broadcaster:operators) {
               String chatId = broadcaster.getUid();
               try
               {
                   List<SimpleBroadcaster> list = dao.queryForEq("uid",chatId);
                   if (list.size()>0)
                   {
                       SimpleBroadcaster existing = list.get(0);
                       broadcaster.setId(existing.getId());
                       update(broadcaster);
                   }
                   else
                   {
                       insert(broadcaster);
                   }
               }
               catch (SQLException e)
               {
                   e.printStackTrace();
               }
           }
       }
    }

    public void deleteAll() {
      try {
          List<SimpleBroadcaster> operators = findAll();
          if (operators!= null&&operators.size()>0) {
              // Deletes the whole collection in one DAO call, matched by each row's id. The catch
              // handles any Exception.
              dao.delete(operators);
          }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
    }



}
