/*
 * Feeds a sticky-header grid with the media items of one album and groups them into sections by
 * their title text. The constructor sorts the album's list in place once, pads it with blank
 * placeholders and stamps each item's cropMode with a section number. getHeaderId hands that
 * number to the grid so items with equal numbers share one header. getHeaderView turns the
 * section's title into "today", "yesterday" or the raw title. getView draws a thumbnail plus
 * either a duration or a file size, and hides placeholder cells (colorMode -1).
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.tool.AlbumInfo;
import com.jalvomex.editor.slideshow.tool.ImageDetailInfo;
import com.jalvomex.editor.slideshow.tool.ImageDetailInfoComparator;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.jalvomex.editor.slideshow.view.RobotoMediumTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class DetailGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private final String logTag = "GridViewDetailAdapter";
    private final Context context;
    /**
     * Obtained from ImageLoader.getInstance; thumbnails are loaded through it and cleanCache
     * clears it.
     */
    public ImageLoader cache;
    /**
     * The same list object as album.images, so sorting, padding and section stamping here change
     * the album's list too.
     */
    private List<ImageDetailInfo> details;
    private LayoutInflater inflater;
    private int sectionCount = 0;
    /**
     * When equal to "compress", items with a positive startTime show their file size instead of
     * their duration.
     */
    private String mode;

    public DetailGridAdapter(Context context, AlbumInfo album, String mode) {
        this.context = context;
        cache = ImageLoader.getInstance(this.context);
        inflater = LayoutInflater.from(context);
        details = album.images;
        this.mode = mode;
        if(!album.sorted) {
            // sort files
            try {
                // The property asks Arrays sorting to use the legacy merge sort where the runtime
                // honors it. Any exception from the sort is only printed, and the list keeps
                // whatever order it reached.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(details, new ImageDetailInfoComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This mutates album.images in place, and album.sorted stops later adapters for the
            // same album from sorting and padding it again.
            assignSectionIds(details);
            album.sorted = true;
        }
    }

    // 分组
    private void assignSectionIds(List<ImageDetailInfo> sorted) {
        // Does nothing on a null or empty list.
        if (sorted != null && !sorted.isEmpty()) {
            Map<String, Integer> sections = new HashMap<>();
            // Padding is added only when the last item is not already a placeholder, so a second
            // call on the same list does not append eight more.
            ImageDetailInfo d = sorted.get(sorted.size() - 1);
            if (d.colorMode != -1) {
                // 补齐 column 数量
                for (int i = 0; i < 4 * 2; i++) {
                    ImageDetailInfo no = new ImageDetailInfo();
                    no.colorMode = -1;
                    no.title = d.title;
                    sorted.add(no);
                }
            }
            int cnt = 1;
            for (ListIterator<ImageDetailInfo> it = sorted.listIterator(); it.hasNext();) {
                ImageDetailInfo detail = it.next();
                // Stops at the first item that already has a positive section number, so a list
                // stamped earlier is left untouched.
                if(detail.cropMode > 0) {
                    return;
                }
                String date = detail.title;
                // Ids are keyed by title and handed out in order of first appearance. Example:
                // titles A, A, B followed by eight padded B items give 1, 1, 2 and then 2 for each
                // placeholder.
                if (!sections.containsKey(date)) {
                    detail.cropMode = cnt;
                    sections.put(date, cnt++);
                } else {
                    detail.cropMode = sections.get(date);
                }
            }
        }
    }

    public List<ImageDetailInfo> getDetails() {
        return details;
    }

    /**
     * Stamps the new list before notifyDataSetChanged so the grid reads valid header ids when it
     * redraws.
     */
    public void setDetails(List<ImageDetailInfo> details) {
        this.details = details;
        // 重新assign section id
        assignSectionIds(this.details);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetailInfo(position);
    }

    public ImageDetailInfo getDetailInfo(int position) {
        // Returns null only when there is no list. An out-of-range position still throws from
        // List.get.
        return details == null ? null : details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with equal cropMode share one sticky header. The value is the number stamped by
        // assignSectionIds.
        return details.get(position).cropMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // A recycled view is reused only when its tag is an ItemHolder, which guards against views
        // inflated for headers.
        if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
            convertView = inflater.inflate(R.layout.editorchoose_activity_detail_item, null);
            itemHolder = new ItemHolder();
            itemHolder.thumbnail = (ImageView) convertView.findViewById(R.id.itemImage);
            itemHolder.durationText = (TextView) convertView.findViewById(R.id.clip_duration);
            itemHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemLn);

            itemHolder.sizeContainer = (RelativeLayout) convertView.findViewById(R.id.layout_item_file_size);
            itemHolder.sizeText = (TextView) convertView.findViewById(R.id.item_file_size);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        ImageDetailInfo detailInfo = details.get(position);
        if (detailInfo != null) {
            // Placeholders stay in the layout but are invisible, so they take up grid cells
            // without showing anything.
            if (detailInfo.colorMode == -1) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                Logger.logDebug(logTag, "time_modified===>" + detailInfo.endTime);
                // A positive startTime gets the duration or size overlay. Otherwise only the
                // thumbnail is shown, with all overlays gone.
                if (detailInfo.startTime > 0) {
                    cache.displayImageGrid(detailInfo.filePath, itemHolder.thumbnail,
                            "hsview", true);
                    itemHolder.itemContainer.setVisibility(View.VISIBLE);
                    itemHolder.durationText.setVisibility(View.VISIBLE);
                    if (mode != null && mode.equals("compress")) {
                        try {
                            itemHolder.itemContainer.setVisibility(View.GONE);
                            itemHolder.sizeContainer.setVisibility(View.VISIBLE);
                            String videoSize = FileUtil.formatSize(FileUtil.getFileSize(detailInfo.filePath), 1073741824L);
                            itemHolder.sizeText.setText(videoSize);
                        } catch (NumberFormatException e) {
                            itemHolder.durationText.setText("0M");
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            itemHolder.itemContainer.setVisibility(View.VISIBLE);
                            itemHolder.sizeContainer.setVisibility(View.GONE);
                            itemHolder.durationText.setVisibility(View.VISIBLE);
                            // startTime goes through a string and Integer.valueOf, so a value
                            // above Integer.MAX_VALUE throws NumberFormatException and the cell
                            // shows "00:00" instead.
                            itemHolder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(Integer.valueOf("" + detailInfo.startTime)));
                        } catch (NumberFormatException e) {
                            itemHolder.durationText.setText("00:00");
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Every overlay view is hidden here because a recycled cell may still show a
                    // previous item's duration or size.
                    cache.displayImageGrid(detailInfo.filePath, itemHolder.thumbnail,
                            "hsview", true);
                    itemHolder.itemContainer.setVisibility(View.GONE);
                    itemHolder.durationText.setVisibility(View.GONE);
                    itemHolder.sizeContainer.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    private void clearImageCache() {

        Logger.logInfo("cleanCacheTest",  "GridViewDetailAdapter (EditorChoose 第二个选择页面)  clean" );
        // clear image cache
        if (cache != null){
            cache.clearCache();
        }
    }

    /**
     * Public entry point for clearing the shared image loader's cache.
     */
    public void cleanCache() {
        clearImageCache();

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof HeaderHolder)) {
            holder = new HeaderHolder();
            // Inflated with the parent but not attached, so the header's own layout params are
            // applied while the grid stays in charge of placing it.
            convertView = inflater.inflate(R.layout.editorchoose_activity_detail_header, parent, false);
            holder.headerText = (RobotoMediumTextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // Today's date and the title are compared in the same yyyy-MM-dd pattern. A day difference
        // of 0 shows "today", 1 shows "yesterday", and anything else shows the title text
        // unchanged. A null title is passed as an empty string.
        String currentTime = TimeUtil.formatNow("yyyy-MM-dd");
        String bkpAt = details.get(position).title==null? "":details.get(position).title;
        long dd = TimeUtil.dateDiffDays(bkpAt, currentTime, "yyyy-MM-dd");
        if (dd == 0) {
            holder.headerText.setText(R.string.today);
        } else if (dd == 1) {
            holder.headerText.setText(R.string.yesterday);
        } else
            holder.headerText.setText(details.get(position).title);
        return convertView;
    }

    /**
     * Caches the header text view in the header view's tag so recycled headers skip findViewById.
     */
    public static class HeaderHolder{
        public RobotoMediumTextView headerText;
    }

    /**
     * Caches an item cell's child views in its tag. getView tests for this type to tell item views
     * from header views.
     */
    static class ItemHolder {
        public ImageView thumbnail;
        public TextView durationText;
        public LinearLayout itemContainer;
        public RelativeLayout sizeContainer;
        public TextView sizeText;
    }
}
