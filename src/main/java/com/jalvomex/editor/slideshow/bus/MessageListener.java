/*
 * Callback the bus calls on the main thread for each delivered message.
 */
package com.jalvomex.editor.slideshow.bus;

public interface MessageListener {

    public void onMessage(BusMessage message);
}
