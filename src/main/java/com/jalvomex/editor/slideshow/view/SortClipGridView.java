package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The storyboards' clip grid: a long press picks a clip up, and releasing it over another
 * position moves it there through the {@link Mover}.
 */
public class SortClipGridView extends GridView {

    /** Moves a clip in the grid's adapter. */
    interface Mover {
        void moveClip(int fromPosition, int toPosition);

        void onMoveFinished();
    }

    private Mover mover;
    private int dragPosition = INVALID_POSITION;

    public SortClipGridView(Context context) {
        super(context);
        setNumColumns(4);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mover == null) {
                    return false;
                }
                dragPosition = position;
                return true;
            }
        });
    }

    void setMover(Mover mover) {
        this.mover = mover;
    }

    /** Drops the picked clip on the position under (x, y); false if no clip was picked. */
    boolean dropAt(float x, float y) {
        if (dragPosition == INVALID_POSITION) {
            return false;
        }
        int to = pointToPosition((int) x, (int) y);
        int from = dragPosition;
        dragPosition = INVALID_POSITION;
        if (to != INVALID_POSITION && to != from) {
            mover.moveClip(from, to);
        }
        mover.onMoveFinished();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dropAt(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
