/*
 * Drives MyPushIntentService with a JSON message in its "body" extra, as the push SDK delivers it.
 * The posted notification is then read through the shadow NotificationManager, always at id 1001.
 * The tests check that the tap intent goes to MyOpenNotificationService carrying the message and
 * action extras, and that the delete intent carries action type 0. They also check that a second
 * push within a day is dropped unless "force" is "1", and that an activity outside the app gets
 * custom type 0.
 */
package com.jalvomex.editor.slideshow.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * An activity name inside the app's own package, the case that the tests expect to yield
     * custom type 3.
     */
    private static final String PAGE = "com.jalvomex.editor.slideshow.activity.MaterialActivity";
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /** A push as the push SDK hands it to the app's push service. */
    private void push(JSONObject extra, String activity) throws Exception {
        // The body has the title, text and target activity; "extra" is added only when one is
        // given, so a null extra means a plain push.
        JSONObject body = new JSONObject().put("title", "New stickers").put("text", "Open the store")
                .put("activity", activity);
        JSONObject message = new JSONObject().put("body", body);
        if (extra != null) {
            message.put("extra", extra);
        }
        // Each push builds and creates a new service instance and calls onStartCommand with flags
        // 0 and start id 1.
        Robolectric.buildService(MyPushIntentService.class).create().get()
                .onStartCommand(new Intent().putExtra("body", message.toString()), 0, 1);
    }

    @Test
    public void pushNamingAnActivityShowsANotificationThatOpensIt() throws Exception {
        push(null, PAGE);

        Notification shown = notifications.getNotification(1001);
        assertNotNull(shown);
        // getSavedIntent returns the Intent wrapped in the PendingIntent, so its target and extras
        // can be checked.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MyOpenNotificationService.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("uCustomType", -1));
        assertEquals(1, open.getIntExtra("uActionType", -1));
        assertEquals(PAGE, open.getStringExtra("activity"));
        // The uMessage extra holds the whole message as JSON; parsing it back must give the same
        // activity.
        assertEquals(PAGE, new UMessage(new JSONObject(open.getStringExtra("uMessage"))).activity);
        // dismissing it is reported as such
        assertEquals(0, shadowOf(shown.deleteIntent).getSavedIntent().getIntExtra("uActionType", -1));
    }

    @Test
    public void aSecondPushWithinADayIsDroppedUnlessForced() throws Exception {
        push(null, PAGE);
        // Clearing the shown notification means a null lookup below can only mean the second push
        // posted nothing.
        manager.cancelAll();

        // push() makes a new service each time, so the once-a-day state has to live outside the
        // service instance.
        push(null, PAGE);
        assertNull(notifications.getNotification(1001));

        // force is sent as the string "1"; with it the same push is posted again within the day.
        push(new JSONObject().put("force", "1"), PAGE);
        assertNotNull(notifications.getNotification(1001));
    }

    @Test
    public void anActivityOutsideTheAppOpensTheHomeType() throws Exception {
        push(null, "com.example.other.Screen");

        Intent open = shadowOf(notifications.getNotification(1001).contentIntent).getSavedIntent();
        assertEquals(0, open.getIntExtra("uCustomType", -1));
    }
}
