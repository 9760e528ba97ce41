/*
 * Shows the user's saved videos as list rows, and handles what each row's buttons do. getView
 * binds each VideoInfo to a recycled row through a ViewHolder, and stores the row's path, position
 * and title as view tags that the click listeners read when tapped. Tapping the thumbnail opens
 * the file in an external viewer. The share button starts the share screen through the fragment
 * callback. The more button opens a popup with delete and rename, and each of these changes the
 * file on disk, the VideoDao record and the in-memory list in turn. Rows whose adType is 1 or 4
 * are hidden or replaced with a native ad instead of a video.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.mobvista.msdk.out.Campaign;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.activity.ShareActivity;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BatMobiMyStudio;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.fragment.MyStudioFragment;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.R;
import com.xvideostudio.videoeditor.activity.Tools;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoInfo;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The adapter stores the list reference it is given without copying it, so removeVideo and
 * updateVideo change the same list object the caller passed in.
 */
public class MyStudioVideosAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Loads the thumbnails. It is created per adapter in the constructor and its cache is cleared
     * by release().
     */
    public ImageLoader videoDb;

    /**
     * Boxed flag that getView unboxes directly, so it must be non-null whenever rows are bound.
     */
    private Boolean selectMode;
    private List<VideoInfo> videos;
    private ListMode mode;
    private VideoDao videoDao;
    /**
     * Gets page reloads after a deletion and starts the share screen so its result comes back to
     * the fragment.
     */
    MyStudioFragment callback;

    private Campaign campaign = null;
    /**
     * Fetched lazily from BatMobiMyStudio the first time an adType 4 row has none, then kept and
     * reused for every later adType 4 row this adapter binds.
     */
    private Ad batMobiAd = null;
    /**
     * Empty until a rename succeeds, then holds the latest new name. ShareClickListener sends it
     * as the "name" extra whatever row is shared.
     */
    private String newName = "";

    public enum ListMode {
        ClientShare, Normal
    }

    /**
     * Reads the path and position tags that getView puts on the share button and opens
     * ShareActivity with them.
     */
    class ShareClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
            MobclickAgent.onEvent(context, "CLICK_SHARE_IN_MY_VIDEOS");
            // On the share button the keys are used the other way round from the thumbnail:
            // iv_share holds the path and iv_state_icon the position, so the casts here must match
            // those setTag calls in getView.
            String tmptag = (String) v.getTag(R.id.iv_share);
            int postion = (Integer) v.getTag(R.id.iv_state_icon);
            Intent intent = null;
            intent = new Intent();
            intent.setClass(context, ShareActivity.class);
            intent.putExtra("tag", 4);
            intent.putExtra("path", tmptag);
            intent.putExtra("exporttype", "3");
            intent.putExtra("path", tmptag);
            intent.putExtra("name", newName);
            intent.putExtra("position", postion);
            intent.putExtra("enableads", false);
            intent.putExtra("export2share", false);
            VideoEditorApplication.shareEntryType = 0;
            // Started through the fragment instead of context.startActivity, so the activity
            // result is delivered to the fragment.
            callback.startForResult(intent);
        }

    }

    /**
     * Logs the tap and opens the delete/rename popup anchored to the tapped view. That view must
     * be the more-menu RelativeLayout, since the menu handler casts it and reads its tags.
     */
    class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            showMoreMenu(v);
        }
    }

    /**
     * Bound to both the thumbnail and the state icon. It plays the file when it still exists, and
     * drops the row when the file is gone.
     */
    class ItemClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Ignores the click unless the view is an ImageView carrying both tags, so nothing is
            // cast from a missing tag.
            if (!(v instanceof ImageView)
                    || ((ImageView) v).getTag(R.id.iv_state_icon) == null
                    || ((ImageView) v).getTag(R.id.iv_share) == null) {
                return;
            }
            String tmptag = (String) ((ImageView) v)
                    .getTag(R.id.iv_state_icon);
            int postion = (Integer) ((ImageView) v).getTag(R.id.iv_share);
            File tmpFileTest = new File(tmptag);
            // When the file was removed outside the app, the database record is deleted first,
            // then the list entry, then the next page is loaded to refill the list.
            if (!tmpFileTest.exists()) {
                EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.the_video_has_been_deleted);
                // This must run before removeVideo, because after removal the same index points at
                // the next video.
                videoDao.deleteVideo(videos.get(postion));
                removeVideo(postion);
                callback.loadNextPage();
                notifyDataSetChanged();
            } else {
                String nameOfFile = FileUtil.getFileName(tmptag);
                String encodedName = Uri.encode(nameOfFile);
                String dataName = FileUtil.getParentPath(tmptag) + "/" + encodedName;

                // The player release runs on its own thread and is not waited for, so the viewer
                // activity may start before it finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPin.releasePlayer();
                    }
                }).start();

                Intent i = new Intent(Intent.ACTION_VIEW);
                String type1;
                // A getFileType result of 0 selects the video MIME wildcard, and any other value
                // selects audio.
                if (Tools.getFileType(dataName) == 0) {
                    type1 = "video/*";
                } else {
                    type1 = "audio/*";
                }
                i.setDataAndType(Uri.parse("file://" + dataName), type1);
                context.startActivity(i);

            }
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the new mode shows only after the rows are next
     * bound.
     */
    public void setSelectMode(Boolean selectMode) {
        this.selectMode = selectMode;
    }

    public MyStudioVideosAdapter2(Context context, List<VideoInfo> videos, MyStudioFragment callback, ListMode mode, Boolean selectMode, VideoDao videoDao) {
        this.inflater = LayoutInflater.from(context);
        this.videoDb = new ImageLoader(context);
        this.videos = videos;
        this.context = context;
        this.callback = callback;
        this.selectMode = selectMode;
        this.mode = mode;
        this.videoDao = videoDao;
    }

    /**
     * Replaces the list and redraws at once, unlike replaceVideos.
     */
    public void setVideos(List<VideoInfo> _videos) {
        this.videos = _videos;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged before the
     * ListView next reads the count.
     */
    public void replaceVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    /**
     * A null list counts as empty. getItem and getView still index the list directly, so they need
     * it non-null.
     */
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    public Object getItem(int position) {
        return videos.get(position);
    }

    /**
     * An out-of-range position is ignored with no error and no redraw.
     */
    public void removeVideo(int position) {
        if (position >= 0 && position < videos.size()) {
            videos.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Overwrites the name, path and title flag on the VideoInfo held in the list and redraws.
     * Out-of-range positions are ignored.
     */
    public void updateVideo(int position, final String newName, final String newPath, int isShowName) {
        if (position >= 0 && position < videos.size()) {
            videos.get(position).videoName = newName;
            videos.get(position).filePath = newPath;
            videos.get(position).isShowName = isShowName;
            notifyDataSetChanged();
        }
    }

    /**
     * Every row reports id 0, so the ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses a row, refreshes the tags that the listeners read, then either hides it,
     * shows an ad, or fills in the thumbnail, date, title, duration and selection highlight.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        VideoInfo videoInfo = videos.get(position);
        String path = videoInfo.filePath;
        String thumb = path;
        String videoName = videoInfo.videoName;
        videoName = FileUtil.getDisplayName(videoName);
        long date = videoInfo.showTime;
        String videoSize = videoInfo.fileSize;
        int adType = videoInfo.adType;
        int isSelect = videoInfo.isSelect;
        String videoDuration = videoInfo.videoDuration;
        int isShowName = videoInfo.isShowName;
        // A fresh row is inflated, its holder is filled, and the listeners are attached once.
        // Later reuses only update the tags, because each listener reads its tags at click time.
        if (view == null) {

            view = inflater.inflate(com.jalvomex.editor.slideshow.R.layout.mystudio_listview_item_new, null);
            holder = new ViewHolder();

            holder.selectBackView = (LinearLayout) view.findViewById(R.id.selectBackView);

            holder.studioContainer = (RelativeLayout) view.findViewById(R.id.ll_my_studo);
            holder.thumbContainer = (RelativeLayout) view.findViewById(R.id.rela_thumb);
            holder.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            // On the thumbnail and the state icon, iv_state_icon holds the path and iv_share the
            // position, which is the layout ItemClickListener expects.
            holder.thumb.setTag(R.id.iv_state_icon, path);
            holder.thumb.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.thumb.setOnClickListener(new ItemClickListener());
            holder.stateIcon = (ImageView) view.findViewById(R.id.iv_state_icon);
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.stateIcon.setOnClickListener(new ItemClickListener());

            holder.moreMenu = (RelativeLayout) view.findViewById(R.id.rl_more_menu);
            // The more menu keeps the path under its own id, the position under iv_share and the
            // display name under tv_title. The popup reads these three back.
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.moreMenu.setTag(R.id.tv_title, videoName);
            holder.moreMenu.setOnClickListener(new MoreClickListener());
            holder.shareButton = (RelativeLayout) view.findViewById(R.id.rl_share);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setTag(R.id.iv_share, path);
            holder.shareButton.setTag(R.id.iv_state_icon, Integer.valueOf(position));
            holder.shareButton.setOnClickListener(new ShareClickListener());

            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.emptyView = view.findViewById(R.id.view_empty);
            holder.durationLayout = (RelativeLayout) view.findViewById(R.id.rl_duration);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.durationIcon = (ImageView) view.findViewById(R.id.tv_duration_icon);
            holder.durationText = (TextView) view.findViewById(R.id.tv_duration);


            holder.adFrame = (FrameLayout) view.findViewById(R.id.fl_ad);
            holder.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) view.findViewById(R.id.iv_ad_cover);
            holder.adName = (TextView) view.findViewById(R.id.tv_ad_name);
            holder.adPaper = (TextView) view.findViewById(R.id.tv_ad_paper);
            holder.adChoices = (LinearLayout) view.findViewById(R.id.ad_choices);
            view.setTag(holder);
        } else if (view != null) {
            holder = (ViewHolder) view.getTag();
            holder.thumbContainer = (RelativeLayout) view.findViewById(R.id.rela_thumb);
            holder.thumb.setTag(R.id.iv_state_icon, path);
            holder.thumb.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, Integer.valueOf(position));
            holder.moreMenu.setTag(R.id.tv_title, videoName);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setTag(R.id.iv_share, path);
            holder.shareButton.setTag(R.id.iv_state_icon, Integer.valueOf(position));
        }

        // adType 1 hides both the video and ad containers. adType 4 shows a native ad. Any other
        // value shows the normal video row.
        if (adType == 1) {
            // items of this ad type are always hidden
            if (true) {
                holder.studioContainer.setVisibility(View.GONE);
                holder.adFrame.setVisibility(View.GONE);
            }
        } else if (adType == 4) {//Bat Mobi start
            // If BatMobiMyStudio has no ad to give, batMobiAd stays null and this row falls
            // through to the normal binding below without changing the visibility of the two
            // containers.
            if (batMobiAd == null) {
                batMobiAd = BatMobiMyStudio.getInstance().getNextNativeAd();
            }

            if (batMobiAd != null) {
                MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BATMOBI_SHOW", "type: " + "MyStudioVideosAdapterNew");

                holder.studioContainer.setVisibility(View.GONE);
                holder.adFrame.setVisibility(View.VISIBLE);
                // 显示原生广告
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();//得到展示图片所需的参数

                VideoEditorApplication.getImageLoader().displayImage(
                        batMobiAd.getIcon(), holder.adCover, options);
                holder.adName.setText(AdUtil.showAdNametitle(context, batMobiAd.getName(), "BM", BatMobiMyStudio.getInstance().mBatMobiID + ""));
                holder.adPaper.setText(batMobiAd.getDescription());

                // Registers the whole ad frame with the native ad object, so clicks on that frame
                // go to the ad.
                BatMobiMyStudio.getInstance().mBatNativeAd.registerView(holder.adFrame, batMobiAd);

                view.setTag(holder);
                // Returns early, so the thumbnail, date, title and selection binding below never
                // touch an ad row.
                return view;
            }

        } else {
            holder.studioContainer.setVisibility(View.VISIBLE);
            holder.adFrame.setVisibility(View.GONE);
        }

        // The file path itself is passed as the thumbnail source, with "my_studio_videos" as the
        // third argument.
        videoDb.displayImage(thumb, holder.thumb, "my_studio_videos");

        Date date1 = new Date(date);
        // showTime is read as epoch milliseconds and shown as month/day/year, three spaces, then
        // 24-hour hour:minute in the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
        holder.timeText.setText(sdf.format(date1));
        holder.titleText.setText(videoName);

        // With a title shown, the date and duration use the with-title colour, 12sp text and the
        // with-title margins. Otherwise the title is hidden and 14sp text with the no-title
        // dimensions is used.
        if (isShowName == 1) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.VISIBLE);

            holder.timeText.setTextColor(context.getResources().getColor(com.jalvomex.editor.slideshow.R.color.mystudio_item_text_with_title));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // New layout params are built on every bind, because a recycled row may last have been
            // laid out for the other title mode.
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
            relParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relParams.setMargins(0, (int) context.getResources().getDimension(com.jalvomex.editor.slideshow.R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
            holder.durationLayout.setLayoutParams(relParams);

            holder.durationIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.my_studio_time_icon);

            RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relParams1.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
            relParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            relParams1.setMargins((int) context.getResources().getDimension(com.jalvomex.editor.slideshow.R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
            holder.durationText.setLayoutParams(relParams1);

            holder.durationText.setTextColor(context.getResources().getColor(com.jalvomex.editor.slideshow.R.color.mystudio_item_text_with_title));
            holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        } else {
            holder.titleText.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);

            holder.timeText.setTextColor(context.getResources().getColor(com.jalvomex.editor.slideshow.R.color.mystudio_item_text_no_title));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
            relParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relParams.setMargins(0, (int) context.getResources().getDimension(com.jalvomex.editor.slideshow.R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
            holder.durationLayout.setLayoutParams(relParams);

            holder.durationIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.my_studio_time_icon_no_title);

            RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relParams1.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
            relParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            relParams1.setMargins((int) context.getResources().getDimension(com.jalvomex.editor.slideshow.R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
            holder.durationText.setLayoutParams(relParams1);

            holder.durationText.setTextColor(context.getResources().getColor(com.jalvomex.editor.slideshow.R.color.mystudio_item_text_no_title));
            holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        holder.durationText.setText(videoDuration);
        // The highlight is reset first, so a recycled row never keeps a selection from its
        // previous item. It is shown only in select mode for items whose isSelect is 1.
        holder.selectBackView.setVisibility(View.GONE);
        if (selectMode) {
            if (isSelect == 1) {
                holder.selectBackView.setVisibility(View.VISIBLE);
            } else {
                holder.selectBackView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Caches the row's child views, stored as the row's tag, so reuse skips most findViewById
     * calls.
     */
    class ViewHolder {
        public ImageView thumb;
        public RelativeLayout thumbContainer;
        public ImageView stateIcon;
        public RelativeLayout moreMenu;
        public RelativeLayout shareButton;
        public TextView titleText;
        public View emptyView;
        public RelativeLayout durationLayout;
        public TextView timeText;
        public TextView durationText;
        public ImageView durationIcon;

        public LinearLayout selectBackView;

        public RelativeLayout studioContainer;

        public FrameLayout adFrame;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public LinearLayout adChoices;
    }

    /**
     * Holds only the most recently opened popup. Each showMoreMenu call replaces it.
     */
    private android.support.v7.widget.PopupMenu popupMenu;

    /**
     * Item id 1 is delete and item id 2 is rename. The order values 0 and 1 list delete first.
     */
    private void showMoreMenu(final View anchor) {
        popupMenu = new android.support.v7.widget.PopupMenu(context, anchor, Gravity.RIGHT | Gravity.BOTTOM);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, 0, context.getResources().getString(com.jalvomex.editor.slideshow.R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(com.jalvomex.editor.slideshow.R.string.rename));
        popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1: {
                        MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        // The path and position come from the anchor's tags as they were at the
                        // last bind, so they describe the row the menu was opened from.
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        confirmDelete(MyStudioVideosAdapter2.this.context, position, path, MyStudioVideosAdapter2.this);
                        break;
                    }
                    case 2: {
                        MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        String oldName = (String) ((RelativeLayout) anchor).getTag(R.id.tv_title);
                        showRenameDialog(MyStudioVideosAdapter2.this.context, position, path, MyStudioVideosAdapter2.this, oldName);
                        break;
                    }
                }
                // Returning false leaves the click not marked as consumed by this listener.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Asks for confirmation and, only when confirmed, deletes the record, the file and the list
     * entry, then loads the next page and rescans the old path.
     */
    public void confirmDelete(final Context context, final int position, final String path, final MyStudioVideosAdapter2 adapter) {
        DialogUtils.showTipDialog(context, context.getString(com.jalvomex.editor.slideshow.R.string.sure_delete), context.getString(com.jalvomex.editor.slideshow.R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is looked up by position in this adapter's list before
                // adapter.removeVideo shifts the indexes. Every call shown passes this adapter, so
                // both refer to the same list.
                videoDao.deleteVideo(videos.get(position));
                FileUtil.deleteFile(path);
                adapter.removeVideo(position);
                callback.loadNextPage();
                // Scans the now-deleted path so the media index can drop its entry.
                new MediaScanner(context, new File(path));
                // Static MainActivity state is reset after any change on disk. The rename path
                // does the same.
                MainActivity.sdCardAvailable = true;
                MainActivity.lastPath = "";
            }
        });
    }

    /**
     * @param context adapter context
     * @param position position in listview
     * @param path    path of file
     * @param adapter this
     * @param oldName old name of file
     */

    public void showRenameDialog(final Context context, final int position, final String path, final MyStudioVideosAdapter2 adapter, final String oldName) {
        // Shows an input dialog prefilled with the old name and fully selected, so typing replaces
        // it. The OK button validates and applies the rename, then always closes the dialog.
        final Dialog dialog = DialogUtils.showInputDialog(context, context.getString(com.jalvomex.editor.slideshow.R.string.rename_dialog_title), null, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        editText.setText(oldName);
        editText.selectAll();
        editText.requestFocus();
        editText.setFocusable(true);
        // edit text has focus, show keyboard
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs 200 ms after posting, once the dialog and the focused EditText are on
                // screen. toggleSoftInput flips the keyboard state rather than forcing it open.
                InputMethodManager inputManager = (InputMethodManager) MyStudioVideosAdapter2.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

        final Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString();
                // An empty name and a name with special symbols both only show a toast. A name
                // equal to the old one does nothing. A name that VideoDao already finds shows a
                // toast.
                if (!TextUtils.isEmpty(newName)) {
                    if (FileUtil.hasSpecialSymbols(newName)) {
                        EdToastUtil.showToast(MyStudioVideosAdapter2.this.context.getResources().getString(com.jalvomex.editor.slideshow.R.string.special_symbols_not_supported));
                    } else if (!oldName.equals(newName)) {
                        if (videoDao.findByName(newName) == null) {
                            // The new path keeps the parent folder and the old extension. For
                            // example, if getExtension gives mp4 for /a/clip.mp4 and the user
                            // types trip, newPath is /a/trip.mp4.
                            String suffix = FileUtil.getExtension(path);
                            //new video path
                            String newPath = FileUtil.getParentPath(path) + File.separator + newName + "." + suffix;
                            //change file name
                            FileUtil.renameFile(path, newPath);
                            //change data base
                            VideoInfo oldVideoInfo = videos.get(position);
                            // Mutates the VideoInfo held in the list before saving it, so the
                            // later updateVideo call writes the same values again and mainly
                            // triggers the redraw.
                            oldVideoInfo.filePath = newPath;
                            oldVideoInfo.videoName = newName;
                            oldVideoInfo.isShowName = 1;
                            oldVideoInfo.newName = newName;
                            // Kept on the adapter so the share button can pass the latest new
                            // name.
                            MyStudioVideosAdapter2.this.newName = newName;
                            videoDao.updateVideo(oldVideoInfo);
                            //update ui
                            adapter.updateVideo(position, newName, newPath, 1);
                            //scan old video path
                            new MediaScanner(context, new File(path));
                            //add new video
                            new MediaScanner(context, new File(newPath));
                            // Both the old and the new path were scanned above, so the media index
                            // drops the old entry and adds the renamed file.
                            MainActivity.sdCardAvailable = true;
                            MainActivity.lastPath = "";

                        } else {
                            EdToastUtil.showToast(MyStudioVideosAdapter2.this.context.getResources().getString(com.jalvomex.editor.slideshow.R.string.rename_used_before));
                        }
                    }
                } else {
                    //empty name
                    EdToastUtil.showToast(MyStudioVideosAdapter2.this.context.getResources().getString(com.jalvomex.editor.slideshow.R.string.rename_no_text));
                }
                // Runs on every outcome, including the rejected ones, so a bad name closes the
                // dialog after its toast.
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears the thumbnail loader's cache. The adapter stays usable, since videoDb is not set to
     * null.
     */
    public void release() {
        if (videoDb != null) {
            videoDb.clearCache();
        }

    }
}
