/*
 * Shows music tags in a RecyclerView and reports taps as adapter positions through
 * OnTagClickListener. setTags replaces the list and redraws. The tag at position 0 gets the "all"
 * background and a plain name. Every other tag gets the normal tag background and a "#" before its
 * name. The click handler is attached during bind, so a listener must be set before rows are
 * bound.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.gsonentity.MusicTag;

import java.util.List;

public class MusicTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private final Context context;
    private List<MusicTag> tags;
    private OnTagClickListener itemClickListener;

    public void setOnItemClickListener(OnTagClickListener listener) {
        this.itemClickListener = listener;
    }

    public MusicTagAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // With no tags set, this is 0, so bindViewHolder is never called on a null list.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    public MusicTagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the header layout's own params apply.
        View view = inflater.inflate(R.layout.adapter_music_tag_header, parent, false);
        MusicTagViewHolder viewHolder = new MusicTagViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MusicTagViewHolder) holder, position);
    }

    public void bindViewHolder(final MusicTagViewHolder holder, int position) {
        holder.itemView.setTag(holder);
        MusicTag tag = tags.get(position);
        // The first tag is the "all" tag. For example, tags [All, Pop] show "All" and "#Pop".
        if (position == 0) {
            holder.tagBackground.setBackgroundResource(R.drawable.selector_material_music_all_tag);
            holder.tagText.setText(tag.getName());
        } else {
            holder.tagBackground.setBackgroundResource(R.drawable.selector_material_music_tag);
            holder.tagText.setText("#" + tag.getName());
        }
        // The MusicTag object is stored on the background view for code that reads the tag back.
        holder.tagBackground.setTag(tag);
        bindClickListener(holder);
    }

    protected void bindClickListener(final MusicTagViewHolder holder) {
        // Without a listener, no click handler is set. A listener set later reaches only rows
        // bound after that, which is why setTags' redraw or a fresh bind is needed.
        if (itemClickListener == null) {
            return;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays current after items move.
                int position = holder.getLayoutPosition();
                itemClickListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    public void setTags(List<MusicTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    public interface OnTagClickListener {
        public void onItemClick(View view, int position);
    }

    public class MusicTagViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout tagBackground;
        public TextView tagText;

        public MusicTagViewHolder(View itemView) {
            super(itemView);
            tagBackground = (RelativeLayout) itemView.findViewById(R.id.rl_tag);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }
}
