/*
 * Carries one bus message: the integer channel it was published on and an arbitrary payload
 * object, which can be replaced after construction.
 */
package com.jalvomex.editor.slideshow.bus;

/**
 * Bus消息实体
 */
public class BusMessage {

    // 消息通道
    private int     channel;
    //消息数据
    private Object  payload;

    public BusMessage(int channel, Object message) {
        this.channel = channel;
        setPayload(message);
    }

    public int getChannel() {
        return channel;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
