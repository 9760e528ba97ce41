/*
 * Runs the app's storage paths end to end through the application singleton under Robolectric. One
 * test saves a project as a draft and reopens it through a new DraftDao, one lists an exported
 * video through VideoDao, and one stores downloaded materials in MaterialDatabase and finds them
 * by type. Media files are real PNGs, or empty files given video metadata through the shadow
 * retriever. The draft test clears the handler before saving, and each test deletes the rows it
 * made at the end.
 */
package org.xvideo.videoeditor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.database.MaterialDatabase;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String picture(String name) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /**
     * Every test video is 1280 by 720, so only the duration varies.
     */
    private String video(String name, int durationMs) throws Exception {
        File f = tmp.newFile(name);
        DataSource source = DataSource.toDataSource(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return f.getPath();
    }

    @Test
    public void projectSavedAsDraftReopensWithItsClips() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), "draft");
        project.addClip(picture("a.png"), "image/video", true);
        project.addClip(video("v.mp4", 7000), "image/video", true);
        project.addClip(picture("b.png"), "image/video", true);
        // The video now starts at 2000 of its 7000 ms, leaving 5000, and the second picture is set
        // to 2500 ms.
        project.getClip(1).startTime = 2000;
        project.getClip(2).duration = 2500;

        DraftBoxHandler handler = app.getDraftBoxHandler();
        // Clearing first leaves this project as the only draft in the list.
        handler.clear();
        assertTrue(handler.saveDraft(project));
        // The second save, with true, follows a change of the first clip to 3000 ms and must
        // update the same draft rather than add one, as the count of 1 below shows.
        project.getClip(0).duration = 3000;
        assertTrue(handler.saveDraft(project, true));

        // reopened through a new DAO, as the draft list does
        DraftDao dao = new DraftDao(RuntimeEnvironment.getApplication());
        List<DraftBoxEntity> drafts = dao.queryDrafts(0, 10);
        assertEquals(1, drafts.size());
        assertEquals(1, dao.countDrafts());
        // Finds the row id from the saved file path, then reads the full entity back by that id.
        DraftBoxEntity entity = dao.queryById(dao.findIdByPath(drafts.get(0).filePath));
        MediaDatabase reopened = entity.getMediaDatabase();
        assertNotNull(reopened);
        assertEquals(3, reopened.getClipArray().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(project.getClip(i).path, reopened.getClip(i).path);
            assertEquals(project.getClip(i).getClipDuration(), reopened.getClip(i).getClipDuration());
        }
        // 3000 for the first picture, 7000 - 2000 = 5000 for the video, and 2500 for the second
        // picture.
        assertEquals(3000 + 5000 + 2500, reopened.getTotalDuration());
        assertEquals(reopened.getTotalDuration(), entity.drafDuration);

        // a clip whose file is gone is taken out when the draft is opened again
        new File(project.getClip(2).path).delete();
        MediaDatabase withoutLost = dao.queryById(entity.id).getMediaDatabase();
        assertEquals(2, withoutLost.getClipArray().size());
        assertTrue(DraftDao.isClipDel);

        // Removing the entry deletes both the row and the draft file on disk.
        assertTrue(dao.removeDraftEntry(entity));
        assertEquals(0, dao.countDrafts());
        assertFalse(new File(entity.filePath).exists());
    }

    @Test
    public void exportedVideoIsListedInMyStudio() throws Exception {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        String path = video("Holiday.mp4", 65000);
        // A positive result means the export was recorded; the listing then shows the file name
        // without its extension.
        assertTrue(app.addExportedVideo(path, true, 0) > 0);

        VideoDao dao = app.getVideoDao();
        assertEquals(1, dao.getCount());
        VideoInfo listed = dao.getVideos(0, 10).get(0);
        assertEquals(path, listed.filePath);
        assertEquals("Holiday", listed.newName);
        // 65000 ms is 65 seconds, shown as minutes and seconds: 01:05.
        assertEquals("01:05", listed.videoDuration);
        assertEquals(1, listed.isShowName);
        assertNotNull(dao.findVideoInfo("Holiday"));
        // Deleting the listed entry leaves the table empty again.
        dao.deleteVideo(listed);
        assertEquals(0, dao.getCount());
    }

    @Test
    public void downloadedMaterialIsFoundByType() throws Exception {
        MaterialDatabase db = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao;
        File dir = tmp.newFolder("music");
        // The folder is named from the id 301 followed by material; getMusicPath below must
        // resolve to track.mp3 inside it.
        File unpacked = new File(dir, "301material");
        unpacked.mkdirs();
        new File(unpacked, "track.mp3").createNewFile();
        // Music is inserted with 7 where the theme below has 5, and only the music entry comes
        // back from the type 7 lookup.
        SiteInfoBean music = new SiteInfoBean(0, "", "http://127.0.0.1/x", dir.getPath(), "301", 0, "Sunny", "icon.png",
                "301", 0, 7, 0, 1, 0.0, "", "", "", 1, "pic.png", 0, "", 100, 3, "", "", 1, null, null, null);
        // The sort value is read for type 7 before the insert; after both inserts the same call
        // returns 2.
        music.materialSort = db.getCustomSortPosition(7);
        db.insertSiteInfo(music);
        SiteInfoBean theme = new SiteInfoBean(0, "", "http://127.0.0.1/y", dir.getPath(), "101", 0, "Sunny Day", "icon.png",
                "101", 301, 5, 0, 1, 0.0, "", "", "", 1, "pic.png", 0, "", 100, 3, "", "", 1, null, null, null);
        db.insertSiteInfo(theme);

        List<Material> found = db.getMaterialsByType(7);
        assertEquals(1, found.size());
        assertEquals(301, found.get(0).getId());
        assertEquals("Sunny", found.get(0).getMaterial_name());
        assertEquals(new File(unpacked, "track.mp3").getPath(), found.get(0).getMusicPath());
        assertTrue(db.getSiteInfoMap().containsKey("101"));
        assertEquals(2, db.getCustomSortPosition(7));

        // Deleting id 301 removes the row, so neither the id lookup nor the type lookup finds it.
        db.deleteById(301);
        assertNull(db.getSiteInfoById(301));
        assertTrue(db.getMaterialsByType(7).isEmpty());
    }
}
