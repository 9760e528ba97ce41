package org.xvideo.videoeditor.draft;

import android.content.Context;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The draft of the project being edited: the editor saves into it (the first save makes a new
 * draft), an opened draft becomes it, and a finished export removes it.
 */
public class DraftBoxHandler {
    private final DraftDao dao;
    private DraftBoxEntity current;

    public DraftBoxHandler(Context context) {
        dao = new DraftDao(context);
    }

    public synchronized void clear() {
        current = null;
    }

    public synchronized void setDraftBoxEntity(DraftBoxEntity entity) {
        current = entity;
    }

    public synchronized DraftBoxEntity getCurrentDraftBoxEntity() {
        return current;
    }

    public boolean saveDraft(MediaDatabase project) {
        return saveDraft(project, false);
    }

    /**
     * Keeps the project in the current draft, or in a new draft that becomes the current one.
     * leaving ends the editing: the next save starts a draft of its own.
     */
    public synchronized boolean saveDraft(MediaDatabase project, boolean leaving) {
        if (project == null || project.getClipArray().isEmpty()) {
            return false;
        }
        boolean saved;
        if (current != null && current.id > 0 && dao.queryById(current.id) != null) {
            saved = dao.saveDraftProject(current, project);
        } else {
            current = dao.insertDraft(project);
            saved = current != null;
        }
        if (leaving) {
            current = null;
        }
        return saved;
    }

    /** The project was exported: its draft is no longer needed. */
    public synchronized void deleteDraftBoxAfterExport() {
        if (current != null) {
            dao.removeDraftEntry(current);
            current = null;
        }
    }

    /** Rewrites drafts kept in the older serialized form as JSON. */
    public void draftSerialToJson() {
        dao.convertSerialDrafts();
    }
}
