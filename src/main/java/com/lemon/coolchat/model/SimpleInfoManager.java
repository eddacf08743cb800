/*
 * Caches broadcaster summaries as a single JSON array string in CacheUtil under
 * AppConstants.simpleBroadcasterCacheKey. Each lookup or save reads and parses the whole cached
 * list, and each write serializes the whole list back. getBroadcaster finds an entry by uid.
 * save(list, replace) overwrites the list or appends to it without checking for duplicates.
 * save(info) replaces the entry with the same uid or appends a new one. Nothing is kept in memory
 * between calls.
 */
package com.lemon.coolchat.model;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.utils.AppConstants;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.JsonUtils;

import java.util.List;

/**
 * 主播数据管理
 */
public class SimpleInfoManager {

    private Context context;
    private static SimpleInfoManager instance = new SimpleInfoManager();

    /**
     * The instance is created when the class loads, so every caller shares one object.
     */
    public static SimpleInfoManager getInstance() {
        if (instance == null) {
            instance = new SimpleInfoManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 查询数组中是否包含指定实体类
     *
     * @param entities 集合
     * @param broadcaster 实体类
     * @return 返回位置
     */
    private int indexOf(List<SimpleBroadcaster> entities, SimpleBroadcaster broadcaster) {
        // Linear scan by uid. For cached uids [a, b, c], a broadcaster with uid b gives 1, and uid
        // d gives -1. Cached uids must not be null, or equals throws.
        int location = 0;
        for (SimpleBroadcaster entity : entities) {
            if (entity.getUid().equals(broadcaster.getUid())) {
                return location;
            }
            location++;
        }
        return -1;
    }

    /**
     * 根据uid 查询主播信息
     *
     * @return
     */
    public SimpleBroadcaster getBroadcaster(String uid) {
        // Parses the whole cached list on every call. It returns null both when the parsed list is
        // null and when no uid matches.
        String json = CacheUtil.getString(AppConstants.simpleBroadcasterCacheKey);
        List<SimpleBroadcaster> entities = JsonUtils.fromJson(json, new TypeToken<List<SimpleBroadcaster>>() {
        }.getType());
        if (entities == null) {
            return null;
        }
        for (SimpleBroadcaster entity : entities) {
            // With duplicates left by an append, this returns the first matching entry.
            if (entity.getUid().equals(uid)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 批量保存主播数据
     *
     * @param replace 清除旧缓存
     */
    public void save(List<SimpleBroadcaster> broadcasters, boolean replace) {
        // A null or empty list does nothing, so replace=true with an empty list does not clear the
        // cache.
        if (broadcasters != null && broadcasters.size() > 0) {
            if (replace) {
                //全部覆盖
                CacheUtil.put(AppConstants.simpleBroadcasterCacheKey, JsonUtils.toJson(broadcasters), 0);
            } else {
                //局部相加
                String json = CacheUtil.getString(AppConstants.simpleBroadcasterCacheKey);
                List<SimpleBroadcaster> entities = JsonUtils.fromJson(json, new TypeToken<List<SimpleBroadcaster>>() {
                }.getType());
                // With no existing cache, appending stores nothing. Only replace=true seeds the
                // list.
                if (entities != null) {
                    // Appends without a uid check, so an existing broadcaster sent again is stored
                    // twice.
                    entities.addAll(broadcasters);
                    CacheUtil.put(AppConstants.simpleBroadcasterCacheKey, JsonUtils.toJson(entities), 0);
                }
            }
        }
    }

    /**
     * 单条保存主播数据
     */
    public void save(SimpleBroadcaster info) {
        // Like the append path, this does nothing when no cached list parses.
        String json = CacheUtil.getString(AppConstants.simpleBroadcasterCacheKey);
        List<SimpleBroadcaster> entities = JsonUtils.fromJson(json, new TypeToken<List<SimpleBroadcaster>>() {
        }.getType());
        if (entities != null) {
            //有无该主播信息 有则替换 无则添加
            int index = indexOf(entities, info);
            // A new uid goes to the end of the list, while a known uid keeps its position and only
            // its data changes.
            if (index == -1) {
                entities.add(info);
            } else {
                entities.set(index, info);
            }
            CacheUtil.put(AppConstants.simpleBroadcasterCacheKey, JsonUtils.toJson(entities), 0);
        }

    }

}
