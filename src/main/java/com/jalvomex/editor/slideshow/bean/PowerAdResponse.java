package com.jalvomex.editor.slideshow.bean;

import java.util.List;

/**
 * The server's charging-screen content: the videos to show and after how many days a watched ad
 * unlocks again.
 */
public class PowerAdResponse {
    private int unlock_interval_day;
    private List<VideoItem> videolist;

    public int getUnlock_interval_day() {
        return unlock_interval_day;
    }

    public List<VideoItem> getVideolist() {
        return videolist;
    }

    /** One video of the list. */
    public static class VideoItem {
        private String title;
        private String thumbnail_url;
        private String source_url;

        public String getTitle() {
            return title;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public String getSource_url() {
            return source_url;
        }
    }
}
