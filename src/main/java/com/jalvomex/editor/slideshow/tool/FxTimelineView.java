/*
 * A scrollable timeline for effect entities in a media project. It draws frame thumbnails and
 * effect spans, and lets the user scroll the time under a fixed centre line or drag either edge of
 * the selected effect to retime it. onTouchEvent chooses the gesture on ACTION_DOWN through
 * hitTestSide. ACTION_MOVE then either shifts currentTimeline or hands the pixel delta to
 * applyDragDelta, and ACTION_UP reports the drag end or picks the effect under the centre. onDraw
 * rebuilds the picture from currentTimeline, curFxEntity and touchMode, which it shares with the
 * touch code and with fields held by the base class.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvomex.editor.slideshow.entity.FxU3DEntity;
import com.jalvomex.editor.slideshow.entity.FxSoundEntity;

import java.util.List;

/**
 * Content x positions on screen are computed as -currentTimeline + centerX + offset, so the
 * timeline position held in currentTimeline always sits under centerX.
 */
public class FxTimelineView extends BaseTimelineView {
    /**
     * Log tag for the touch and add-effect log lines.
     */
    private final String tag = "TimelineView";
    /**
     * TOUCH scrolls the timeline and SLIDE drags an edge of the selected effect; CLICK is handled
     * like TOUCH in both move and draw.
     */
    private GestureState touchMode = GestureState.TOUCH;
    private FxTimelineView.OnTimelineListener timelineListener;

    /**
     * Selected effect whose edges get handles; it is cleared as soon as a scroll moves and set
     * again on release to the effect under the centre.
     */
    private FxU3DEntity curFxEntity;

    /**
     * Each constructor loads the same "FxTimeline" handle bitmaps after the base setup.
     */
    public FxTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("FxTimeline");
    }

    public FxTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("FxTimeline");
    }

    public FxTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadHandleBitmaps("FxTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curTouchX, moveX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any fling still running before a new gesture starts.
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Keeps the parent from taking over horizontal drags until ACTION_UP or
                // ACTION_CANCEL releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                // leftPadding serves as the previous touch x for move deltas, and rightPadding
                // keeps the down x.
                leftPadding = rightPadding = event.getX();

                // Check whether an edge of the selected effect was grabbed
                if (curFxEntity != null) {
                    // hitTestSide returns null when the touch is not within handleSpacing of
                    // either edge, which leaves the gesture as a scroll.
                    selectedSide = hitTestSide(event.getX());
                    if (selectedSide != null) {
                        touchMode = GestureState.SLIDE;
                        break;
                    }
                    touchMode = GestureState.TOUCH;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int sideVal = 0;
                if (touchMode == GestureState.SLIDE && curFxEntity != null) {
                    // Side is encoded as 0 for left and 1 for right, the same encoding used by
                    // onEdgeDragging.
                    sideVal = (selectedSide == Side.LEFT ? 0 : 1);
                    timelineListener.onEdgeDragEnd(sideVal, curFxEntity);
                    touchMode = GestureState.TOUCH;
                } else {
                    leftPadding = 0;
                    final float moveRightword = event.getX() - rightPadding;
                    touchMode = GestureState.TOUCH;
                    selectedSide = null;

                    // A slow release snaps the selection to the effect under the centre line and
                    // requests a seek. A fast release keeps flinging, and onTimelineScroll reports
                    // where it stops.
                    if (!isFlingSpeedHigh()) {
                        final int msec = timelineToMsec(currentTimeline);
                        curFxEntity = createFrameBitmap(msec);
                        if (timelineListener != null) {
                            timelineListener.onTimelineSeek(false, msec / 1000.0F);
                        }
                    } else {
                        continueFling();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_MOVE:
                curTouchX = event.getX();
                moveX = curTouchX - leftPadding;
                Logger.logInfo(tag, "timeline===curx=" + curTouchX + "===disx===" + moveX
                        + "===lastx===" + leftPadding + "===");
                // Moves under 0.01 px are ignored, so they neither update the fling speed nor
                // redraw.
                if (Math.abs(moveX) < 0.01) {
                    break;
                }
                updateFlingSpeed(moveX);

                // A finger moving right gives a positive moveX and lowers currentTimeline,
                // bringing earlier time under the centre. The result is clamped to the range
                // 0..totalWidth.
                if (touchMode == GestureState.TOUCH || touchMode == GestureState.CLICK) {
                    curFxEntity = null;
                    currentTimeline -= moveX;
                    if (currentTimeline < 0) {
                        currentTimeline = 0f;
                    } else if (currentTimeline > totalWidth) {
                        currentTimeline = totalWidth;
                    }
                } else if (touchMode == GestureState.SLIDE && curFxEntity != null) {
                    // Auto-scroll while dragging an edge into the left edgeWidth zone. The scroll
                    // step is shortMargin times the depth into the zone: with edgeWidth 100 and x
                    // 25 the ratio is 0.75. The same amount is added to moveX so the dragged edge
                    // keeps pace with the content. With less than shortMargin left, the view
                    // scrolls to 0 and the remainder goes into the delta.
                    if (curTouchX < edgeWidth && moveX < 0) {
                        if (currentTimeline >= shortMargin) {
                            float ratio = (edgeWidth - curTouchX) / edgeWidth;
                            currentTimeline -= shortMargin * ratio;
                            moveX -= shortMargin * ratio;
                        } else {
                            moveX -= currentTimeline;
                            currentTimeline = 0;
                        }
                    } else if (curTouchX > displayMetrics.widthPixels - edgeWidth && moveX > 0) {
                        if (currentTimeline + shortMargin > totalWidth) {
                            moveX += totalWidth - currentTimeline;
                            currentTimeline = totalWidth;
                        } else {
                            float ratio = (edgeWidth - displayMetrics.widthPixels + curTouchX) / edgeWidth;
                            currentTimeline += shortMargin * ratio;
                            moveX += shortMargin * ratio;
                        }
                    }
                    // Receives the finger delta plus any auto-scroll added above, both in pixels.
                    applyDragDelta(moveX);
                    if (timelineListener != null) {
                        int side = (selectedSide == Side.LEFT ? 0 : 1);
                        timelineListener.onEdgeDragging(side, curFxEntity);
                    }
                }
                invalidate();
                // The current x becomes the baseline for the next move delta.
                leftPadding = curTouchX;
                // Offset and entity-under-centre callbacks fire only while scrolling, not during
                // an edge drag.
                if ((timelineListener != null) && touchMode != GestureState.SLIDE) {
                    int msec = timelineToMsec(currentTimeline);
                    FxU3DEntity curEntity = createFrameBitmap(msec);
                    timelineListener.onTimelineOffsetChanged(getTimeline());
                    timelineListener.onEntitySelected(curEntity);
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * The pixel delta is cast to int before conversion, so fractions are cut toward zero (2.7
     * becomes 2 and -2.7 becomes -2). Only the edge in selectedSide moves. With a single effect
     * the start stays in 0..end-clipMinMsec and the end stays in
     * start+clipMinMsec..timelineToMsec(totalWidth). With several effects the list neighbours
     * bound the edge instead.
     */
    private void applyDragDelta(float moveX) {
        int shift = timelineToMsec((int) moveX);
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            if (selectedSide == Side.LEFT) {
                curFxEntity.gVideoStartTime += shift;
                int maxw = curFxEntity.gVideoEndTime - clipMinMsec;
                if (curFxEntity.gVideoStartTime > maxw) {
                    curFxEntity.gVideoStartTime = maxw;
                }
                if (curFxEntity.gVideoStartTime < 0) {
                    curFxEntity.gVideoStartTime = 0;
                }
            } else {
                curFxEntity.gVideoEndTime += shift;
                int minw = curFxEntity.gVideoStartTime + clipMinMsec;
                if (curFxEntity.gVideoEndTime < minw) {
                    curFxEntity.gVideoEndTime = minw;
                }
                int max = timelineToMsec(totalWidth);
                if (curFxEntity.gVideoEndTime > max) {
                    curFxEntity.gVideoEndTime = max;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {
            // The neighbours used as bounds come from list position, not from time order.
            int curIndex = mediaDatabase.getFxU3DEntityList().indexOf(curFxEntity);
            if (selectedSide == Side.LEFT) {
                curFxEntity.gVideoStartTime += shift;
                if (curIndex == 0) {
                    if (curFxEntity.gVideoStartTime < 0) {
                        curFxEntity.gVideoStartTime = 0;
                    }
                } else {
                    FxU3DEntity preEntity = mediaDatabase.getFxU3DEntityList().get(--curIndex);
                    if (curFxEntity.gVideoStartTime < preEntity.gVideoEndTime) {
                        curFxEntity.gVideoStartTime = preEntity.gVideoEndTime;
                    }
                }
                // This minimum-length clamp runs after the neighbour clamp, so it takes precedence
                // over it.
                int wid = curFxEntity.gVideoEndTime - clipMinMsec;
                if (curFxEntity.gVideoStartTime > wid) {
                    curFxEntity.gVideoStartTime = wid;
                }
            } else {
                curFxEntity.gVideoEndTime += shift;
                if (curIndex == mediaDatabase.getFxU3DEntityList().size() - 1) {
                    int max = timelineToMsec(totalWidth);
                    if (curFxEntity.gVideoEndTime > max) {
                        curFxEntity.gVideoEndTime = max;
                    }
                } else {
                    FxU3DEntity nextEntity = mediaDatabase.getFxU3DEntityList().get(++curIndex);
                    if (curFxEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                        curFxEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                    }
                }
                int rig = curFxEntity.gVideoStartTime + clipMinMsec;
                if (curFxEntity.gVideoEndTime < rig) {
                    curFxEntity.gVideoEndTime = rig;
                }
            }
        }
        // Last pass for every case. The start may not exceed the end or drop below 0, and the end
        // may not fall before the start or exceed durationMsec.
        if (selectedSide == Side.LEFT) {
            if (curFxEntity.gVideoStartTime > curFxEntity.gVideoEndTime) {
                curFxEntity.gVideoStartTime = curFxEntity.gVideoEndTime - clipMinMsec;
            }
            if (curFxEntity.gVideoStartTime < 0) {
                curFxEntity.gVideoStartTime = 0;
            }
        } else {
            if (curFxEntity.gVideoEndTime < curFxEntity.gVideoStartTime) {
                curFxEntity.gVideoEndTime = curFxEntity.gVideoStartTime + clipMinMsec;
            }
            if (curFxEntity.gVideoEndTime > durationMsec) {
                curFxEntity.gVideoEndTime = durationMsec;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the base drawing is painted without data or when the timeline has zero
        // width.
        if (mediaDatabase == null || totalWidth == 0) {
            return;
        }

        int[] timefix = calcFrameRange(currentTimeline);

        setPaint(5);
        // parh is the screen x of the first frame returned by calcFrameRange, found by scaling its
        // index by msecPerFrame.
        float parh = -currentTimeline + centerX + (timefix[0] * msecPerFrame);

        // tooth is the screen x where the timeline ends.
        float tooth = -currentTimeline + centerX + totalWidth;
        if (frameBitmaps != null) {
            // The span from parh to the end, less remainderPixels, is split into whole frames plus
            // a leftover width. For example, 530 px with frameBitmapWidth 100 gives 5 frames, 6 if
            // remainderPixels > 0, and a 30 px leftover.
            float totalww = tooth - parh - remainderPixels;
            int more = Math.round(totalww);
            int frameNum = more / frameBitmapWidth;
            frameNum = (remainderPixels > 0) ? frameNum + 1 : frameNum;
            float firstw = more % frameBitmapWidth;
            int frameStartIndex = frameBitmaps.size() - frameNum;
            int fixInt = Math.round(firstw);
            // The leftover width is filled with the rightmost fixInt columns of the frame just
            // before frameStartIndex, drawn at parh. Later frames are shifted right by fixInt.
            if (fixInt > 0 && frameStartIndex > 0) {
                int pix = fixInt;
                int firstIndex = --frameStartIndex;
                Bitmap bmp = frameBitmaps.get(firstIndex++);
                if (bmp != null) {
                    Bitmap tmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - pix), 0, pix, bmp.getHeight());
                    canvas.drawBitmap(tmp, parh, topOffset + 0, null);
                }
                frameStartIndex = firstIndex;
            }
            int startIndex = frameStartIndex < 0 ? 0 : frameStartIndex;
            for (int i = startIndex; i < frameCount; i++) {
                int index = i - startIndex;
                Bitmap bmp = frameBitmaps.get(i);
                if (bmp != null) {
                    canvas.drawBitmap(bmp, parh + fixInt + (frameBitmapWidth * index), topOffset + 0, null);
                }
            }
        }

        // These stay 0 unless the selected effect is met in the loop below.
        float startx = 0;
        float stopx = 0;
        // 绘制特效
        if (mediaDatabase != null) {
            List<FxU3DEntity> fxEntities = mediaDatabase.getFxU3DEntityList();
            if (fxEntities != null && fxEntities.size() > 0) {
                int skipIndex = 0;
                // The loop stops at the first effect that starts past the timeline end, so later
                // list entries are not drawn.
                for (int i = skipIndex; i < fxEntities.size(); i++) {
                    FxU3DEntity vme = fxEntities.get(i);
                    float entityStartX = -currentTimeline + centerX + msecToTimelineF(vme.gVideoStartTime);
                    float entityStopX = msecToTimelineF(vme.gVideoEndTime - vme.gVideoStartTime) + entityStartX;
                    float tailor = -currentTimeline + centerX + totalWidth;
                    if (entityStartX > tailor) {
                        break;
                    } else {
                        if (entityStopX > tailor) {
                            entityStopX = tailor;
                            float maxDrawWidth = entityStopX - entityStartX;
                            int msec = (int) (maxDrawWidth * frameWidth / msecPerFrame);
                            // Side effect while drawing: an effect that runs past the timeline end
                            // gets its stored end time trimmed to the end, using px * frameWidth
                            // / msecPerFrame to turn the visible width back into msec.
                            vme.gVideoEndTime = msec + vme.gVideoStartTime;
                        }
                        // The selected effect is drawn with paint 4 and the others with paint 0,
                        // each as a full-height rectangle.
                        if (curFxEntity != null && vme.equals(curFxEntity)) {
                            setPaint(4);
                            // These hold the bounds of the selected entity, which the top and
                            // bottom lines below use.
                            startx = entityStartX;
                            stopx = entityStopX;
                        } else {
                            setPaint(0);
                        }
                        canvas.drawRect(entityStartX, topOffset + 0.0f, entityStopX, viewBottom, paint);
                    }
                }
            }
        }

        // The centre line and the top triangle are hidden while an edge is dragged.
        if (touchMode != GestureState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        if ((curFxEntity != null)
                && (this.touchMode == GestureState.CLICK || this.touchMode == GestureState.SLIDE || this.touchMode == GestureState.TOUCH)) {
            // Thin seekBarColor lines along the top and bottom of the selected span use the bounds
            // saved in the loop.
            paint.setColor(seekBarColor);
            canvas.drawRect(startx, topOffset + 0.0f, stopx, topOffset + 0.0f + 1, paint);
            canvas.drawRect(startx, viewBottom - 1, stopx, viewBottom, paint);

            // Recomputes the selected span's screen edges, capped at the timeline end, with the
            // start kept at or before the end.
            float startTime = -currentTimeline + centerX + msecToTimelineF(curFxEntity.gVideoStartTime);
            float widthx = msecToTimelineF(curFxEntity.gVideoEndTime - curFxEntity.gVideoStartTime) + startTime;
            float drawx = -currentTimeline + centerX + totalWidth;
            if (widthx > drawx) {
                widthx = drawx;
            }
            if (startTime > widthx) {
                startTime = widthx;
            }

            // The handle being dragged gets true and is drawn last, so it sits over the other
            // handle.
            if ((this.touchMode == GestureState.SLIDE) && (selectedSide == Side.LEFT)) {
                drawHandle(widthx, false, canvas, Side.RIGHT);
                drawHandle(startTime, true, canvas, Side.LEFT);
            } else if ((this.touchMode == GestureState.SLIDE) && (selectedSide == Side.RIGHT)) {
                drawHandle(startTime, false, canvas, Side.LEFT);
                drawHandle(widthx, true, canvas, Side.RIGHT);
            } else {
                // When no edge is dragged, a left handle in the first sixth of the view is drawn
                // before the right handle, so the right one ends up on top. Otherwise the left one
                // is on top. This matches the order hitTestSide tests the edges.
                if (startTime <= viewWidth / 6) {
                    drawHandle(startTime, false, canvas, Side.LEFT);
                    drawHandle(widthx, false, canvas, Side.RIGHT);
                } else {
                    drawHandle(widthx, false, canvas, Side.RIGHT);
                    drawHandle(startTime, false, canvas, Side.LEFT);
                }
            }
        }

    }

    /**
     * Only clears the selection and redraws.
     */
    public void buildFrameList() {
        curFxEntity = null;
        invalidate();
    }

    /**
     * Returns the first effect in list order whose start..end range contains msec, both ends
     * included. With A at 0–2000 and B at 2000–4000, msec 2000 returns A. Returns null when no
     * effect covers msec or there is no data.
     */
    public FxU3DEntity createFrameBitmap(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() != null) {
            for (FxU3DEntity fx : mediaDatabase.getFxU3DEntityList()) {
                if ((msec >= fx.gVideoStartTime) && (msec <= fx.gVideoEndTime)) {
                    return fx;
                }
            }
        }
        return null;
    }

    /**
     * Removing also clears the selection and returns to scroll mode.
     */
    public void removeFxEntity(FxU3DEntity fx) {
        if (mediaDatabase != null && mediaDatabase.getFxU3DEntityList() != null) {
            mediaDatabase.getFxU3DEntityList().remove(fx);
            curFxEntity = null;
            touchMode = GestureState.TOUCH;
            invalidate();
        }
    }

    /**
     * Finds the effect under the centre line; when flag is true it also becomes the selection.
     */
    public FxU3DEntity selectEntityAtTimeline(boolean flag) {
        int msec = timelineToMsec(currentTimeline);
        FxU3DEntity curEntity = createFrameBitmap(msec);
        if (flag) {
            curFxEntity = curEntity;
            invalidate();
        }
        return curEntity;
    }

    /**
     * Linear search returning the first effect with a matching id, or null.
     */
    public FxU3DEntity getEntityById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() != null) {
            for (FxU3DEntity fx : mediaDatabase.getFxU3DEntityList()) {
                if (fx.id == id) {
                    return fx;
                }
            }
        }
        return null;
    }

    /**
     * The new effect starts at the time under the centre line and is inserted through
     * addFxU3DEntity. The view then seeks there without callbacks. The end is start + duration,
     * capped by the timeline end or by the start of the next list entry. If the free gap is under
     * clipMinMsec, the effect is removed again and false is returned.
     */
    public boolean addFxEntity(FxU3DEntity fx) {
        if (mediaDatabase == null) {
            return false;
        }
        fx.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addFxU3DEntity(fx);
        seekTimeline(fx.gVideoStartTime,false);

        int index = mediaDatabase.getFxU3DEntityList().indexOf(fx);
        int max = timelineToMsec(totalWidth);
        if ((mediaDatabase.getFxU3DEntityList().size() == 1)
                || (index == mediaDatabase.getFxU3DEntityList().size() - 1)) {
            // For example, max 10000, a centre at 9700 and clipMinMsec 500 leave a 300 ms gap, so
            // the add is rejected.
            if (max - getMsecForTimeline() < clipMinMsec) {
                mediaDatabase.getFxU3DEntityList().remove(fx);
                return false;
            }
            fx.gVideoEndTime = fx.gVideoStartTime + fx.duration;
            if (fx.gVideoEndTime > max) {
                fx.gVideoEndTime = max;
            }
        } else {
            FxU3DEntity nextEntity = mediaDatabase.getFxU3DEntityList().get(++index);
            if (nextEntity.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {
                mediaDatabase.getFxU3DEntityList().remove(fx);
                return false;
            } else {
                // For example, start 3000, duration 2000 and a next start of 4000 give an end
                // clamped to 4000.
                fx.gVideoEndTime = fx.gVideoStartTime + fx.duration;
                if (fx.gVideoEndTime > nextEntity.gVideoStartTime) {
                    fx.gVideoEndTime = nextEntity.gVideoStartTime;
                }
            }
        }

        Logger.logInfo(tag, "addFxU3DEntity=" + fx.gVideoStartTime + "---" + fx.gVideoEndTime + "---" + fx.duration);
        // Second-based copies of the msec bounds.
        fx.startTime = fx.gVideoStartTime / 1000f;
        fx.endTime = fx.gVideoEndTime / 1000f;

        if (fx.u3dFxSoundArr.size() > 0) {
            for (FxSoundEntity fxSound : fx.u3dFxSoundArr) {
                // Each sound starts at the effect start plus its fxStartTime. A non-looping sound
                // lasts end_time - start_time, capped at the effect end. A looping sound always
                // runs to the effect end.
                fxSound.gVideoStartTime = fx.gVideoStartTime + fxSound.fxStartTime ;
                if (!fxSound.isLoop){
                    fxSound.gVideoEndTime = fxSound.gVideoStartTime + (fxSound.end_time - fxSound.start_time);
                    if (fxSound.gVideoEndTime > fx.gVideoEndTime) {
                        fxSound.gVideoEndTime = fx.gVideoEndTime;
                    }
                } else {
                    fxSound.gVideoEndTime = fx.gVideoEndTime;
                }
            }
        }

        // fxCount is incremented before use, so it equals the last id handed out. fxSort is read
        // first and then incremented.
        fx.id = ++mediaDatabase.fxCount;
        fx.sort = mediaDatabase.fxSort++;

        // A newly added effect becomes the selection.
        curFxEntity = fx;
        invalidate();
        return true;
    }

    /**
     * With notify true, offset and entity-under-time callbacks follow the move.
     */
    public void seekTimeline(int msec, boolean notify) {
        currentTimeline = msecToTimelineF(msec);
        invalidate();
        if (notify && timelineListener != null) {
            FxU3DEntity curEntity = createFrameBitmap(msec);
            timelineListener.onTimelineOffsetChanged(getTimelineF());
            timelineListener.onEntitySelected(curEntity);
        }
    }

    public void setOnTimelineListener(FxTimelineView.OnTimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    @Override
    public void setTimelineByMsec(int msec) {
        Logger.logInfo("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + currentTimeline);

        this.currentTimeline = msecToTimelineF(msec);

        Logger.logInfo("Music", "TimelineView setTimelineByMsec startTimeline:" + currentTimeline);
    }


    /**
     * Selecting from outside also resets to scroll mode.
     */
    public void setCurFxU3DEntity(FxU3DEntity fx) {
        curFxEntity = fx;
        touchMode = GestureState.TOUCH;
        invalidate();
    }

    public FxU3DEntity getCurFxU3DEntity() {
        return curFxEntity;
    }

    @Override
    protected Side hitTestSide(float posX) {
        Side side = null;
        float startTime = -currentTimeline + centerX + msecToTimelineF(curFxEntity.gVideoStartTime);
        float widthx = msecToTimelineF(curFxEntity.gVideoEndTime - curFxEntity.gVideoStartTime) + startTime;
        if (posX <= viewWidth / 6 || posX >= widthx) {
            /* 先判断右边缘 */
            if ((posX > startTime && posX > widthx - handleSpacing && posX < widthx + handleSpacing)) {
                side = Side.RIGHT;
            } else if (posX > startTime - handleSpacing && posX < startTime + handleSpacing) {
                side = Side.LEFT;
            }
        } else {
            /* 先判断左边缘 */
            if (posX > startTime - handleSpacing && posX < startTime + handleSpacing) {
                side = Side.LEFT;
            } else if (posX > widthx - handleSpacing && posX < widthx + handleSpacing) {
                side = Side.RIGHT;
            }
        }
        return side;
    }

    @Override
    protected void onTimelineScroll(boolean forceStop) {
        if (timelineListener != null) {
            int msec = timelineToMsec(currentTimeline);
            FxU3DEntity curEntity = createFrameBitmap(msec);
            timelineListener.onTimelineOffsetChanged(getTimeline());
            timelineListener.onEntitySelected(curEntity);
            Logger.logInfo("TimelineView", "FxTimelineView.refreshUI isDoingInertiaMoving:" + fastScrollMoving + " isUp:" + forceStop);
            if (fastScrollMoving && forceStop) {
                curFxEntity = curEntity;
                timelineListener.onTimelineSeek(false, msec / 1000.0F);
            }
        }
    }

    /**
     * Side arguments use 0 for left and 1 for right, and seekTime is in seconds.
     */
    public interface OnTimelineListener {

        void onTimelineOffsetChanged(float timeline);

        void onEntitySelected(FxU3DEntity param);

        void onTimelineTouched(FxTimelineView timeline);

        void onEdgeDragging(int side, FxU3DEntity entity);

        void onEdgeDragEnd(int side, FxU3DEntity entity);

        void onTimelineSeek(boolean complete, float seekTime);

    }

}
