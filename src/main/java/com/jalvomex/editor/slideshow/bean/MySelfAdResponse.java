/*
 * Holds the server's promoted-app lists, one for the home screen and one for the share screen, as
 * plain items that are read through getters. Nothing here fills or changes the fields.
 */
package com.jalvomex.editor.slideshow.bean;

import java.util.List;

/**
 * The server's list of the maker's own apps to promote, for the home screen and the share screen.
 */
public class MySelfAdResponse {
    private List<AppItem> homeAppList;
    private List<AppItem> shareAppList;

    public List<AppItem> getHomeAppList() {
        return homeAppList;
    }

    public List<AppItem> getShareAppList() {
        return shareAppList;
    }

    /** One promoted app. */
    public static class AppItem {
        /**
         * The field names keep the response's snake_case spelling, and the getters follow it.
         */
        private String app_name;
        private String app_brief;
        private String package_name;
        private String icon_url;
        private String click_url;
        /**
         * Both flags are kept as raw ints; callers decide how a value is read.
         */
        private int is_ad;
        private int is_preload;

        public String getApp_name() {
            return app_name;
        }

        public String getApp_brief() {
            return app_brief;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getClick_url() {
            return click_url;
        }

        public int getIs_ad() {
            return is_ad;
        }

        public int getIs_preload() {
            return is_preload;
        }
    }
}
