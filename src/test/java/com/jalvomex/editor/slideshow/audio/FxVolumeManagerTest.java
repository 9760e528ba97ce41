package com.jalvomex.editor.slideshow.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.jalvomex.editor.slideshow.EditorController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import hl.productor.player.VideoPlayer;

/** The editor's one-clip direct export asks whether the project mixes sounds of several volumes. */
@RunWith(RobolectricTestRunner.class)
public class FxVolumeManagerTest {

    private static MediaDatabase project(int mediaType) {
        MediaDatabase db = new MediaDatabase("", "");
        MediaClip clip = new MediaClip();
        clip.path = "/clip";
        clip.mediaType = mediaType;
        clip.duration = 3000;
        db.getClipArray().add(clip);
        return db;
    }

    private static FxVolumeManager playing(MediaDatabase db) {
        Handler handler = new Handler(Looper.getMainLooper());
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), handler);
        new EditorController(RuntimeEnvironment.getApplication(), player, handler).setMediaDatabase(db);
        FxVolumeManager manager = new FxVolumeManager();
        manager.setEditor(player);
        return manager;
    }

    @Test
    public void aPlainVideoHasNoMixedVolumesUntilItsSoundIsMutedOutsideTheSoundAreas() {
        MediaDatabase video = project(VideoEditData.VIDEO_TYPE);
        FxVolumeManager manager = playing(video);
        assertFalse(manager.hasMixedVolumes());

        // the flag is read from the project the player plays, as the editor sets it later
        video.isVideosMuteExceptSoundArea = true;
        assertTrue(manager.hasMixedVolumes());

        // a project of pictures only has no video sound to keep
        assertTrue(playing(project(VideoEditData.IMAGE_TYPE)).hasMixedVolumes());
    }
}
