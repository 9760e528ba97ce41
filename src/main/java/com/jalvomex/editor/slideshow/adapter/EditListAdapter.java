/*
 * Shows album entries as rows made of an image, a trimmed name and a second text line. Items are
 * replaced wholesale through setItems, thumbnails load through the ImageLoader obtained in the
 * constructor, and clearCache empties that loader's cache. Entries with id -1 are shown as fixed
 * rows: an icon resource and their path text appear in place of a loaded thumbnail and an image
 * count.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.tool.AlbumInfo;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.view.CustomImageView;

import java.util.List;

/**
 * Adapter of album item.
 */
public class EditListAdapter extends BaseAdapter {

    /**
     * Input context.
     */
    private Context context;

    /**
     * The layout inflater we'll use.
     */
    private LayoutInflater inflater;

    /**
     * The loader used to fetch thumbnails.
     */
    public ImageLoader thumbnailLoader;

    /**
     * The album items to select from.
     */
    private List<AlbumInfo> items;

    private byte[] lock = new byte[0];

    /**
     * Constructor, initialize data.
     *
     * @param context Input activity context
     */
    public EditListAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        thumbnailLoader = ImageLoader.getInstance(context);
    }

    /**
     * Set the items.
     */
    public void setItems(List<AlbumInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clean the picture cache.
     */
    private void clearThumbnailCache() {
        Logger.logDebug("cleanCacheTest",
                "EditListAdapter(EditorChoose)  clean");
        if (thumbnailLoader != null) {
            thumbnailLoader.clearCache();
        }
    }

    /**
     * Clean the cache.
     */
    public void clearCache() {
        clearThumbnailCache();
    }

    /**
     * Get the count.
     */
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Get the item object.
     *
     * @param position The item index
     * @return The item object
     */
    public Object getItem(int position) {
        // Unlike getCount, this does not check for a null list, so callers must ask only for
        // positions below getCount.
        return items.get(position);
    }

    /**
     * Get item index.
     *
     * @param position The item index
     * @return Item index
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Return item view object.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        EditListHolder holder;
        if (convertView == null) {
            holder = new EditListHolder();
            convertView = inflater.inflate(R.layout.adapter_edit_list_item,
                    null);
            holder.contentLayout = convertView.findViewById(R.id
                    .ll_content);
            holder.image = convertView.findViewById(R.id
                    .adapter_edit_image);
            holder.label = convertView.findViewById(R.id
                    .adapter_edit_label);
            holder.labelCount = convertView.findViewById(R.id
                    .adapter_edit_label_count);
            convertView.setTag(holder);
        } else {
            holder = (EditListHolder) convertView.getTag();
        }

        // The bounds check leaves a recycled row as it was, rather than throwing, when the list is
        // null or shorter than position.
        if (items != null && items.size() > position) {
            AlbumInfo albumItem = items.get(position);
            if (albumItem != null) {

                // A null name clears the label, so a recycled row does not show the previous
                // album's name.
                if (albumItem.name != null) {
                    holder.label.setText(String.format("%s",
                            albumItem.name.trim()));
                } else {
                    holder.label.setText("");
                }

                // An id of -1 selects the icon branch below; any other id loads the thumbnail from
                // path and shows a count.
                if (albumItem.id != -1) {
                    thumbnailLoader.displayImage(albumItem.path, holder.image,
                            "hsview");

                    int size;

                    if (albumItem.images == null) {
                        size = 0;
                    } else {
                        if (albumItem.hasExtraItems) {
                            // With hasExtraItems set, eight is subtracted from the list size. For
                            // example, 20 images show as 12, while without the flag 20 shows as
                            // 20.
                            size = albumItem.images.size() - 8;
                        } else {
                            size = albumItem.images.size();
                        }
                    }

                    holder.labelCount.setText(String.format("%s", size));

                } else {
                    // Here the image comes from iconResId, and path is shown as text in the count
                    // line.
                    holder.image.setImageResource(albumItem
                            .iconResId);
                    holder.labelCount.setText(albumItem.path);
                }
            }
        }
        return convertView;
    }

    /**
     * View holder.
     */
    private class EditListHolder {
        CustomImageView image;
        TextView label;
        TextView labelCount;
        public LinearLayout contentLayout;
    }
}
