/*
 * Lists captured clip paths as rows that show a thumbnail, a minute-second duration label and a
 * delete button, all inside a rotatable layout. Durations come from a static path-to-duration map
 * shared by every instance. On a miss, BitmapRotator supplies the value directly, or a negative
 * result sends the path to a background DurationTask, which fills the map and updates the label if
 * the row still shows that path. Orientation changes go through updateOrientation, which rebinds
 * all rows with the animation flag set, then again after 500 ms with it cleared. Deletion edits
 * the paths list in place and reports through ClipListener.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.util.ScreenOrientation;
import com.jalvomex.editor.slideshow.view.RotateViewGroup;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * Adapter for the captured clips.
 */
public class ClipAdapter extends BaseAdapter {

    /**
     * A map from paths to clip durations.
     */
    public static Map<String, Integer> durationCache = new HashMap<String,
            Integer>();

    /**
     * Whether or not we're currently animating an orientation change.
     */
    private boolean animating = false;

    /**
     * The rotation passed to the rotate layouts.
     */
    private int rotation = 0;
    /**
     * Passed, together with rotation and animating, to each row's RotateViewGroup on every bind.
     */
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    /**
     * The context of the calling activity.
     */
    private Context context;

    /**
     * The layout inflater we use.
     */
    private LayoutInflater inflater;

    /**
     * The loader used to fetch thumbnails.
     */
    private ImageLoader thumbnailLoader;

    /**
     * The paths in the adapter.
     */
    public List<String> paths;

    /**
     * Handler for calling methods after a delay.
     */
    Handler handler = new Handler();

    /**
     * The listener for this adapter.
     */
    private ClipListener listener;

    /**
     * Implemented by classes that respond to user-interaction with the
     * clip adapter.
     */
    public interface ClipListener {

        /**
         * Fired after the user removes a clip.
         */
        void onClipRemoved(int position, String path);

        /**
         * Fired when the clips change.
         */
        void onClipsChanged();
    }

    public ClipAdapter(Context context, List<String> paths,
                       ClipListener listener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        thumbnailLoader = new ImageLoader(context);
        this.paths = paths;
        this.listener = listener;
    }

    /**
     * Updates the orientation; the animation flag is cleared after a short delay.
     */
    public void updateOrientation(ScreenOrientation orientation, int rot,
                                  boolean animating) {
        // The new state is stored before notifyDataSetChanged so that the immediate rebind applies
        // it. The posted runnable then clears animating and rebinds once more, so rows drawn after
        // the 500 ms delay are placed without animation.
        this.orientation = orientation;
        this.animating = animating;
        this.rotation = rot;
        notifyDataSetChanged();
        handler.postDelayed(new Runnable() {
            public void run() {
                ClipAdapter.this.animating = false;
                notifyDataSetChanged();
            }
        }, 500
        );
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    public Object getItem(int i) {
        return getPath(i);
    }

    public String getPath(int i) {
        return paths != null ? paths.get(i) : null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Binds the thumbnail, the duration and the delete button of a clip.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ClipHolder holder;
        if (convertView == null) {
            holder = new ClipHolder();
            convertView = inflater.inflate(
                    R.layout.adapter_capture_clip, null);
            holder.rotateLayout = convertView.findViewById(R.id
                    .item_rotate_layout);
            holder.subscribeLayout = convertView.findViewById(R.id
                    .rl_subscribe);
            holder.clipImage = convertView.findViewById(R.id.clip_src);
            holder.deleteButton = convertView.findViewById(R.id.clip_del);
            holder.durationText = convertView.findViewById(R.id
                    .clip_duration);
            holder.videoLayout = convertView.findViewById(R.id
                    .clip_ln_video);
            convertView.setTag(holder);
        } else {
            holder = (ClipHolder) convertView.getTag();
        }

        // Applied on every bind, because a recycled row may still hold an older orientation.
        holder.rotateLayout.setOrientationAt(orientation, rotation, animating);

        final String path = paths.get(position);
        // Tagging the label with its path lets a pending DurationTask detect that this row has
        // since been rebound to another clip.
        holder.durationText.setTag(path);
        // set the duration
        if (durationCache.containsKey(path)) {
            int duration = durationCache.get(path);
            holder.durationText.setText(SystemUtility
                    .getTimeMinSecFormt(duration));
        } else {
            int duration = BitmapRotator.getDuration(path);
            if (duration < 0) {
                // it's a video, do it asynchronously
                new DurationTask(holder.durationText).execute(path);
            } else {
                holder.durationText.setText(SystemUtility
                        .getTimeMinSecFormt(duration));
                // Only synchronous results are cached here; asynchronous ones are cached by
                // DurationTask.
                durationCache.put(path, duration);
            }
        }

        // load thumbnail
        thumbnailLoader.displayImage(path, holder.clipImage, "sortclip",
                true);

        // onClick listener for removal
        holder.deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Removes by the position captured at bind time and refreshes before
                        // telling the listener, which gets onClipsChanged first and then
                        // onClipRemoved with the removed path.
                        paths.remove(position);
                        notifyDataSetChanged();
                        if (ClipAdapter.this.listener != null) {
                            listener.onClipsChanged();
                            listener.onClipRemoved(position, path);
                        }
                    }
                }
        );
        return convertView;
    }

    /**
     * Computes a value for one path on a worker thread and writes it into the row's label on the
     * main thread. The label's tag is captured in the constructor and compared again in
     * onPostExecute. For example, if a row starts a task for path A and is then recycled and
     * tagged with path B, the result for A is dropped.
     */
    private class DurationTask extends AsyncTask<String, Void, Integer> {
        private TextView durationView;
        private Object boundTag;

        protected Integer doInBackground(String... args) {
            return computeDuration(args);
        }

        protected void onPostExecute(Integer duration) {
            showDuration(duration);
        }

        private DurationTask(TextView durationView) {
            this.durationView = durationView;
            this.boundTag = durationView.getTag();
        }

        protected Integer computeDuration(String... args) {
            String path = args[0];
            // Takes element 3 of the array returned by Tools.getVideoRealWidthHeight and caches it
            // under the path, so later binds of this path use the synchronous cache branch in
            // getView.
            int croppedWidth = Tools.getVideoRealWidthHeight(path)[3];

            durationCache.put(path, croppedWidth);

            return croppedWidth;
        }

        protected void showDuration(Integer duration) {
            // A null captured tag, or one that no longer matches the label's current tag, means
            // the row now shows another path, so the result is not displayed.
            if (boundTag == null || !boundTag.equals(durationView.getTag())) {
                return;
            }
            // If formatting throws, the label falls back to a fixed zero text instead of keeping a
            // stale value.
            try {
                String minSec = SystemUtility.getTimeMinSecFormt(duration);
                durationView.setText(minSec);
            } catch (Exception e) {
                e.printStackTrace();
                durationView.setText("00:00.0");
            }
        }
    }

    /**
     * Views found once per inflated row and kept in the row's tag.
     */
    private class ClipHolder {
        RotateViewGroup rotateLayout;
        RelativeLayout subscribeLayout;
        ImageView clipImage;
        ImageView deleteButton;
        TextView durationText;
        LinearLayout videoLayout;

    }
}
