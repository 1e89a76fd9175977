package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdetec.download.services.DownloadData;

import java.io.File;

import unnamed.DownloadTaskManager;

/**
 * The songs queued for download, kept in a SQLite file beside the downloads (no Context is given,
 * so the store does not live in the app's private database folder). The name picks the store;
 * "" is the default one.
 */
public class DownloadSongsHelper {
    private final File file;

    public DownloadSongsHelper(String name) {
        file = new File(DownloadTaskManager.downloadDir(), "songs" + name + ".db");
    }

    // The service never closes its helper, so each call opens the store and closes it again.
    private SQLiteDatabase open() {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS songs (url TEXT PRIMARY KEY, name TEXT)");
        return db;
    }

    public void saveSong(DownloadData data) {
        ContentValues values = new ContentValues();
        values.put("url", data.FileURL);
        values.put("name", data.FileName);
        try (SQLiteDatabase db = open()) {
            db.insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public DownloadData getSongByURL(String url) {
        try (SQLiteDatabase db = open();
             Cursor c = db.rawQuery("SELECT url, name FROM songs WHERE url = ?", new String[] {url})) {
            return c.moveToFirst() ? new DownloadData(c.getString(0), c.getString(1)) : null;
        }
    }
}
