/*
 * Backs a four-column grid of trimmed clips, each showing its own bitmap, its position and its
 * trimmed length, with a delete button and drag reordering. Like the clip grid, it builds each row
 * once per position and keeps it in viewCache, which notifyDataSetChanged clears. It has no add
 * tile, and its listener gets no end-of-drag call. Delete taps go to deleteClickListener when one
 * is set, otherwise to TrimActionListener.onItemClick, with the position taken from the button's
 * tag.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClipTrim;

public class TrimClipAdapter extends BaseAdapter {
    public List<MediaClipTrim> clips;
    /**
     * Set by moveClip and cleared by getView once it has hidden the view at the drop target.
     */
    public boolean moved = false;
    public int lastIndex = -1;
    private Context context;
    private ImageLoader thumbnailLoader;
    private DisplayMetrics metrics;
    private FrameLayout.LayoutParams fullParams;
    private RelativeLayout.LayoutParams thumbParams, durationParams;
    private boolean showDelete = true;// show delete button
    private TrimActionListener listener;
    private int selectedIndex = -1;
    private View.OnClickListener deleteClickListener;
    private int selectedBackground = -1;
    private boolean keepMovedVisible = false;
    private int movedIndex;
    private boolean selectionVisible;
    /**
     * Views keyed by position; convertView is never reused.
     */
    private Map<Integer, View> viewCache = new HashMap<>();
    private View.OnClickListener deleteClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the position set in getView. There is no add tile, so every position is handled.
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
     * Set to the tapped position just before deleteClickListener runs.
     */
    private int clickedPosition = -1;

    public TrimClipAdapter(Context c) {
        context = c;
        metrics = context.getResources().getDisplayMetrics();
        thumbnailLoader = new ImageLoader(context);
        //calculate layout params
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int thumbPadding = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // Same sizing as the clip grid: four items and five gaps across the screen width, e.g.
        // (1080 - 5 * 8) / 4 = 260 px per item.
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
            viewCache = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        if (viewCache != null) {
            // The map is cleared in place, so every position is inflated again on the next layout.
            viewCache.clear();
        }
        super.notifyDataSetChanged();
    }

    public void setListener(TrimActionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    @Override
    public Object getItem(int position) {
        return getClip(position);
    }

    public MediaClipTrim getClip(int index) {
        return (clips != null && index >= 0 && clips.size() > 0 && clips.size() > index) ? clips.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // Layout, delete visibility and selection state are applied only when the view is created
        // here.
        if (!viewCache.containsKey(position)) {
            TrimViewHolder holder = new TrimViewHolder();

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
            MediaClipTrim clip = getClip(position);
            // A null clip leaves the inflated view unfilled and uncached.
            if (clip != null) {
                try {
                    // The capture icon is always hidden. The duration is the trimmed range when
                    // end is after start, otherwise the full duration.
                    holder.captureIcon.setVisibility(View.GONE);
                    if (clip.endTime > clip.startTime) {
                        holder.durations.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.endTime - clip.startTime));
                    } else {
                        holder.durations.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
                    }
                } catch (NumberFormatException e) {
                    holder.durations.setText("00:00");
                    e.printStackTrace();
                }
                // With no bitmap the layout's default image remains, since the view was just
                // inflated.
                if (clip.bitmap != null) {
                    holder.image.setImageBitmap(clip.bitmap);
                }
                holder.index.setText(position + "");
                holder.delete.setTag((Integer) position);
                holder.delete.setOnClickListener(deleteClickHandler);
                // Hides the moved view once, unless keepMovedVisible is set.
                if (moved && position == movedIndex && !keepMovedVisible) {
                    view.setVisibility(View.INVISIBLE);
                    moved = false;
                }
                viewCache.put(position, view);
            }
        } else {
            view = viewCache.get(position);
        }
        return view;
    }

    public void handleAddClick(final int pos) {
        // Only position 0 is handled, and only while a TrimActionListener is set.
        if (pos == 0 && listener != null) {
            if (deleteClickListener != null) {
                clickedPosition = pos;
                deleteClickListener.onClick(null);

            } else if (listener != null) {
                listener.onItemClick(pos);
            }
        }
    }

    public void moveClip(final int fromIndex, final int toIndex) {
        // Every move is applied; there is no dragEnabled check here. Moving up inserts at toIndex
        // and removes at fromIndex + 1. Moving down inserts after toIndex and removes at
        // fromIndex, so from 0 to 2 inserts at 3, removes 0, and the clip ends at 2.
        movedIndex = toIndex;

        MediaClipTrim clip = getClip(fromIndex);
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
        if (listener != null)
            listener.onMoved(this, fromIndex, toIndex);
        notifyDataSetChanged();
    }

    public void removeClip(int index) {
        // An index at or past the end leaves the list unchanged, but the grid is still refreshed.
        if (clips != null && index < clips.size())
            clips.remove(index);
        notifyDataSetChanged();
    }

    public void setClips(List<MediaClipTrim> clips) {
        // The list is kept, not copied, so moves and removals change the caller's list.
        this.clips = clips;
        notifyDataSetChanged();
    }

    public void setKeepMovedVisible(boolean visible) {
        this.keepMovedVisible = visible;
    }

    public interface TrimActionListener {
        void onItemClick(int at);

        void onMoved(TrimClipAdapter adapter, int fromIndex, int toIndex);
    }

    private class TrimViewHolder {
        RelativeLayout container;
        ImageView image, selectMarker;
        TextView index, durations;
        ImageView delete;
        RelativeLayout videoLayout;
        ImageView captureIcon;
    }
}
