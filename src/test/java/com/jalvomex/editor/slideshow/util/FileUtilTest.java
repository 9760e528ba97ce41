/*
 * Exercises the FileUtil helpers against real files under a JUnit temporary folder. One test walks
 * a single file through copy, rename and delete, one checks how a path is split into base name and
 * extension, and one checks size formatting against a largest unit. Each test writes its own files
 * through the write helper, and the folder rule gives every test a fresh root, so no state passes
 * between tests.
 */
package com.jalvomex.editor.slideshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 bytes to a path under the temporary root, creating any missing
     * parent folders first, and returns the absolute path; a name such as "a/clip.mp4" therefore
     * also creates folder a.
     */
    private String write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(text.getBytes("UTF-8"));
        }
        return f.getAbsolutePath();
    }

    @Test
    public void copiesRenamesAndDeletesFiles() throws Exception {
        String src = write("a/clip.mp4", "video bytes");
        // Folders b and c do not exist yet, so a true result from copyFile shows that it creates
        // the target's folders itself.
        String copy = tmp.getRoot() + "/b/c/copy.mp4";
        assertTrue(FileUtil.copyFile(src, copy));
        assertEquals("video bytes", new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
        // "video bytes" is 11 ASCII characters, so the copy holds 11 UTF-8 bytes.
        assertEquals(11, FileUtil.getFileSize(copy));

        String renamed = tmp.getRoot() + "/d/renamed.mp4";
        assertTrue(FileUtil.renameFile(copy, renamed));
        assertFalse(FileUtil.isFileExist(copy));
        assertTrue(FileUtil.isFileExist(renamed));

        assertTrue(FileUtil.deleteFile(renamed));
        assertFalse(FileUtil.isFileExist(renamed));
        // After the delete the renamed path no longer exists, so copying from it must report
        // false.
        assertFalse("a missing source copies nothing", FileUtil.copyFile(renamed, copy));

        // Removing folder a with its contents also removes the source clip written at the start of
        // the test.
        assertTrue(FileUtil.deleteDir(tmp.getRoot() + "/a"));
        assertFalse(FileUtil.isFileExist(src));
    }

    @Test
    public void namesAndExtensions() {
        // Dots in folder names and inside the base name are ignored: only the text after the last
        // dot of the file name counts, giving mp4.
        assertEquals("mp4", FileUtil.getExtension("/sdcard/My.Video/clip.final.mp4"));
        assertEquals("", FileUtil.getExtension("/sdcard/My.Video/README"));
        assertEquals("clip.final", FileUtil.getFileNameWithoutExt("/sdcard/My.Video/clip.final.mp4"));
        assertEquals("/sdcard/My.Video/clip", FileUtil.getPathWithoutExtension("/sdcard/My.Video/clip.png"));
        assertEquals("/sdcard/My.Video/README", FileUtil.getPathWithoutExtension("/sdcard/My.Video/README"));
        // A leading dot alone is not treated as an extension, so the whole name is kept.
        assertEquals(".hidden", FileUtil.getFileNameWithoutExt("/x/.hidden"));
        assertTrue(FileUtil.hasSpecialSymbols("a:b"));
        assertFalse(FileUtil.hasSpecialSymbols("holiday 2016"));
    }

    @Test
    public void formatsSizesUpToTheLargestUnit() {
        // The arguments are the size in bytes, then the largest unit in bytes. 512 stays in bytes
        // with no decimals, while 1536 / 1024 = 1.5 is shown with two decimals as 1.50KB.
        assertEquals("512B", FileUtil.formatSize(512, 1073741824L));
        assertEquals("1.50KB", FileUtil.formatSize(1536, 1073741824L));
        assertEquals("2.00GB", FileUtil.formatSize(2L << 30, 1073741824L));
        // With the largest unit capped at 1048576 bytes, 2L << 30 = 2147483648 bytes is shown as
        // 2048.00MB instead of 2.00GB.
        assertEquals("2048.00MB", FileUtil.formatSize(2L << 30, 1048576L));
    }
}
