package org.xvideo.videoeditor.draft;

public class DraftBoxEntity implements java.io.Serializable {
}
