/*
 * Tests MessageBus, reached through getInstance: the order of delivery within a channel, a
 * duplicate registration, removal, and refused arguments. Each listener writes
 * name:channel:payload into a synchronized list, because the callbacks write to it while the test
 * thread reads it. awaitDeliveries idles the main looper between short sleeps until enough entries
 * arrive.
 */
package com.jalvomex.editor.slideshow.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private MessageListener listener(final String name) {
        return new MessageListener() {
            @Override
            public void onMessage(BusMessage message) {
                heard.add(name + ":" + message.getChannel() + ":" + message.getPayload());
            }
        };
    }

    /** Runs the main looper until the expected number of deliveries arrived. */
    private void awaitDeliveries(int count) throws InterruptedException {
        // Waits at most 5 s and returns quietly on timeout, so the assertions that follow are what
        // fail. Each pass idles the main looper so that deliveries posted there run.
        long end = System.currentTimeMillis() + 5000;
        while (heard.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversToTheListenersOfTheChannelInTheOrderTheyRegistered() throws Exception {
        MessageBus bus = MessageBus.getInstance();
        MessageListener first = listener("first");
        MessageListener second = listener("second");
        assertTrue(bus.addListener(101, first));
        assertTrue(bus.addListener(101, second));
        // The bus accepts the second add of the same listener, yet the exact check at 304 shows
        // only one delivery to it.
        assertTrue("registering twice keeps one entry", bus.addListener(101, first));
        assertTrue(bus.addListener(102, listener("other")));

        bus.publish(101, "clip saved");
        awaitDeliveries(2);
        // The extra wait and idle give a third, duplicate delivery time to show up before the list
        // is compared exactly.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first:101:clip saved, second:101:clip saved]", heard.toString());

        assertTrue(bus.removeListener(101, first));
        bus.publish(101, 7);
        awaitDeliveries(3);
        // Index 2 is the third record: after first was removed, only second heard the payload 7.
        assertEquals("second:101:7", heard.get(2));
        assertEquals(3, heard.size());
        // The bus is shared through getInstance, so these removals keep the registrations from
        // reaching later tests.
        bus.removeListener(101, second);
        bus.removeListener(102, null);
    }

    @Test
    public void refusesChannelsBelowOneAndMissingListeners() {
        MessageBus bus = MessageBus.getInstance();
        // Channels 0 and below are refused, as is a null listener.
        assertFalse(bus.addListener(0, listener("zero")));
        assertFalse(bus.addListener(-3, listener("negative")));
        assertFalse(bus.addListener(5, null));
        assertFalse("nothing is registered on the channel", bus.removeListener(6, listener("none")));
    }
}
