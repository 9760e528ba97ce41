package org.xvideo.videoeditor.database;

public class PaintDraftHandler implements java.io.Serializable {
}
