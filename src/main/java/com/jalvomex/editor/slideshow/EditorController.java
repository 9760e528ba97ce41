package com.jalvomex.editor.slideshow;

import android.content.Context;
import android.os.Handler;

import com.jalvomex.editor.slideshow.entity.ClipInfo;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayer;

/**
 * Joins a project (MediaDatabase) to a player: builds the timeline of its clips, hands it to the
 * player, answers which clip is at a time, and prepares the player for preview or export.
 */
public class EditorController {
    private final VideoPlayer player;
    private MediaDatabase mediaDatabase = null;
    private final Timeline timeline = new Timeline();
    private int exportWidth = 0;
    private int exportHeight = 0;

    /** The clips of a project laid end to end, times in seconds. */
    public static class Timeline {
        private final ArrayList<ClipInfo> clips = new ArrayList<ClipInfo>();
        private float totalDuration = 0f;
        private MediaDatabase project = null;

        public ArrayList<ClipInfo> getClipList() {
            return clips;
        }

        /** The project's videos are muted outside their sound areas (read live from the project). */
        public boolean isVideosMuteExceptSoundArea() {
            return project != null && project.isVideosMuteExceptSoundArea;
        }

        public float getTotalDuration() {
            return totalDuration;
        }

        /**
         * Index of the clip playing at time (seconds): the last clip whose start is at or before it.
         * Times before the start give 0, times past the end the last clip, an empty timeline -1.
         */
        public int getClipIndex(float time) {
            int index = clips.isEmpty() ? -1 : 0;
            for (int i = 1; i < clips.size(); i++) {
                if (clips.get(i).gVideoClipStartTime <= time) {
                    index = i;
                } else {
                    break;
                }
            }
            return index;
        }

        /** The source files in clip order, for the export. */
        public List<String> getSourcePaths() {
            ArrayList<String> paths = new ArrayList<String>();
            for (ClipInfo clip : clips) {
                paths.add(clip.path);
            }
            return paths;
        }
    }

    /** The player hears the timeline; the handler is the one the player reports to. */
    public EditorController(Context context, VideoPlayer player, Handler handler) {
        this.player = player;
    }

    /**
     * Lays the project's clips end to end: each takes its play time on the timeline, a video clip
     * showing its file from its trim start. The total is the project's duration.
     */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        timeline.project = mediaDatabase;
        timeline.clips.clear();
        float start = 0f;
        if (mediaDatabase != null) {
            for (MediaClip clip : mediaDatabase.getClipArray()) {
                ClipInfo info = new ClipInfo();
                info.path = clip.path;
                info.cacheImagePath = clip.cacheImagePath;
                info.mediaType = clip.mediaType;
                info.type = clip.mediaType == VideoEditData.VIDEO_TYPE ? MediaType.Video : MediaType.Image;
                info.trimStartTime = clip.getTrimStartTime() / 1000f;
                info.trimEndTime = clip.getTrimEndTime() / 1000f;
                info.gVideoClipStartTime = start;
                info.duration = clip.getClipDuration() / 1000f;
                start += info.duration;
                info.gVideoClipEndTime = start;
                timeline.clips.add(info);
            }
            timeline.totalDuration = mediaDatabase.getTotalDuration() / 1000f;
        } else {
            timeline.totalDuration = 0f;
        }
        if (player != null) {
            player.setTimeline(timeline);
        }
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public int getClipIndex(float time) {
        return timeline.getClipIndex(time);
    }

    /** The clip at index, or null outside the timeline. */
    public ClipInfo getClipInfo(int index) {
        if (index < 0 || index >= timeline.clips.size()) {
            return null;
        }
        return timeline.clips.get(index);
    }

    /** Where the clip at index starts on the timeline (seconds), 0 outside the timeline. */
    public float getClipStartTime(int index) {
        ClipInfo clip = getClipInfo(index);
        return clip == null ? 0f : clip.gVideoClipStartTime;
    }

    public void setExportSize(int width, int height) {
        exportWidth = width;
        exportHeight = height;
    }

    /**
     * Readies the player for the project (after setMediaDatabase). When the player's output is enabled
     * it is an export: from the start at the export size, and the player reports 52 so that the screen
     * starts the output. Otherwise the preview stays at the time the screen put on the player before
     * it built the controller.
     */
    public void prepare(boolean reset, int startClip) {
        if (player == null) {
            return;
        }
        player.pause();
        if (player.isOutputEnabled()) {
            player.setRenderTime(0f);
            VideoPlayer.exportOutWidth = exportWidth;
            VideoPlayer.exportOutHeight = exportHeight;
            player.onExportPrepared();
        }
    }
}
