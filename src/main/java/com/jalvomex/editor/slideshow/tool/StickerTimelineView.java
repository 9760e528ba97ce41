/*
 * A horizontal timeline that scrolls under a fixed centre line, drawing video frame thumbnails and
 * a bar for each sticker, and lets the user drag the timeline or the handles of the selected
 * sticker. onTouchEvent either shifts currentTimeline, a pixel offset, or edits the selected
 * sticker's gVideoStartTime and gVideoEndTime in milliseconds, and onDraw renders from those same
 * fields. Results go out through TimelineListener as time changes, the sticker under the centre
 * line, range edits, handle releases and seeks. The lookups pick, among the stickers covering a
 * time, the one with the highest sort. onDraw also shortens sticker end times that run past the
 * timeline end, writing into the entities.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class StickerTimelineView extends BaseTimelineView {
    final private String TAG = "StickerTimelineView";
    /**
     * The sticker whose handles are drawn and hit-tested; null means touches simply scroll the
     * timeline.
     */
    private FxStickerEntity selectedSticker;
    /**
     * TOUCH and CLICK scroll the timeline; SLIDE drags a handle of the selected sticker.
     */
    private GestureState touchMode = GestureState.TOUCH;
    private TimelineListener listener;
    /** The x where the current touch went down. */
    private float touchDownX;

    /**
     * Callbacks through which the view reports scrolling, selection and sticker edits to its
     * owner.
     */
    public interface TimelineListener {

        public abstract void onTimelineTouched(StickerTimelineView tv);

        public abstract void onTimeChanged(int ms);

        public abstract void onStickerSelected(FxStickerEntity sticker);

        /**
         * @param type 0: start, 1: end
         */
        public abstract void onHandleReleased(int type, FxStickerEntity sticker);

        /**
         * @param from 0: start, 1: end
         */
        public abstract void onStickerRangeChanged(int from, FxStickerEntity sticker);

        /**
         * The time is in seconds; the calls made in this class always pass false for renderVideo.
         */
        public abstract void onTimeSeek(boolean renderVideo, float timeSeconds);
    }

    public StickerTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadHandleBitmaps("StickerTimeline");
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, since each path returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                // Keeps parent views from taking over the drag; the request is released again on
                // up or cancel.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                /**
                 * Remember the touch-down position
                 */
                touchDownX = leftPadding = event.getX();

                /**
                 * Hit-test the handles of the selected sticker
                 */
                if (selectedSticker != null) {
                    /**
                     * If touched left or right handle, then switch to SLIDE state
                     */
                    selectedSide = hitTestSide(event.getX());
                    // A handle hit enters SLIDE, otherwise TOUCH; with no selected sticker,
                    // touchMode keeps its previous value.
                    if (selectedSide != null) {
                        touchMode = GestureState.SLIDE;
                    } else {
                        touchMode = GestureState.TOUCH;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // Without a media database, moves are consumed but change nothing.
                if (mediaDatabase != null) {
                    float currentX = event.getX();
                    // leftPadding holds the x of the previous event, updated below, so this is the
                    // movement since the last move and not since touch-down.
                    float localOffset = currentX - leftPadding;
                    // Moves under 0.01 px return early, skipping the redraw and the listener.
                    if (Math.abs(localOffset) < 0.01) {
                        return true;
                    }
                    updateFlingSpeed(localOffset);

                    // Dragging right lowers currentTimeline, moving earlier in time; e.g. 300 with
                    // a +20 px move becomes 280, clamped to the range 0 to totalWidth.
                    if (touchMode == GestureState.TOUCH || touchMode == GestureState.CLICK) {
                        // Scrolling drops the selection, which also enables the listener reports
                        // below.
                        selectedSticker = null;

                        currentTimeline = currentTimeline - localOffset;
                        if (currentTimeline < 0) {
                            currentTimeline = 0;
                        } else if (currentTimeline > totalWidth) {
                            currentTimeline = totalWidth;
                        }
                    } else if (touchMode == GestureState.SLIDE && selectedSticker != null) {
                        /**
                         * Handle out-of-screen
                         */
                        if (currentX < rightPadding && localOffset < 0) {
                            if (currentTimeline >= shortMargin) {
                                float percentage = (rightPadding - currentX)/ rightPadding;
                                localOffset = localOffset - (shortMargin * percentage);
                                currentTimeline = currentTimeline - (shortMargin * percentage);
                            } else {
                                localOffset = localOffset - currentTimeline;
                                currentTimeline = 0;
                            }
                        } else if (currentX > displayMetrics.widthPixels - rightPadding && localOffset > 0) {
                            if (currentTimeline + shortMargin > totalWidth) {
                                localOffset = localOffset + (totalWidth - currentTimeline);
                                currentTimeline = totalWidth;
                            } else {
                                float percentage = (rightPadding - displayMetrics.widthPixels + currentX)/ rightPadding;
                                localOffset = localOffset + (shortMargin * percentage);
                                currentTimeline = currentTimeline + (shortMargin * percentage);
                            }
                        }
                        int offset = timelineToMsec(localOffset);

                        // Left handle: the start is capped at end minus clipMinMsec and then
                        // floored at 0, so when the end is under clipMinMsec the floor wins and
                        // the span is shorter.
                        if (selectedSide == Side.LEFT) {
                            selectedSticker.gVideoStartTime += offset;
                            int startTimeLimit = selectedSticker.gVideoEndTime - clipMinMsec;
                            if (selectedSticker.gVideoStartTime > startTimeLimit) {
                                selectedSticker.gVideoStartTime = startTimeLimit;
                            }
                            if (selectedSticker.gVideoStartTime < 0) {
                                selectedSticker.gVideoStartTime = 0;
                            }
                        } else {
                            // Right handle: the end is floored at start plus clipMinMsec and then
                            // capped at the timeline's total milliseconds, so the cap wins if the
                            // two conflict.
                            selectedSticker.gVideoEndTime += offset;
                            int endTimeLimit = selectedSticker.gVideoStartTime + clipMinMsec;
                            if (selectedSticker.gVideoEndTime < endTimeLimit) {
                                selectedSticker.gVideoEndTime = endTimeLimit;
                            }
                            endTimeLimit = timelineToMsec(totalWidth);
                            if (selectedSticker.gVideoEndTime > endTimeLimit) {
                                selectedSticker.gVideoEndTime = endTimeLimit;
                            }
                        }
                        if (listener != null) {
                            // 0 reports the left handle and 1 the right, matching the interface.
                            listener.onStickerRangeChanged((selectedSide == Side.LEFT) ? 0 : 1, selectedSticker);
                        }
                    }
                    invalidate();
                    leftPadding = currentX;
                    // Only plain scrolling, with nothing selected, reports the time and the
                    // sticker under the centre line, which may be null.
                    if (listener != null && touchMode != GestureState.SLIDE && selectedSticker == null) {
                        FxStickerEntity sticker = findStickerNear(timelineToMsec(currentTimeline));
                        listener.onTimeChanged(getTimeline());
                        listener.onStickerSelected(sticker);
                    }
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                /**
                 * When SLIDE end, notify listeners
                 */
                if (touchMode == GestureState.SLIDE && selectedSticker != null && listener != null) {
                    listener.onHandleReleased((selectedSide == Side.LEFT) ? 0 : 1, selectedSticker);
                    touchMode = GestureState.TOUCH;
                } else {
                    leftPadding = 0;
                    float localOffset = event.getX() - touchDownX;

                    selectedSide = null;
                    touchMode = GestureState.TOUCH;


                    // On a slow release, the sticker under the centre line is selected and a seek
                    // is sent in seconds; on a fast release, continueFling runs and the selection
                    // is left unchanged.
                    if (!isFlingSpeedHigh()) {
                        int pos = timelineToMsec(currentTimeline);
                        selectedSticker = findStickerNear(pos);
                        if (listener != null) {
                            listener.onTimeSeek(false, pos / 1000F);
                        }
                    } else {
                        continueFling();
                    }
                }
                invalidate();
                // Lets parents intercept touches again now that the gesture has ended.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Drawing order is frame thumbnails, sticker bars, the centre line and top marker (not drawn
     * while sliding), then the selection border and handles.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null) {
            return;
        }
        if (totalWidth == 0) {
            return;
        }

        //==== draw frame
        int[] frameInfo = calcFrameRange(currentTimeline);

        setPaint(5);

        // Screen x is -currentTimeline + centerX + timeline x, which puts timeline position
        // currentTimeline at centerX; endX is the screen x of the timeline end.
        float startX = -currentTimeline + centerX + frameInfo[0] * msecPerFrame;

        float endX = -currentTimeline + centerX + totalWidth;

        if (frameBitmaps != null && frameBitmaps.size() > 0) {
            // Frames are laid out back from the right end; e.g. count 250, width 100 and
            // remainderPixels 0 give 2 whole frames and a 50 px remainder, so with 5 bitmaps
            // startIndex is 3 and the right 50 px of frame 2 is drawn at startX.
            int count = Math.round(endX - startX - remainderPixels);
            int startFrameIndex = count / frameBitmapWidth;
            startFrameIndex = (remainderPixels > 0) ? startFrameIndex + 1 : startFrameIndex;
            int remainderX = (int) (count % frameBitmapWidth);

            int startIndex = frameBitmaps.size() - startFrameIndex;
            if (remainderX > 0 && startIndex > 0) {
                // Only the right part of the frame before startIndex is visible
                Bitmap srcBitmap = frameBitmaps.get(startIndex - 1);
                if (srcBitmap != null) {
                    Bitmap remainderBitmap = Bitmap.createBitmap(srcBitmap,
                            srcBitmap.getWidth() - remainderX,
                            0,
                            remainderX,
                            srcBitmap.getHeight());
                    canvas.drawBitmap(remainderBitmap, startX, 0 + topOffset, null);
                }
            }

            // Clamped only after the partial-frame step, so the loop never indexes below 0.
            if (startIndex < 0) {
                startIndex = 0;
            }

            // Whole frames follow the partial one, each frameBitmapWidth apart, from startIndex up
            // to frameCount - 1.
            for (int i = startIndex; i < frameCount; i++) {
                int position = i - startIndex;
                Bitmap bitmap = frameBitmaps.get(i);
                if (bitmap != null) {
                    float left = startX + remainderX + position * frameBitmapWidth;
                    canvas.drawBitmap(bitmap, left, 0 + topOffset, null);
                }
            }
        }


        // Bounds of the selected sticker, used for the selection border below
        float stickerLeft = 0.0F;
        float stickerRight = 0.0F;
        float selectedRight = 0.0F;
        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> mStickerList = mediaDatabase.getStickerList();
            for (int i = 0; i < mStickerList.size(); i++) {
                FxStickerEntity sticker = mStickerList.get(i);
                // Milliseconds map to pixels as ms * msecPerFrame / frameWidth, truncated; e.g.
                // 2500 ms with msecPerFrame 100 and frameWidth 1000 gives 250 px.
                float left = -currentTimeline * 1.0F + centerX + (int) (sticker.gVideoStartTime * msecPerFrame * 1.0F / frameWidth);
                float right = left + (int) ((sticker.gVideoEndTime - sticker.gVideoStartTime) * 1.0F * msecPerFrame / frameWidth);

                // The loop stops at the first sticker whose bar starts past the timeline end;
                // later entries are not drawn.
                if (left > endX) {
                    break;
                }
                // A bar that overruns the timeline end is cut at endX, and the sticker's
                // gVideoEndTime is rewritten to match.
                if (right > endX) {
                    stickerRight = endX;
                    sticker.gVideoEndTime = (int) ((stickerRight - left) * frameWidth / msecPerFrame) + sticker.gVideoStartTime;
                } else {
                    stickerRight = right;
                }
                // The selected sticker gets its own paint, and its bounds are kept for the border
                // lines below.
                if (selectedSticker != null && sticker.equals(selectedSticker)) {
                    setPaint(4);
                    stickerLeft = left;
                    selectedRight = stickerRight;
                } else {
                    setPaint(0);
                }

                canvas.drawRect(left, 0 + topOffset, stickerRight, viewBottom, paint);
            }
        }

        if (touchMode != GestureState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        if (selectedSticker != null && !dragSelect) {
            if (touchMode == GestureState.CLICK || touchMode == GestureState.SLIDE || touchMode == GestureState.TOUCH) {

                paint.setColor(seekBarColor);

                // Draws 1 px lines along the top and bottom of the selected bar, using the bounds
                // recorded in the loop; these stay 0 if the loop did not reach that sticker.
                canvas.drawRect(stickerLeft, 0 + topOffset, selectedRight, 0 + topOffset + 1, paint);
                canvas.drawRect(stickerLeft, viewBottom - 1, selectedRight, viewBottom, paint);


                // Recomputed from the selected sticker for the handles, then the right edge is
                // clamped to endX and the left edge to no more than the right.
                stickerLeft = -currentTimeline * 1.0F + centerX + (int) (selectedSticker.gVideoStartTime * msecPerFrame * 1.0F / frameWidth);
                stickerRight = stickerLeft + (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0F * msecPerFrame / frameWidth);

                if (stickerRight > endX) {
                    stickerRight = endX;
                }
                if (stickerLeft > stickerRight) {
                    stickerLeft = stickerRight;
                }

                // The dragged handle is drawn last, so it sits on top, and it is the only one
                // passed true.
                if (touchMode == GestureState.SLIDE && selectedSide == Side.LEFT) {
                    drawHandle(stickerRight, false, canvas, Side.RIGHT);
                    drawHandle(stickerLeft, true, canvas, Side.LEFT);
                } else if (touchMode == GestureState.SLIDE && selectedSide == Side.RIGHT) {
                    drawHandle(stickerLeft, false, canvas, Side.LEFT);
                    drawHandle(stickerRight, true, canvas, Side.RIGHT);
                } else if (stickerLeft <= viewWidth / 6) {
                    drawHandle(stickerLeft, false, canvas, Side.LEFT);
                    drawHandle(stickerRight, false, canvas, Side.RIGHT);
                } else {
                    drawHandle(stickerRight, false, canvas, Side.RIGHT);
                    drawHandle(stickerLeft, false, canvas, Side.LEFT);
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
     * Returns the sticker covering clipTime with the highest sort, using a half-open range [start,
     * end); on equal sort the earlier one in the list is kept.
     */
    public FxStickerEntity createFrameBitmap(int clipTime) {
        FxStickerEntity nowSticker = null;
        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> mStickerList = mediaDatabase.getStickerList();
            for (FxStickerEntity sticker : mStickerList) {
                if (clipTime >= sticker.gVideoStartTime && clipTime < sticker.gVideoEndTime) {
                    if (nowSticker == null) {
                        nowSticker = sticker;
                    } else if (sticker.sort > nowSticker.sort) {
                        nowSticker = sticker;
                    }
                }
            }
        }

        return nowSticker;
    }

    /*
     * Counts the stickers shown at the given time in ms.
     */
    public int countStickersAt(int gVideoTime) {
        int count = 0;
        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> mStickerList = mediaDatabase.getStickerList();
            for (FxStickerEntity sticker : mStickerList) {
                if (gVideoTime >= sticker.gVideoStartTime && gVideoTime < sticker.gVideoEndTime) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setCurStickerEntity(FxStickerEntity stickerEntity) {
        selectedSticker = stickerEntity;
        touchMode = GestureState.TOUCH;
        invalidate();
    }

    public FxStickerEntity seekTo(boolean renderVideo, float time) {
        FxStickerEntity entity = findStickerNear((int) (time * 1000));

        if (renderVideo) {
            selectedSticker = entity;
            invalidate();

        }
        return entity;
    }

    /**
     * The range is closed here, so a 1000–2000 ms sticker matches at 2000, where createFrameBitmap
     * would not match it.
     */
    public FxStickerEntity findStickerNear(int pos) {
        FxStickerEntity nowSticker = null;
        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> mStickerList = mediaDatabase.getStickerList();
            for (FxStickerEntity sticker : mStickerList) {
                if (pos >= sticker.gVideoStartTime
                        && pos <= sticker.gVideoEndTime) {
                    if (nowSticker == null) {
                        nowSticker = sticker;
                    } else if (sticker.sort > nowSticker.sort) {
                        nowSticker = sticker;
                    }
                }
            }
        }

        return nowSticker;
    }

    /**
     * Returns the first sticker with a matching id, or null when there is no database, no list or
     * no match.
     */
    public FxStickerEntity findStickerById(int stickerId) {
        if (mediaDatabase == null)
            return null;

        if (mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> mStickerList = mediaDatabase.getStickerList();
            for (FxStickerEntity sticker : mStickerList) {
                if (sticker.id == stickerId) {
                    return sticker;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Compares against startTime and endTime, which syncStickerTime treats as seconds, rather than
     * the millisecond fields.
     */
    public FxStickerEntity findStickerAtSeconds(float pos) {
        FxStickerEntity sticker = null;
        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> mStickerList = mediaDatabase.getStickerList();
            for (FxStickerEntity stickerEntity : mStickerList) {
                if (pos >= stickerEntity.startTime && pos < stickerEntity.endTime) {
                    if (sticker == null) {
                        sticker = stickerEntity;
                    } else if (stickerEntity.sort > sticker.sort) {
                        sticker = stickerEntity;
                    }
                }
            }
        }
        return sticker;
    }

    /**
     * Truncates seconds to milliseconds, e.g. 1.2345 s becomes 1234 ms, then selects the sticker;
     * the result is always true.
     */
    public boolean syncStickerTime(FxStickerEntity fxStickerEntity) {
        fxStickerEntity.gVideoStartTime = (int) (fxStickerEntity.startTime * 1000);
        fxStickerEntity.gVideoEndTime = (int) (fxStickerEntity.endTime * 1000);
        selectedSticker = fxStickerEntity;
        invalidate();
        return true;
    }

    public void setRenderTime(int renderTime, boolean isTouch) {
        // This is the inverse of the pixel mapping in onDraw; e.g. 2500 ms with frameWidth 1000
        // and msecPerFrame 100 gives 250 px.
        currentTimeline = (int) (renderTime * 1.0F / frameWidth * msecPerFrame);
        invalidate();
        if (isTouch && listener != null) {
    		FxStickerEntity nowStickerEntity = findStickerNear(renderTime);
            listener.onTimeChanged(getTimeline());
            listener.onStickerSelected(nowStickerEntity);
        }
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Requires a selected sticker, which the caller checks. In the first sixth of the view or to
     * the right of the bar's right edge, the right handle is tested first, elsewhere the left;
     * this matters when both handles lie within handleSpacing.
     */
    @Override
    protected Side hitTestSide(float currentX) {
        Side side = null;
        float stickerLeft = -currentTimeline * 1.0F + centerX + (int) (selectedSticker.gVideoStartTime * msecPerFrame * 1.0F / frameWidth);
        float stickerRight = stickerLeft + (int) ((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0F * msecPerFrame / frameWidth);

        if (currentX <= viewWidth / 6 || currentX >= stickerRight) {
            if (currentX > stickerLeft && currentX > stickerRight - handleSpacing && currentX < stickerRight + handleSpacing) {
                side = Side.RIGHT;
            } else if (currentX > stickerLeft - handleSpacing && currentX < stickerLeft + handleSpacing) {
                side = Side.LEFT;
            }
        } else {
            if (currentX > stickerLeft - handleSpacing && currentX < stickerLeft + handleSpacing) {
                side = Side.LEFT;
            } else if (currentX > stickerRight - handleSpacing && currentX < stickerRight + handleSpacing) {
                side = Side.RIGHT;
            }
        }

        return side;
    }

    /**
     * Reports the time and the sticker at the centre position; when fastScrollMoving is set and
     * isUp is true, that sticker also becomes selected and a seek in seconds is sent.
     */
    @Override
    protected void onTimelineScroll(boolean isUp) {
        Logger.logInfo(TAG, "refreshUI isCalled~ state:" + (touchMode != GestureState.SLIDE));
        if (listener != null) {
            int renderTime = timelineToMsec(currentTimeline);
            FxStickerEntity curSticker = findStickerNear(renderTime);
            Logger.logInfo(TAG, "refreshUI startTimeline:" + currentTimeline + " render_time:" + renderTime + " isUp:" + isUp + " curSticker:" + curSticker);

            listener.onTimeChanged(getTimeline());
            listener.onStickerSelected(curSticker);
            Logger.logInfo(TAG, "StickerTimelineView.refreshUI isDoingInertiaMoving:" + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                FxStickerEntity stickerEntity = curSticker;
                selectedSticker = stickerEntity;
                listener.onTimeSeek(false, renderTime/1000.0F);
            }
        }
    }
}
