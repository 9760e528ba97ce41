/*
 * Draws a horizontal timeline of voice clips, the SoundEntity items in mediaDatabase's voice list,
 * over frame thumbnails, and lets the user scrub, select and move them by touch. currentTimeline
 * is the scroll offset in pixels, and a pixel offset p is drawn at p - currentTimeline + centerX,
 * so the playhead sits at centerX. onTouchEvent either scrolls (TOUCH or RECORD_DONE) or drags a
 * clip edge (SLIDE) through resizeCurSound, and reports each change through OnTimelineListener.
 * Recording starts with addRecordSound, which inserts and selects an empty clip at the cursor;
 * extendRecordClip, finishRecording and applyRecordedPath then act only while that clip is still
 * curSoundEntity. curSoundEntity is the selection state that touch, drawing and the recording
 * methods all read and clear.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.xvideo.videoeditor.database.SoundEntity;

public class VoiceTimelineView extends BaseTimelineView {
    private static final String tag = "VoiceTimelineView";
    /** 时间线手势事件回调 */
    private OnTimelineListener timelineListener;
    /** The x where the current touch went down. */
    private float downX;
    /** 当前手势状态 */
    private GestureState touchMode = GestureState.TOUCH;
    /**
     * The selected clip, or null when none is selected. Scrolling in TOUCH mode clears it, and so
     * does every path that removes or finishes a clip.
     */
    private SoundEntity curSoundEntity;
	/**
	 * When true, onDraw skips the selection border and the handles, whatever the gesture state.
	 */
	private boolean curSound;

	public VoiceTimelineView(Context context) {
		super(context);
        loadHandleBitmaps("VoiceTimeline");
	}

	public VoiceTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
        loadHandleBitmaps("VoiceTimeline");
	}

	public VoiceTimelineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        loadHandleBitmaps("VoiceTimeline");
	}

	/**
	 * Always returns true, so this view consumes the whole gesture. ACTION_DOWN asks the parent
	 * not to intercept touches, and ACTION_UP/CANCEL hands that back.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
            // Releasing after a handle drag only reports the release, with side 0 for the left
            // handle and 1 otherwise. The playhead does not seek and the selection is kept.
            if (touchMode == GestureState.SLIDE && curSoundEntity != null && timelineListener != null) {
                timelineListener.onHandleReleased(selectedSide == Side.LEFT ? 0 : 1, curSoundEntity);
                touchMode = GestureState.TOUCH;
            } else {
                // leftPadding holds the previous pointer x during a gesture, so it is reset here
                // once the gesture ends.
                leftPadding = 0.0F;
                float dx = event.getX() - downX;
                selectedSide = null;
                touchMode = GestureState.TOUCH;
                // A slow release selects the clip under the playhead and requests a seek in
                // seconds, for example 2500 ms gives 2.5f. A fast release hands the motion over to
                // continueFling instead.
                if (!isFlingSpeedHigh()) {
                    int msec = timelineToMsec(currentTimeline);
                    Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- ccc");
                    curSoundEntity = findSoundAtMsec(msec);
                    if (timelineListener != null) {
                        timelineListener.onSeekRequested(false, msec / 1000f);
                    }
                } else {
                    continueFling();
                }
            }

            invalidate();
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
		case MotionEvent.ACTION_DOWN:
            resetInertia();
            if (timelineListener != null) {
                timelineListener.onTouchDown(this);
            }

            getParent().requestDisallowInterceptTouchEvent(true);
            // Both fields get the x truncated to whole pixels. From here on, leftPadding is the
            // reference point for each ACTION_MOVE delta.
            downX = leftPadding = (int) event.getX();
            // A handle can be grabbed only when a clip is already selected. With no selection,
            // touchMode keeps its previous value, so a RECORD state survives a new touch.
            if (curSoundEntity != null) {
                selectedSide = hitTestSide(event.getX());
                if (selectedSide != null) {
                    touchMode = GestureState.SLIDE;
                } else {
                    touchMode = GestureState.TOUCH;
                }
            }

            break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float dX = x - leftPadding;
			// Moves under 0.01 px are ignored without updating leftPadding, so tiny moves build up
			// into the next delta instead of being lost.
			if (Math.abs(dX) < 0.01)
				return true;

            updateFlingSpeed(dX);

            // Scrolling: a finger moving right (dX > 0) lowers currentTimeline, clamped to
            // 0..totalWidth, and drops any selection. In RECORD mode neither branch runs, so the
            // timeline stays put.
            if ((touchMode == GestureState.TOUCH || touchMode == GestureState.RECORD_DONE)) {
                Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 777");
                curSoundEntity = null;
                currentTimeline -= dX;
                if (currentTimeline < 0) {
                    currentTimeline = 0;
                } else if (currentTimeline > totalWidth) {
                    currentTimeline = totalWidth;
                }
            } else if (touchMode == GestureState.SLIDE && curSoundEntity != null) {
                // 拖到屏幕边缘时自动滚动时间线
                if (x < rightPadding && dX < 0) {
                    if (currentTimeline >= shortMargin) {
                        float alpha = (rightPadding - x) / rightPadding;
                        currentTimeline -= shortMargin * alpha;
                        dX -= shortMargin * alpha;
                    } else {
                        // Within shortMargin of the start, the timeline jumps to 0, and the
                        // remaining offset is added to the drag.
                        dX -= currentTimeline;
                        currentTimeline = 0;
                    }
                } else if (x > displayMetrics.widthPixels - rightPadding && dX > 0) {
                    // If a full shortMargin step would pass the end, the timeline stops at
                    // totalWidth, and only the remaining distance is added to dX.
                    if (currentTimeline + shortMargin > totalWidth) {
                        dX += totalWidth - currentTimeline;
                        currentTimeline = totalWidth;
                    } else {
                        float alpha = (rightPadding - displayMetrics.widthPixels + x) / rightPadding;
                        currentTimeline += shortMargin * alpha;
                        dX += shortMargin * alpha;
                    }
                }

                resizeCurSound(dX);
                if (timelineListener != null) {
                    timelineListener.onHandleMoved(selectedSide == Side.LEFT ? 0 : 1, curSoundEntity);
                }
            }

            invalidate();
            // Updated only after the move has been applied, so the next dX is measured from this
            // x.
            leftPadding = x;

            // Every processed move reports the position and the clip under the playhead, even
            // during a handle drag. The clip found here is not stored as the selection.
            if (timelineListener != null) {
                int msec = timelineToMsec(currentTimeline);
                SoundEntity entity = findSoundAtMsec(msec);
                timelineListener.onTimelineChanged(getTimeline());
                timelineListener.onSoundSelected(entity);
            }
            break;
		}
		return true;
	}

    /**
     * Either handle shifts the whole selected clip by dX, converted to milliseconds, and its
     * length always stays equal to duration. The left handle moves the start and derives the end,
     * while the right handle moves the end and derives the start. With one clip, the start stays
     * in 0..durationMsec-duration, or the end stays in duration..the timeline end in msec. With
     * several clips, the voice list is treated as ordered by time, and the neighbouring clips
     * bound the move.
     */
    private void resizeCurSound(float dX) {
        // The pixel delta is truncated to an int before conversion, so fractional pixels of each
        // move are dropped.
        int deltaMsec = timelineToMsec((float) (int) dX);
        if (mediaDatabase.getVoiceList().size() == 1) {
            if (selectedSide == Side.LEFT) {
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoStartTime + deltaMsec;
                int leftMax = durationMsec - curSoundEntity.duration;
                if (curSoundEntity.gVideoStartTime > leftMax) {
                    curSoundEntity.gVideoStartTime = leftMax;
                }
                if (curSoundEntity.gVideoStartTime < 0) {
                    curSoundEntity.gVideoStartTime = 0;
                }
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;
            } else {
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoEndTime + deltaMsec;
                int min = curSoundEntity.duration;
                if (curSoundEntity.gVideoEndTime < min) {
                    curSoundEntity.gVideoEndTime = min;
                }
                int rightMax = timelineToMsec(totalWidth);
                if (curSoundEntity.gVideoEndTime > rightMax) {
                    curSoundEntity.gVideoEndTime = rightMax;
                }
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - curSoundEntity.duration;
            }
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            // Worked bounds for the left handle: if the previous clip ends at 3000, the next
            // starts at 9000 and duration is 2000, the start is kept within 3000..7000. The
            // next-clip cap is applied last, so it takes precedence when the gap is shorter than
            // the clip.
            int index = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
            if (selectedSide == Side.LEFT) {
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoStartTime + deltaMsec;
                if (index == 0) {
                    if (curSoundEntity.gVideoStartTime < 0) {
                        curSoundEntity.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity preEntity = mediaDatabase.getVoiceList().get(index - 1);
                    if (curSoundEntity.gVideoStartTime < preEntity.gVideoEndTime) {
                        curSoundEntity.gVideoStartTime = preEntity.gVideoEndTime;
                    }
                }
                if (index != mediaDatabase.getVoiceList().size() - 1) {
                    int leftMax = mediaDatabase.getVoiceList().get(index + 1).gVideoStartTime - curSoundEntity.duration;
                    if (curSoundEntity.gVideoStartTime > leftMax) {
                        curSoundEntity.gVideoStartTime = leftMax;
                    }
                } else {
                    int rightMax = timelineToMsec(totalWidth);
                    if (curSoundEntity.gVideoStartTime > rightMax - curSoundEntity.duration) {
                        curSoundEntity.gVideoStartTime = rightMax - curSoundEntity.duration;
                    }
                }
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;
            } else {
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoEndTime + deltaMsec;
                if (index == mediaDatabase.getVoiceList().size() - 1) {
                    int rightMax = timelineToMsec(totalWidth);
                    if (curSoundEntity.gVideoEndTime > rightMax) {
                        curSoundEntity.gVideoEndTime = rightMax;
                    }
                } else {
                    SoundEntity nextEntity = mediaDatabase.getVoiceList().get(index + 1);
                    if (curSoundEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                    }
                }
                // Applied after the next-clip cap, so this lower bound (previous end + duration,
                // or duration for the first clip) takes precedence when both cannot hold.
                if (index != 0) {
                    int leftMax = mediaDatabase.getVoiceList().get(index - 1).gVideoEndTime + curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < leftMax) {
                        curSoundEntity.gVideoEndTime = leftMax;
                    }
                } else {
                    int rightMax = curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < rightMax) {
                        curSoundEntity.gVideoEndTime = rightMax;
                    }
                }
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - curSoundEntity.duration;
            }
        }
    }

    /**
     * Only sets the flag that onDraw reads. It does not redraw by itself.
     */
    public void setCurSound(boolean isCurSound) {
		this.curSound= isCurSound;
	}

    /**
     * Draws in this order: thumbnails, clip rectangles, centre axis and top triangle, then the
     * selection border and handles. Nothing beyond super.onDraw is drawn until mediaDatabase is
     * set and totalWidth is non-zero.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase != null && totalWidth != 0) {
            Logger.logInfo(tag, "VoiceTimelineView.onDraw is called~");

            float minx = 0;
            float maxx = 0;
            int[] range = calcFrameRange(currentTimeline);
            Logger.logInfo(tag, "VoiceTimelineView.onDraw startTimeline:" + currentTimeline + " startIndex:" + range[0] + " endIndex:" + range[1]);

            setPaint(5);

            // minx is the screen x of the first frame in the visible range, and maxx is the screen
            // x of the end of the timeline. Both use the same -currentTimeline + centerX mapping
            // as the clips.
            minx = -currentTimeline + centerX + range[0] * msecPerFrame;
            maxx = -currentTimeline + centerX + totalWidth;
            Logger.logInfo(tag, "VoiceTimelineView.onDraw minx:" + minx + " maxx:" + maxx);

            if (frameBitmaps != null) {
                // Thumbnails are laid out from minx. size counts the whole thumbnails, plus one
                // when remainderPixels is positive. For example, width 250 and frameBitmapWidth
                // 100 give size 2 and remainder 50, and current_index is how far from the end of
                // frameBitmaps the drawing starts.
                int width = Math.round(maxx - minx - remainderPixels);
                int size = width / frameBitmapWidth;
                if (remainderPixels > 0) {
                    size = size + 1;
                }
                int remainder = width % frameBitmapWidth;
                int current_index = frameBitmaps.size() - size;
                int h = Math.round(remainder);

                // A leftover strip is filled with the right-most h pixels of the preceding
                // thumbnail, cropped and drawn at minx. The whole thumbnails that follow are then
                // shifted right by h.
                if (h > 0 && current_index > 0) {
                    current_index--;
                    Bitmap bitmap = frameBitmaps.get(current_index);
                    if (bitmap != null) {
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - h, 0, h, bitmap.getHeight());
                        Logger.logInfo(tag, "VoiceTimelineView.onDraw left:" + minx + " top:" + topOffset);
                        canvas.drawBitmap(newBitmap, minx, 0 + topOffset, null);
                    }
                    current_index++;
                }

                if (current_index < 0)
                    current_index = 0;

                // Runs up to frameCount rather than the list size. The j-th drawn bitmap goes at
                // minx + h + j * frameBitmapWidth.
                for (int i = current_index; i < frameCount; i++) {
                    int j = i - current_index; // img index
                    Logger.logInfo(tag, "VoiceTimelineView.onDraw current_index:" + current_index + " seekBitmapSize:" + frameCount + " i:" + i + " j:" + j);
                    Bitmap bitmap = frameBitmaps.get(i);
                    if (bitmap != null) {
                        Logger.logInfo(tag, "VoiceTimelineView.onDraw left:" + (minx + h + j * frameBitmapWidth) + " top:" + topOffset);
                        canvas.drawBitmap(bitmap, minx + h + j * frameBitmapWidth, 0 + topOffset, null);
                    }
                }
            }

            float _left = 0;
            float _right = 0;
            if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
                ArrayList<SoundEntity> list = mediaDatabase.getVoiceList();
                SoundEntity entity;
                for (int i = 0; i < list.size(); i++) {
                    entity = list.get(i);
                    // Converts the clip's start and length to pixels, truncating each to an int.
                    // The break below relies on the list being in start-time order, so later clips
                    // are not drawn once one starts past maxx.
                    float left = -currentTimeline + centerX + (int) (entity.gVideoStartTime * msecPerFrame * 1.0f / frameWidth);
                    float right = left + (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0f * msecPerFrame / frameWidth);
                    if (left > maxx) {
                        break;
                    }
                    // Drawing also changes the model: a clip that runs past the end of the
                    // timeline has gVideoEndTime cut back by converting (maxx - left) pixels to
                    // milliseconds. For example, 50 px with frameWidth 1000 and msecPerFrame 50
                    // gives 1000 ms.
                    if (right > maxx) {
                        entity.gVideoEndTime = entity.gVideoStartTime + (int) ((maxx - left) * frameWidth / msecPerFrame);
                        right = maxx;
                    }
                    // The selected clip gets paint 4, and its on-screen span is kept for the top
                    // and bottom border lines drawn later.
                    if (curSoundEntity != null && entity.equals(curSoundEntity)) {
                        setPaint(4);
                        _left = left;
                        _right = right;
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(left, 0 + topOffset, right, viewBottom, paint);
                }
            }

            // The centre axis and top triangle are hidden while a handle is being dragged.
            if (touchMode != GestureState.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
                canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
            }

            // The border and handles are shown only in CLICK, SLIDE or TOUCH mode, so none appear
            // in RECORD or RECORD_DONE.
            if (!curSound && (touchMode == GestureState.CLICK || touchMode == GestureState.SLIDE || touchMode == GestureState.TOUCH)) {
                if (curSoundEntity != null) {
                    paint.setColor(seekBarColor);
                    canvas.drawRect(_left, 0 + topOffset, _right, 1 + 0 + topOffset, paint);
                    canvas.drawRect(_left, viewBottom - 1, _right, viewBottom, paint);

                    // Handle positions are recomputed from curSoundEntity itself, then clamped so
                    // the right handle is no further than maxx and the left is no further right
                    // than the right.
                    _left = -currentTimeline + centerX + (int) (curSoundEntity.gVideoStartTime * msecPerFrame * 1.0f / frameWidth);
                    _right = _left + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * msecPerFrame / frameWidth);
                    if (_right > maxx) {
                        _right = maxx;
                    }
                    if (_left > _right) {
                        _left = _right;
                    }
                    // Whichever handle is drawn last sits on top. During a drag that is the handle
                    // being dragged, drawn with the highlighted flag. Otherwise the right handle
                    // is on top only when the clip starts in the first sixth of the view, which
                    // matches the checking order in hitTestSide.
                    if (touchMode == GestureState.SLIDE && selectedSide == Side.LEFT) {
                        drawHandle(_right, false, canvas, Side.RIGHT);
                        drawHandle(_left, true, canvas, Side.LEFT);
                    } else if (touchMode == GestureState.SLIDE && selectedSide == Side.RIGHT) {
                        drawHandle(_left, false, canvas, Side.LEFT);
                        drawHandle(_right, true, canvas, Side.RIGHT);
                    } else {
                        if (_left <= viewWidth / 6) {
                            drawHandle(_left, false, canvas, Side.LEFT);
                            drawHandle(_right, false, canvas, Side.RIGHT);
                        } else {
                            drawHandle(_right, false, canvas, Side.RIGHT);
                            drawHandle(_left, false, canvas, Side.LEFT);
                        }
                    }
                }
            }
        }
    }

    /** 取消当前音乐段的选择状态 */
    public void cancelSelection() {
        // The gesture state is left unchanged. Only the selection is cleared and the view redrawn.
        Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 111");
        curSoundEntity = null;
        invalidate();
    }

	/**
	 * Linear scan that returns the first clip whose inclusive start..end range holds msec. Where
	 * one clip ends exactly where the next starts, the earlier list entry wins. Returns null when
	 * nothing matches or there is no voice list.
	 */
	public SoundEntity findSoundAtMsec(int msec) {
        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
			Iterator<SoundEntity> iterator = mediaDatabase.getVoiceList().iterator();
			SoundEntity entity;
			while (iterator.hasNext()) {
				entity = iterator.next();
				if (msec >= entity.gVideoStartTime
						&& msec <= entity.gVideoEndTime) {
					return entity;
				}
			}
		}
		return null;
	}

	/**
	 * The file is deleted only for deletable clips. The selection is cleared and the mode reset to
	 * TOUCH even when the removed clip was not the selected one. Passing update as false skips the
	 * redraw, as addRecordSound does when it rejects a clip.
	 */
	public void removeSound(SoundEntity removed, boolean update) {
        if (mediaDatabase != null && removed != null) {
            if (mediaDatabase.getVoiceList() == null) {
                Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 222");
                curSoundEntity = null;
            } else {
                if (removed.deletable) {
                    FileUtil.deleteFile(removed.path);
                }
                mediaDatabase.getVoiceList().remove(removed);
                Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 333");
                curSoundEntity = null;
                touchMode = GestureState.TOUCH;

                if (update) {
                    invalidate();
                }
            }
        }
    }

    /**
     * Looks up the clip under the playhead. When select is true, it also makes that clip (possibly
     * null) the selection and redraws.
     */
    public SoundEntity findSoundAtCursor(boolean select) {
        SoundEntity entity = findSoundAtMsec(timelineToMsec(currentTimeline));
        if (select) {
            Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- ddd");
            curSoundEntity = entity;
            invalidate();
        }

        return entity;
    }

    /**
     * Synchronized with finishRecording so their mode changes do not interleave. While in RECORD,
     * moves do not scroll and no handles are drawn.
     */
    public synchronized void markRecording() {
        touchMode = GestureState.RECORD;
    }

    /**
     * Returns 0 when there is no selected clip or no path, 1 when the clip was discarded, and 2
     * when it was kept. The clip's real length is read with MediaPlayer.create. If create returns
     * null, the old duration and end are kept.
     */
    public synchronized int finishRecording(Context context, String newPath, long duration) {
        int ret = 1; // finish recording, but not add a clip to timeline
        touchMode = GestureState.RECORD_DONE;
        if (curSoundEntity != null && newPath != null) {
            curSoundEntity.path = newPath;
            Uri uri =  Uri.parse(curSoundEntity.path);
            if (uri != null) {
                MediaPlayer mp = MediaPlayer.create(context, uri);
                if (mp != null) {
                    curSoundEntity.duration = mp.getDuration();
                    curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;
                    mp.release();
                }
            } else {
                curSoundEntity.duration = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
            }
            if (currentTimeline < totalWidth) {
                currentTimeline = currentTimeline + 1;
            }
            // Both the duration passed in and the length read from the file must be at least 1000
            // ms. For example, an 800 ms take is removed and 1 is returned.
            if (duration < 1000 || curSoundEntity.duration < 1000) {
                removeSound(curSoundEntity, true);
            } else {
                invalidate();

                if (timelineListener != null) {
                    timelineListener.onTimelineChanged(getTimeline());
                    SoundEntity entity = findSoundAtMsec(timelineToMsec(currentTimeline));
                    timelineListener.onSoundSelected(entity);
                }

                Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 444");
                // A kept clip is deselected after the listener has been told about the new
                // position.
                curSoundEntity = null;
                ret = 2; // finish recording and add a clip to timeline
            }
        } else {
            ret = 0; // not accepted
        }
        return ret;
    }

    /**
     * Creates an empty clip starting at the playhead's msec, adds it, then bounds its end by the
     * index it lands at in the voice list. It is rejected (removed without redraw, and null
     * returned) when less than edgeWidth msec remain before the timeline end or the next clip. For
     * example, an end at 10000, a cursor at 9800 and edgeWidth 500 leave 200 msec, so the clip is
     * rejected.
     */
    public SoundEntity addRecordSound(ClipInfo recordClip, boolean isBgm, boolean deletable) {
        SoundEntity entity = null;
        if (mediaDatabase == null) {
            return null;
        } else {
            entity = SoundEntity.createSoundEntity("", "", 0, 0, 0, 0, isBgm, 50);
            entity.deletable = deletable;
            entity.gVideoStartTime = getMsecForTimeline();
            mediaDatabase.addVoiceEntity(entity);

            int order = mediaDatabase.getVoiceList().indexOf(entity);
            int rightMax = timelineToMsec(totalWidth);
            if (mediaDatabase.getVoiceList().size() == 1 || order == mediaDatabase.getVoiceList().size() - 1) {
                if (rightMax - getMsecForTimeline() < edgeWidth) {
                    removeSound(entity, false);
                    return null;
                }
                // The end comes from the end_time - start_time span set by createSoundEntity,
                // capped at the timeline end.
                entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
                if (entity.gVideoEndTime > rightMax) {
                    entity.gVideoEndTime = rightMax;
                }
            } else {
                SoundEntity nextEntity = mediaDatabase.getVoiceList().get(order + 1);
                if (nextEntity.gVideoStartTime - getMsecForTimeline() < edgeWidth) {
                    removeSound(entity, false);
                    return null;
                }
                entity.gVideoEndTime = entity.gVideoStartTime + entity.end_time - entity.start_time;
                if (entity.gVideoEndTime > nextEntity.gVideoStartTime) {
                    entity.gVideoEndTime = nextEntity.gVideoStartTime;
                }
            }
            // select current sound
            Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 888");
            curSoundEntity = entity;
            invalidate();
        }

        return entity;
    }

    /**
     * Unlike removeSound, this keeps the backing file and the gesture state, and it requires
     * mediaDatabase to be set whenever a clip is selected.
     */
    public void deleteCurSound() {
        if (curSoundEntity != null) {
            mediaDatabase.getVoiceList().remove(curSoundEntity);
            Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 555");
            curSoundEntity = null;
            invalidate();
        }
    }

    /**
     * Returns {code, end}: {0,0} when there is no selection or the path is null or empty, and
     * {1,0} when the loaded clip is shorter than edgeWidth msec and is removed. Otherwise it
     * returns {2, gVideoEndTime} after the clip's end is capped at the timeline end or the next
     * clip's start. end_time here holds the clip's length in msec.
     */
    public int[] applyRecordedPath(Context context, String newPath) {
        int[] ret;
        if (curSoundEntity == null || newPath == null || "".equals(newPath)) {
            return new int[]{0, 0}; // not accepted
        } else {
            curSoundEntity.path = newPath;
            Uri uri =  Uri.parse(curSoundEntity.path);
            if (uri != null) {
                MediaPlayer mp = MediaPlayer.create(context, uri);
                if (mp != null) {
                    curSoundEntity.duration = mp.getDuration();
                    curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;
                    curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
                    mp.release();
                }
            } else {
                curSoundEntity.duration = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
            }
            if (currentTimeline < totalWidth) {
                currentTimeline = currentTimeline + 1;
            }
            if (curSoundEntity.duration < edgeWidth) {
                removeSound(curSoundEntity, true);
                ret = new int[]{1, 0};
            } else {
                int order = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
                int rightMax = timelineToMsec(totalWidth);
                if (mediaDatabase.getVoiceList().size() == 1 || order == mediaDatabase.getVoiceList().size() - 1) {
                    if (curSoundEntity.gVideoEndTime > rightMax) {
                        curSoundEntity.gVideoEndTime = rightMax;
                        curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
                    }
                } else {
                    SoundEntity nextEntity = mediaDatabase.getVoiceList().get(order + 1);
                    if (curSoundEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                        curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
                    }
                }
                invalidate();

                if (timelineListener != null) {
                    timelineListener.onTimelineChanged(getTimeline());
                    SoundEntity entity = findSoundAtMsec(timelineToMsec(currentTimeline));
                    timelineListener.onSoundSelected(entity);
                }

                int endTime = curSoundEntity.gVideoEndTime;
                Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 666");
                curSoundEntity = null;
                ret = new int[]{2, endTime}; // finish recording and add a clip to timeline
            }
        }

        return ret;
    }

    /**
     * Grows the selected clip's end by msec and advances the playhead by only the part that fit.
     * For example, an end at 4000 with msec 500 and the next clip starting at 4300 gives tmpMsec
     * 300 and end 4300, so it returns 1. A full 500 returns 2, and no selection returns 0.
     */
    public int extendRecordClip(int msec) {
        int ret = 0;
        if (curSoundEntity == null) {
            return ret;
        }

        int tmpMsec = msec;
        int order = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        curSoundEntity.gVideoEndTime += msec;
        curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
        if (order == mediaDatabase.getVoiceList().size() - 1) {
            int rightMax = timelineToMsec(totalWidth);
            Logger.logInfo(tag, "VoiceTimelineView.addRecordClip rightMax:" + rightMax + " curSound.gVideoEndTime:" + curSoundEntity.gVideoEndTime);
            if (curSoundEntity.gVideoEndTime > rightMax) {
                tmpMsec = msec - (curSoundEntity.gVideoEndTime - rightMax);
                curSoundEntity.gVideoEndTime = rightMax;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
            }
        } else {
            SoundEntity nextEntity = mediaDatabase.getVoiceList().get(order + 1);
            if (curSoundEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                tmpMsec = msec - (curSoundEntity.gVideoEndTime - nextEntity.gVideoStartTime);
                curSoundEntity.gVideoEndTime = nextEntity.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
            }
        }
        currentTimeline += msecToTimeline(tmpMsec);
        Logger.logInfo(tag, "VoiceTimelineView.addRecordClip msec:" + msec + " tmpmsec:" + tmpMsec + " startTimeline:" + currentTimeline);
        invalidate();

        if (timelineListener != null) {
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundSelected(curSoundEntity);
        }

        ret = tmpMsec < msec ? 1 : 2; // 1: clipped by the next sound or the end, 2: fully extended

        return ret;
    }

    /**
     * Converts msec to pixels as msec / frameWidth * msecPerFrame, truncated to an int. For
     * example, 2000 with frameWidth 1000 and msecPerFrame 50 gives 100. The selection is not
     * changed.
     */
    public void seekToMsec(int msec, boolean updateUI) {
        currentTimeline = (int) (msec * 1.0f / frameWidth * msecPerFrame);
        invalidate();
        if (updateUI && timelineListener != null) {
            SoundEntity entity = findSoundAtMsec(msec);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundSelected(entity);
        }
    }

	public void setOnTimelineListener(OnTimelineListener listener) {
        timelineListener = listener;
	}

    /**
     * Requires a selected clip, which onTouchEvent checks first. A side is reported only within
     * handleSpacing of an edge. In the first sixth of the view, or at or past the right edge, the
     * right edge is tested first and also needs x past the left edge; elsewhere the left is tested
     * first. This gives precedence to the handle drawn on top when the zones overlap on a short
     * clip.
     */
    @Override
    protected Side hitTestSide(float x) {
        Side side = null;
        int msec = curSoundEntity.gVideoStartTime;
        float _left = -currentTimeline + centerX + (int) (msec * msecPerFrame * 1.0f / frameWidth);
        float _right = _left + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * msecPerFrame / frameWidth);
        if (x <= viewWidth / 6 || x >= _right) {
            if (x > _left && x > _right - handleSpacing && x < _right + handleSpacing) {
                side = Side.RIGHT;
            } else if (x > _left - handleSpacing && x < _left + handleSpacing) {
                side = Side.LEFT;
            }
        } else {
            if (x > _left - handleSpacing && x < _left + handleSpacing) {
                side = Side.LEFT;
            } else if (x > _right - handleSpacing && x < _right + handleSpacing) {
                side = Side.RIGHT;
            }
        }

        return side;
    }

	/**
	 * Resetting to TOUCH makes onDraw show the border and handles for the new selection.
	 */
	public void setCurSoundEntity(SoundEntity se) {
        Logger.logInfo(tag, "VoiceTimelineView RECORD_DONE  --- 999");
        curSoundEntity = se;
        touchMode = GestureState.TOUCH;
        invalidate();
	}

    /**
     * Returns the free range the clip may occupy, in msec. A lone clip gets 0 to the timeline end,
     * and neighbours shrink the range by 1 msec at each side. For example, a previous end at 3000
     * and a next start at 9000 give 3001..8999. With an empty list, the clip's own times come
     * back.
     */
    public int[] getSoundBounds(SoundEntity curSound) {
        int[] ret = new int[2];
        ret[0] = curSound.gVideoStartTime;
        ret[1] = curSound.gVideoEndTime;
        if (mediaDatabase.getVoiceList().size() == 1) {
            ret[0] = 0;
            ret[1] = timelineToMsec(totalWidth);
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int order = mediaDatabase.getVoiceList().indexOf(curSound);
            if (order == 0) {
                ret[0] = 0;
            } else {
                ret[0] = mediaDatabase.getVoiceList().get(order - 1).gVideoEndTime + 1;
            }
            if (order == mediaDatabase.getVoiceList().size() - 1) {
                ret[1] = timelineToMsec(totalWidth);
            } else {
                ret[1] = mediaDatabase.getVoiceList().get(order + 1).gVideoStartTime - 1;
            }
        }
        return ret;
    }

    public SoundEntity getCurSoundEntity() {
		return curSoundEntity;
	}

    /**
     * Reports the position and the clip under the playhead on each scroll step. Only when fast
     * scrolling ends with isUp does it also select that clip and request a seek. Nothing happens
     * without a listener, so the selection change depends on one being set.
     */
    @Override
    protected void onTimelineScroll(boolean isUp) {
        if (timelineListener != null) {
            int msec = timelineToMsec(currentTimeline);
            SoundEntity entity = findSoundAtMsec(msec);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundSelected(entity);

            Logger.logInfo(tag, "VoiceTimelineView.refreshUI isDoingInertiaMoving:" + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                curSoundEntity = entity;
                timelineListener.onSeekRequested(false, msec / 1000f);
            }
        }
    }

    /**
     * Every onSeekRequested call in this view passes false for release, with the position in
     * seconds.
     */
    public interface OnTimelineListener {
        /** Timeline 被触摸 */
        void onTouchDown(VoiceTimelineView voiceTimeline);
        /** Timeline 发生变化 */
        void onTimelineChanged(int msec);
        /** Timeline 手动定位回调 */
        void onSeekRequested(boolean release, float seconds);
        /** 当前位置的音乐段 */
        void onSoundSelected(SoundEntity entity);
        /** 移动音乐段左右点，side 为 0 表示左点 */
        void onHandleMoved(int side, SoundEntity entity);
        /** 释放音乐段左右点，side 为 0 表示左点 */
        void onHandleReleased(int side, SoundEntity entity);
    }
}
