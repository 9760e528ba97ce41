/*
 * A horizontally scrolling timeline that draws frame thumbnails and the draw-sticker list of
 * mediaDatabase as bars, and lets the user scrub the cursor or drag the start or end handle of the
 * selected sticker. onTouchEvent drives everything: DOWN picks SLIDE when a handle of the selected
 * sticker is hit, MOVE either scrolls currentTimeline or shifts the sticker's gVideo times, and
 * UP/CANCEL reports a resize or selects the sticker under the cursor and seeks. State shared
 * between touch and drawing is currentTimeline, selectedSticker, touchMode and selectedSide, with
 * leftPadding reused as the last touch x. Changes leave the view only through the optional
 * listener.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class DrawStickerTimelineView extends BaseTimelineView {
    private final String logTag = "StickerTimelineView";
    /**
     * May be null; every callback below is guarded by a null check, so the view works without a
     * listener.
     */
    private TimelineListener listener;
    /**
     * Compared with equals against draw-sticker list entries in onDraw; null means no bar is
     * highlighted and no handles are drawn.
     */
    private FxStickerEntity selectedSticker;
    /**
     * TOUCH scrolls the timeline and SLIDE drags a handle; CLICK is handled exactly like TOUCH in
     * both touch and drawing code.
     */
    private GestureState touchMode = GestureState.TOUCH;

    public DrawStickerTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadHandleBitmaps("DrawStickerTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any inertia left from a previous fling is reset so the new gesture starts from a
                // still timeline.
                resetInertia();
                if (listener != null) {
                    listener.onTimelineAttached(this);
                }
                // Keeps the parent from stealing horizontal drags; the request is released again
                // on UP/CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // leftPadding serves as the last touch x between MOVE events, while rightPadding
                // keeps the x of the DOWN event.
                leftPadding = event.getX();
                rightPadding = leftPadding;
                // With no selected sticker touchMode keeps its old value, which UP/CANCEL and
                // setCurStickerEntity always leave as TOUCH.
                if (selectedSticker != null) {
                    selectedSide = hitTestSide(event.getX());
                    if (selectedSide != null) {
                        touchMode = GestureState.SLIDE;
                    } else {
                        touchMode = GestureState.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (touchMode == GestureState.SLIDE && selectedSticker != null && listener != null) {
                    // A handle drag ends with one resize report, 0 for the left handle and 1 for
                    // the right.
                    listener.onStickerResized(selectedSide == Side.LEFT ? 0 : 1, selectedSticker);
                    touchMode = GestureState.TOUCH;
                } else {
                    leftPadding = 0;
                    float moveDistance = event.getX() - rightPadding;
                    selectedSide = null;
                    touchMode = GestureState.TOUCH;

                    // A slow release selects the sticker under the cursor and seeks in seconds,
                    // e.g. 2500 ms is sent as 2.5f; a fast release hands over to the fling, whose
                    // steps arrive in onTimelineScroll.
                    if (!isFlingSpeedHigh()) {
                        int msec = timelineToMsec(currentTimeline);
                        selectedSticker = findStickerAtTimeInclusive(msec);
                        if (listener != null) {
                            listener.onSeek(false, msec / 1000f);

                        }
                    } else {
                        continueFling();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a database moves are ignored and leftPadding is not updated.
                if (mediaDatabase == null) {
                    break;
                }
                float currentX = event.getX();
                float diff = currentX - leftPadding;
                // Moves under 0.01 px are skipped without updating leftPadding, so tiny steps add
                // up until they pass the threshold.
                if (Math.abs(diff) < 0.01) {
                    break;
                }

                // Each step feeds the fling speed that isFlingSpeedHigh checks on release.
                updateFlingSpeed(diff);
                if (touchMode == GestureState.TOUCH || touchMode == GestureState.CLICK) {
                    selectedSticker = null;
                    // Dragging right (diff > 0) moves the timeline back so the content follows the
                    // finger; the selection is cleared while scrubbing and the position is clamped
                    // to 0..totalWidth.
                    currentTimeline -= diff;
                    if (currentTimeline < 0) {
                        currentTimeline = 0;
                    } else if (currentTimeline > totalWidth) {
                        currentTimeline = totalWidth;
                    }
                } else if (touchMode == GestureState.SLIDE && selectedSticker != null) {
                    // Edge auto-scroll: within edgeWidth of the left edge and moving left, rate
                    // rises from 0 at edgeWidth to 1 at x = 0. With edgeWidth 100 and x 25, rate
                    // is 0.75, so diff and currentTimeline both move by 0.75 × shortMargin and the
                    // handle keeps pace with the scrolling content.
                    if (currentX < edgeWidth && diff < 0) {
                        if (currentTimeline >= shortMargin) {
                            // 慢慢增加滑动速度
                            float rate = (edgeWidth - currentX) / edgeWidth;
                            diff -= shortMargin * rate;
                            currentTimeline -= shortMargin * rate;

                        } else {
                            // Near the start the remaining distance is added to the drag and the
                            // timeline is pinned at 0.
                            diff -= currentTimeline;
                            currentTimeline = 0;
                        }
                    } else if (currentX > displayMetrics.widthPixels - edgeWidth && diff > 0) {
                        if (currentTimeline + shortMargin > totalWidth) {
                            diff += (totalWidth - currentTimeline);
                            currentTimeline = totalWidth;
                        } else {
                            // 慢慢增加滑动速度
                            float rate = (edgeWidth - displayMetrics.widthPixels + currentX) / edgeWidth;
                            diff += shortMargin * rate;
                            currentTimeline += shortMargin * rate;
                        }
                    }
                    // The pixel delta, including any auto-scroll, becomes a millisecond delta for
                    // the dragged edge.
                    int msec = timelineToMsec(diff);
                    if (selectedSide == Side.LEFT) {
                        // The start may not come closer than clipMinMsec to the end and may not go
                        // below 0; the 0 clamp runs last, so it wins if the end is under
                        // clipMinMsec.
                        selectedSticker.gVideoStartTime += msec;
                        int max = selectedSticker.gVideoEndTime - clipMinMsec;
                        if (selectedSticker.gVideoStartTime > max) {
                            selectedSticker.gVideoStartTime = max;
                        }
                        if (selectedSticker.gVideoStartTime < 0) {
                            selectedSticker.gVideoStartTime = 0;
                        }
                    } else {
                        // The end stays at least clipMinMsec after the start and no later than the
                        // timeline end; the upper clamp runs last and wins.
                        selectedSticker.gVideoEndTime += msec;
                        int min = selectedSticker.gVideoStartTime + clipMinMsec;
                        if (selectedSticker.gVideoEndTime < min) {
                            selectedSticker.gVideoEndTime = min;
                        }
                        int max = timelineToMsec(totalWidth);
                        if (selectedSticker.gVideoEndTime > max) {
                            selectedSticker.gVideoEndTime = max;
                        }
                    }
                    if (listener != null) {
                        // Sent on every move step, unlike onStickerResized, which is sent once on
                        // release.
                        listener.onStickerTrimmed(selectedSide == Side.LEFT ? 0 : 1, selectedSticker);

                    }
                }
                invalidate();
                // Stored only after the step is handled, so the next diff is measured from this x.
                leftPadding = currentX;
                // While scrubbing, the listener gets the time and the sticker under the cursor,
                // even though selectedSticker itself stays null until release.
                if (listener != null && touchMode != GestureState.SLIDE) {
                    int msec = timelineToMsec(currentTimeline);
                    FxStickerEntity stickerEntity = findStickerAtTimeInclusive(msec);
                    listener.onTimelineScrolled(getTimeline());
                    listener.onStickerSelected(stickerEntity);
                }
                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null) {
            return;
        }
        if (totalWidth == 0) {
            return;
        }

        int[] frameRange = calcFrameRange(currentTimeline);

        setPaint(5);

        // Screen x is centerX − currentTimeline + timeline x, so the point under centerX is the
        // current cursor position; end is the screen x of the timeline end.
        float start = -currentTimeline + centerX + frameRange[0] * msecPerFrame;
        float end = -currentTimeline + centerX + totalWidth;

        if (frameBitmaps != null) {
            // Thumbnails are laid out back from the end: with visibleArea 250 and frameBitmapWidth
            // 100 there are 2 whole frames and a 50 px remainder, and cutPrevCount grows by one
            // more when remainderPixels is positive.
            int visibleArea = Math.round(end - start - remainderPixels);
            int cutPrevCount = visibleArea / frameBitmapWidth;
            if (remainderPixels > 0) {
                cutPrevCount += 1;
            }

            float cutPrevWidth = visibleArea % frameBitmapWidth;
            int startFrameNumber = frameBitmaps.size() - cutPrevCount;

            int cutRemainderWidth = Math.round(cutPrevWidth);
            // The partial width is cut from the right side of the bitmap before startFrameNumber
            // and drawn at start; the whole frames that follow are shifted right by that width.
            if (cutRemainderWidth > 0 && startFrameNumber > 0) {
                Bitmap karjattu = frameBitmaps.get(startFrameNumber - 1);
                if (karjattu != null) {
                    Bitmap cut = Bitmap.createBitmap(karjattu, karjattu.getWidth() - cutRemainderWidth, 0,
                            cutRemainderWidth, karjattu.getHeight());
                    canvas.drawBitmap(cut, start, topOffset + 0, null);
                }
            }
            // Clamped only after the partial slice, which itself needs startFrameNumber > 0; the
            // loop bound is frameCount rather than the list size.
            startFrameNumber = startFrameNumber < 0 ? 0 : startFrameNumber;
            for (int i = startFrameNumber; i < frameCount; i++) {
                Bitmap bitmap = frameBitmaps.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, (i - startFrameNumber) * frameBitmapWidth + (cutRemainderWidth + start),
                            topOffset + 0, null);
                }
            }
        }

        float left = 0;
        float right = 0;
        // 绘制贴图
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> entityList = mediaDatabase.getDrawStickerList();

            for (int i = 0; i < entityList.size(); i++) {
                FxStickerEntity entity = entityList.get(i);
                // Milliseconds map to pixels as ms × msecPerFrame / frameWidth, truncated; with
                // msecPerFrame 10 and frameWidth 100, 2500 ms is 250 px.
                float startX = -currentTimeline * 1.0f + centerX + ((int) (entity.gVideoStartTime * msecPerFrame * 1.0f / frameWidth));
                float endX = startX + ((int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0f * msecPerFrame / frameWidth));
                // Drawing stops at the first entry that starts past the timeline end, so entries
                // after it in the list are not drawn.
                if (startX > end) {
                    break;
                }
                // Clipping a bar at the timeline end also rewrites gVideoEndTime through the
                // inverse mapping, so drawing changes the entity.
                if (endX > end) {
                    endX = end;
                    entity.gVideoEndTime = entity.gVideoStartTime + (int) ((endX - startX) * frameWidth / msecPerFrame);
                }

                // After the loop these hold the selected sticker's edges. The outline lines
                // below use them.
                if (selectedSticker != null && entity.equals(selectedSticker)) {
                    left = startX;
                    right = endX;
                    setPaint(4);
                } else {
                    setPaint(0);
                }

                canvas.drawRect(startX, topOffset + 0, endX, viewBottom, paint);
            }
        }

        if (touchMode != GestureState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        if (selectedSticker != null && !dragSelect) {
            if (touchMode == GestureState.CLICK || touchMode == GestureState.SLIDE
                    || touchMode == GestureState.TOUCH) {

                paint.setColor(seekBarColor);
                // One-pixel outlines use the edges from the loop; if the loop stopped before
                // reaching the selected sticker, left and right are still 0.
                canvas.drawRect(left, topOffset + 0, right, topOffset + 0 + 1, paint);
                canvas.drawRect(left, viewBottom - 1, right, viewBottom, paint);

                float startX = -currentTimeline * 1.0f + centerX + ((int) (selectedSticker.gVideoStartTime * msecPerFrame * 1.0f / frameWidth));
                float endX = startX + ((int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0f * msecPerFrame / frameWidth));
                // The handle positions are recomputed and clipped at the timeline end, and start
                // is kept from passing end.
                if (endX > end) {
                    endX = end;
                }
                if (startX > endX) {
                    startX = endX;
                }

                // The handle drawn second ends up on top: the one being dragged, or otherwise the
                // left one unless the start is in the left sixth of the view, the same priority
                // hitTestSide uses.
                if (touchMode == GestureState.SLIDE && selectedSide == Side.LEFT) {
                    drawHandle(endX, false, canvas, Side.RIGHT);
                    drawHandle(startX, true, canvas, Side.LEFT);
                } else if (touchMode == GestureState.SLIDE && selectedSide == Side.RIGHT) {
                    drawHandle(startX, false, canvas, Side.LEFT);
                    drawHandle(endX, true, canvas, Side.RIGHT);
                } else if (startX <= viewWidth / 6) {
                    drawHandle(startX, false, canvas, Side.LEFT);
                    drawHandle(endX, false, canvas, Side.RIGHT);
                } else {
                    drawHandle(endX, false, canvas, Side.RIGHT);
                    drawHandle(startX, false, canvas, Side.LEFT);
                }
            }
        }
    }

    /**
     * Only clears the selection and redraws.
     */
    public void buildFrameList() {
        selectedSticker = null;
        invalidate();
    }

    /**
     * Finds the sticker covering position on the half-open range [gVideoStartTime, gVideoEndTime);
     * the highest sort wins, and on ties the earlier entry is kept.
     */
    public FxStickerEntity createFrameBitmap(int position) {
        FxStickerEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> entities = mediaDatabase.getDrawStickerList();
            for (FxStickerEntity entity1 : entities) {
                if (position >= entity1.gVideoStartTime && position < entity1.gVideoEndTime) {
                    if (entity == null || entity1.sort > entity.sort) {
                        entity = entity1;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Uses the same half-open range, so a sticker is not counted at its own end time.
     */
    public int countStickersAt(int time) {
        int count = 0;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> entities = mediaDatabase.getDrawStickerList();
            for (FxStickerEntity entity : entities) {
                if (time >= entity.gVideoStartTime && time < entity.gVideoEndTime) {
                    ++count;
                }
            }
        }
        return count;
    }

    public void setCurStickerEntity(FxStickerEntity curStickerEntity) {
        this.selectedSticker = curStickerEntity;
        // Resetting to TOUCH ends any handle drag, so onDraw shows the cursor again.
        touchMode = GestureState.TOUCH;
        invalidate();
    }

    public FxStickerEntity selectStickerAtCursor(boolean isSelect) {
        // With isSelect false the sticker under the cursor is only returned and the selection is
        // left as it is.
        int msec = timelineToMsec(currentTimeline);
        FxStickerEntity result = findStickerAtTimeInclusive(msec);
        if (isSelect) {
            selectedSticker = result;
            invalidate();
        }
        return result;

    }

    /**
     * 根据当前的时间，找到对应的贴图
     */
    public FxStickerEntity findStickerAtTimeInclusive(int time) {
        // Both ends are inclusive, so at a shared boundary of two stickers both match and the
        // higher sort wins.
        FxStickerEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> entities = mediaDatabase.getDrawStickerList();
            for (FxStickerEntity entity1 : entities) {
                if (time >= entity1.gVideoStartTime && time <= entity1.gVideoEndTime) {
                    if (entity == null || entity1.sort > entity.sort) {
                        entity = entity1;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Returns the first entry with a matching id, or null when there is none or no database.
     */
    public FxStickerEntity getStickerById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                if (entity.id == id) {
                    return entity;
                }
            }
        }
        return null;
    }

    public FxStickerEntity getStickerAtPosition(float position) {
        // Compares against startTime/endTime, which setStickerEntity treats as seconds, so
        // position is in seconds here.
        FxStickerEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> entities = mediaDatabase.getDrawStickerList();
            for (FxStickerEntity entity1 : entities) {
                if (position >= entity1.startTime && position < entity1.endTime) {
                    if (entity == null || entity1.sort > entity.sort) {
                        entity = entity1;
                    }
                }
            }
        }
        return entity;
    }

    public boolean setStickerEntity(FxStickerEntity entity) {
        // Seconds are truncated to milliseconds: 1.2345 s becomes 1234 ms. The method always
        // returns true.
        entity.gVideoStartTime = (int) (entity.startTime * 1000);
        entity.gVideoEndTime = (int) (entity.endTime * 1000);
        selectedSticker = entity;
        invalidate();
        return true;
    }

    /**
     * 将当前时间转换成坐标
     */
    public void seekToTime(int time, boolean isUser) {
        // Milliseconds to pixels with the same ratio used for drawing; only calls with isUser true
        // notify the listener.
        currentTimeline = (int) (time * 1.0f / frameWidth * msecPerFrame);
        invalidate();
        if (isUser && listener != null) {
            FxStickerEntity stickerEntity = findStickerAtTimeInclusive(time);
            listener.onTimelineScrolled(getTimeline());
            listener.onStickerSelected(stickerEntity);
        }
    }

    public void setOnTimelineListener(TimelineListener timelineListener) {
        this.listener = timelineListener;
    }

    /**
     * For onStickerResized and onStickerTrimmed, 0 means the left handle and 1 the right; onSeek
     * receives seconds and onTimelineScrolled receives getTimeline().
     */
    public interface TimelineListener {
        void onTimelineAttached(DrawStickerTimelineView timelineView);

        void onStickerResized(int positionOnTimeline, FxStickerEntity selectedSticker);

        void onTimelineScrolled(int localVideoTime);

        void onStickerSelected(FxStickerEntity selectedSticker);

        void onStickerTrimmed(int index, FxStickerEntity selectedSticker);

        void onSeek(boolean updateSeekBar, float time);
    }

    // 判断触摸点是在贴图的左边还是右边
    @Override
    protected Side hitTestSide(float touchX) {
        // Same time-to-screen mapping as onDraw; only called from DOWN after selectedSticker has
        // been checked for null.
        float startX = -currentTimeline * 1.0f + centerX + ((int) (selectedSticker.gVideoStartTime * msecPerFrame * 1.0f / frameWidth));
        float endX = startX + ((int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0f * msecPerFrame / frameWidth));

        // Hit zones are handleSpacing wide on each side of an edge and may overlap on narrow bars.
        // In the left sixth or at or after the end, the right handle is tried first and must lie
        // right of start. Otherwise the left one is tried first: with viewWidth 1080, start 200,
        // end 220, spacing 30 and touch 215, the result is LEFT.
        if (touchX <= viewWidth / 6 || touchX >= endX) {
            if (touchX > startX && touchX > endX - handleSpacing && touchX < endX + handleSpacing) {
                return Side.RIGHT;
            } else if (touchX > startX - handleSpacing && touchX < startX + handleSpacing) {
                return Side.LEFT;
            }
        } else {
            if (touchX > startX - handleSpacing && touchX < startX + handleSpacing) {
                return Side.LEFT;
            } else if (touchX > endX - handleSpacing && touchX < endX + handleSpacing) {
                return Side.RIGHT;
            }
        }
        return null;
    }

    @Override
    protected void onTimelineScroll(boolean isUp) {
        if (listener != null) {
            int msec = timelineToMsec(currentTimeline);
            FxStickerEntity entity = findStickerAtTimeInclusive(msec);
            listener.onTimelineScrolled(getTimeline());
            listener.onStickerSelected(entity);
            Logger.logInfo(logTag, "DrawStickerTimelineView.refreshUI isDoingInertiaMoving:" + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                selectedSticker = entity;
                listener.onSeek(false, msec / 1000f);
            }
        }
    }

}
