/*
 * Stand-in for VlcMediaPlayerv6, the ARMv6 build of the native VLC player of org.stagex.danmaku, which
 * is not rebuilt here: it plays through Android's MediaPlayer like DefMediaPlayer.
 */
package org.stagex.danmaku.player;

public class VlcMediaPlayerv6 extends DefMediaPlayer {
}
