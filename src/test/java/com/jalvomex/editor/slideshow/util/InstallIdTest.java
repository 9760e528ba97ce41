package com.jalvomex.editor.slideshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InstallIdTest {

    /** A new process: the id held in memory is gone. */
    private static void restart() throws Exception {
        for (String name : new String[]{"cachedId", "idStore"}) {
            Field f = DeviceIdUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void installIdIsKeptAcrossRestarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        restart();
        String id = DeviceIdUtil.getDeviceId(context);
        assertNotNull(id);

        restart();
        assertEquals(id, DeviceIdUtil.getDeviceId(context));

        // the id file is lost: the database still has the id and writes the file again
        restart();
        new File(FileUtil.ID_FILE_PATH).delete();
        assertEquals(id, DeviceIdUtil.getDeviceId(context));
        assertEquals(true, new File(FileUtil.ID_FILE_PATH).exists());

        // both lost: a new id
        restart();
        new File(FileUtil.ID_FILE_PATH).delete();
        context.deleteDatabase("uniplayer");
        assertNotEquals(id, DeviceIdUtil.getDeviceId(context));
    }
}
