/*
 * Stand-in for VlcMediaPlayer, the native VLC player of the library org.stagex.danmaku, which is not
 * rebuilt here: it plays through Android's MediaPlayer like DefMediaPlayer, under its own class name
 * (callers tell the players apart by class name).
 */
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends DefMediaPlayer {
}
