package org.xvideo.videoeditor.draft;

public class DraftDao implements java.io.Serializable {
}
