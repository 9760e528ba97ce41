/*
 * Holds the list of GIF entries from one Giphy response.
 */
package com.jalvomex.editor.slideshow.gsonentity;

import java.util.ArrayList;

/**
 * A page of Giphy results.
 */
public class GiphyResult {
    private ArrayList<GiphyList> data = new ArrayList<GiphyList>();

    public ArrayList<GiphyList> getData() {
        return data;
    }
}
