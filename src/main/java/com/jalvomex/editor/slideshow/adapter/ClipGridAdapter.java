/*
 * Backs a four-column grid of media clips that can be selected, deleted and reordered by dragging,
 * with an optional add tile marked by addMadiaClip == 1. Row views are built once per position and
 * kept in viewCache instead of being recycled, and every full refresh through notifyDataSetChanged
 * drops that cache and moves the add tile to the end of the list. Taps on a delete button go to a
 * plain click listener when one is set, otherwise to ClipActionListener.onItemClick. A drag calls
 * moveClip for each step, which reports onMoved, and finishMove then reports onMoveFinished once
 * for the whole gesture.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.media.BitmapRotator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.VideoEditData;

public class ClipGridAdapter extends BaseAdapter {
    /**
     * Set by moveClip and cleared by getView once it has hidden the view at movedIndex, so only
     * the first rebuild after a move hides that view.
     */
    public boolean moved = false;
    public int lastIndex = -1;
    public List<MediaClip> clips;
    private Context context;
    private ImageLoader thumbnailLoader;
    private DisplayMetrics metrics;
    private FrameLayout.LayoutParams fullParams;
    private RelativeLayout.LayoutParams thumbParams, durationParams;
    private boolean showDelete = true;// show delete button
    private ClipActionListener listener;
    private int selectedIndex = -1;
    private View.OnClickListener deleteClickListener;
    /**
     * Mode 1 shows the duration strip for videos and hides it for images; any other value shows a
     * photo or video capture icon instead.
     */
    private int displayMode = 0;
    /**
     * A drawable resource for the selection marker; -1 keeps the layout's own background.
     */
    private int selectedBackground = -1;
    /**
     * Position of the last delete tap forwarded to deleteClickListener, read back through
     * getClickedPosition because that listener only receives the view.
     */
    private int clickedPosition = -1;
    private boolean keepMovedVisible = false;
    private int movedIndex;
    private boolean selectionVisible;
    /**
     * Views keyed by grid position; getView returns a cached view as is and ignores convertView.
     */
    private Map<Integer, View> viewCache = new HashMap<>();
    private View.OnClickListener deleteClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the position set in getView. Only real clips get this listener; the add
            // tile has no delete button.
            int clickIndex = (int) v.getTag();
            if (clickIndex >= 0) {
                if (deleteClickListener != null) {
                    clickedPosition = clickIndex;
                    deleteClickListener.onClick(v);

                } else if (listener != null) {
                    listener.onItemClick(clickIndex);
                }
            }
        }
    };
    /**
     * True from a move until finishMove, so onMoveFinished fires only if at least one move
     * happened during the gesture.
     */
    private boolean movePending = false;
    /** Off on screens that show the clips without letting them be reordered (filter). */
    private boolean dragEnabled = true;

    public ClipGridAdapter(Context c) {
        context = c;
        metrics = context.getResources().getDisplayMetrics();
        thumbnailLoader = new ImageLoader(context);
        //calculate layout params
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int thumbPadding = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // Four items and five gaps fill the screen width: with 1080 px and 8 px spacing an item is
        // (1080 - 40) / 4 = 260 px, and with a 6 px margin the thumbnail is 260 - 12 = 248 px
        // square.
        int itemSize = (metrics.widthPixels - 5 * spacing) / 4;
        fullParams = new FrameLayout.LayoutParams(itemSize, itemSize);
        thumbParams = new RelativeLayout.LayoutParams(itemSize - thumbPadding * 2, itemSize - thumbPadding * 2);
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        durationParams = new RelativeLayout.LayoutParams(itemSize - thumbPadding * 2,
                context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height));
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        durationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        durationParams.bottomMargin = thumbPadding;
        if (viewCache == null)
            viewCache = new HashMap<Integer, View>();
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        this.deleteClickListener = listener;
        notifyDataSetChanged();
    }

    public void setClickedPosition(int position) {
        clickedPosition = position;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    public void setSelectedBackground(int selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setSelectionVisible(boolean visible) {
        selectionVisible = visible;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only the cached views of the old and new selection are evicted, and
     * super.notifyDataSetChanged skips this class's override, so other cached views survive and
     * the add tile is not moved.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (viewCache != null) {
            viewCache.remove(this.selectedIndex);
            viewCache.remove(selectedIndex);
        }
        this.selectedIndex = selectedIndex;
        super.notifyDataSetChanged();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public void notifyDataSetChanged() {
        // A new map is assigned instead of clearing the old one, so every position is inflated
        // again on the next layout.
        if (viewCache != null) {
            viewCache = new HashMap<Integer, View>();
        }
        if (clips != null && clips.size() > 0) {
            // Finds the first add tile, removes it and appends a fresh one at the end, then sets i
            // to the size to leave the loop. With [A, +, B] the list becomes [A, B, +].
            for (int i = 0; i < clips.size(); i++) {
                if (clips.get(i).addMadiaClip == 1) {
                    clips.remove(i);
                    clips.add(createAddClip());
                    i = clips.size();
                }
            }
            // Keeps the selection off the last slot: with three items a selection of 2 drops to 1.
            // This runs whether or not an add tile exists.
            if (selectedIndex == clips.size() - 1)
                selectedIndex--;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Only the lower bound is clamped here; the upper end relies on the refresh below pulling the
     * selection off the last slot.
     */
    public void moveSelection(int delta) {
        selectedIndex += delta;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        notifyDataSetChanged();
    }

    public void setListener(ClipActionListener listener) {
        this.listener = listener;
    }

    public MediaClip getSelectedClip() {
        return (selectedIndex >= 0 && selectedIndex < clips.size()) ? getClip(selectedIndex) : null;
    }

    @Override
    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    @Override
    public Object getItem(int position) {
        return getClip(position);
    }

    public MediaClip getClip(int index) {
        // Returns null for a null or empty list or an index outside it instead of throwing.
        return (clips != null && index >= 0 && clips.size() > 0 && clips.size() > index) ? clips.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // A position is built only once until the cache is dropped.
        if (!viewCache.containsKey(position)) {
            ClipViewHolder holder = new ClipViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
            holder.container = view.findViewById(R.id.rl_subscribe);
            holder.image = view.findViewById(R.id.clip_src);
            holder.selectMarker = view.findViewById(R.id.clip_select_marker);
            holder.index = view.findViewById(R.id.clip_index);
            holder.delete = view.findViewById(R.id.clip_del);
            holder.durations = view.findViewById(R.id.clip_durations);
            holder.videoLayout = view.findViewById(R.id.clip_ln_video);
            holder.captureIcon = view.findViewById(R.id.clip_icon_capture);

            holder.container.setLayoutParams(fullParams);
            holder.image.setLayoutParams(thumbParams);
            holder.selectMarker.setLayoutParams(thumbParams);
            holder.videoLayout.setLayoutParams(durationParams);
            // Layout parameters, delete visibility and the selection state are applied only when
            // the view is created, so changes to them show only after that position's cache entry
            // is dropped.
            if (selectedBackground != -1) {
                holder.selectMarker.setBackgroundResource(selectedBackground);
            }
            if (showDelete)
                holder.delete.setVisibility(View.VISIBLE);
            else
                holder.delete.setVisibility(View.GONE);

            //show selection
            if (selectionVisible && selectedIndex == position)
                holder.selectMarker.setSelected(true);
            else
                holder.selectMarker.setSelected(false);
            //show clip content
            MediaClip clip = getClip(position);
            if (clip != null) {
                // The add tile gets the add icon with no delete button, duration or video strip,
                // and it is not put in the cache, so it is inflated again on every call.
                if (clip.addMadiaClip == 1) {
                    holder.image.setImageResource(R.drawable.ic_clipedit_add);
                    holder.delete.setVisibility(View.GONE);
                    holder.durations.setVisibility(View.GONE);
                    holder.videoLayout.setVisibility(View.GONE);
                } else {
                    String path = clip.path;
                    if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                        // Images use the rotation read from the file at path unless the user
                        // changed it, in which case clip.video_rotate is used.
                        if (!clip.rotate_changed) {
                            BitmapRotator.applyRotation(BitmapRotator.readRotation(path), holder.image);
                        } else {
                            BitmapRotator.applyRotation(clip.video_rotate, holder.image);
                        }
                        //set capture icon
                        if (displayMode == 1)
                            holder.videoLayout.setVisibility(View.GONE);
                        else
                            holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_photo);
                        //set duration
                        holder.durations.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
                    } else if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        try {
                            if (displayMode == 1) {
                                holder.videoLayout.setVisibility(View.VISIBLE);
                                holder.captureIcon.setVisibility(View.GONE);
                            } else
                                holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_video);
                            // A trimmed video shows the length of its start-to-end range; if end
                            // is not after start, the full duration is shown.
                            if (clip.endTime > clip.startTime) {
                                holder.durations.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.endTime - clip.startTime));
                            } else {
                                holder.durations.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
                            }
                        } catch (NumberFormatException e) {
                            holder.durations.setText("00:00");
                            e.printStackTrace();
                        }
                    }
                    // The thumbnail is requested by path and start time for both images and
                    // videos.
                    thumbnailLoader.displayImage(path, clip.startTime, holder.image, "sortclip", true);
                    holder.index.setText(position + "");
                    // The position stored in the tag is what deleteClickHandler reads to know
                    // which clip was tapped.
                    holder.delete.setTag((Integer) position);
                    holder.delete.setOnClickListener(deleteClickHandler);
                    // Hides the view at the drop target once, unless keepMovedVisible is set, then
                    // clears moved so later rebuilds show it.
                    if (moved && position == movedIndex && !keepMovedVisible) {
                        view.setVisibility(View.INVISIBLE);
                        moved = false;
                    }
                    viewCache.put(position, view);
                }
            }
        } else {
            view = viewCache.get(position);
        }
        return view;
    }

    public void handleAddClick(final int pos) {
        // Only position 0 is handled, and only while a ClipActionListener is set; if a plain click
        // listener is present, it gets the call with a null view after clickedPosition is set to
        // 0.
        if (pos == 0 && listener != null) {
            if (deleteClickListener != null) {
                clickedPosition = pos;
                deleteClickListener.onClick(null);

            } else if (listener != null) {
                listener.onItemClick(pos);
            }
        }
    }

    /**
     * A drop onto the add tile, or any drop while dragging is off, is ignored, and the list stays unchanged.
     */
    public void moveClip(final int fromIndex, final int toIndex) {
        MediaClip cp = getClip(toIndex);
        if (!dragEnabled || cp.addMadiaClip == 1)
            return;
        movedIndex = toIndex;

        MediaClip clip = getClip(fromIndex);
        // Moving up inserts at toIndex, which shifts the original one place, so it is removed at
        // fromIndex + 1: from 3 to 1 inserts at 1 and removes index 4. Moving down inserts after
        // toIndex and removes at fromIndex: from 1 to 3 inserts at 4, removes 1, and the clip ends
        // at 3.
        if (toIndex != -1 && fromIndex >= toIndex) {
            clips.add(toIndex, clip);
            if (fromIndex > -1 && fromIndex < clips.size())
                clips.remove(fromIndex + 1);
        } else {
            clips.add(toIndex + 1, clip);
            if (fromIndex > -1 && fromIndex < clips.size())
                clips.remove(fromIndex);
        }
        moved = true;
        movePending = true;
        if (listener != null)
            listener.onMoved(this, fromIndex, toIndex);
        notifyDataSetChanged();
    }

    /**
     * Call once at the end of a drag gesture; the pending flag is cleared either way.
     */
    public void finishMove() {
        if (movePending && listener != null)
            listener.onMoveFinished();
        movePending = false;
    }

    public List<MediaClip> getClips() {
        return clips;
    }

    public void removeClip(int index) {
        // An index at or past the end leaves the list unchanged, but the grid is still refreshed.
        if (clips != null && index < clips.size())
            clips.remove(index);
        notifyDataSetChanged();
    }

    public void setClips(List<MediaClip> clips) {
        // The list is kept, not copied, so moves and removals change the caller's list.
        this.clips = clips;
        notifyDataSetChanged();
    }

    public void setKeepMovedVisible(boolean visible) {
        this.keepMovedVisible = visible;
    }

    private MediaClip createAddClip() {
        MediaClip clip = new MediaClip(null, null);
        clip.addMadiaClip = 1;
        return clip;
    }

    public interface ClipActionListener {
        void onItemClick(int at);

        void onMoved(ClipGridAdapter adapter, int fromIndex, int toIndex);

        void onMoveFinished();
    }

    private class ClipViewHolder {
        RelativeLayout container;
        ImageView image, selectMarker;
        TextView index, durations;
        ImageView delete;
        RelativeLayout videoLayout;
        ImageView  captureIcon;
    }
}
