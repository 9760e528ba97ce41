package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalvomex.editor.slideshow.adapter.TrimClipAdapter;

import java.util.List;

import org.xvideo.videoeditor.database.MediaClipTrim;

/**
 * The storyboard of the multi-cut screen: a grid of the marked segments. A segment's delete
 * button reports it to the {@link OnDeleteClipListener}; a long press and a drop reorder them.
 */
public class StoryBoardViewTrim extends LinearLayout {

    public interface OnDeleteClipListener {
        void onDeleteClip(MediaClipTrim clip);
    }

    private final SortClipGridView gridView;
    private final TrimClipAdapter adapter;
    private OnDeleteClipListener deleteClipListener;
    private boolean allowLayout = true;

    public StoryBoardViewTrim(Context context) {
        this(context, null);
    }

    public StoryBoardViewTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new SortClipGridView(context);
        adapter = new TrimClipAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setListener(new TrimClipAdapter.TrimActionListener() {
            @Override
            public void onItemClick(int at) {
                MediaClipTrim clip = adapter.getClip(at);
                if (clip != null && deleteClipListener != null) {
                    deleteClipListener.onDeleteClip(clip);
                }
            }

            @Override
            public void onMoved(TrimClipAdapter a, int fromIndex, int toIndex) {
            }
        });
        gridView.setMover(new SortClipGridView.Mover() {
            @Override
            public void moveClip(int fromPosition, int toPosition) {
                adapter.moveClip(fromPosition, toPosition);
            }

            @Override
            public void onMoveFinished() {
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the segments (the list is held, so deletes and moves change it). */
    public void setData(List<MediaClipTrim> clips) {
        adapter.setClips(clips);
    }

    public SortClipGridView getSortClipGridView() {
        return gridView;
    }

    /** false holds the storyboard's layout as it is; true lets it lay out again. */
    public void setAllowLayout(boolean allow) {
        allowLayout = allow;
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

    public void setOnDeleteClipListener(OnDeleteClipListener listener) {
        deleteClipListener = listener;
    }
}
