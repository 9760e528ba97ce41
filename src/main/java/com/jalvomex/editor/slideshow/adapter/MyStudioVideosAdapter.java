/*
 * Backs a list of saved media files. Each row is a HashMap of strings keyed "path", "name",
 * "lastmodified", "size", "adType" and "isSelect". In Normal mode a row shows a thumbnail, title,
 * date, share button and more menu, and a row tagged adType "5" can show a native ad instead. In
 * ClientShare mode a row click returns the file URI to the hosting Activity and finishes it.
 * Binding writes each row's path and position into view tags, and the click listeners read them
 * back. Delete and rename change the file on disk through dialogs, then call removeItem or
 * updateItem to edit the shared list and refresh.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.activity.ShareActivity;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BatMobiMyStudio;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyStudioVideosAdapter extends BaseAdapter {

    Context context;
    private android.support.v7.widget.PopupMenu popupMenu;
    /**
     * Held by reference, not copied, so removeItem and updateItem change the caller's list and
     * maps directly.
     */
    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;
    public ImageLoader imageLoader;
    /**
     * Fixed at construction. Because every row uses the same mode, a recycled convertView always
     * carries the holder type that getView expects for that mode.
     */
    private ViewMode viewMode;
    /**
     * Boxed flag that getView unboxes in Normal mode, so it must be non-null there.
     */
    private Boolean selectable;
    /**
     * Fetched from BatMobiMyStudio on the first adType "5" row that finds it null. After that it
     * is reused for every later ad row, since nothing here clears it.
     */
    private Ad nativeAd = null;

    public MyStudioVideosAdapter(Context context, List<HashMap<String, String>> items, ViewMode viewMode, Boolean selectable) {
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        this.items = items;
        this.context = context;
        this.selectable = selectable;
        this.viewMode = viewMode;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, but the other methods index the list without a null
        // check.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Out-of-range positions are ignored quietly; for example, position 5 on a five-item list
     * leaves the list unchanged and skips notifyDataSetChanged.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Overwrites "name" and "path" in the existing map in place, so the caller sees the new values
     * in its own list as well.
     */
    public void updateItem(int position, String title, String path) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        this.items.get(position).put("name", title);
        this.items.get(position).put("path", path);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. BaseAdapter's default hasStableIds is false, so the list does
        // not rely on these ids.
        return 0;
    }

    /**
     * Binds in three stages. It first creates or reuses the holder for the current mode and
     * refreshes the tags. It then fills either an ad or the file's thumbnail, title and date.
     * Last, it sets the selection overlay. An ad row returns early from the middle stage.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NormalViewHolder normalViewHolder = null;
        ClientShareHolder clientShareHolder = null;

        HashMap<String, String> item = this.items.get(position);

        String path = item.get("path");
        // The shown title comes from FileUtil.getDisplayName applied to the stored name, not from
        // the raw "name" value.
        String title = FileUtil.getDisplayName(item.get("name"));
        String lastModifiedString = item.get("lastmodified");
        String videoSize = item.get("size");
        String adType = item.get("adType");
        String isSelect = item.get("isSelect");

        // A new Normal row gets one listener instance per clickable view, made once. Later binds
        // only need to update the tags those listeners read.
        if (convertView == null && this.viewMode == ViewMode.Normal) {
            convertView = inflater.inflate(R.layout.mystudio_listview_item,
                    null);
            normalViewHolder = new NormalViewHolder();
            normalViewHolder.selectBackView = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            normalViewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            normalViewHolder.thumbLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rela_thumb);
            normalViewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_thumb);
            // The resource id is used only as a tag key here. ThumbClickListener reads the path
            // back under the same key.
            normalViewHolder.thumbImage.setTag(R.id.iv_state_icon, path);
            normalViewHolder.thumbImage.setOnClickListener(new ThumbClickListener());
            normalViewHolder.stateIcon = (ImageView) convertView
                    .findViewById(R.id.iv_state_icon);
            normalViewHolder.stateIcon.setTag(R.id.iv_state_icon, path);
            normalViewHolder.stateIcon.setOnClickListener(new ThumbClickListener());
            normalViewHolder.moreMenuLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
            // The more-menu view stores path under rl_more_menu and position under iv_share. The
            // popup menu reads exactly these keys.
            normalViewHolder.moreMenuLayout.setTag(R.id.rl_more_menu, path);
            normalViewHolder.moreMenuLayout.setTag(R.id.iv_share, position);
            normalViewHolder.moreMenuLayout.setOnClickListener(new MoreMenuClickListener());
            normalViewHolder.shareButton = (ImageView) convertView.findViewById(R.id.iv_share);
            normalViewHolder.shareButton.setVisibility(View.VISIBLE);
            // The share button pairs its keys the other way round from the more menu: path under
            // iv_share, position under iv_state_icon. ShareClickListener relies on this pairing.
            normalViewHolder.shareButton.setTag(R.id.iv_share, path);
            normalViewHolder.shareButton.setTag(R.id.iv_state_icon, position);
            normalViewHolder.shareButton.setOnClickListener(new ShareClickListener());
            normalViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            normalViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);

            //native ad view
            normalViewHolder.adFrame = (FrameLayout) convertView.findViewById(R.id.fl_ad);
            normalViewHolder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            normalViewHolder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover);
            normalViewHolder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name);
            normalViewHolder.adDescription = (TextView) convertView.findViewById(R.id.tv_ad_paper);
            normalViewHolder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action);


            convertView.setTag(normalViewHolder);
        } else if (convertView != null && this.viewMode == ViewMode.Normal) {
            // A recycled row keeps its listeners, so its tags must be rewritten here. Otherwise a
            // click would act on the file and position of the item the view showed before.
            normalViewHolder = (NormalViewHolder) convertView.getTag();
            normalViewHolder.thumbLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rela_thumb);
            normalViewHolder.thumbImage.setTag(R.id.iv_state_icon, path);
            normalViewHolder.stateIcon.setTag(R.id.iv_state_icon, path);
            normalViewHolder.moreMenuLayout.setTag(R.id.rl_more_menu, path);
            normalViewHolder.moreMenuLayout.setTag(R.id.iv_share, position);
            normalViewHolder.shareButton.setVisibility(View.VISIBLE);
            normalViewHolder.shareButton.setTag(R.id.iv_share, path);
            normalViewHolder.shareButton.setTag(R.id.iv_state_icon, position);
        }

        // In ClientShare mode the whole row is clickable. The listener finds the file through the
        // holder stored as the row's tag, not through a keyed tag.
        if (convertView == null && this.viewMode == ViewMode.ClientShare) {
            convertView = inflater.inflate(R.layout.share_tutorail_item,
                    null);
            clientShareHolder = new ClientShareHolder();
            convertView.setOnClickListener(new ThumbClickListener());

            clientShareHolder.thumbImage = (ImageView) convertView
                    .findViewById(R.id.iv_thumb_Content);
            clientShareHolder.nameText = (TextView) convertView
                    .findViewById(R.id.sharevideo_name);
            clientShareHolder.sizeText = (TextView) convertView
                    .findViewById(R.id.sharevideo_Size);
            clientShareHolder.createTimeText = (TextView) convertView
                    .findViewById(R.id.sharevideo_CreateTime);

            clientShareHolder.path = path;

            convertView.setTag(clientShareHolder);
        } else if (convertView != null
                && this.viewMode == ViewMode.ClientShare) {
            clientShareHolder = (ClientShareHolder) convertView.getTag();
            // Rewritten on each bind so a recycled row returns its current file rather than a
            // previous one.
            clientShareHolder.path = path;
        }


        if (this.viewMode == ViewMode.Normal) {
            if (adType != null && adType.equals("1")) {
                if (0 != 0) {
                    convertView.setTag(normalViewHolder);
                    return convertView;
                }
            } else {
                if (adType != null && adType.equals("3")) {
                }
                // When an ad is available, the row hides its content and shows the ad frame. It
                // registers that frame with the provider and returns before the thumbnail, date
                // and selection code runs.
                if (adType != null && adType.equals("5")) {

                    if (nativeAd == null) {
                        nativeAd = BatMobiMyStudio.getInstance().getNextNativeAd();
                    }

                    if (nativeAd != null) {
                        MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BATMOBI_SHOW", "type: MyStudioVideosAdapter");
                        normalViewHolder.contentLayout.setVisibility(View.GONE);
                        normalViewHolder.adFrame.setVisibility(View.VISIBLE);

                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
                        VideoEditorApplication.getImageLoader().displayImage(nativeAd.getIcon(), normalViewHolder.adCover, options);


                        normalViewHolder.adName.setText(AdUtil.showAdNametitle(context, nativeAd.getName(), "BM", BatMobiMyStudio.getInstance().mBatMobiID + ""));
                        normalViewHolder.adDescription.setText(nativeAd.getDescription());
                        // App type 2 labels the button "Install"; any other value labels it
                        // "Check".
                        normalViewHolder.adActionButton.setText(nativeAd.getAppType() == 2 ? "Install" : "Check");
                        BatMobiMyStudio.getInstance().mBatNativeAd.registerView(normalViewHolder.adFrame, nativeAd);

                        convertView.setTag(normalViewHolder);
                        return convertView;
                    }
                } else {
                    // Non-ad rows restore content and hide the ad frame, because this recycled
                    // view may have shown an ad last time.
                    normalViewHolder.contentLayout.setVisibility(View.VISIBLE);
                    normalViewHolder.adFrame.setVisibility(View.GONE);
                }
            }

            imageLoader.displayImage(path, normalViewHolder.thumbImage,
                    "my_studio_videos");

            // "lastmodified" is read as epoch milliseconds. Long.parseLong throws on null or
            // non-numeric text, so every non-ad row needs this key. For example, "0" formats as
            // "01/01/1970   00:00" when the default time zone is UTC.
            long lastModifiedLong = Long.parseLong(lastModifiedString);
            Date date = new Date(lastModifiedLong);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "MM/dd/yyyy   HH:mm");
            String dateString = simpleDateFormat.format(date);
            normalViewHolder.timeText.setText(dateString);

            normalViewHolder.titleText.setText(title);
        } else if (this.viewMode == ViewMode.ClientShare) {
            // Zebra striping by position: odd rows get light gray 0xFFF9F9F9 and even rows white.
            // It is set on every bind because recycled views keep their old background.
            if (position % 2 != 0) {
                convertView.setBackgroundColor(0xFFF9F9F9);
            } else {
                convertView.setBackgroundColor(0xFFFFFFFF);
            }
            imageLoader.displayImage(path, clientShareHolder.thumbImage, "video");

            clientShareHolder.nameText.setText(title);
            // The size string is shown exactly as stored, with no formatting.
            clientShareHolder.sizeText.setText(videoSize);

            long lastModifiedLong = Long.parseLong(lastModifiedString);
            Date date = new Date(lastModifiedLong);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "MM/dd/yyyy   HH:mm");
            String dateString = simpleDateFormat.format(date);
            clientShareHolder.createTimeText.setText(dateString);

        }

        // The overlay is hidden first and shown only when selectable is true and "isSelect" equals
        // "1". With selection on, every item needs "isSelect", since equals is called on it.
        if (viewMode == ViewMode.Normal) {
            normalViewHolder.selectBackView.setVisibility(View.GONE);
            if (selectable) {
                if (isSelect.equals("1")) {
                    normalViewHolder.selectBackView.setVisibility(View.VISIBLE);
                } else {
                    normalViewHolder.selectBackView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Each click builds a new popup and replaces the field. The anchor is the more-menu layout, so
     * the path and position are read from its tags when a menu entry is chosen, not when the menu
     * is built.
     */
    private void showPopupMenu(final View anchor) {
        popupMenu = new android.support.v7.widget.PopupMenu(this.context, anchor, Gravity.TOP | Gravity.RIGHT);
        final Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, Menu.FIRST, 0,
                this.context.getResources().getString(R.string.delete));
        menu.add(Menu.NONE, Menu.FIRST + 1, 1,
                this.context.getResources().getString(R.string.rename));
        popupMenu
                .setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case Menu.FIRST:// delete
                                MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                                String pathDelete = (String) ((RelativeLayout) anchor)
                                        .getTag(R.id.rl_more_menu);
                                // The position was stored as an Integer tag; the cast unboxes it.
                                final int positionDelete = (int) ((RelativeLayout) anchor)
                                        .getTag(R.id.iv_share);
                                confirmDelete(context, positionDelete, pathDelete,
                                        MyStudioVideosAdapter.this);
                                break;

                            case Menu.FIRST + 1:// rename
                                MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                                String pathRename = (String) ((RelativeLayout) anchor)
                                        .getTag(R.id.rl_more_menu);
                                final int positionRename = (int) ((RelativeLayout) anchor)
                                        .getTag(R.id.iv_share);
                                showRenameDialog(context, positionRename, pathRename,
                                        MyStudioVideosAdapter.this);
                                break;
                        }
                        // Returns false whichever entry was picked.
                        return false;
                    }
                });
        popupMenu.show();
    }

    /**
     * Runs only after the dialog confirms. The file is deleted first, then the row is removed at
     * the position captured when the menu opened. A MediaScanner is then created for the removed
     * path, and MainActivity's static sdCardAvailable and lastPath are reset.
     */
    public void confirmDelete(final Context context, final int position,
                              final String path, final MyStudioVideosAdapter adapter) {

        DialogUtils.showTipDialog(context, context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file), false,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FileUtil.deleteFile(path);

                        adapter.removeItem(position);
                        new MediaScanner(context, new File(path));
                        MainActivity.sdCardAvailable = true;
                        MainActivity.lastPath = "";
                    }
                });
    }

    /**
     * The new path keeps the old folder and extension but uses the typed text as the base name.
     * For example, "/sdcard/out/a.mp4" with "trip" becomes "/sdcard/out/trip.mp4". The row's name
     * is set to "trip", without the extension.
     */
    public void showRenameDialog(final Context context, final int position,
                                 final String path, final MyStudioVideosAdapter adapter) {

        final Dialog dialog = DialogUtils.showInputDialog(context,
                context.getString(R.string.rename_dialog_title), null, null, null);
        final EditText editText = (EditText) dialog
                .findViewById(R.id.dialog_edit);
        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String newTitle = editText.getText().toString();
                if (!TextUtils.isEmpty(newTitle)) {
                    String extension = FileUtil.getExtension(path);
                    String parentPath = FileUtil.getParentPath(path);
                    String newPath = parentPath + File.separator + newTitle
                            + "." + extension;
                    FileUtil.renameFile(path, newPath);
                    adapter.updateItem(position, newTitle, newPath);
                    new MediaScanner(context, new File(path));
                    MainActivity.sdCardAvailable = true;
                    MainActivity.lastPath = "";
                } else {
                    EdToastUtil.showToast(MyStudioVideosAdapter.this.context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();

            }
        });
    }

    /**
     * Logs an analytics event, then opens the delete and rename popup anchored on the clicked
     * view.
     */
    class MoreMenuClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            showPopupMenu(v);
        }

    }

    /**
     * Reads path and position from the share button's tags. It then starts ShareActivity with
     * fixed extras and sets VideoEditorApplication.shareFlag to 0 before launching.
     */
    class ShareClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
            String path = (String) ((ImageView) v).getTag(R.id.iv_share);
            int position = (int) ((ImageView) v).getTag(R.id.iv_state_icon);
            Intent shareIntent = new Intent();
            shareIntent.setClass(context, ShareActivity.class);
            shareIntent.putExtra("tag", 4);
            shareIntent.putExtra("path", path);
            shareIntent.putExtra("exporttype", "3");
            shareIntent.putExtra("path", path);
            shareIntent.putExtra("position", position);
            shareIntent.putExtra("enableads", false);
            shareIntent.putExtra("export2share", false);
            VideoEditorApplication.shareFlag = 0;
            context.startActivity(shareIntent);
        }

    }

    /**
     * The action depends on the adapter's mode. Normal mode opens the file in an external viewer.
     * ClientShare mode hands the file back as the Activity's result.
     */
    class ThumbClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (MyStudioVideosAdapter.this.viewMode == ViewMode.Normal) {
                // Only the thumbnail and state icon, both ImageViews, take this path. Clicks on
                // other view types do nothing in Normal mode.
                if (v instanceof ImageView) {
                    // MediaPin.releasePlayer runs on its own thread, and the viewer intent is
                    // started without waiting for it to finish.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            hl.productor.fxlib.MediaPin.releasePlayer();
                        }
                    }).start();

                    String path = (String) ((ImageView) v)
                            .getTag(R.id.iv_state_icon);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type;
                    // media type 0 is video, anything else is played as audio
                    if (Tools.getMediaType(path) == 0) {
                        type = "video/*";
                    } else {
                        type = "audio/*";
                    }
                    intent.setDataAndType(Uri.parse("file://" + path), type);
                    context.startActivity(intent);
                }

            } else if (MyStudioVideosAdapter.this.viewMode == ViewMode.ClientShare) {
                // The result carries the file URI as its data, plus a fixed "results" string
                // extra.
                Bundle bundle = new Bundle();
                bundle.putString("results", "Thanks Thanks");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setData(Uri.parse("file://"
                        + ((ClientShareHolder) v.getTag()).path));
                ((Activity) MyStudioVideosAdapter.this.context).setResult(Activity.RESULT_OK,
                        intent);
                ((Activity) MyStudioVideosAdapter.this.context).finish();
            }
        }

    }

    /**
     * Cached child views of a Normal row. contentLayout and adFrame are toggled as a pair, so only
     * one of them is visible at a time.
     */
    class NormalViewHolder {
        public RelativeLayout thumbLayout;
        public ImageView thumbImage;
        public ImageView stateIcon;
        public RelativeLayout moreMenuLayout;//more menu
        public ImageView shareButton;
        public TextView titleText;
        public TextView timeText;
        public LinearLayout selectBackView;
        public RelativeLayout contentLayout;
        public FrameLayout adFrame;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adDescription;
        public Button adActionButton;
    }

    /**
     * Cached views of a ClientShare row, plus the path of the file that row currently shows.
     */
    class ClientShareHolder {
        public ImageView thumbImage;
        public TextView nameText;
        public TextView sizeText;
        public TextView createTimeText;
        public String path;
    }

    /**
     * Chosen once per adapter. It selects the row layout, the holder type and what a row click
     * does.
     */
    public enum ViewMode {
        ClientShare, Normal;
    }

}
