package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * What an export works from (the "date" extra): a project ({@link MediaDatabase} extends this
 * type) or the edit of a tool; isDraft and isComplete tell whether it came from a draft and
 * whether its export finished.
 */
public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isDraft;
    public boolean isComplete;
}
