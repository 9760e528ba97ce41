package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * What an export works from (the "date" extra): a project ({@link MediaDatabase} implements this
 * type) or the edit of a tool.
 */
public interface SerializeEditData extends Serializable {
}
