package org.xvideo.videoeditor.database;

/**
 * One entry of the change log: a version title and what changed in it.
 */
public class AppInfo {
    public String title;
    public String info;

    public AppInfo() {
    }

    public AppInfo(String title, String info) {
        this.title = title;
        this.info = info;
    }
}
