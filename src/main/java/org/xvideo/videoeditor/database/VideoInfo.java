package org.xvideo.videoeditor.database;

public class VideoInfo implements java.io.Serializable {
}
