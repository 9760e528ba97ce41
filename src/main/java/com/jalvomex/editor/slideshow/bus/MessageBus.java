/*
 * Routes payloads to listeners by positive channel number through one lazily created instance. A
 * publish starts a new thread that checks every 3 seconds until at least one listener is
 * registered for the channel. It then posts a BusMessage to a Handler on the main looper. The
 * handler calls every listener registered on that channel at delivery time, so listeners always
 * run on the main thread. addListener and removeListener change the shared channel map while
 * holding lock; channels of zero or less are refused everywhere.
 */
package com.jalvomex.editor.slideshow.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息总线
 *
 * <p>
 * 消息发布者使用<code>MessageBus</code>的<code>publish</code>方法来发送消息，消息订阅者可以通过
 * <code>MessageBus的addListener</code>方法来添加订阅通道监听器
 */
public class MessageBus {

    // 默认的渠道Id
    private final int                           defaultId;
   // 消息实例
    private static MessageBus instance = null;
    // 订阅通道<通道码,监听器>
    private Map<Integer, List<MessageListener>> listeners;

    /**
     * Guards changes to listeners in addListener and removeListener; publish holds it only while
     * starting the delivery thread.
     */
    private final Object                        lock   = new Object();
    private Handler                             handler;

    private MessageBus() {
        defaultId = 0;
        listeners = new HashMap<Integer, List<MessageListener>>();

        // Bound to the main looper, so onMessage runs on the UI thread no matter which thread
        // published.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Code 0 is the only message code deliverAsync sends.
                case 0:
                    final BusMessage message = BusMessage.class.cast(msg.obj);
                    final int channel = message.getChannel();
                    // 检查是否已经注册该通道
                    if (listeners.containsKey(channel)) {
                        // Iterates over a copy, so a listener may add or remove listeners inside
                        // onMessage without a ConcurrentModificationException.
                        for (MessageListener l : new ArrayList<MessageListener>(listeners.get(channel))) {
                            l.onMessage(message);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * The first call builds the bus and its main-looper handler; later calls return the same
     * object.
     */
    public static MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }

        return instance;
    }

    /**
     * Returns true when the listener is registered afterwards, including when it already was, and
     * false for a null listener or a channel of zero or less.
     */
    public boolean addListener(Integer channel, MessageListener listener) {
        boolean result = false;

        if (channel.intValue() > 0 && listener != null) {
            synchronized (lock) {
                List<MessageListener> ls = null;
                if (listeners.containsKey(channel)) {
                    ls = listeners.get(channel);
                    // 如果已经包含了
                    if (ls.contains(listener)) {
                        // Returning here releases lock and keeps a listener from being added twice
                        // to one channel.
                        return true;
                    }
                } else {
                    ls = new ArrayList<MessageListener>();
                }
                ls.add(listener);
                // Needed only when the list is new; putting an existing list back changes nothing.
                listeners.put(channel, ls);
                result = true;
            }
        }

        return result;
    }

    /**
     * 分发消息
     *
     * @param channel
     *          消息通道
     * @param payload
     *          消息数据
     * @return 始终为false
     */
    public boolean publish(int channel,  Object payload) {
        boolean bRet = false;
        // A channel of zero or less is dropped without starting a thread.
        if(channel > 0) {
            synchronized(lock) {
                Logger.logDebug("myIMsgListener","publish start");
                // The lock covers only the thread start; the waiting happens outside it, so
                // publish does not block.
                deliverAsync(channel, payload);
            }
        }

        return bRet;
    }

    /** 异步消息分发 */
    private void deliverAsync(final int channel, final  Object payload) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Logger.logDebug("myIMsgListener","publish  run");
                // If no listener ever registers on the channel, this thread keeps looping and
                // holds the payload; an interrupt is only printed and the wait goes on.
                while(!listeners.containsKey(channel))
                {
                    try {
                        Logger.logDebug("myIMsgListener","publish  run wait");
                        sleep(3000);//如果listeners中没有该channel则一直等待直到获取成功
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.logDebug("myIMsgListener","publish  run success");
                // 发送数据给handler
                Message m = new Message();
                // Example: publish(5, x) with the first channel-5 listener added 4 s later is
                // checked at about 0, 3 and 6 s, then delivered after roughly 6 s.
                BusMessage msgBus = new BusMessage(channel, payload);
                m.what = 0;
                m.obj = msgBus;
                handler.sendMessage(m);
            }
        }
         .start();
    }

    /**
     * 移除消息通道监听器
     *
     * @param channel
     *          消息通道
     * @param listener
     *          消息侦听器
     * @return 通道已注册时为true
     */
    public boolean removeListener(int channel, MessageListener listener) {
        // Returns true whenever the channel has a list, even if the listener was not in it.
        boolean bRet = false;
        if(channel > 0) {
            synchronized(lock) {
                if(listeners.containsKey(channel)) {
                    listeners.get(channel).remove(listener);
                    if(listeners.get(channel).size() == 0) {
                        // Dropping the emptied channel means a later publish on it waits again
                        // until a new listener registers.
                        listeners.remove(channel);
                    }
                    return true;
                }
            }
        }

        return bRet;
    }



}
