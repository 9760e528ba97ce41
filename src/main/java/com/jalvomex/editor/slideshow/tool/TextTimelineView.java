/*
 * Draws a horizontally scrolling strip of frame bitmaps, one bar for each text entity in
 * mediaDatabase, a fixed center cursor and drag handles on the selected entity. In TOUCH mode
 * onTouchEvent scrolls the timeline; when a drag starts on a handle found by hitTestSide it
 * switches to SLIDE and moves that entity's start or end time instead. onDraw then repaints from
 * currentTimeline and each entity's gVideoStartTime and gVideoEndTime. Cursor lookups return the
 * overlapping entity with the highest sort, and changes are reported through OnTimelineListener
 * when one is set. selectedEntity and touchMode are shared by touch handling, drawing and the
 * public select and seek methods.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.TextEntity;

public class TextTimelineView extends BaseTimelineView {
    /**
     * Log tag used by onTimelineScroll.
     */
    private final String TAG = "TextTimelineView";

    private OnTimelineListener timelineListener;

    /**
     * Entity whose bar is highlighted and whose handles are drawn and dragged; null when nothing
     * is selected.
     */
    private TextEntity selectedEntity;
    /**
     * Entity under the cursor while scrolling; it is set during ACTION_MOVE and cleared on down
     * and up.
     */
    private TextEntity hoverEntity;
    /**
     * TOUCH scrolls the timeline and SLIDE drags a handle of selectedEntity; in this class CLICK
     * is handled like TOUCH.
     */
    private GestureState touchMode = GestureState.TOUCH;

    public TextTimelineView(Context context) {
        super(context);
        loadHandleBitmaps("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHandleBitmaps("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadHandleBitmaps("TextTimeline");
    }

    /**
     * Returns true for every event so the view receives the whole gesture. leftPadding holds the
     * last handled x and rightPadding the x where the gesture began; the pixel delta from
     * leftPadding drives either scrolling or handle dragging.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetInertia();
                x = event.getX();
                if (timelineListener != null)
                    timelineListener.onTimelineTouched(this);
                // Keeps a scrolling parent from taking over the gesture; up or cancel releases
                // this again.
                getParent().requestDisallowInterceptTouchEvent(true);
                leftPadding = x;
                rightPadding = x;

                // The mode is chosen again only when something is selected; otherwise touchMode
                // keeps its value, and up or cancel always leaves it at TOUCH.
                if (selectedEntity != null) {
                    selectedSide = hitTestSide(x);
                    if (selectedSide != null)
                        touchMode = GestureState.SLIDE;
                    else
                        touchMode = GestureState.TOUCH;
                }

                hoverEntity = null;

                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null)
                    break;

                x = event.getX();
                float f = x - leftPadding;
                // Moves under 0.01 px return without updating leftPadding, so tiny steps add up
                // until they cross the threshold.
                if (Math.abs(f) < 0.01)
                    break;
                /** 处理快速滑动 */
                updateFlingSpeed(f);

                // Scrolling: dragging right (f > 0) moves the timeline back, e.g. currentTimeline
                // 300 and f 40 give 260, clamped to 0..totalWidth; this branch also drops the
                // selection.
                if (touchMode == GestureState.TOUCH || touchMode == GestureState.CLICK) {
                    selectedEntity = null;
                    currentTimeline -= f;
                    if (currentTimeline < 0)
                        currentTimeline = 0;
                    else if (currentTimeline > totalWidth)
                        currentTimeline = totalWidth;
                } else if (touchMode == GestureState.SLIDE && selectedEntity != null) {

                    // Edge auto-scroll during a handle drag: within edgeWidth of the left edge and
                    // moving left, the timeline and the drag both shift by scale × shortMargin,
                    // with scale growing toward the edge; e.g. edgeWidth 100, x 25 and shortMargin
                    // 40 give scale 0.75 and 30 extra px.
                    if ((x < edgeWidth) && (f < 0)) {//right->left
                        if (currentTimeline >= shortMargin) {
                            float scale = (edgeWidth - x) / edgeWidth;
                            f -= scale * shortMargin;
                            currentTimeline -= scale * shortMargin;
                        } else {
                            // When less than a full step remains before the start, the remaining
                            // currentTimeline is added to the drag and the timeline is pinned at
                            // 0.
                            f -= currentTimeline;
                            currentTimeline = 0;
                        }
                    } else if (x > displayMetrics.widthPixels - edgeWidth && f > 0) {
                        // Mirror of the left case: near the end the drag takes up the remaining
                        // distance and the timeline is pinned at totalWidth.
                        if (currentTimeline + shortMargin > totalWidth) {
                            f += (totalWidth - currentTimeline);
                            currentTimeline = totalWidth;
                        } else {
                            // scale measures how far x has entered the right edge zone, from 0 at
                            // its inner boundary to 1 at the screen edge.
                            float scale = (edgeWidth - displayMetrics.widthPixels + x) / edgeWidth;
                            f += scale * shortMargin;
                            currentTimeline += scale * shortMargin;
                        }
                    }

                    //du的值取决于现在游标的值和移动位置的差值
                    int du = timelineToMsec(f);
                    // Left handle: the start moves by du but stays between 0 and end minus
                    // clipMinMsec; the upper clamp runs first, so if end is below clipMinMsec the
                    // start ends up at 0.
                    if (selectedSide == Side.LEFT) {
                        selectedEntity.gVideoStartTime += du;
                        int maxStartTime = selectedEntity.gVideoEndTime - clipMinMsec;
                        if (selectedEntity.gVideoStartTime > maxStartTime)
                            selectedEntity.gVideoStartTime = maxStartTime;
                        if (selectedEntity.gVideoStartTime < 0)
                            selectedEntity.gVideoStartTime = 0;
                    } else {
                        // Right handle: the end stays at least clipMinMsec after the start and
                        // never passes the time at totalWidth; that upper bound is applied last,
                        // so it wins when the two conflict.
                        selectedEntity.gVideoEndTime += du;

                        int minEndTime = selectedEntity.gVideoStartTime + clipMinMsec;
                        if (selectedEntity.gVideoEndTime < minEndTime)
                            selectedEntity.gVideoEndTime = minEndTime;
                        int maxTime = timelineToMsec(totalWidth);
                        if (selectedEntity.gVideoEndTime > maxTime)
                            selectedEntity.gVideoEndTime = maxTime;
                    }

                    // Side code 0 means the left handle and 1 the right; onEntityTimeChanged on
                    // release uses the same codes.
                    if (timelineListener != null)
                        timelineListener.onEntityTimeChanging(selectedSide == Side.LEFT ? 0 : 1, selectedEntity);

                }

                if (timelineListener != null) {
                    // Outside SLIDE, each move reports the scroll position and the cursor entity
                    // (highest sort, or null), so listeners follow the scroll.
                    if (touchMode != GestureState.SLIDE) {
                        int playTime = timelineToMsec(currentTimeline);
                        TextEntity entity = findEntityAt(playTime);
                        hoverEntity = entity;
                        timelineListener.onScrollTimeline(getTimeline());
                        timelineListener.onEntitySelected(entity);
                    }
                }

                invalidate();
                // Stored after handling, so the next move's f is the step since this event.
                leftPadding = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // A handle drag is committed once through onEntityTimeChanged; without a listener
                // the release is handled like a plain touch below.
                if (touchMode == GestureState.SLIDE && selectedEntity != null && timelineListener != null) {
                    timelineListener.onEntityTimeChanged(selectedSide == Side.LEFT ? 0 : 1, selectedEntity);
                    touchMode = GestureState.TOUCH;
                } else {
                    leftPadding = 0;
                    f = event.getX() - rightPadding;
                    selectedSide = null;

                    touchMode = GestureState.TOUCH;

                    // A slow release selects the entity under the cursor and requests a seek in
                    // seconds, e.g. 2500 ms becomes 2.5; a fast one hands off to continueFling.
                    if (!isFlingSpeedHigh()) {
                        int playTime = timelineToMsec(currentTimeline);
                        TextEntity entity = findEntityAt(playTime);
                        this.selectedEntity = entity;

                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, playTime / 1000f);
                        }
                    } else {
                        //触发惯性滑动
                        continueFling();
                    }
                }

                invalidate();
                hoverEntity = null;
                // Lets the parent intercept touches again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Paints the frame strip first, then one bar for each text entity, then the center cursor,
     * which is hidden while a handle is dragged. For the selected entity it then adds top and
     * bottom border lines and two handles, and the handle drawn later sits on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // There is nothing to lay out before a database is attached or while the timeline has no
        // width.
        if (mediaDatabase == null || totalWidth == 0)
            return;

        /** 计算可以显示的图片帧范围 */
        int[] frameRange = calcFrameRange(currentTimeline);

        setPaint(5);

        /* 计算背景的起点和终点 */
        float startX = 0 - currentTimeline + centerX + frameRange[0] * msecPerFrame;
        // A screen x is centerX minus currentTimeline plus a timeline offset, so the point at
        // currentTimeline sits under the center cursor; endX is where the timeline ends on screen.
        float endX = 0 - currentTimeline + centerX + totalWidth;

        if (frameBitmaps != null) {
            // The strip is laid out from its right end: fWidthI pixels split into whole bitmaps
            // plus a partial leading one. E.g. 250 px with 100 px bitmaps gives 2 whole bitmaps
            // and a 50 px partial; with remainderPixels above 0 one more bitmap is counted, so
            // with 10 bitmaps startIndex becomes 7.
            float fWidthF = endX - startX - remainderPixels;
            int fWidthI = Math.round(fWidthF);
            int startIndex = fWidthI / frameBitmapWidth;
            startIndex = remainderPixels > 0 ? startIndex + 1 : startIndex;
            int startWidth = fWidthI % frameBitmapWidth;

            startIndex = frameBitmaps.size() - startIndex;
            // Only the rightmost startWidth pixels of the bitmap before startIndex are cropped and
            // drawn at startX, so the piece ends exactly where the whole bitmaps begin.
            if (startWidth > 0 && startIndex > 0) {
                Bitmap startBitmap = frameBitmaps.get(startIndex - 1);
                if (startBitmap != null) {
                    Bitmap tmpBmp = Bitmap.createBitmap(startBitmap, startBitmap.getWidth() - startWidth, 0, startWidth,
                            startBitmap.getHeight());
                    canvas.drawBitmap(tmpBmp, startX, 0.0f + topOffset, null);
                }
            }

            if (startIndex < 0) {
                startIndex = 0;
            }
            // Whole bitmaps follow in frameBitmapWidth steps from startX + startWidth; the loop
            // runs up to frameCount and skips null slots.
            for (int index = startIndex; index < frameCount; index++) {
                Bitmap bmp = frameBitmaps.get(index);
                if (bmp != null) {
                    float left = startX + startWidth + (index - startIndex) * frameBitmapWidth;
                    canvas.drawBitmap(bmp, left, 0.0f + topOffset, null);
                }
            }
        }

        float drawEndX = 0;
        float drawStartX = 0;

        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (int i = 0; i < list.size(); i++) {
                TextEntity entity = list.get(i);

                // Bar bounds use the inverse of the conversion in seekTo: time × msecPerFrame /
                // frameWidth gives a timeline offset, cut to whole pixels before the screen shift
                // is added.
                float xLeftDottedLine = -currentTimeline * 1 + centerX
                        + (int) (entity.gVideoStartTime * msecPerFrame * 1.0F / frameWidth);
                float xRightDottedLine = (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0F * msecPerFrame / frameWidth)
                        + xLeftDottedLine;

                //如果超出整个区域，则停止绘制
                if (xLeftDottedLine > endX) {
                    // Drawing stops at the first bar that starts past the end of the timeline, and
                    // later entries in the list are not drawn.
                    break;
                }

                /** 如果超出显示区域，则截断显示 */
                if (xRightDottedLine > endX) {
                    // A bar that runs past endX is cut there, and the entity's gVideoEndTime is
                    // rewritten to match, so drawing can change the stored end time.
                    int offset = (int) ((endX - xLeftDottedLine) * frameWidth / msecPerFrame);
                    entity.gVideoEndTime = entity.gVideoStartTime + offset;
                    xRightDottedLine = endX;
                }

                // These hold the bounds of the selected entity. The border bars below use them.
                if (selectedEntity != null && entity.equals(selectedEntity)) {
                    // Records the selected bar's bounds for the border lines below; they stay 0
                    // when the selected entity is not reached in this loop.
                    drawStartX = xLeftDottedLine;
                    drawEndX = xRightDottedLine;
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(xLeftDottedLine, 0.0f + topOffset, xRightDottedLine, viewBottom, paint);
            }
        }

        // The cursor line and its top marker are hidden while a handle is dragged.
        if (touchMode != GestureState.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(musicAxisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, topHandleRect, null);
        }

        // Handles appear only while dragSelect is off; TOUCH, CLICK and SLIDE all pass the inner
        // check.
        if (selectedEntity != null && !dragSelect) {
            if (touchMode == GestureState.CLICK || touchMode == GestureState.SLIDE
                    || touchMode == GestureState.TOUCH){
                paint.setColor(seekBarColor);
                canvas.drawRect(drawStartX, 0.0f + topOffset, drawEndX, topOffset + 0.0f + 1, paint);
                canvas.drawRect(drawStartX, viewBottom - 1, drawEndX, viewBottom, paint);

                // The handles recompute their bounds from selectedEntity, clamped to endX and with
                // left never past right, while the border lines use the bounds recorded in the
                // loop.
                float xLeftDottedLine = -currentTimeline * 1 + centerX
                        + (int) (selectedEntity.gVideoStartTime * msecPerFrame * 1.0F / frameWidth);
                float xRightDottedLine = (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0F * msecPerFrame / frameWidth)
                        + xLeftDottedLine;
                if (xRightDottedLine > endX)
                    xRightDottedLine = endX;

                if (xLeftDottedLine > xRightDottedLine)
                    xLeftDottedLine = xRightDottedLine;

                // While dragging, the inactive handle is drawn first, so the active one is painted
                // over it.
                if (touchMode == GestureState.SLIDE
                        && selectedSide == Side.LEFT) {
                    // 拖动左侧手柄，左侧高亮
                    drawHandle(xRightDottedLine, false, canvas, Side.RIGHT);
                    drawHandle(xLeftDottedLine, true, canvas, Side.LEFT);
                } else if (touchMode == GestureState.SLIDE
                        && selectedSide == Side.RIGHT) {
                    // 拖动右侧手柄，右侧高亮
                    drawHandle(xLeftDottedLine, false, canvas, Side.LEFT);
                    drawHandle(xRightDottedLine, true, canvas, Side.RIGHT);
                } else {
                    // SelectionMode，两边都显示
                    if (xLeftDottedLine <= (viewWidth / 6)) {
                        // 左边距离过近
                        drawHandle(xLeftDottedLine, false, canvas, Side.LEFT);
                        // When the left handle is in the first sixth of the view, the right handle
                        // is painted last and covers the left where they overlap; elsewhere the
                        // left handle ends up on top, matching the side hitTestSide tests first.
                        drawHandle(xRightDottedLine, false, canvas, Side.RIGHT);
                    } else {
                        drawHandle(xRightDottedLine, false, canvas, Side.RIGHT);
                        drawHandle(xLeftDottedLine, false, canvas, Side.LEFT);
                    }

                }
            }
        }
    }

    public void buildFrameList() {
        selectedEntity=null;
        invalidate();
    }

    /**
     * 获取某时间点上的文字数量
     * */
    public int createFrameBitmap(int gVideoTime) {

        // Counts the entities covering gVideoTime, with the start included and the end excluded:
        // for an entity from 1000 to 3000, 1000 counts and 3000 does not; the count is 0 without a
        // database or list.
        int count = 0;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity entity : list) {
                if (gVideoTime >= entity.gVideoStartTime && gVideoTime < entity.gVideoEndTime) {
                    count++;
                }
            }
        }

        return count;
    }

    public void setCurTextEntity(TextEntity entity) {
        selectedEntity = entity;
        // Also resets touchMode to TOUCH, so the next move scrolls unless a new down lands on a
        // handle.
        touchMode = GestureState.TOUCH;
        invalidate();
    }

    /**
     * With select false this only looks up the entity under the cursor; with true it also makes
     * that entity, possibly null, the selection.
     */
    public TextEntity selectEntityAtCursor(boolean select) {
        int playTime = timelineToMsec(currentTimeline);
        TextEntity entity = findEntityAt(playTime);
        if (select) {
            selectedEntity = entity;
            invalidate();
        }
        return entity;
    }

    public TextEntity findEntityAt(int playTime) {
        TextEntity entity = null;

        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity item : list) {
                // Both ends are inclusive here, unlike createFrameBitmap; among overlapping
                // entities the highest sort wins and ties keep the earlier list entry, e.g. sorts
                // 2, 5, 5 return the first 5.
                if (playTime >= item.gVideoStartTime && playTime <= item.gVideoEndTime) {
                    if (entity == null || item.sort > entity.sort) {
                        entity = item;
                    }
                }
            }
        }
        return entity;
    }

    public TextEntity findEntityById(int id) {
        TextEntity entity = null;

        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity item : list) {
                // Returns the first entity with a matching TextId, or null.
                if (item.TextId == id) {
                    entity = item;
                    break;
                }
            }
        }
        return entity;
    }

    public TextEntity findEntityAtPosition(float playPosition) {
        TextEntity entity = null;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> list = mediaDatabase.getTextList();
            for (TextEntity item : list) {
                // Uses startTime and endTime instead of the millisecond fields, with the end
                // excluded, and the same highest-sort rule as findEntityAt.
                if (playPosition >= item.startTime && playPosition < item.endTime) {
                    if (entity == null || item.sort > entity.sort){
                        entity = item;
                    }
                }
            }
        }
        return entity;
    }

    public boolean selectEntity(TextEntity entity) {
        // Copies startTime and endTime into the millisecond fields, cutting off fractions, e.g.
        // 1.2345 becomes 1234; entity must not be null.
        entity.gVideoStartTime = (int) (entity.startTime * 1000);
        entity.gVideoEndTime = (int) (entity.endTime * 1000);

        selectedEntity = entity;
        invalidate();
        return true;
    }

    public void seekTo(int progress, boolean notify) {
        /* 重新设置移动位置 */
        float scale = progress * 1.0F / frameWidth;
        currentTimeline = (int) (scale * msecPerFrame);

        invalidate();

        if (notify) {
            // The same progress value doubles as the play time for the entity lookup.
            TextEntity entity = findEntityAt(progress);
            if (timelineListener != null) {
                timelineListener.onScrollTimeline(getTimelineF());
                timelineListener.onEntitySelected(entity);
            }
        }
    }

    public void setOnTimelineListener(OnTimelineListener l) {
        timelineListener = l;
    }

    /**
     * 处理按住的是那个手柄
     */
    @Override
    protected Side hitTestSide(float x) {
        // selectedEntity must be non-null, and onTouchEvent only calls this when it is; the result
        // is null when x is within handleSpacing of neither line.
        Side side = null;

        float xLeftDottedLine = -currentTimeline * 1 + centerX
                + (int) (selectedEntity.gVideoStartTime * msecPerFrame * 1.0F / frameWidth);
        float xRightDottedLine = (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0F * msecPerFrame / frameWidth)
                + xLeftDottedLine;

        // In the first sixth of the view, or at or past the right line, the right handle is tested
        // first and only counts when x is also right of the left line; elsewhere the left handle
        // wins when both are in range.
        if (x <= (viewWidth / 6) || x >= xRightDottedLine) {
            // 在view的左边或右侧手柄之外，优先判断右侧手柄

            if ((x > xLeftDottedLine) && (x > xRightDottedLine - handleSpacing) && (x < xRightDottedLine + handleSpacing)) {
                // 判断点击是否在右侧手柄上
                side = Side.RIGHT;
            } else if ((x > xLeftDottedLine - handleSpacing) && (x < xLeftDottedLine + handleSpacing)) {
                // 判断点击是否在左侧手柄上
                side = Side.LEFT;
            }
        } else {
            // 在正常位置，左右开弓
            if ((x > xLeftDottedLine - handleSpacing) && (x < xLeftDottedLine + handleSpacing)) {
                // 判断点击是否在左侧手柄上
                side = Side.LEFT;
            } else if ((x > xRightDottedLine - handleSpacing) && (x < xRightDottedLine + handleSpacing)) {
                // 判断点击是否在右侧手柄上
                side = Side.RIGHT;
            }
        }

        return side;
    }

    @Override
    protected void onTimelineScroll(boolean isUp) {
        // Reports the cursor position and entity as a scroll move does; when fastScrollMoving and
        // isUp are both true it also selects that entity and requests a seek in seconds.
        if (timelineListener != null) {
            int playTime = timelineToMsec(currentTimeline);
            TextEntity entity = findEntityAt(playTime);
            timelineListener.onScrollTimeline(getTimeline());
            timelineListener.onEntitySelected(entity);
            Logger.logInfo(TAG, "TextTimelineView.refreshUI" + " isDoingInertiaMoving:" + fastScrollMoving + " isUp:" + isUp);
            if (fastScrollMoving && isUp) {
                selectedEntity = entity;
                timelineListener.onSeekRequested(false, playTime / 1000F);
            }
        }
    }

    /**
     * type is 0 for the left handle and 1 for the right; seek times are seconds, from milliseconds
     * divided by 1000.
     */
    public interface OnTimelineListener {
        void onTimelineTouched(TextTimelineView timeLine);

        void onScrollTimeline(float time);

        void onEntitySelected(TextEntity entity);

        void onSeekRequested(boolean autoPlay, float time);

        void onEntityTimeChanging(int type, TextEntity entity);

        void onEntityTimeChanged(int type, TextEntity entity);
    }
}
