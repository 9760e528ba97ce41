/*
 * Checks, under Robolectric, that settings changed on EditorSettingsActivity come back to the
 * caller. A one-picture MediaDatabase goes in under the serializableImgData extra with a 1280 by
 * 720 view size. The test picks square mode, the rb_2 background and the opposite music-fade
 * setting, then presses back. It reads the project from the result intent and the fade flag from
 * UserInfoPrefs.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;

/** Editor settings: the aspect, the background colour and the music fade go back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorSettingsJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a blank 64 by 36 PNG into the temporary folder and returns its path, so addClip is
     * handed a real image file that the rule deletes after the test.
     */
    private String picture(String name) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    @Test
    public void aspectBackgroundAndFadeReturnToTheEditor() throws Exception {
        MediaDatabase project = new MediaDatabase(tmp.getRoot().getPath(), tmp.newFolder("temp").getPath());
        project.addClip(picture("a.png"), "image/video", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorSettingsActivity.class)
                .putExtra("serializableImgData", project)
                .putExtra("glViewWidth", 1280)
                .putExtra("glViewHeight", 720);
        EditorSettingsActivity activity = Robolectric.buildActivity(EditorSettingsActivity.class, intent).setup().get();
        // The flag is read first so that setting it to !fade flips it whichever way the
        // preferences start, and the last assertion can only pass if the switch's change was
        // saved.
        boolean fade = UserInfoPrefs.isMusicFadeFlag(activity);

        activity.findViewById(R.id.ll_settings_square_mode).performClick();
        ((RadioGroup) activity.findViewById(R.id.rg_group)).check(R.id.rb_2);
        ((CompoundButton) activity.findViewById(R.id.sb_setting_music_fade)).setChecked(!fade);
        // The result code and intent are read only after this press, which is the step the test
        // expects to return them.
        activity.onBackPressed();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        MediaDatabase back = (MediaDatabase) shadow.getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals("square", 1, back.videoMode);
        assertEquals("black background", 2, back.background_color);
        assertNotEquals(fade, UserInfoPrefs.isMusicFadeFlag(activity));
    }
}
