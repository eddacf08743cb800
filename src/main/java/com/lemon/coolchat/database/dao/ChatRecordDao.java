/*
 * Stores and queries chat messages for the logged-in account. Every query and bulk write filters
 * on the myuid column, and inserts and updates stamp that column, using the static currentUid.
 * getInstance re-reads currentUid from PrefsStore on each call. init must run with a Context
 * before any other method, because it fetches the ORMLite DAO from DatabaseHelper; until then dao
 * is null. The readState column holds 0 for unread and 1 for read, and the recent-chat queries sum
 * it per partner uid to derive unread counts. Most methods print SQL errors and return null, an
 * empty list, 0 or nothing.
 */
package com.lemon.coolchat.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lemon.coolchat.database.DatabaseHelper;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.model.ChatRecordModel;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatRecordDao {

    /**
     * Created eagerly, so the null check in getInstance only matters if this public field is
     * reassigned.
     */
    public static ChatRecordDao INSTANCE = new ChatRecordDao();

  //当前登录用户的uid
  private static String currentUid = "";

    public static ChatRecordDao getInstance() {

        // Read on every call, so after an account switch the next getInstance call scopes all
        // later queries to the new account.
        currentUid = PrefsStore.getInstance().getString("my_userid");

        if (INSTANCE == null) {
            INSTANCE = new ChatRecordDao();
        }
        return INSTANCE;
    }

    private DatabaseHelper dbHelper;

    private Dao<ChatRecord,Integer> dao;

    public void init(Context ct)
    {
        // Repeated calls reuse the existing helper and DAO. If getDao fails, dao stays null and
        // later methods will throw when they use it.
        if (dbHelper == null)
        {
            dbHelper = DatabaseHelper.getInstance(ct);
        }

        try
        {
            if (dao == null)
            {
                dao = dbHelper.getDao(ChatRecord.class);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

    }

    //模型放进去之前自动添加当前用户uid
    private void insert(ChatRecord chatRecord)
    {
        // Private, so within this class new rows are created only through save, which first checks
        // whether the messageID already exists.
        try
        {
            chatRecord.setMyuid(currentUid);
            this.dao.create(chatRecord);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void update(ChatRecord chatRecord)
    {
        try
        {
            // Overwrites myuid with the current account before the update. ORMLite updates the row
            // matching the record's id.
            chatRecord.setMyuid(currentUid);
            this.dao.update(chatRecord);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public List<ChatRecord> findUnreadByUid(String uid)
    {
        try
        {
            // Oldest first, since ids grow with each insert: the chat appends them in this order.
            return	dao.queryBuilder().orderBy("id",true).where().eq("myuid",currentUid).and().eq("uid",uid).and().eq("readState",0).query();

        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // Returns null on failure, not an empty list as findAll and findByUid do.
            return null;
        }
    }


    public List<ChatRecordModel> findRecentChats()
    {
        try
        {
            // The subquery groups the current account's rows by partner uid and yields the newest
            // id (tid), the sum of readState (read rows) and the row count. Joining on id = tid
            // picks each partner's newest row for message, ltime and extra. Example: 5 rows for a
            // partner with 3 marked 1 gives unreadNum 5 - 3 = 2. ORDER BY tid DESC puts the most
            // recently active chat first.
            String sql = "SELECT TB.tid,uid,(TB.allCount - TB.readCount) as unreadNum,message,ltime,extra FROM tb_chatRecord INNER JOIN (SELECT MAX(id) as tid ,SUM(readstate) AS readCount, count(readstate) as allCount    FROM tb_chatRecord where myuid = ? GROUP BY uid) AS TB  ON tb_chatRecord.id = TB.tid where myuid = ? and uid is not null ORDER BY tid DESC  ";


            // Both placeholders, in the join table and in the outer WHERE, are bound to
            // currentUid.
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql, currentUid,currentUid);

            List<String[]> results = rawResults.getResults();

            List<ChatRecordModel> revertList = new ArrayList<>();

            for (int i = 0;i< results.size();i++)
            {
                String[] strings = results.get(i);
                ChatRecordModel chatRecordModel = new ChatRecordModel();
                // Indexes follow the SELECT list: tid, uid, unreadNum, message, ltime, extra.
                // ltime must hold numeric text for parseLong to succeed.
                chatRecordModel.setMsgid(strings[0]);
                chatRecordModel.setUid(strings[1]);
                chatRecordModel.setUnreadNum(Integer.parseInt(strings[2]));
                chatRecordModel.setLastContent(strings[3]);
                chatRecordModel.setSendTime(Long.parseLong(strings[4]));
                chatRecordModel.setExtra(strings[5]);
                //把uid为9999和10000的会话移到最顶上
                if (chatRecordModel.getUid().equals("9999"))
                {
                    revertList.add(0,chatRecordModel);
                    continue;
                }

                if (chatRecordModel.getUid().equals("10000"))
                {
                    revertList.add(0,chatRecordModel);
                    continue;
                }
                revertList.add(chatRecordModel);
            }
            return revertList;
        }
        catch (SQLException e)
        {

            return null;
        }
    }

    /**
     * Marks read the current account's rows with this partner, not those of other accounts.
     */
    public void markReadByUid(String uid)
    {
        try
        {

            UpdateBuilder<ChatRecord, Integer> builder = dao.updateBuilder();
            // Every row with this partner is set to 1, whether it was already read or not. The
            // affected-row count is discarded.
            builder.updateColumnValue("readState",1).where().eq("uid",uid).and().eq("myuid", currentUid);
            builder.update();

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void markAllRead() {
        try {
            UpdateBuilder<ChatRecord, Integer> builder = dao.updateBuilder();
            // The readState = 0 condition limits the write to rows not yet read.
            builder.updateColumnValue("readState", 1).where().eq("myuid", currentUid).and().eq("readState", 0);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //删除最后一条消息超过7天的会话
    public void deleteExpired()
    {

        // 604800000 ms = 7 days. The strftime('%s') value is in seconds, so it is multiplied by
        // 1000 to compare with ltime in milliseconds. Both the inner grouping and the delete are
        // limited to the current user.
        String sql = "SELECT uid  FROM tb_chatRecord  WHERE myuid = ?  GROUP BY uid  HAVING  (strftime('%s','now')*1000 - max(ltime) )  >  "+String.valueOf(604800000);

        // Placeholders bind in text order: the outer myuid first, then the inner one, both to
        // currentUid. Every row of an expired partner is deleted, including recent ones, because
        // the HAVING clause tests only the newest ltime.
        String deleteSql = "DELETE FROM tb_chatRecord WHERE myuid = ?  AND  uid IN ( "+sql+" )";
        LogUtils.logError("删除了", deleteSql);

        try
        {
            // executeRaw returns the number of deleted rows, which is only logged.
            int res = dao.executeRaw(deleteSql,currentUid,currentUid);
            LogUtils.logError("删除了", res+"条数据");
        }
        catch (SQLException e)
        {
            LogUtils.logError("删除了", e.getMessage());
            e.printStackTrace();
        }
    }

    public List<ChatRecord> findAll()
    {
        List<ChatRecord> list = new ArrayList<>();
        try
        {
            // On failure the pre-built empty list is returned, so callers always get a non-null
            // list.
            list = dao.queryForEq("myuid",currentUid);

            return	list;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return list;
        }
    }


    public int countUnextended() {
        try {
            // Counts rows whose chatType is the string "1" and whose extra column is null. It
            // loads every matching row just to take the size.
            List<ChatRecord> records = dao.queryBuilder().where().eq("myuid", currentUid).and().eq("chatType", "1").and().isNull("extra").query();
            return records.size();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public List<ChatRecordModel> findRecentChatsLimit(int limit)
    {
        try
        {

            String sql = "SELECT TB.tid,uid,(TB.allCount - TB.readCount) as unreadNum,message,ltime,extra FROM tb_chatRecord INNER JOIN (SELECT MAX(id) as tid ,SUM(readstate) AS readCount, count(readstate) as allCount    FROM tb_chatRecord where myuid = ? GROUP BY uid) AS TB  ON tb_chatRecord.id = TB.tid where myuid = ? and uid is not null ORDER BY tid DESC  ";

            // A limit of 0 means no LIMIT clause. Any other value is appended as text, for example
            // 20 becomes "LIMIT 20".
            if (limit != 0)
            {
                sql = "SELECT TB.tid,uid,(TB.allCount - TB.readCount) as unreadNum,message,ltime,extra FROM tb_chatRecord INNER JOIN (SELECT MAX(id) as tid ,SUM(readstate) AS readCount, count(readstate) as allCount    FROM tb_chatRecord where myuid = ? GROUP BY uid) AS TB  ON tb_chatRecord.id = TB.tid where myuid = ? and uid is not null ORDER BY tid DESC   LIMIT  "+limit;
            }


            GenericRawResults<String[]> rawResults = dao.queryRaw(sql, currentUid,currentUid);
            List<String[]> results = rawResults.getResults();

            List<ChatRecordModel> revertList = new ArrayList<>();

            for (int i = 0;i< results.size();i++)
            {
                String[] strings = results.get(i);

                ChatRecordModel chatRecordModel = new ChatRecordModel();
                chatRecordModel.setMsgid(strings[0]);
                chatRecordModel.setUid(strings[1]);
                chatRecordModel.setUnreadNum(Integer.parseInt(strings[2]));
                chatRecordModel.setLastContent(strings[3]);
                chatRecordModel.setSendTime(Long.parseLong(strings[4]));
                chatRecordModel.setExtra(strings[5]);
                //把uid为9999和10000的会话移到最顶上
                if (chatRecordModel.getUid().equals("9999"))
                {
                    revertList.add(0,chatRecordModel);
                    continue;
                }

                // The same pinning as findRecentChats, but it runs after LIMIT, so a pinned chat
                // outside the newest limit chats is not returned.
                if (chatRecordModel.getUid().equals("10000"))
                {
                    revertList.add(0,chatRecordModel);
                    continue;
                }
                revertList.add(chatRecordModel);
            }

            return revertList;
        }
        catch (SQLException e)
        {
            LogUtils.logError("获取数据错误", e.getMessage());
            return null;
        }
    }


    public ChatRecord findByMessageId(String id)
    {
        LogUtils.logError("chatrecorddao", id);
        try
        {
            // Only the first match is returned. If nothing matches or the query fails, the result
            // is null.
            List<ChatRecord> list = dao.queryBuilder().where().eq("messageId",id).and().eq("myuid",currentUid).query();
            if (list.size()>0)
            {
                LogUtils.logError("有结果", id);
                return list.get(0);
            }

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public List<ChatRecord> findUnread() {
        List<ChatRecord> list = new ArrayList<>();
        try {

            // isNotNull("uid") skips rows with no partner, the same filter the recent-chat queries
            // use. The result is an empty list when nothing matches or on failure.
            list = dao.queryBuilder().where().eq("readState", 0).and().eq("myuid", currentUid).and().isNotNull("uid").query();
            if (list.size() > 0) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;

    }

    public List<ChatRecord> findByUid(String uid)
    {
        List<ChatRecord> list = new ArrayList<>();
        try
        {
            list = dao.queryBuilder().where().eq("uid",uid).and().eq("myuid",currentUid).query();

            return	list;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return list;
        }
    }

    public int countUnreadByUid(String uid) {
        try {
            // Loads the matching rows and returns their count. The result is 0 when there are none
            // or on error.
            List<ChatRecord> unread = dao.queryBuilder().where().eq("uid", uid).and().eq("readState", 0).and().eq("myuid", currentUid).query();
            if (unread.size() > 0) {
                return	unread.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public List<ChatRecord> findLatestByUid(String uid,long limit)
    {
        List<ChatRecord> list = new ArrayList<>();
        try
        {
            // Returns up to limit rows, newest first (id descending), which is the reverse of
            // findUnreadByUid's order.
            list = dao.queryBuilder().limit(limit).orderBy("id",false).where().eq("uid",uid).and().eq("myuid",currentUid).query();

            return	list;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return list;
        }
    }

    public List<ChatRecord> findLatestByUidBefore(String uid,long limit,int lastId)
    {
        List<ChatRecord> list = new ArrayList<>();
        try
        {
            // Pages backwards. lastId should be the smallest id already shown, and lt excludes it.
            // Example: with ids 100 to 81 shown and limit 20, passing 81 returns 80 down to 61.
            list = dao.queryBuilder().limit(limit).orderBy("id",false).where().eq("uid",uid).and().lt("id",lastId).and().eq("myuid",currentUid).query();

            return	list;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return list;
        }
    }

    //save=insert或update逻辑
    public void save(ChatRecord chatRecord)
    {

        // Stamped before the lookup, so both the duplicate check and the later write use the
        // current account.
        chatRecord.setMyuid(currentUid);
        try
        {
            // Copying the existing row's id makes update overwrite that row. Saving the same
            // messageID twice therefore leaves one row per account.
            List<ChatRecord> list = dao.queryBuilder().where().eq("messageID",chatRecord.getMessageID()).and().eq("myuid",currentUid).query();

            if (list.size()>0)
            {
                ChatRecord existing = list.get(0);
                chatRecord.setId(existing.getId());
                update(chatRecord);
            }
            else
            {
                insert(chatRecord);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

      public boolean deleteByUid(String uid) {
          // findByUid returns an empty list on failure, and in that case this method returns true
          // without deleting anything.
          List<ChatRecord> list = findByUid(uid);

          try {
              // Rows are deleted one at a time with no transaction. If one delete throws, the rows
              // already deleted stay deleted and the method returns false.
              for (ChatRecord ent:list) {
                  dao.delete(ent);
              }
              return true;
          } catch (SQLException e) {
              e.printStackTrace();
          }

          return false;
      }


    public void deleteAll() {
        try {
            // Only the current account's rows are removed. The catch handles any Exception, not
            // just SQLException.
            List<ChatRecord> records = findAll();
            if (records != null&&records.size()>0) {
                LogUtils.logDefault("删除中");
                for (ChatRecord record:records) {
                    dao.delete(record);
                }
            }
        } catch (Exception e) {
            LogUtils.logDefault("删除错误"+e.getMessage());
            e.printStackTrace();
        }
    }

}
