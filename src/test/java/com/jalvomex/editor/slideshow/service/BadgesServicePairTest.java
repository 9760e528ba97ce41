/*
 * Checks a chain of service starts: boot starts BadgesService, BadgesService and BadgesServiceProt
 * start each other, and destroying the partner leads through a broadcast to BadgesService starting
 * again. Robolectric only records start requests and does not run the services, so each hop builds
 * the service from the recorded intent, calls startCommand, and then reads the next recorded
 * start. nextStarted passes over unrelated services started along the way.
 */
package com.jalvomex.editor.slideshow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgesServicePairTest {

    @Test
    public void bootStartsTheBadgeServiceWhichStartsItsPartnerAndBack() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(boot);
        // Every receiver registered for the boot intent is invoked directly.
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(app, boot);
        }
        // The first recorded start must already be the badge service, because nothing is skipped
        // here.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("boot starts the badge service", started);
        assertEquals(BadgesService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(BadgesService.class, started).create().startCommand(0, 1);
        Intent partner = nextStarted(app, BadgesServiceProt.class);
        assertNotNull("the badge service starts its partner", partner);

        Robolectric.buildService(BadgesServiceProt.class, partner).create().startCommand(0, 1);
        assertNotNull("the partner starts the badge service back", nextStarted(app, BadgesService.class));
    }

    @Test
    public void theEndingPartnerHasTheBadgeServiceStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<BadgesServiceProt> partner =
                Robolectric.buildService(BadgesServiceProt.class).create().startCommand(0, 1);
        // Drains the start requests made by the partner's own start, so that only starts caused by
        // destroy remain in the queue.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        partner.destroy();
        // destroy only sends the restart broadcast; idling the main looper delivers it so that its
        // start request is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull("its restart broadcast starts the badge service", nextStarted(app, BadgesService.class));
    }

    /** The next started service of that class; other services started on the way (push) are passed over. */
    private static Intent nextStarted(Application app, Class<?> cls) {
        // Scanning consumes the queue, so intents passed over are gone for later calls. Returns
        // null once the queue is empty.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
