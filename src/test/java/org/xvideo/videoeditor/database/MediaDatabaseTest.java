/*
 * Tests MediaDatabase, the project model, using real PNG files and video files whose duration and
 * frame size come from the shadow metadata retriever. The tests cover clip order and the total
 * length, the result codes addClip returns for inputs it refuses, and the time ranges of stickers,
 * texts and voice entries. They also cover a round trip through Java serialisation and a check
 * that every ConfigServer URL follows one base URL. Each test builds its own project in the
 * temporary folder under its own name.
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a real 64 by 48 PNG so the file decodes as a picture.
     */
    private String picture(String name) throws Exception {
        File f = tmp.newFile(name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /**
     * Creates an empty file and registers its duration, width and height with the shadow
     * retriever, so it reads as a video with those values without any encoded data.
     */
    private String video(String name, int durationMs, int width, int height) throws Exception {
        File f = tmp.newFile(name);
        DataSource source = DataSource.toDataSource(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        return f.getPath();
    }

    @Test
    public void clipsKeepTheirOrderAndAddUpToTheProjectLength() throws Exception {
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), "p1");
        String a = picture("a.png");
        String v = video("v.mp4", 6000, 1280, 720);
        String b = picture("b.png");
        // 0 is the success code of addClip; the next test shows the refusal codes.
        assertEquals(0, project.addClip(a, "image/video", true));
        assertEquals(0, project.addClip(v, "image/video", true));
        assertEquals(0, project.addClip(b, "image/video", true));
        // a clip inserted at a place shifts the later ones
        String c = picture("c.png");
        // Both numbers are 1: c ends up at index 1 with clipType 1, and v and b each move back one
        // place.
        assertEquals(0, project.addClip(c, 1, 1));

        assertEquals(4, project.getClipArray().size());
        assertEquals(a, project.getClip(0).path);
        assertEquals(c, project.getClip(1).path);
        assertEquals(v, project.getClip(2).path);
        assertEquals(b, project.getClip(3).path);
        // index follows the list position after the insert: v moved from 1 to 2.
        assertEquals(2, project.getClip(2).index);
        assertEquals(VideoEditData.VIDEO_TYPE, project.getClip(2).mediaType);
        assertEquals(1, project.getClip(1).clipType);
        // Three pictures at the default image length, plus the full 6000 ms video.
        assertEquals(3 * MediaDatabase.IMAGE_DEFAULT_DURATION + 6000, project.getTotalDuration());

        // a trimmed video counts with its used part only
        MediaClip clip = project.getClip(2);
        clip.startTime = 1000;
        clip.endTime = 4000;
        // With startTime 1000 and endTime 4000, the video counts as 4000 - 1000 = 3000 ms.
        assertEquals(3 * MediaDatabase.IMAGE_DEFAULT_DURATION + 3000, project.getTotalDuration());
        assertEquals(1, project.getClipsSize("video"));
        assertEquals(3, project.getClipsSize("image"));
    }

    @Test
    public void addClipRefusesWhatTheProjectCannotTake() throws Exception {
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), "p2");
        // Codes as shown here: 2 for a missing file or one that is neither picture nor video, 5
        // for a kind the type string excludes, 3 for a video with no readable metadata, and 1 for
        // a 7680 by 4320 video.
        assertEquals(2, project.addClip(new File(tmp.getRoot(), "missing.png").getPath(), "image", true));
        assertEquals(2, project.addClip(tmp.newFile("notes.txt").getPath(), "image/video", true));
        assertEquals(5, project.addClip(video("v.mp4", 3000, 640, 480), "image", true));
        assertEquals(5, project.addClip(picture("a.png"), "video", true));
        assertEquals(3, project.addClip(tmp.newFile("empty.mp4").getPath(), "video", true));
        assertEquals(1, project.addClip(video("big.mp4", 3000, 7680, 4320), "video", true));
        // addClipEntity returns null for a path with no file, and none of the refused clips were
        // added to the list.
        assertNull(project.addClipEntity(new File(tmp.getRoot(), "gone.mp4").getPath()));
        assertTrue(project.getClipArray().isEmpty());
    }

    @Test
    public void entitiesKeepTheirTimeRanges() throws Exception {
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), "p3");
        // A sticker whose start and end are both 2 seconds is refused with null.
        assertNull(project.addSticker("s.png", 0, "s", 2f, 2f, 10, 10, 5f, 5f, 0, new int[4], 0f, 0f, 100, 100));
        // Times are passed in seconds and stored in milliseconds: 1.5 and 3 become 1500 and 3000.
        FxStickerEntity s = project.addSticker("s.png", 0, "s", 1.5f, 3f, 10, 10, 5f, 5f, 0, new int[4], 0f, 0f, 100, 100);
        assertEquals(1500, s.gVideoStartTime);
        assertEquals(3000, s.gVideoEndTime);

        // low spans 0 to 4 seconds and top spans 1 to 2 seconds, in the same argument places.
        TextEntity low = project.addText(0, "low", 20f, -1, 5f, 5f, 0f, 0f, 4f, "0", 0f, 0f, 100, 100, false, false, false, 255, 1);
        TextEntity top = project.addText(0, "top", 20f, -1, 5f, 5f, 0f, 1f, 2f, "0", 0f, 0f, 100, 100, false, false, false, 255, 1);
        assertEquals(1000, top.gVideoStartTime);
        // At 1.5 s both texts cover the time and top, the one added later, is returned. At 2.5 s
        // only low covers it. At 4 s, low's end, none is found, so the end is not included.
        assertEquals(top, project.findTextByTime(1.5f));
        assertEquals(low, project.findTextByTime(2.5f));
        assertNull(project.findTextByTime(4f));

        SoundEntity later = SoundEntity.createSoundEntity("b", "b.aac", 0, 5000, 2000, 2000, false, 50);
        later.gVideoEndTime = 7000;
        SoundEntity earlier = SoundEntity.createSoundEntity("a", "a.aac", 0, 1000, 2000, 2000, false, 50);
        earlier.gVideoEndTime = 3000;
        // The entries are added later-first, yet earlier (ending at 3000) comes back first, so the
        // voice list is kept ordered by time.
        project.addVoiceEntity(later);
        project.addVoiceEntity(earlier);
        assertEquals(earlier, project.getVoiceList().get(0));
        // Against these two entries and a 10000 ms total, 2000 and 4700 are refused and 3000,
        // where earlier ends, is accepted.
        assertFalse(project.requestAudioSpace(2000, 10000));
        assertFalse(project.requestAudioSpace(4700, 10000));
        assertTrue(project.requestAudioSpace(3000, 10000));
        assertTrue(project.requestMultipleSpace(9500, 10000));
        assertFalse(project.requestMultipleSpace(9600, 10000));
    }

    @Test
    public void projectSurvivesSerialisationWithClipsAndItems() throws Exception {
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), "p4");
        project.addClip(picture("a.png"), "image/video", true);
        project.addClip(video("v.mp4", 5000, 1280, 720), "image/video", true);
        project.addSticker("s.png", 0, "s", 1f, 2f, 10, 10, 5f, 5f, 0, new int[4], 0f, 0f, 100, 100);
        project.getClip(1).startTime = 500;

        // Writes the whole project to bytes and reads it back, so every object it holds must be
        // serialisable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(project);
        out.close();
        MediaDatabase copy = (MediaDatabase) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(2, copy.getClipArray().size());
        assertEquals(project.getClip(1).path, copy.getClip(1).path);
        // The 500 ms start trim on the video changes the total, so an equal total shows that the
        // trim survived.
        assertEquals(project.getTotalDuration(), copy.getTotalDuration());
        assertNotNull(copy.getStickerList().get(0));
        // The sticker's 2 second end comes back as 2000 ms.
        assertEquals(2000, copy.getStickerList().get(0).gVideoEndTime);
    }

    @Test
    public void everyServerUrlFollowsTheOneBaseUrl() {
        // The base URL is process-wide state, so the old value is put back in finally even when an
        // assertion fails.
        String before = ConfigServer.getBaseUrl();
        try {
            ConfigServer.setBaseUrl("http://127.0.0.1:9/");
            String[] urls = {ConfigServer.getZoneUrl(true), ConfigServer.getZoneUrl(false), ConfigServer.getMaterialUrl(true),
                    ConfigServer.getAdsUrl(), ConfigServer.getZoneFileUrl(), ConfigServer.getVSZoneUrl(),
                    ConfigServer.getVSUploadZoneUrl(), ConfigServer.getEditGifUrl(), ConfigServer.getSoDownloadUrl(1),
                    ConfigServer.SERVER_URL};
            for (String url : urls) {
                // Every URL must start with the base, and none may join it with a doubled slash,
                // so the base's trailing slash is not repeated.
                assertTrue(url, url.startsWith("http://127.0.0.1:9"));
                assertFalse(url, url.startsWith("http://127.0.0.1:9//"));
            }
        } finally {
            ConfigServer.setBaseUrl(before);
        }
    }
}
