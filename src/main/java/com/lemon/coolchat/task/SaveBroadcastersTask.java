package com.lemon.coolchat.task;

import android.os.AsyncTask;

import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.SimpleBroadcaster;

import java.util.List;

/**
 * Saves broadcaster summaries into the local table off the main thread (insert or update by uid).
 */
public class SaveBroadcastersTask extends AsyncTask<String, Void, Void> {

    /**
     * The list is held as given, not copied. Changes made to it before the task runs change what
     * gets saved.
     */
    private final List<SimpleBroadcaster> broadcasters;

    public SaveBroadcastersTask(List<SimpleBroadcaster> broadcasters) {
        this.broadcasters = broadcasters;
    }

    /**
     * The params are ignored. A null list makes the task do nothing.
     */
    @Override
    protected Void doInBackground(String... params) {
        if (broadcasters != null) {
            SimpleBroadcasterDao.getInstance().saveAll(broadcasters);
        }
        return null;
    }
}
