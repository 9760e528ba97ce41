/*
 * Starts the crop screen the way a caller would: the UCrop builder, set to lossless PNG, launches
 * it from a plain activity. The intent Robolectric recorded is then used to build UCropActivity.
 * One test crops a 40 x 30 image without moving it and checks the OK result, the returned Uri and
 * the written size. The other points at a file that does not exist and expects the screen to close
 * at once with RESULT_ERROR and an error attached.
 */
package com.jalvomex.editor.slideshow.ucrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UCropTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric only records the start request, so the intent is captured from the caller's
     * shadow and the test builds the crop activity itself. The request code must be REQUEST_CROP.
     */
    private Intent startCrop(Uri source, Uri output) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UCrop.Options options = new UCrop.Options();
        // PNG at quality 100 keeps the output lossless, so the decoded file can be compared by
        // size.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        UCrop.of(source, output).withOptions(options).start(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        return started.intent;
    }

    @Test
    public void cropScreenWritesTheImageAndReturnsItsUri() throws Exception {
        File picture = tmp.newFile("in.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Uri output = Uri.fromFile(new File(tmp.getRoot(), "out.png"));
        Intent intent = startCrop(Uri.fromFile(picture), output);
        ActivityController<UCropActivity> controller = Robolectric.buildActivity(UCropActivity.class, intent).setup();
        // The crop runs without any user change to the crop area, so the output keeps the source's
        // 40 x 30.
        controller.get().cropAndFinish();

        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output, UCrop.getOutput(shadow.getResultIntent()));
        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertEquals(40, written.getWidth());
        assertEquals(30, written.getHeight());
    }

    @Test
    public void unreadableSourceReturnsTheError() {
        Uri output = Uri.fromFile(new File(tmp.getRoot(), "out.png"));
        // missing.png is never created, so the source cannot be read.
        Intent intent = startCrop(Uri.fromFile(new File(tmp.getRoot(), "missing.png")), output);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, intent).setup().get();
        // The screen is already finishing once setup returns; no user action is needed to get the
        // error result.
        assertTrue(crop.isFinishing());
        assertEquals(UCrop.RESULT_ERROR, shadowOf(crop).getResultCode());
        assertNotNull(UCrop.getError(shadowOf(crop).getResultIntent()));
    }
}
