package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The project as the export tools receive it (the "date" extra). Every project is a
 * {@link MediaDatabase}, which implements this type.
 */
public interface SerializeEditData extends Serializable {
}
