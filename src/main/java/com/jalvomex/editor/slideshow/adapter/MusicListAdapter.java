/*
 * Lists audio files in a ListView, where each ImageDetailInfo row shows a title, a date and a
 * duration. The title comes from mimeType, the date from endTime, and the duration from startTime.
 * Tapping a row opens a play dialog that drives the shared MaterialMusicPlayer singleton. The
 * dialog's seek bar and labels follow the player's callbacks, and dismissing the dialog releases
 * the player. Each row's more button opens a popup menu. The delete item removes the file, the
 * list row and the MediaStore record. The rename item changes the file on disk and in the list,
 * scans the new path and drops the old MediaStore record. When removeItem empties the list,
 * OnListChangedListener.onListEmpty is called.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.ImageDetailInfo;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;
import com.jalvomex.editor.slideshow.util.MaterialMusicPlayer;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

public class MusicListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so removals and renames here also change the caller's list.
     * getView, getItem and removeItem assume setItems was called with a non-null list.
     */
    private List<ImageDetailInfo> items;

    private Context context;
    private LayoutInflater inflater;
    private OnListChangedListener listener;
    private MaterialMusicPlayer musicPlayer;
    private android.support.v7.widget.PopupMenu popupMenu;

    public MusicListAdapter(Context context, OnListChangedListener listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        // The player is a process-wide singleton, so the play dialog replaces any listener set on
        // it earlier.
        musicPlayer = MaterialMusicPlayer.getInstance();
    }

    public void setItems(List<ImageDetailInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * 移除某条item
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored. onListEmpty fires only when a removal leaves zero
        // items, not on an empty setItems.
        if (position < 0 || position >= items.size())
            return;

        items.remove(position);
        notifyDataSetChanged();
        if (items.size() == 0)
            listener.onListEmpty();
    }

    /**
     * 更新某项的显示名称
     */
    public void updateItem(int position, String name, String path, int type) {
        if (position < 0 || position >= items.size())
            return;
        items.get(position).mimeType = name;
        items.get(position).filePath = path;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItemHolder holder = null;
        final ImageDetailInfo info = items.get(position);
        final String path = info.filePath;
        // The menu tag gets the name from FileUtil.getDisplayName, while the title view shows the
        // raw mimeType.
        String name = FileUtil.getDisplayName(info.mimeType);
        long videoTime = info.startTime;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_new_mp3_listview_item, null);

            holder = new MusicItemHolder();
            holder.selectBackView = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            holder.myStudioLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.emptyView = convertView.findViewById(R.id.view_empty);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.moreMenu = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);

            // The path, position and name are kept as keyed tags on the more button, so the shared
            // MenuClickListener can tell which row opened the menu.
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, position);
            holder.moreMenu.setTag(R.id.tv_title, name);
            holder.moreMenu.setOnClickListener(new MenuClickListener());
            convertView.setTag(holder);
        } else if (convertView != null)
            holder = (MusicItemHolder) convertView.getTag();
        // The tags are written again on every call because convertView is recycled. Without this,
        // a reused row's menu would act on the file of the row it showed before.
        holder.moreMenu.setTag(R.id.rl_more_menu, path);
        holder.moreMenu.setTag(R.id.iv_share, position);
        holder.moreMenu.setTag(R.id.tv_title, name);
        // A fresh listener is set each time so it captures this row's info.
        holder.myStudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "CLICK_MP3_LIST_PLAYING");// statistic
                showPlayDialog(info);
            }
        });
        holder.titleText.setText(info.mimeType);
        // endTime is treated as seconds and multiplied by 1000 for Date. For example, 1000 seconds
        // becomes 1,000,000 ms.
        Date timeData = new Date(info.endTime * 1000L);
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
        String date = timeFormat.format(timeData);
        holder.timeText.setText(date);
        // startTime is shown as the duration text.
        holder.durationText.setText(SystemUtility.getMinSecFormtTime((int) info.startTime));
        return convertView;
    }

    class MusicItemHolder {
        public RelativeLayout thumbLayout;
        public View emptyView;
        public TextView titleText;
        public TextView timeText;
        public TextView durationText;
        public RelativeLayout myStudioLayout;
        public LinearLayout selectBackView;
        public RelativeLayout moreMenu;
    }

    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "CLICK_MP3_LIST_DELETE_OR_RENAME_WINDOW");// statistic
            showPopupMenu(v);
        }
    }

    private void showPopupMenu(final View anchor) {
        // A new PopupMenu is built on every tap. Its item ids, 1 for delete and 2 for rename, are
        // the values the switch below matches.
        popupMenu = new PopupMenu(context, anchor, Gravity.BOTTOM | Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();

        menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.rename));

        popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 1:
                        MobclickAgent.onEvent(context, "CLICK_MP3_LITE_DELETE");// statistic
                        // The anchor is the more button, so its keyed tags give the path and
                        // position that getView wrote for that row.
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        deleteItem(context, position, path, MusicListAdapter.this);
                        break;
                    case 2:
                        MobclickAgent.onEvent(context, "CLICK_MP3_LITE_RENAME");// statistic
                        String path1 = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position1 = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        String oldName = (String) ((RelativeLayout) anchor).getTag(R.id.tv_title);
                        renameItem(context, position1, path1, MusicListAdapter.this, oldName);
                        break;
                    default:
                        break;
                }
                // Returns false for both items.
                return false;
            }
        });
        popupMenu.show();
    }

    public void deleteItem(Context context, final int position, final String path, final MusicListAdapter adapter) {
        // Nothing is deleted until the tip dialog's confirm button is pressed. The position
        // captured when the menu opened is the one removed.
        DialogUtils.showTipDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MusicListAdapter.this.context, "CLICK_MP3_LITE_DELETE_SUCCEED");// statistic
                // The file is deleted first, then the list row, then the MediaStore row whose
                // _data column equals the old path.
                FileUtil.deleteFile(path);
                adapter.removeItem(position);
                MusicListAdapter.this.context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
            }
        });
    }

    public void renameItem(final Context context, final int position, final String path, final MusicListAdapter adapter, final String oldName) {
        // The input dialog is prefilled with the old name, fully selected, so typing replaces it.
        final Dialog dialog = DialogUtils.showInputDialog(context, context.getString(R.string.rename_dialog_title), null, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        editText.setText(oldName);
        editText.selectAll();
        editText.requestFocus();
        editText.setFocusable(true);

        Handler handler = new Handler();
        // The soft keyboard is toggled after a 200 ms delay instead of at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) MusicListAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
        Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context appContext = MusicListAdapter.this.context;
                String newName = editText.getText().toString();
                // An empty name or a name with special symbols shows a toast. An unchanged name
                // does nothing. In all three cases the dialog then closes.
                if (!TextUtils.isEmpty(newName)) {
                    if (FileUtil.hasSpecialSymbols(newName)) {
                        EdToastUtil.showToast(appContext.getResources().getString(R.string.special_symbols_not_supported));
                    } else if (!oldName.equals(newName)) {
                        // A name already used by another row shows a toast and returns before
                        // dismiss, so the dialog stays open for another try.
                        if (containsName(newName)) {
                            EdToastUtil.showToast(appContext.getResources().getString(R.string.rename_used_before));
                            return;
                        }
                        MobclickAgent.onEvent(appContext, "CLICK_MP3_LITE_RENAME_SUCCEED");// statistic
                        String ext = FileUtil.getExtension(path);
                        String parentPath = FileUtil.getParentPath(path);
                        // The new path keeps the old folder and extension. For example,
                        // /music/a.mp3 renamed to "b" becomes /music/b.mp3.
                        final String newPath = parentPath + File.separator + newName + "." + ext;
                        FileUtil.renameFile(path, newPath);
                        // The item is edited directly, and updateItem then writes the same values
                        // and triggers the redraw.
                        ImageDetailInfo item = items.get(position);
                        item.filePath = newPath;
                        item.mimeType = newName;
                        adapter.updateItem(position, newName, newPath, 1);
                        // The new path is scanned into the media store, and the record for the old
                        // path is deleted.
                        new MediaScanner(context, new File(newPath));
                        appContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
                    }
                } else {
                    EdToastUtil.showToast(appContext.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        };
        okBtn.setOnClickListener(listener);
    }

    /**
     * A linear, case-sensitive scan over every row's mimeType, including the row being renamed.
     */
    private boolean containsName(String name) {
        boolean rv = false;
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).mimeType)) {
                rv = true;
                break;
            }
        }
        return rv;
    }

    public interface OnListChangedListener {
        public void onListEmpty();
    }

    private void showPlayDialog(final ImageDetailInfo musicItem) {
        final Dialog dialog = new ResizableDialog(context, R.style.fade_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_play_music, null);
        TextView musicNameText = (TextView) dialogView.findViewById(R.id.tv_music_title);
        final TextView loadingText = (TextView) dialogView.findViewById(R.id.tv_loading);
        Button closeBtn = (Button) dialogView.findViewById(R.id.bt_close);
        TextView currentText = (TextView) dialogView.findViewById(R.id.tv_start);
        TextView durationText = (TextView) dialogView.findViewById(R.id.tv_end);
        SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.progressbar);
        final Button playBtn = (Button) dialogView.findViewById(R.id.bt_play);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // The player is released on any dismissal, whether from the close button or elsewhere.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                musicPlayer.release();
            }
        });
        dialog.show();

        final TextView timeText = currentText;
        final TextView totalText = durationText;
        final SeekBar seekBar2 = seekBar;
        musicNameText.setText(musicItem.mimeType);//ItemName
        // The current time starts at zero. The total stays blank until onPreparing sets "--/--"
        // and onBufferingUpdate replaces it.
        currentText.setText(SystemUtility.formatMsecToMinuteAndMsec(0));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state stands for playing, and each tap flips it and pauses
                // or plays to match.
                if (playBtn.isSelected()) {
                    playBtn.setSelected(false);
                    musicPlayer.pause();
                } else {
                    playBtn.setSelected(true);
                    musicPlayer.play();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The SeekBar is read as 0 to 100 and turned into a fraction of the song, e.g. 37
                // becomes 0.37; releasing the thumb also marks the button as playing.
                float progress = ((float) seekBar.getProgress()) / 100f;
                musicPlayer.seekTo((int) (progress * musicPlayer.getDuration()));
                playBtn.setSelected(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        musicPlayer.setPlayerListener(new MaterialMusicPlayer.PlayerListener() {

            @Override
            public void onPlayProgress(MediaPlayer mp, float progress) {
                // The player reports progress as a fraction from 0 to 1, which is scaled to the 0
                // to 100 seek bar. For example, 0.25 sets 25 and a time of a quarter of the
                // duration. A progress of 0 is skipped.
                if (progress != 0) {
                    String currentTime = SystemUtility.formatMsecToMinuteAndMsec((int) (mp.getDuration() * progress));
                    timeText.setText(currentTime);
                    seekBar2.setProgress((int) (progress * 100));
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The total duration is filled in only while the "--/--" placeholder is showing,
                // so it is set once for each prepare.
                if ("--/--".equals(totalText.getText().toString())) {
                    String total = SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration());
                    totalText.setText(total);
                }
                if (loadingText.getVisibility() == View.VISIBLE) {
                    loadingText.setVisibility(View.GONE);
                }
                // Buffering percentages outside 0 to 100 are dropped before they can reach the
                // secondary progress.
                if (percent < 0 || percent > 100) { // 百分比不正确
                    return;
                }
                seekBar2.setSecondaryProgress(percent);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a track finishes, play is called again, so the track loops until the dialog
                // closes.
                musicPlayer.play();
            }

            @Override
            public void onPreparing(MediaPlayer mp) {
                // Preparing resets the total to the placeholder, shows the loading text and clears
                // the buffered bar.
                totalText.setText("--/--");
                if (loadingText.getVisibility() == View.GONE) {
                    loadingText.setVisibility(View.VISIBLE);
                }
                seekBar2.setSecondaryProgress(0);
            }
        });
        // 播放音乐
        String filePath = musicItem.filePath;
        // Music is loaded only if the file still exists. The play button is marked as playing
        // either way.
        if (new File(filePath).exists()) {
            musicPlayer.loadMusic(filePath, false);
        }
        playBtn.setSelected(true);
    }
}
