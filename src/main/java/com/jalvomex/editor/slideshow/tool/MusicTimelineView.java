/*
 * Shows the sounds in mediaDatabase's sound list as coloured ranges over a strip of frame bitmaps,
 * with a fixed cursor at centerX and the timeline scrolled under it by currentTimeline, a pixel
 * offset that timelineToMsec and msecToTimeline convert to milliseconds. Touch input either
 * scrolls the timeline or, when a handle of selectedSound is hit on ACTION_DOWN, drags that
 * sound's start or end, clamped by the neighbours at adjacent list indices and by clipMinMsec. The
 * locked flag keeps the selection, disables handle dragging and keeps the cursor inside the
 * selected sound. Position, selection, trimming and seek requests are reported through
 * TimelineListener.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvomex.editor.slideshow.entity.ClipInfo;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.SoundEntity;

public class MusicTimelineView extends BaseTimelineView {
    /**
     * Callbacks for cursor movement, selection changes and handle drags; the int type passed to
     * the trim callbacks is 0 for the left handle and 1 for the right one.
     */
    public interface TimelineListener {
        /**
         * Called with the current timeline position when it changes.
         */
        public void onTimelineChanged(int duration);

        public void onTouchStarted(MusicTimelineView v);

        /**
         * Receives the sound whose range contains the cursor, or null when no sound covers it.
         */
        public void onSoundSelected(SoundEntity sound);

        public void onSoundTrimming(int type, SoundEntity sound);

        public void onSoundTrimmed(int type, SoundEntity sound);

        /**
         * The cursor position was determined
         *
         * @param time the cursor position in seconds
         */
        public void onSeekRequested(boolean seek, float time);
    }

    /**
     * Optional listener; a null value just skips most notifications.
     */
    private TimelineListener timelineListener;
    private final String tag = "TimelineView";

    /**
     * Each of the three constructors loads the handle bitmaps under the same key, so the view
     * draws alike however it is created.
     */
    public MusicTimelineView(Context context) {
        super(context);
        this.loadHandleBitmaps("MusicTimeline");
    }

    public MusicTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadHandleBitmaps("MusicTimeline");
    }

    public MusicTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadHandleBitmaps("MusicTimeline");
    }

    /**
     * Returns the {min, max} milliseconds the sound may span: from the previous sound's end (or 0
     * for the first) to the next sound's start (or the timeline end for the last), while a lone
     * sound gets the whole timeline. With an empty list the sound's own start and end come back.
     * For sounds 0-2000, 3000-5000 and 7000-8000, the middle one gives {2000, 7000}.
     */
    public int[] getSoundBounds(SoundEntity en) {
        int bounds[] = {en.gVideoStartTime, en.gVideoEndTime};
        if (mediaDatabase.getSoundList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = timelineToMsec(totalWidth);
        } else if (mediaDatabase.getSoundList().size() > 1) {
            int index = mediaDatabase.getSoundList().indexOf(en);
            if (index == 0) {
                bounds[0] = 0;
            } else {
                SoundEntity sound2 = mediaDatabase.getSoundList().get(index - 1);
                bounds[0] = sound2.gVideoEndTime;
            }
            if (index == mediaDatabase.getSoundList().size() - 1) {
                bounds[1] = timelineToMsec(totalWidth);
            } else {
                SoundEntity sound2 = mediaDatabase.getSoundList().get(index + 1);
                bounds[1] = sound2.gVideoStartTime;
            }
        }
        return bounds;
    }

    /**
     * Finds which handle of selectedSound lies within handleSpacing of x by turning its start and
     * length from milliseconds into screen pixels (msec * msecPerFrame / frameWidth, shifted by
     * centerX - currentTimeline). Returns null when neither edge is near.
     */
    @Override
    protected Side hitTestSide(float x) {
        // Still in milliseconds here; the conversion to pixels happens when right is computed.
        int pixDuration = (int) (selectedSound.gVideoEndTime - selectedSound.gVideoStartTime) * 1;
        int pixFullduration = (int) (selectedSound.gVideoStartTime * msecPerFrame * 1.0f / frameWidth);
        float left = -currentTimeline + centerX + pixFullduration;
        float right = (int) (pixDuration * 1.0f * msecPerFrame / frameWidth) + left;
        Side side = null;
        // In the left sixth of the view or at or past the right edge, the right handle is tested
        // first, elsewhere the left one, so when a short sound's two handle zones overlap the
        // order decides. For left 100, right 110 and handleSpacing 20, x = 105 gives RIGHT in this
        // branch and LEFT in the other.
        if (x <= viewWidth / 6 || x >= right) {
            if (x > left && x > right - handleSpacing
                    && x < right + handleSpacing) {
                side = Side.RIGHT;
            } else if (x > left - handleSpacing
                    && x < left + handleSpacing) {
                side = Side.LEFT;
            }
        } else {
            if (x > left - handleSpacing && x < left + handleSpacing) {
                side = Side.LEFT;
            } else if (x > right - handleSpacing
                    && x < right + handleSpacing) {
                side = Side.RIGHT;
            }
        }
        return side;
    }

    /**
     * Sound whose range is highlighted and whose handles can be dragged; null when nothing is
     * selected.
     */
    private SoundEntity selectedSound;
    /**
     * SLIDE while a handle is being dragged, TOUCH while the gesture scrolls the timeline.
     */
    private GestureState touchMode = GestureState.TOUCH;
    /**
     * While true, touches never pick a handle, scrolling keeps the selection and stays inside it,
     * handles are not drawn and seekTo ignores early positions.
     */
    public boolean locked = false;

    /**
     * Always returns true, so this view receives every event of a gesture it starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                if (timelineListener != null) {
                    timelineListener.onTouchStarted(this);
                }
                // Stops the parent from taking over horizontal drags; released again on ACTION_UP
                // or ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // leftPadding is the previous x that each move measures its delta from;
                // rightPadding keeps the down position.
                rightPadding = leftPadding = event.getX();
                // Without a selection, or while locked, no handle can be hit and the gesture
                // scrolls.
                if (locked || selectedSound == null) {
                    break;
                }
                selectedSide = hitTestSide(event.getX());
                if (selectedSide != null) {
                    touchMode = GestureState.SLIDE;
                    break;
                }
                touchMode = GestureState.TOUCH;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A finished drag reports which side was trimmed and keeps the sound selected.
                if (touchMode == GestureState.SLIDE && selectedSound != null) {
                    timelineListener.onSoundTrimmed(
                            selectedSide == Side.LEFT ? 0 : 1, selectedSound);
                    touchMode = GestureState.TOUCH;
                } else {
                    // A plain scroll either continues as a fling when released fast and unlocked,
                    // or selects the sound under the cursor (possibly null) and requests a seek in
                    // seconds; a cursor at 2500 ms requests 2.5.
                    leftPadding = 0;
                    selectedSide = null;
                    touchMode = GestureState.TOUCH;
                    float curx = event.getX();
                    float diff = curx - rightPadding;
                    if (!locked && isFlingSpeedHigh()) {
                        continueFling();
                    } else {
                        int startMsec = timelineToMsec(currentTimeline);
                        selectedSound = createFrameBitmap(startMsec);
                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, startMsec / 1000.0f);
                        }
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float curx = event.getX();
                float disx = curx - leftPadding;
                Logger.logInfo(tag, "MusicTimelineView.onMove===disx:" + disx + " curx:" + curx + " lastx:" + leftPadding + " startTimeline:" + currentTimeline);
                // Near-zero moves are dropped so the fling speed and listeners never see empty
                // deltas.
                if (Math.abs(disx) < 0.01) {
                    break;
                }
                updateFlingSpeed(disx);
                // Moving the finger right (positive disx) lowers currentTimeline, bringing earlier
                // times under the cursor.
                if (touchMode == GestureState.TOUCH || touchMode == GestureState.CLICK) {
                    // Scrolling while unlocked drops the selection; the sound under the cursor is
                    // reported below instead.
                    if (!locked) {
                        selectedSound = null;
                    }
                    if (locked && selectedSound != null) {
                        // a locked sound keeps the cursor inside its range
                        int tMSec = timelineToMsec(currentTimeline - disx);
                        // The whole step is refused when it would leave the range; for a sound at
                        // 2000-6000 with clipMinMsec 1000 the cursor stays between 3000 and 5990.
                        if (tMSec >= selectedSound.gVideoStartTime + clipMinMsec && tMSec <= selectedSound.gVideoEndTime - 10) {
                            currentTimeline -= disx;
                        }
                    } else {
                        currentTimeline -= disx;
                    }
                    // currentTimeline is kept within 0..totalWidth pixels.
                    if (currentTimeline < 0)
                        currentTimeline = 0;
                    else if (currentTimeline > totalWidth)
                        currentTimeline = totalWidth;
                } else if (touchMode == GestureState.SLIDE && selectedSound != null) {
                    // scroll the timeline while a handle is dragged near the screen edges
                    if (curx < edgeWidth && disx < 0) {
                        // In the left edge zone the timeline scrolls by shortMargin scaled by how
                        // far the finger is into the zone, and the same amount is added to the
                        // handle's move so it follows the scroll; with edgeWidth 100 and curx 25,
                        // r is 0.75.
                        if (currentTimeline >= shortMargin) {
                            float r = (edgeWidth - curx) / edgeWidth;
                            currentTimeline -= shortMargin * r;
                            disx -= shortMargin * r;
                        } else {
                            // With less than shortMargin left, the timeline stops at 0 and the
                            // handle moves by only the remaining offset.
                            disx -= currentTimeline;
                            currentTimeline = 0;
                        }
                    } else if (curx > displayMetrics.widthPixels - edgeWidth && disx > 0) {
                        if (currentTimeline + shortMargin > totalWidth) {
                            disx += totalWidth - currentTimeline;
                            currentTimeline = totalWidth;
                        } else {
                            // Mirror of the left case: r grows from 0 at the inner border of the
                            // right edge zone to 1 at the screen edge.
                            float r = (edgeWidth - displayMetrics.widthPixels + curx) / edgeWidth;
                            currentTimeline += shortMargin * r;
                            disx += shortMargin * r;
                        }
                    }
                    // Applies the combined pixel delta, finger plus auto-scroll, to the dragged
                    // edge.
                    adjustSoundBounds(disx);
                    if (timelineListener != null) {
                        timelineListener.onSoundTrimming(selectedSide == Side.LEFT ? 0 : 1, selectedSound);
                    }
                }
                invalidate();
                // Only processed moves update the reference x, so skipped tiny moves add up into a
                // later delta.
                leftPadding = curx;
                // While a handle is dragged only onSoundTrimming fires; cursor and selection
                // callbacks wait until the drag ends.
                if (timelineListener != null && touchMode != GestureState.SLIDE) {
                    SoundEntity showSound = createFrameBitmap(timelineToMsec(currentTimeline));
                    timelineListener.onTimelineChanged(getTimeline());
                    timelineListener.onSoundSelected(showSound);
                }
                break;
        }
        return true;
    }

    /**
     * Moves the dragged edge of selectedSound by the pixel delta converted to milliseconds, then
     * clamps it. A lone sound stays within 0 and the timeline end; in a longer list the edge may
     * not cross the neighbouring sound's edge. The clipMinMsec length check runs after the
     * neighbour clamp, so it wins: with start 2500, end 3000 and clipMinMsec 1000, dragging the
     * start 900 ms right gives 3400, then 2000.
     */
    private void adjustSoundBounds(float disx) {
        // The int cast drops the fractional part of the pixel delta before conversion.
        int newmsec = timelineToMsec((int) disx);
        if (mediaDatabase.getSoundList().size() == 1) {
            SoundEntity sound = selectedSound;
            if (selectedSide == Side.LEFT) {
                sound.gVideoStartTime += newmsec;
                int dead = sound.gVideoEndTime - clipMinMsec;
                if (sound.gVideoStartTime > dead) {
                    sound.gVideoStartTime = dead;
                }
                if (sound.gVideoStartTime < 0) {
                    sound.gVideoStartTime = 0;
                }
            } else {
                sound.gVideoEndTime += newmsec;
                int dead = sound.gVideoStartTime + clipMinMsec;
                if (sound.gVideoEndTime < dead) {
                    sound.gVideoEndTime = dead;
                }
                int max = timelineToMsec(totalWidth);
                if (sound.gVideoEndTime > max) {
                    sound.gVideoEndTime = max;
                }
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {
            SoundEntity sound = selectedSound;
            int index = mediaDatabase.getSoundList().indexOf(sound);
            if (selectedSide == Side.LEFT) {
                sound.gVideoStartTime += newmsec;
                if (index == 0) {
                    if (sound.gVideoStartTime < 0) {
                        sound.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity prev_sound = mediaDatabase.getSoundList().get(
                            index - 1);
                    if (sound.gVideoStartTime < prev_sound.gVideoEndTime) {
                        sound.gVideoStartTime = prev_sound.gVideoEndTime;
                    }
                }
                int dead = sound.gVideoEndTime - clipMinMsec;
                if (sound.gVideoStartTime > dead) {
                    sound.gVideoStartTime = dead;
                }
            } else {
                sound.gVideoEndTime += newmsec;
                if (index == mediaDatabase.getSoundList().size() - 1) {
                    int max = timelineToMsec(totalWidth);
                    if (sound.gVideoEndTime > max) {
                        sound.gVideoEndTime = max;
                    }
                } else {
                    SoundEntity next_sound = mediaDatabase.getSoundList().get(
                            index + 1);
                    if (sound.gVideoEndTime > next_sound.gVideoStartTime) {
                        sound.gVideoEndTime = next_sound.gVideoStartTime;
                    }
                }
                int dead = sound.gVideoStartTime + clipMinMsec;
                if (sound.gVideoEndTime < dead) {
                    sound.gVideoEndTime = dead;
                }
            }
        }

        // Final guard for every list size: keeps start before end, start at or above 0 and end at
        // or below durationMsec.
        if (selectedSide == Side.LEFT) {
            if (selectedSound.gVideoStartTime > selectedSound.gVideoEndTime) {
                selectedSound.gVideoStartTime = selectedSound.gVideoEndTime
                        - clipMinMsec;
            }

            if (selectedSound.gVideoStartTime < 0) {
                selectedSound.gVideoStartTime = 0;
            }
        } else {
            if (selectedSound.gVideoEndTime < selectedSound.gVideoStartTime) {
                selectedSound.gVideoEndTime = selectedSound.gVideoStartTime
                        + clipMinMsec;
            }
            if (selectedSound.gVideoEndTime > durationMsec) {
                selectedSound.gVideoEndTime = durationMsec;
            }
        }
    }

    /**
     * Skips drawing before data is set or while the timeline has no width; otherwise draws the
     * frame strip, every sound range, the cursor and the selection outline with handles, in that
     * order so later layers sit on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null || totalWidth == 0)
            return;
        final int range[] = calcFrameRange(currentTimeline);
        float posEx = -currentTimeline + centerX + range[0] * msecPerFrame;
        float startPos = posEx;
        // Screen x of the end of the timeline, used to stop the frame strip and the sound ranges.
        float endPos = -currentTimeline + centerX + totalWidth;
        setPaint(5);
        if (frameBitmaps != null) {
            // count is the number of frame bitmaps to draw, one more when remainderPixels is
            // positive; the leftover width becomes a partial frame at startPos, and whole frames
            // follow it shifted right by that width.
            int length = (int) Math.round(endPos - startPos - remainderPixels);
            float tmp = (float) ((length / frameBitmapWidth));
            int count = remainderPixels > 0 ? (int) (tmp + 1) : (int) tmp;
            float lastFrameLength = length % frameBitmapWidth;
            // draw the cut-off tail of the frame before the first whole one
            Bitmap lastBitmap = null;
            // Counts back from the end of the list, so the last count bitmaps are drawn and the
            // partial piece is the right-hand rpixels columns of the one before them.
            int i = frameBitmaps.size() - count;
            int rpixels = Math.round(lastFrameLength);
            if (rpixels > 0 && i > 0) {
                lastBitmap = frameBitmaps.get(i - 1);
                if (lastBitmap != null) {
                    Bitmap bitmap = Bitmap.createBitmap(lastBitmap,
                            lastBitmap.getWidth() - rpixels, 0, rpixels,
                            lastBitmap.getHeight());
                    canvas.drawBitmap(bitmap, startPos, 0 + topOffset, null);
                }
            }
            // Keeps the loop start valid when more frames are needed than the list holds.
            if (i < 0) {
                i = 0;
            }
            int first = i;
            for (; i < frameCount; i++) {
                Bitmap bitmap = frameBitmaps.get(i);
                int j = i - first;
                if (null != bitmap) {
                    canvas.drawBitmap(bitmap, j * frameBitmapWidth
                            + (rpixels + startPos), 0 + topOffset, null);
                }
            }
        }

        float left = 0, right = 0;
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            // draw sound line
            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            // Sounds are converted from milliseconds to pixels and drawn in list order; the loop
            // stops at the first one starting past the timeline end.
            for (int i = 0; i < soundList.size(); i++) {
                SoundEntity en = soundList.get(i);
                int pixStartTime = (int) (en.gVideoStartTime
                        * msecPerFrame * 1.0f / frameWidth);
                int pixDuration = (int) ((en.gVideoEndTime - en.gVideoStartTime)
                        * 1.0f * msecPerFrame / frameWidth);
                float soundLeft = -currentTimeline + centerX + pixStartTime;
                float soundRight = pixDuration + soundLeft;
                if (soundLeft > endPos) {
                    break;
                }
                // A sound running past the timeline end has its gVideoEndTime rewritten here so it
                // ends exactly there.
                if (soundRight > endPos) {
                    int pos = (int) ((endPos - soundLeft) * frameWidth / msecPerFrame);
                    en.gVideoEndTime = pos + en.gVideoStartTime;
                    right = endPos;
                } else {
                    right = soundRight;
                }
                // The selected sound uses paint 4; when locked its fill ends at the cursor instead
                // of at its own end.
                if (selectedSound != null && en.equals(selectedSound)) {
                    setPaint(4);
                    if (locked) right = centerX;
                } else {
                    setPaint(0);
                }
                canvas.drawRect(soundLeft, 0 + topOffset, right, viewBottom, paint);
                left = soundLeft;
            }
        }
        // The cursor line and its top marker are hidden while a handle is dragged.
        if (touchMode != GestureState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }
        // Outline and handles appear only for an unlocked selection.
        if (!locked && selectedSound != null) {
            if (touchMode == GestureState.CLICK
                    || touchMode == GestureState.SLIDE
                    || touchMode == GestureState.TOUCH) {
                paint.setColor(seekBarColor);
                int pixDuration = (int) (selectedSound.gVideoEndTime - selectedSound.gVideoStartTime) * 1;
                int pixFullduration = (int) (selectedSound.gVideoStartTime * msecPerFrame * 1.0f / frameWidth);
                float pos = -currentTimeline + centerX + pixFullduration;
                float dur = (int) (pixDuration * 1.0f * msecPerFrame / frameWidth);
                right = dur + pos;
                // Clamping right to endPos and pos to right keeps the outline from running off the
                // timeline or turning inside out.
                if (right > endPos)
                    right = endPos;

                if (pos > right)
                    pos = right;
                // One-pixel lines along the top and bottom edges of the selected range.
                canvas.drawRect(pos, 0 + topOffset, right, topOffset + 0 + 1, paint);
                canvas.drawRect(pos, viewBottom - 1, right, viewBottom, paint);
                // The dragged handle gets true as the second argument and is drawn last so it sits
                // on top; otherwise the drawing order matches hitTestSide's preference, so the
                // handle drawn on top is the one a touch picks.
                if (touchMode == BaseTimelineView.GestureState.SLIDE
                        && selectedSide == BaseTimelineView.Side.LEFT) {
                    drawHandle(right, false, canvas, BaseTimelineView.Side.RIGHT);
                    drawHandle(pos, true, canvas, BaseTimelineView.Side.LEFT);
                } else if (touchMode == BaseTimelineView.GestureState.SLIDE
                        && selectedSide == BaseTimelineView.Side.RIGHT) {
                    drawHandle(pos, false, canvas, BaseTimelineView.Side.LEFT);
                    drawHandle(right, true, canvas, BaseTimelineView.Side.RIGHT);
                } else if (pos <= viewWidth / 6) {
                    drawHandle(pos, false, canvas, BaseTimelineView.Side.LEFT);
                    drawHandle(right, false, canvas, BaseTimelineView.Side.RIGHT);
                } else {
                    drawHandle(right, false, canvas, BaseTimelineView.Side.RIGHT);
                    drawHandle(pos, false, canvas, BaseTimelineView.Side.LEFT);
                }
            }
        }
    }

    /**
     * Only clears the selection (unless locked) and redraws.
     */
    public void buildFrameList() {
        if (!locked) {
            selectedSound = null;
            invalidate();
        }
    }

    /**
     * Returns the first sound in list order whose range contains startMsec, both ends included, so
     * where two sounds touch the earlier one wins; null with no database or no match.
     */
    public SoundEntity createFrameBitmap(int startMsec) {
        if (mediaDatabase == null)
            return null;
        if (mediaDatabase.getSoundList() != null) {
            for (SoundEntity entity : mediaDatabase.getSoundList()) {
                if (startMsec >= entity.gVideoStartTime
                        && startMsec <= entity.gVideoEndTime) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Removing a sound also ends any drag and clears the selection, since the removed one may have
     * been selected.
     */
    public void removeSound(SoundEntity sound) {
        if (mediaDatabase == null)
            return;
        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().remove(sound);
            selectedSound = null;
            touchMode = GestureState.TOUCH;
            invalidate();
        }
    }

    /**
     * Clears every sound and the selection; the cursor is moved back to 0 and reported only when a
     * listener is set.
     */
    public void startLoaderOne() {
        if (mediaDatabase == null)
            return;
        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            selectedSound = null;
            touchMode = GestureState.TOUCH;
            invalidate();
            if (timelineListener != null) {
                setTimelineByMsec(0);
                timelineListener.onTimelineChanged(getTimeline());
            }
        }
    }

    /**
     * Returns the sound under the cursor, and with select true also makes it the selection, even
     * when that is null.
     */
    public SoundEntity findSoundAtCursor(boolean select) {
        SoundEntity sound = createFrameBitmap(timelineToMsec(currentTimeline));
        if (select) {
            selectedSound = sound;
            invalidate();
        }
        return sound;
    }

    /**
     * Add a sound entity at the cursor, ending at the next sound or at the end of the timeline.
     *
     * @param sound the sound to add
     * @return false if there is not enough room for the sound
     */
    public boolean addSound(SoundEntity sound, ClipInfo curClip) {
        // The new sound starts at the cursor, or 100 ms after the end of a sound that already
        // covers the cursor.
        if (mediaDatabase == null)
            return false;
        sound.gVideoStartTime = getMsecForTimeline();
        SoundEntity now_sound = createFrameBitmap(sound.gVideoStartTime);
        if (now_sound != null) {
            sound.gVideoStartTime = now_sound.gVideoEndTime + 100;
        }
        mediaDatabase.addSoundEntity(sound);
        // The sound's index after insertion decides which neighbour limits its end.
        int index = mediaDatabase.getSoundList().indexOf(sound);
        int totalMsec = timelineToMsec(totalWidth);
        // The last sound runs to the timeline end, any other sound up to the next sound's start.
        // With less than clipMinMsec from the start, the sound is taken out again. For example, a
        // total of 10000, a cursor at 9500 and clipMinMsec 1000 give false.
        if (mediaDatabase.getSoundList().size() == 1 || index == mediaDatabase.getSoundList().size() - 1) {
            if (totalMsec - sound.gVideoStartTime < clipMinMsec) {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            } else {
                sound.gVideoEndTime = totalMsec;
            }
        } else {
            SoundEntity next_sound = mediaDatabase.getSoundList().get(index + 1);
            if (next_sound.gVideoStartTime - sound.gVideoStartTime < clipMinMsec) {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            } else {
                sound.gVideoEndTime = next_sound.gVideoStartTime;
            }
        }

        // A sound that fits becomes the selection; nothing is redrawn here.
        selectedSound = sound;
        Logger.logInfo(tag, "addSoundEntity=" + sound.gVideoStartTime + "---" + sound.gVideoEndTime + "---" + sound.start_time + "---" + sound.end_time);
        return true;
    }

    /**
     * Seek to a msec and notify the timelineListener.
     *
     * @param msec   the position to seek to
     * @param notify notify or not
     */
    public void seekTo(int msec, boolean notify) {
        // While locked, positions earlier than clipMinMsec past the selected sound's start are
        // ignored entirely, with no redraw and no callback.
        if (locked && selectedSound != null
                && msec < selectedSound.gVideoStartTime + clipMinMsec)
            return;
        // Milliseconds to pixels: msec / frameWidth * msecPerFrame, so 5000 ms with frameWidth
        // 1000 and msecPerFrame 100 gives 500.
        currentTimeline = (int) (1.0f * msec / frameWidth * msecPerFrame);
        invalidate();
        if (notify && timelineListener != null) {
            SoundEntity showSound = createFrameBitmap(msec);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundSelected(showSound);
        }
    }

    public void setOnTimelineListener(TimelineListener onTimelineListener) {
        timelineListener = onTimelineListener;
    }

    /**
     * Moves the cursor only; no redraw and no listener call follow.
     */
    @Override
    public void setTimelineByMsec(int msec) {
        Logger.logInfo("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + currentTimeline);
        currentTimeline = msecToTimeline(msec);
        Logger.logInfo("Music", "TimelineView setTimelineByMsec startTimeline:" + currentTimeline);
    }


    /**
     * Sets the selection from outside and cancels any drag state before redrawing.
     */
    public void setCurSoundEntity(SoundEntity curSound) {
        selectedSound = curSound;
        touchMode = GestureState.TOUCH;
        invalidate();
    }

    public SoundEntity getCurSoundEntity() {
        return selectedSound;
    }

    /**
     * Reports the cursor position and the sound under it on each scroll step; at the end of a fast
     * scroll that sound becomes the selection and a seek in seconds is requested.
     */
    @Override
    protected void onTimelineScroll(boolean isUp) {
        if (timelineListener != null) {
            int msec = timelineToMsec(currentTimeline);
            SoundEntity showSound = createFrameBitmap(msec);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundSelected(showSound);
            Logger.logInfo(tag, "MusicTimelineView.refreshUI isDoingInertiaMoving:" + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                selectedSound = showSound;
                timelineListener.onSeekRequested(false, msec / 1000.0f);
            }
        }
    }
}
