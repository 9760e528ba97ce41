package org.xvideo.videoeditor.database;

public class VideoDao implements java.io.Serializable {
}
