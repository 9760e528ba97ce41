package com.jalvomex.editor.slideshow.database;

import android.content.Context;

/**
 * Builds one DatabaseHelper for the given context and exposes it publicly, with the DAO of the
 * downloaded materials (siteInfoDao).
 */
public class DatabaseHolder {
    public DatabaseHelper helper;
    public MaterialDatabase siteInfoDao;

    public DatabaseHolder(Context context) {
        helper = new DatabaseHelper(context);
        siteInfoDao = new MaterialDatabase(context);
    }
}
