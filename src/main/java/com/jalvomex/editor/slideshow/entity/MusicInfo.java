/*
 * Serializable holder for one audio item's path, names, duration, album and song ids, artist
 * fields and status flags. Every field is public and there is no behavior, so other code fills and
 * reads it directly.
 */
package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;

public class MusicInfo implements Serializable {

    /**
     * 音频地址
     */
    public String path;

    /**
     * 音频名称
     */
    public String name;
    public long last_time;

    public String express;

    /**
     * 音乐总时长
     */
    public int duration;

    public boolean isplay;

    /**
     * 专辑id
     */
    public long albumId;

    public long songId;

    public String artist;

    public String musicName;

    public String albumArtist;

    public String musicExpress;

    public String musicUser;

    public String time;

    public int fileState;

    public boolean type;

}
