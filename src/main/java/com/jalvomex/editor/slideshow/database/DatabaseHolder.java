package com.jalvomex.editor.slideshow.database;

import android.content.Context;

/**
 * Builds one DatabaseHelper for the given context and exposes it publicly.
 */
public class DatabaseHolder {
    public DatabaseHelper helper;

    public DatabaseHolder(Context context) {
        helper = new DatabaseHelper(context);
    }
}
