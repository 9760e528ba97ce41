/*
 * Backs a list of audio materials in which each row shows the material's name and length, and
 * tapping a row starts a preview playback of that material. Lengths are read once per audio path
 * through a short-lived MediaPlayer and kept in a static cache that every adapter instance shares.
 * Each tap stops the task of the previously tapped position, creates a new playback task for the
 * tapped material, stores it under that material and runs it on AsyncTask's serial executor. Later
 * binds reattach that task's image views to whichever row now shows the material. The add button
 * hands the row's material to an optional listener.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.playback.MaterialAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class MaterialAudioAdapter extends BaseAdapter {


    private Context context;

    private LayoutInflater inflater;

    private List<Material> materials;

    // playback task of each material
    private HashMap<Material, MaterialAudioPlayer> playbackTasks;

    /**
     * Position of the row tapped last, read by stopPlayback; -1 means no row has been tapped yet,
     * so stopPlayback does nothing.
     */
    private int selectedPosition = -1;


    /**
     * Keeps the passed list itself rather than a copy, so later changes to that list appear after
     * the next notifyDataSetChanged.
     */
    public MaterialAudioAdapter(final Context context, final ArrayList<Material> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        playbackTasks = new HashMap<>();
        this.materials = list;
    }

    public void setMaterials(List<Material> materialList) {
        this.materials = materialList;
        notifyDataSetChanged();
    }

    public void setListener(final OnAddClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stops only the task stored for the material now at the last tapped position; tasks of other
     * materials keep running.
     */
    public void stopPlayback() {
        if (selectedPosition >= 0) {
            Material material = getMaterial(selectedPosition);
            MaterialAudioPlayer playbackTask = playbackTasks.get(material);
            if (playbackTask != null) {
                playbackTask.stopPlayback();
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return materials == null ? 0 : materials.size();
    }

    /**
     * Returns null when the list is empty or the position is at or past its end; for example,
     * position 3 in a list of 3 gives null.
     */
    public Material getMaterial(int position) {
        return materials.size() > 0 && position < materials.size() ? materials.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_material_audio_picker, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_sound_icon);
            holder.playIcon = (ImageView) convertView
                    .findViewById(R.id.iv_sound_play_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.addButton = (Button) convertView.findViewById(R.id.bt_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show another material's playback state, so the play icon is
        // hidden and its animated drawable is reset before this material is bound.
        holder.playIcon.setVisibility(View.GONE);
        holder.duration.setVisibility(View.VISIBLE);
        holder.playIcon.setImageResource(R.drawable.anim_sound_drawable);
        final Material material = getMaterial(position);
        // The stored task for this material is put on the views' tags; it is null if the material
        // was never tapped. When a task exists, its image views are pointed at this row, so
        // playback state follows the material into a recycled row.
        MaterialAudioPlayer playbackTask = playbackTasks.get(material);
        holder.icon.setTag(playbackTask);
        holder.playIcon.setTag(playbackTask);
        holder.addButton.setTag(playbackTask);
        holder.duration.setTag(playbackTask);
        if (playbackTask != null) {
            playbackTask.bindImageViews(holder.playIcon, holder.icon);
        }
        holder.title.setText(material.getMaterial_name());
        // set the duration
        String filePath = materials.get(position).getAudioPath();
        // Durations are cached per audio path. On a miss, MediaPlayer.create opens the file and
        // getDuration gives milliseconds. The value is stored only when the player could be
        // created, so an unreadable file is tried again on every bind.
        if (durationCache.containsKey(filePath)) {
            int duration = durationCache.get(filePath);
            String text = SystemUtility.getTimeMinSecFormt(duration);
            holder.duration.setText(text);
        } else {
            Uri uri = Uri.parse(filePath);
            if (uri != null) {
                MediaPlayer player = MediaPlayer.create(context, uri);
                if (player != null) {
                    int duration = player.getDuration();
                    String text = SystemUtility.getTimeMinSecFormt(duration);
                    holder.duration.setText(text);
                    durationCache.put(filePath, duration);
                    // the player is only needed to read the duration
                    player.release();
                }

            }
        }
        // set onclick listener
        final ImageView playIcon = holder.playIcon;
        final ImageView icon = holder.icon;
        final Button addButton = holder.addButton;
        // Tapping a row first stops the earlier playback, so only the newest task plays.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                if (selectedPosition != position) {
                    selectedPosition = position;
                }
                // The tapped row is disabled and passed to the new task, together with this row's
                // icons and add button.
                v.setEnabled(false);
                MaterialAudioPlayer playbackTask = new MaterialAudioPlayer(
                        material, v, playIcon, icon, addButton);
                // Replaces any earlier task for this material, so getView and stopPlayback only
                // see the newest one. The serial executor runs queued tasks one after another.
                playbackTasks.put(material, playbackTask);
                playbackTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled only while the listener runs synchronously, which ignores
                // repeat taps during that call.
                v.setEnabled(false);
                if (listener != null) {
                    listener.onAddClicked(MaterialAudioAdapter.this, material);
                }
                v.setEnabled(true);
            }
        });
        return convertView;
    }


    /**
     * Callback for the add button; receives this adapter and the material of the tapped row.
     */
    public interface OnAddClickListener {
        public void onAddClicked(final MaterialAudioAdapter adapter, final Material material);
    }


    /**
     * Views of one inflated row, kept in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;

        ImageView playIcon;

        TextView duration;

        Button addButton;

        TextView title;
    }

    /**
     * Optional; when it is null, tapping the add button only disables and re-enables the button.
     */
    private OnAddClickListener listener;


    // store the duration of each audio file;
    public static Map<String, Integer> durationCache = new HashMap<>();
}
