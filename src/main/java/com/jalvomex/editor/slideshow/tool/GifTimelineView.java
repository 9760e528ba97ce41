/*
 * Draws a horizontal timeline of frame thumbnails with GIF sticker ranges laid over it, and lets
 * the user scroll it or drag the selected sticker's handles to trim its start and end times. The
 * playhead stays at centerX while currentTimeline, a pixel offset, moves the content; sticker
 * millisecond times become pixels through msecPerFrame and frameWidth. onTouchEvent sets
 * touchMode, selectedSticker and selectedSide, and onDraw reads them to choose the highlight and
 * the handle order. Changes go out through TimelineListener: the time and sticker under the
 * playhead while scrolling, progress and end of a trim, and a seek when a scroll stops.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class GifTimelineView extends BaseTimelineView {

    private TimelineListener timelineListener;
    /**
     * Starts as TOUCH, meaning a drag scrolls; ACTION_DOWN sets SLIDE when a handle of the
     * selected sticker is hit, and every gesture end puts it back to TOUCH.
     */
    private GestureState touchMode = GestureState.TOUCH;
    /**
     * Sticker whose range is outlined and whose handles can be dragged; null means no selection,
     * and any scroll drag clears it.
     */
    private FxStickerEntity selectedSticker;
    private final String tag = "GifTimelineView";

    public interface TimelineListener {
        void onTouchDown(GifTimelineView timeline);

        /**
         * time is in seconds; every call in this class passes false for isFinished.
         */
        void onSeek(boolean isFinished, float time);

        void onTimeChanged(int current);

        /**
         * side is 0 for the left (start) handle and 1 for the right (end) handle; sent on each
         * move while trimming, with the sticker's times already clamped.
         */
        void onStickerTrimming(int side, FxStickerEntity sticker);

        /**
         * Sent once when the trim gesture ends, using the same side encoding.
         */
        void onStickerTrimmed(int side, FxStickerEntity sticker);

        void onStickerSelected(FxStickerEntity sticker);
    }

    public GifTimelineView(Context context) {
        super(context);
        // Each constructor loads the handle bitmaps under the same key, so all three construction
        // paths draw the same handles.
        loadHandleBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadHandleBitmaps("GifTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling so the finger takes over the timeline at once.
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTouchDown(this);
                }
                // Keeps a scrolling parent from taking the horizontal drag; this is released again
                // on ACTION_UP or ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);

                // leftPadding holds the previous x for move deltas, and rightPadding keeps the
                // down position.
                leftPadding = event.getX();
                rightPadding = leftPadding;
                // hitTestSide needs a non-null selectedSticker; without a selection, touchMode
                // stays TOUCH, as the last gesture end left it.
                if (selectedSticker != null) {
                    selectedSide = hitTestSide(event.getX());
                    touchMode = (selectedSide == null ? GestureState.TOUCH : GestureState.SLIDE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase != null) {
                    float curPos = event.getX();
                    float delta = curPos - leftPadding;//绘制的对象偏移距离 position

                    // Moves under 0.01 px return early without updating leftPadding, so tiny
                    // movements add up until they pass the threshold.
                    if (Math.abs(delta) < 0.01) {
                        return true;
                    }

                    updateFlingSpeed(delta);

                    // Scroll mode: dragging right moves the content right, which means back in
                    // time, so delta is subtracted. The selection is dropped and the offset is
                    // clamped to [0, totalWidth].
                    if (touchMode == GestureState.TOUCH || touchMode == GestureState.CLICK) {//移动时间轴
                        selectedSticker = null;
                        currentTimeline -= delta;
                        if (currentTimeline < 0) {
                            currentTimeline = 0;
                        } else if (currentTimeline > totalWidth) {
                            currentTimeline = totalWidth;
                        }
                    } else if (touchMode == GestureState.SLIDE && selectedSticker != null) {
                        //如果超出边界，移动播放时间轴
                        if (curPos < edgeWidth && delta < 0) {
                            // Auto-scroll while trimming near the left edge: scale runs from 0 at
                            // edgeWidth to 1 at x = 0. For example, edgeWidth 100 and x 25 give
                            // 0.75, so with shortMargin 20 the view scrolls 15 px, and the same 15
                            // px is taken off delta so the handle keeps pace with the content.
                            if (currentTimeline >= shortMargin) {
                                float scale = (edgeWidth - curPos) / edgeWidth;
                                delta -= shortMargin * scale;
                                currentTimeline -= shortMargin * scale;
                            } else {
                                // When less than shortMargin is left before the start, the view
                                // scrolls only to 0 and the remaining offset is taken off delta.
                                delta -= currentTimeline;
                                currentTimeline = 0;
                            }
                        } else if (curPos > displayMetrics.widthPixels - edgeWidth && delta > 0) {
                            // Near the right edge the same is done mirrored; when less than
                            // shortMargin remains, the view jumps straight to totalWidth without
                            // scaling.
                            if (currentTimeline + shortMargin > totalWidth) {
                                delta += totalWidth - currentTimeline;
                                currentTimeline = totalWidth;
                            } else {
                                // scale is 0 at widthPixels - edgeWidth and 1 at the right screen
                                // edge.
                                float scale = (edgeWidth - displayMetrics.widthPixels + curPos) / edgeWidth;
                                delta += shortMargin * scale;
                                currentTimeline += shortMargin * scale;
                            }
                        }

                        // The pixel delta, including any auto-scroll, becomes the time shift for
                        // the dragged edge.
                        int offset = timelineToMsec(delta);//毫秒
                        if (selectedSide == Side.LEFT) {
                            selectedSticker.gVideoStartTime += offset;
                            // The start may not come closer than clipMinMsec to the end; the check
                            // against 0 runs last, so it wins when the end is below clipMinMsec.
                            int rightBound = selectedSticker.gVideoEndTime - clipMinMsec;
                            if (selectedSticker.gVideoStartTime > rightBound) {
                                selectedSticker.gVideoStartTime = rightBound;
                            }
                            if (selectedSticker.gVideoStartTime < 0) {
                                selectedSticker.gVideoStartTime = 0;
                            }
                        } else {
                            selectedSticker.gVideoEndTime += offset;
                            // The end stays at least clipMinMsec after the start and no later than
                            // the time at totalWidth; that upper clamp runs last and wins if the
                            // two conflict.
                            int leftBound = selectedSticker.gVideoStartTime + clipMinMsec;
                            if (selectedSticker.gVideoEndTime < leftBound) {
                                selectedSticker.gVideoEndTime = leftBound;
                            }
                            int rightBound = timelineToMsec(totalWidth);
                            if (selectedSticker.gVideoEndTime > rightBound) {
                                selectedSticker.gVideoEndTime = rightBound;
                            }
                        }

                        if (timelineListener != null) {
                            timelineListener.onStickerTrimming(selectedSide == Side.LEFT ? 0 : 1, selectedSticker);
                        }
                    }
                    invalidate();
                    // The reference point moves only here, so the next delta is measured from this
                    // position.
                    leftPadding = curPos;//参与计算2次的落点位置

                    // After a scroll, which clears the selection in TOUCH mode, the time and the
                    // sticker under the playhead are reported; a trim reports only through
                    // onStickerTrimming.
                    if (timelineListener != null
                            && touchMode != GestureState.SLIDE && selectedSticker == null) {
                        FxStickerEntity sticker = findStickerNear(timelineToMsec(currentTimeline));
                        timelineListener.onTimeChanged(getTimeline());
                        timelineListener.onStickerSelected(sticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A trim ends with one onStickerTrimmed call; the sticker stays selected and
                // selectedSide is not cleared.
                if (touchMode == GestureState.SLIDE && selectedSticker != null
                        && timelineListener != null) {
                    timelineListener.onStickerTrimmed(selectedSide == Side.LEFT ? 0 : 1, selectedSticker);
                    touchMode = GestureState.TOUCH;
                } else {
                    // Any other gesture end resets the drag state. A slow release snaps the
                    // selection to the sticker under the playhead and seeks there, while a fast
                    // one hands off to the fling.
                    leftPadding = 0.0f;
                    float moveDistance = event.getX() - rightPadding;
                    selectedSide = null;
                    touchMode = GestureState.TOUCH;
                    if (!isFlingSpeedHigh()) {
                        int position = timelineToMsec(currentTimeline);
                        selectedSticker = findStickerNear(position);
                        if (timelineListener != null) {
                            // position is in milliseconds and onSeek takes seconds.
                            timelineListener.onSeek(false, position / 1000.0f);
                        }
                    } else {
                        //fling operation on velocity
                        continueFling();
                    }
                }

                invalidate();
                // Gives interception back to the parent for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return true;
    }

    /**
     * Returns the handle of selectedSticker within handleSpacing of x, or null; callers must
     * ensure selectedSticker is non-null. When the two handle zones overlap, a touch past the
     * first sixth of the view and left of rightPos picks LEFT, and other touches right of leftPos
     * try RIGHT first. For example, with leftPos 200, rightPos 220, handleSpacing 30 and viewWidth
     * 1080, x 210 gives LEFT and x 225 gives RIGHT.
     */
    @Override
    protected Side hitTestSide(float x) {
        // Screen x of the start: the playhead sits at centerX, currentTimeline shifts the content
        // left, and the start time becomes pixels via msecPerFrame / frameWidth, truncated to int.
        // onDraw uses the same formula, so the hit zones match what is drawn.
        float leftPos = -currentTimeline * 1f + centerX + (int) (selectedSticker.gVideoStartTime * msecPerFrame * 1f / frameWidth);
        int stickLen = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1f * msecPerFrame / frameWidth);
        float rightPos = stickLen + leftPos;

        Side side = null;
        if (x > viewWidth / 6 && x < rightPos) {
            if (x > leftPos - handleSpacing && x < leftPos + handleSpacing) {// LEFT HANDLE TOUCH
                side = Side.LEFT;
            } else if (x > rightPos - handleSpacing && x < rightPos + handleSpacing) {// RIGHT HANDLE TOUCH
                side = Side.RIGHT;
            }
        } else if (x > leftPos && x > rightPos - handleSpacing && x < rightPos + handleSpacing) {// RIGHT HANDLE TOUCH
            side = Side.RIGHT;
        } else if (x > leftPos - handleSpacing && x < leftPos + handleSpacing) {// LEFT HANDLE TOUCH
            side = Side.LEFT;
        }

        return side;
    }

    /**
     * Paints the thumbnails, the sticker ranges, the playhead and, for the selected sticker, its
     * outline and handles, all placed relative to the playhead at centerX.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing can be laid out without a database or with an empty timeline.
        if (mediaDatabase == null || totalWidth == 0)
            return;

        int[] visibleIndiciesRange = calcFrameRange(currentTimeline);

        setPaint(5);

        float startFrameLeft = -currentTimeline + centerX + visibleIndiciesRange[0] * msecPerFrame;
        float xPos = startFrameLeft;
        // Screen x where the timeline ends; sticker rectangles and handles are clipped to it.
        float xPosEnd = -currentTimeline + centerX + totalWidth;

        if (frameBitmaps != null && frameBitmaps.size() > 0) {
            // The strip is right-aligned to the end of frameBitmaps: needNum whole thumbnails fit,
            // plus one for a remainder, and the needX leftover pixels come from the right part of
            // the bitmap before them. For example, with drawWidth 250, frameBitmapWidth 100, no
            // remainder and 5 bitmaps, needNum is 2, bitmapIndex 3 and needX 50, so bitmap 2's
            // right 50 px go at xPos and bitmaps 3 and 4 at xPos+50 and xPos+150.
            int drawWidth = Math.round(xPosEnd - xPos - remainderPixels);
            int needNum = drawWidth / frameBitmapWidth;
            if (remainderPixels > 0) {
                needNum += 1;
            }
            int bitmapIndex = frameBitmaps.size() - needNum;
            int needWidth = drawWidth % frameBitmapWidth;
            int needX = Math.round(needWidth);
            // The partial slice needs a bitmap before bitmapIndex; the post-increment leaves
            // bitmapIndex where it was.
            if (needX > 0 && bitmapIndex > 0) {
                bitmapIndex--;
                Bitmap bitmap = frameBitmaps.get(bitmapIndex++);
                if (bitmap != null) {
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap, bitmap.getWidth() - needX, 0, needX, bitmap.getHeight()), xPos, topOffset + 0, null);
                }
            }
            // Clamps when more thumbnails are needed than exist.
            if (bitmapIndex < 0) {
                bitmapIndex = 0;
            }
            // The loop runs up to frameCount, so frameCount must not exceed frameBitmaps.size();
            // each full bitmap is shifted right by the slice width needX.
            for (int i = bitmapIndex; i < frameCount; i++) {
                int temp = i - bitmapIndex;
                Bitmap bitmap = frameBitmaps.get(i);
                if (bitmap != null)
                    canvas.drawBitmap(bitmap, temp * frameBitmapWidth + (needX + xPos), topOffset + 0, null);
            }
        }

        float curLeftPos = 0.0f;
        float rightPos1 = 0.0f;
        float curRightPos = 0.0f;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> superTempSoundList = mediaDatabase.getGifStickerList();
            for (int i = 0; i < superTempSoundList.size(); i++) {
                FxStickerEntity anim_id = superTempSoundList.get(i);
                float stickerLeft = -currentTimeline * 1f + centerX + (int) (anim_id.gVideoStartTime * msecPerFrame * 1f / frameWidth);
                float stickerRight = (int) ((anim_id.gVideoEndTime - anim_id.gVideoStartTime) * 1f * msecPerFrame / frameWidth) + stickerLeft;

                // Stops at the first sticker starting beyond the timeline end, so stickers after
                // it in the list are not drawn.
                if (stickerLeft > xPosEnd) {
                    break;
                }

                // A sticker running past the end has its gVideoEndTime rewritten to end at
                // xPosEnd, so drawing changes the stored time.
                if (stickerRight > xPosEnd) {
                    anim_id.gVideoEndTime = (int) ((xPosEnd - stickerLeft) * frameWidth / msecPerFrame) + anim_id.gVideoStartTime;
                    rightPos1 = xPosEnd;
                } else {
                    rightPos1 = stickerRight;
                }

                // The selected sticker's drawn bounds are kept for the outline below; they stay 0
                // if the loop never reached it.
                if (selectedSticker != null && anim_id.equals(selectedSticker)) {
                    setPaint(4);
                    curLeftPos = stickerLeft;
                    curRightPos = rightPos1;
                } else {
                    setPaint(0);
                }
                canvas.drawRect(stickerLeft, 0.0f + topOffset, rightPos1, viewBottom, paint);
            }
        }

        //draw timeline
        if (touchMode != GestureState.SLIDE) {
            // The playhead line and marker are hidden while a handle is being dragged.
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        if (selectedSticker != null) {
            // Outline: 1 px lines along the top and bottom of the selected range.
            if (!dragSelect && (touchMode == GestureState.CLICK || touchMode == GestureState.SLIDE || touchMode == GestureState.TOUCH)) {
                paint.setColor(seekBarColor);

                canvas.drawRect(curLeftPos, 0.0f + topOffset, curRightPos, 0.0f + topOffset + 1, paint);
                canvas.drawRect(curLeftPos, viewBottom - 1, curRightPos, viewBottom, paint);

                float leftPos = -currentTimeline + centerX + (int) (selectedSticker.gVideoStartTime * msecPerFrame * 1f / frameWidth);
                int stickLen = (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1f * msecPerFrame / frameWidth);
                float rightPos = stickLen + leftPos;

                // Handles are clipped to the timeline end, and the left handle never passes the
                // right one.
                if (rightPos > xPosEnd)
                    rightPos = xPosEnd;
                if (leftPos > rightPos) {
                    leftPos = rightPos;
                }

                // The dragged handle is drawn last, highlighted and on top. At rest the left
                // handle lies on top unless it is in the first sixth of the view, which matches
                // hitTestSide's priority.
                if (touchMode == GestureState.SLIDE && selectedSide == Side.LEFT) {
                    drawHandle(rightPos, false, canvas, Side.RIGHT);
                    drawHandle(leftPos, true, canvas, Side.LEFT);
                } else if (touchMode == GestureState.SLIDE && selectedSide == Side.RIGHT) {
                    drawHandle(leftPos, false, canvas, Side.LEFT);
                    drawHandle(rightPos, true, canvas, Side.RIGHT);
                } else {
                    if (leftPos <= viewWidth / 6) {
                        drawHandle(leftPos, false, canvas, Side.LEFT);
                        drawHandle(rightPos, false, canvas, Side.RIGHT);
                    } else {
                        drawHandle(rightPos, false, canvas, Side.RIGHT);
                        drawHandle(leftPos, false, canvas, Side.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Only clears the selection and redraws; no frames are built here.
     */
    public void buildFrameList() {
        selectedSticker = null;
        invalidate();
    }

    /**
     * Returns the sticker whose [start, end) millisecond range holds position, choosing the
     * highest sort when several overlap. On a tie the earliest in list order wins, and the result
     * is null if none match.
     */
    public FxStickerEntity createFrameBitmap(int position) {
        FxStickerEntity nearestSticker = null;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            for (FxStickerEntity s : mediaDatabase.getGifStickerList()) {
                if (position >= s.gVideoStartTime && position < s.gVideoEndTime
                        && (nearestSticker == null || s.sort > nearestSticker.sort)) {
                    nearestSticker = s;
                }
            }
        }

        return nearestSticker;
    }

    /**
     * Counts the stickers whose [start, end) range holds position, the same test as
     * createFrameBitmap.
     */
    public int countStickersAt(int position) {
        int count = 0;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            for (FxStickerEntity s : mediaDatabase.getGifStickerList()) {
                if (position >= s.gVideoStartTime && position < s.gVideoEndTime) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Selects gvs (null clears the selection) and leaves trim mode.
     */
    public void setCurStickerEntity(FxStickerEntity gvs) {
        selectedSticker = gvs;
        touchMode = GestureState.TOUCH;
        invalidate();
    }

    /**
     * sec is turned into whole milliseconds by truncation; only when isSeek is true does the
     * result also become the selection.
     */
    public FxStickerEntity selectStickerAtSeconds(boolean isSeek, float sec) {
        FxStickerEntity nearestSticker = findStickerNear((int) (sec * 1000));
        if (isSeek) {
            selectedSticker = nearestSticker;
            invalidate();
        }

        return nearestSticker;
    }

    /**
     * Like createFrameBitmap, but the end is inclusive, so a position equal to gVideoEndTime still
     * matches; every touch and scroll path here uses this lookup.
     */
    public FxStickerEntity findStickerNear(int position) {
        FxStickerEntity nearestSticker = null;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            for (FxStickerEntity s : mediaDatabase.getGifStickerList()) {
                if (position >= s.gVideoStartTime && position <= s.gVideoEndTime
                        && (nearestSticker == null || s.sort > nearestSticker.sort)) {
                    nearestSticker = s;
                }
            }
        }

        return nearestSticker;
    }

    /**
     * Linear scan that returns the first sticker with a matching id, or null.
     */
    public FxStickerEntity findStickerById(int stickerId) {
        if (mediaDatabase == null) return null;

        List<FxStickerEntity> stickers = mediaDatabase.getGifStickerList();
        if (stickers != null) {
            for (FxStickerEntity s : stickers) {
                if (s.id == stickerId) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Uses the seconds fields startTime and endTime instead of the millisecond ones, with a
     * half-open range; the highest sort wins.
     */
    public FxStickerEntity findStickerAtSeconds(float sec) {
        FxStickerEntity sticker = null;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            for (FxStickerEntity s : mediaDatabase.getGifStickerList()) {
                if (sec >= s.startTime && sec < s.endTime
                        && (sticker == null || s.sort > sticker.sort)) {
                    sticker = s;
                }
            }
        }
        return sticker;
    }

    /**
     * Copies the seconds timing into the millisecond fields with truncation (1.2345 s becomes 1234
     * ms), selects the sticker and always returns true.
     */
    public boolean applyStickerTiming(FxStickerEntity sticker) {
        sticker.gVideoStartTime = (int) (sticker.startTime * 1000);
        sticker.gVideoEndTime = (int) (sticker.endTime * 1000);
        selectedSticker = sticker;
        invalidate();
        return true;
    }

    public void seekToTime(int position, boolean needNotify) {
        // Converts milliseconds to a pixel offset, the inverse of the sticker formula: with
        // frameWidth 1000 and msecPerFrame 100, 2500 ms gives 250.
        currentTimeline = (int) (position * 1f / frameWidth * msecPerFrame);
        invalidate();
        // With needNotify false the view moves without telling the listener.
        if (needNotify && timelineListener != null) {
            FxStickerEntity sticker = findStickerNear(position);
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onStickerSelected(sticker);
        }
    }

    public void setOnTimelineListener(TimelineListener l) {
        timelineListener = l;
    }

    /**
     * Each call reports the time and the sticker under the playhead; when fastScrollMoving and
     * isDoingInertiaMoving are both true, it also selects that sticker and seeks to it.
     */
    @Override
    protected void onTimelineScroll(boolean isDoingInertiaMoving) {
        if (timelineListener != null) {
            // The value is in milliseconds; onSeek below divides it by 1000.
            int seconds = timelineToMsec(currentTimeline);
            FxStickerEntity sticker = findStickerNear(seconds);
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onStickerSelected(sticker);
            Logger.logInfo(tag, "GifTimelineView.refreshUI isDoingInertiaMoving:" + fastScrollMoving + " isUp:" + isDoingInertiaMoving);
            if (fastScrollMoving && isDoingInertiaMoving) {
                selectedSticker = sticker;
                timelineListener.onSeek(false, seconds / 1000.0f);
            }
        }
    }
}
