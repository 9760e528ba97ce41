/*
 * Plain mutable holder for one clip's layer, trim frame range, scale, speed, reverse flag and
 * alpha, with no logic or validation of its own.
 */
package com.jalvomex.editor.slideshow.entity;

public class ClipParams {

    public int layer;
    /**
     * 裁剪开始帧
     */
    public int startFrame;
    /**
     * 裁剪结束帧
     */
    public int endFrame;
    /**
     * 画面缩放比例
     */
    public float scale;
    /**
     * 播放速度
     */
    public float speed;
    /**
     * 是否进行了倒放
     */
    public boolean reversed;
    /**
     * 图片透明度
     */
    public float alpha;

}
