/*
 * Builds its children in code: a header row with the hint and the expand button, and below it a
 * SortClipGridView bound to a ClipGridAdapter. A drop in the grid reaches the adapter through the
 * Mover as moveClip and then finishMove. The adapter's move-finished callback is passed on to the
 * MoveListener. setAllowLayout can hold back layout requests.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.ClipGridAdapter;

import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;

/**
 * The clip storyboard under the preview: a hint line with an expand button over a grid of the
 * project's clips. A long press and a drop reorder the clips, and the move listener hears when a
 * move has ended.
 */
public class StoryBoardView extends LinearLayout {

    public interface MoveListener {
        void onMoveEnded();
    }

    public interface ClipListener {
        void onClipClicked(MediaClip item);

        void onClipLongPressed(MediaClip item);

        void onClipMoved(int fromPosition, int toPosition);
    }

    private final TextView textBefore;
    private final Button btnExpand;
    private final SortClipGridView gridView;
    private final ClipGridAdapter adapter;
    private MoveListener moveListener;
    /**
     * While false, requestLayout calls on this view and those coming up from its children are
     * dropped.
     */
    private boolean allowLayout = true;
    private boolean expanded = true;

    public StoryBoardView(Context context) {
        this(context, null);
    }

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        textBefore = new TextView(context);
        textBefore.setText(R.string.storyboard_drag_hint);
        // A width of 0 with weight 1 lets the hint take the room the button leaves.
        header.addView(textBefore, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        btnExpand = new Button(context);
        btnExpand.setText(R.string.storyboard_expand);
        // Stays hidden until setBtnExpandVisible shows it.
        btnExpand.setVisibility(GONE);
        btnExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                gridView.setVisibility(expanded ? VISIBLE : GONE);
            }
        });
        header.addView(btnExpand, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gridView = new SortClipGridView(context);
        adapter = new ClipGridAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setListener(new ClipGridAdapter.ClipActionListener() {
            // Only the move-finished callback is acted on here; item clicks and per-step moves are
            // ignored.
            @Override
            public void onItemClick(int at) {
            }

            @Override
            public void onMoved(ClipGridAdapter a, int fromIndex, int toIndex) {
            }

            @Override
            public void onMoveFinished() {
                // Without a listener, the end of a move is not reported anywhere.
                if (moveListener != null) {
                    moveListener.onMoveEnded();
                }
            }
        });
        gridView.setMover(new SortClipGridView.Mover() {
            @Override
            public void moveClip(int fromPosition, int toPosition) {
                // The grid calls this when a picked clip is dropped on a different position.
                // onMoveFinished follows whether or not a move happened.
                adapter.moveClip(fromPosition, toPosition);
            }

            @Override
            public void onMoveFinished() {
                adapter.finishMove();
            }
        });
        // A height of 0 with weight 1 makes the grid fill the height under the header.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setData(List<MediaClip> clips) {
        adapter.setClips(clips);
    }

    public SortClipGridView getSortClipGridView() {
        return gridView;
    }

    public ClipGridAdapter getSortClipAdapter() {
        return adapter;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    /** false holds the storyboard's layout as it is; true lets it lay out again. */
    public void setAllowLayout(boolean allow) {
        allowLayout = allow;
        // Requesting a layout when layout is allowed again catches up on requests dropped while it
        // was held.
        if (allow) {
            requestLayout();
        }
    }

    @Override
    public void requestLayout() {
        if (allowLayout) {
            super.requestLayout();
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBtnExpandVisible(int visibility) {
        btnExpand.setVisibility(visibility);
    }

    public void setTextBeforeVisible(int visibility) {
        textBefore.setVisibility(visibility);
    }
}
