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
     * @param items    实体类
     * @return 返回位置
     */
    private int hasContainEntity(List<SimpleBroadcaster> entities, SimpleBroadcaster items) {
        // Matches on uid only. An entry with a null uid throws here.
        int location = 0;
        for (SimpleBroadcaster xx : entities) {
            if (xx.getUid().equals(items.getUid())) {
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
        // The whole cached list is parsed on every lookup. A missing or unparseable cache gives
        // null.
        String yy = CacheUtil.getString(AppConstants.mapType);
        List<SimpleBroadcaster> entities = (List<SimpleBroadcaster>) JsonUtils.fromJson(yy, new TypeToken<List<SimpleBroadcaster>>() {
        }.getType());
        if (entities == null) {
            return null;
        }
        for (SimpleBroadcaster xx : entities) {
            if (xx.getUid().equals(uid)) {
                return xx;
            }
        }
        return null;
    }

    /**
     * 批量保存主播数据
     *
     * @param rests 清除旧缓存
     */
    public void save(List<SimpleBroadcaster> places, boolean rests) {
        // A null or empty input is ignored, so it can never be used to clear the cache.
        if (places != null && places.size() > 0) {
            if (rests) {
                //全部覆盖
                CacheUtil.put(AppConstants.mapType, JsonUtils.toJson(places), 0);
            } else {
                //局部相加
                String yy = CacheUtil.getString(AppConstants.mapType);
                List<SimpleBroadcaster> entities = (List<SimpleBroadcaster>) JsonUtils.fromJson(yy, new TypeToken<List<SimpleBroadcaster>>() {
                }.getType());
                // With no existing cache, appending stores nothing. Only rests=true seeds the
                // list.
                if (entities != null) {
                    entities.addAll(places);
                    CacheUtil.put(AppConstants.mapType, JsonUtils.toJson(entities), 0);
                }
            }
        }
    }

    /**
     * 单条保存主播数据
     */
    public void save(SimpleBroadcaster info) {
        String yy = CacheUtil.getString(AppConstants.mapType);
        List<SimpleBroadcaster> entities = (List<SimpleBroadcaster>) JsonUtils.fromJson(yy, new TypeToken<List<SimpleBroadcaster>>() {
        }.getType());
        // With no existing cache, the single entry is not saved. Replace-by-uid keeps the entry's
        // position.
        if (entities != null) {
            //有无该主播信息 有则替换 无则添加
            int index = hasContainEntity(entities, info);
            if (index == -1) {
                entities.add(info);
            } else {
                entities.set(index, info);
            }
            CacheUtil.put(AppConstants.mapType, JsonUtils.toJson(entities), 0);
        }

    }

}
