/*
 * Backs a music list in which each MusicInfo becomes one row. Every row fills both a preset layout
 * (name, time) and a local layout (name, then artist and time) from the same entry, and the code
 * sets no visibility on either layout. updateData swaps in a new list and makes the list view
 * rebuild its rows. Rows are reused by keeping a MusicViewHolder in each view's tag, so the child
 * views are looked up only when a row is first inflated.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.MusicInfo;

import java.util.ArrayList;

/**
 *音乐列表
 */
public class MusicAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MusicInfo> musicList;
    /**
     * Stored by the constructor; none of the methods here reads it.
     */
    private int index = 0;

    private class MusicViewHolder {
        Button playMarkerButton;
        LinearLayout preloadLayout;
        TextView preloadNameView;
        TextView preloadTimeView;
        LinearLayout localLayout;
        TextView localNameView;
        TextView localArtistTimeView;
    }

    public MusicAdapter(Context context, ArrayList<MusicInfo> musicList, int index) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.musicList = musicList;
        this.index = index;
    }

    /**
     * 更新数据列表
     * @param musicList
     */
    public void updateData(ArrayList<MusicInfo> musicList) {
        // The list is kept by reference, not copied; notifyDataSetChanged makes the list view call
        // getCount and getView again against it.
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return musicList != null ? musicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 同时填充预设布局和本地布局的文字，播放按钮隐藏
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            holder = new MusicViewHolder();
            convertView = inflater.inflate(R.layout.adapter_single_music, null);

            holder.playMarkerButton = (Button) convertView.findViewById(R.id.bt_music_item_play_marker);

            holder.preloadLayout = (LinearLayout) convertView.findViewById(R.id.preload_lay);
            holder.preloadNameView = (TextView) convertView.findViewById(R.id.tx_music_item_preload_name);
            holder.preloadTimeView = (TextView) convertView.findViewById(R.id.tx_music_item_preload_time);
            holder.localLayout = (LinearLayout) convertView.findViewById(R.id.local_lay);
            holder.localNameView = (TextView) convertView.findViewById(R.id.tx_music_item_local_name);
            holder.localArtistTimeView = (TextView) convertView.findViewById(R.id.tx_music_item_local_artist_time);

            // Hidden once, when the row is created; reused rows come from this method too, so the
            // button stays hidden in every row.
            holder.playMarkerButton.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        // No null check is needed here because getCount returns 0 for a null list, so no row is
        // requested.
        MusicInfo musicInfo = musicList.get(position);
        holder.preloadNameView.setText(musicInfo.name);
        holder.preloadTimeView.setText(musicInfo.time);

        holder.localNameView.setText(musicInfo.name);
        // Artist and time are joined with two spaces, for example artist "A" and time "3:20" give
        // "A  3:20"; String.format prints a null artist as "null".
        holder.localArtistTimeView.setText(String.format("%s  %s", musicInfo.artist, musicInfo.time));

        holder.playMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }
}
