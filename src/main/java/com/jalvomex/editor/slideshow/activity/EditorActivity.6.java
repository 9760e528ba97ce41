package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.adapter.EffectAdapter;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import hl.productor.player.VideoPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static boolean isFirstLaunch = true;
    private int editorState;
    private EffectAdapter effectAdapter;
    private String mediaType;
    private boolean isExporting2;
    int glWidth;
    int glHeight;
    private VideoPlayer videoPlayer;
    private String[] advanceClickEvents;
    private EditorController clipManager;
    private MediaDatabase mediaDatabase;
    private boolean canShowDialogs;
    private boolean ignoreToolClicks;
    Dialog dialog;
    private int exportHeight;
    float renderTime;

    /**
     * 播放状态
     */
    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            switch (msg.getChannel()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshPlayer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The position selects the tool: 0 to 9 open an editing screen with the project and current
     * playback position, and 10 opens the add-clip dialog.
     */
    private void onToolItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // This returns before the click counter below is touched, so clicks made before the player
        // and controller exist neither count toward nor reset the counter.
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        // While ignoreToolClicks is set, clicks are swallowed and counted in exportHeight.
        // Starting from 0, the fourth swallowed click clears the flag but is still dropped; the
        // fifth click goes through and resets the count to 0.
        if (ignoreToolClicks) {
            //防抖
            if (exportHeight > 2) {
                ignoreToolClicks = false;
            }
            exportHeight++;
            return;
        } else {
            exportHeight = 0;
        }
        // The position indexes advanceClickEvents before the switch, so it must be within that
        // array's length even for positions the switch ignores.
        MobclickAgent.onEvent(this, advanceClickEvents[position]);
        // The tool is marked as selected before its screen opens, so the highlight stays even if
        // the launch below fails.
        effectAdapter.setSelectedPosition(position);
        try {
            JSONObject json = new JSONObject();
            Intent intent;
            Bundle bundle;
            float fl;
            switch (position) {
                case 0://片段
                    json.put("功能", "片段编辑");
                    isExporting2 = true;
                    // isFirstLaunch is static, so clearing it affects every EditorActivity
                    // instance, not just this one.
                    isFirstLaunch = false;
                    intent = new Intent(appContext, EditorClipActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // The render time is read once so that editorRenderTime and editorClipIndex
                    // describe the same moment; reading it twice could give a clip index for a
                    // later frame.
                    fl = videoPlayer.getRenderTime();//获取播放的时间值
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtra("load_type", mediaType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtras(bundle);
                    // Request code 10 is shared by clip editing, transitions and filters; the
                    // other tools in this switch use 2, gallery selection uses 4 and a new blank
                    // clip uses 5.
                    startActivityForResult(intent, 10);
                    break;
                case 1://字幕
                    json.put("功能", "字幕");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_TEXT");
                    Logger.logInfo("cxs", "toolbox_text");
                    if (AppPrefs.shouldShowNewTextV2Tip(appContext)) {
                        AppPrefs.setNewTextV2Tip(appContext, false);
                    }
                    isExporting2 = true;
                    isFirstLaunch = false;
                    intent = new Intent(appContext, ConfigTextActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtra("editor_type", "editor_video_activity");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    break;
                case 2://特效
                    json.put("功能", "特效");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_FX_SOUND");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("EditorActivity", "entry FX activity");
                    intent = new Intent(appContext, ConfigFxActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // The FX, music and voice screens always receive 50 for both musicset_video
                    // and musicset_voice from this point.
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    // Only the FX and voice screens change the play state here, and only after
                    // their activity has been started.
                    if (videoPlayer != null) {
                        videoPlayer.setPlayState(1);
                    }
                    break;
                case 3://gif 制作
                    json.put("功能", "GIF");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_GIF");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_gif");
                    intent = new Intent(appContext, ConfigGifActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    break;
                case 4://音乐
                    json.put("功能", "配乐");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_music");
                    intent = new Intent(appContext, ConfigMusicActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("load_type", mediaType);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);

                    break;
                case 5://表情
                    json.put("功能", "表情");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_STICKER");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_sticker");
                    intent = new Intent(appContext, ConfigStickerActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    break;
                case 6://转场
                    json.put("功能", "转场");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    intent = new Intent(appContext, ConfigTransActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10);
                    break;
                case 7://滤镜
                    json.put("功能", "滤镜");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    intent = new Intent(appContext, ConfigFilterActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10);
                    break;
                case 8://录音
                    json.put("功能", "配音");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("EditorActivity", "entry record activity");
                    intent = new Intent(appContext, ConfigVoiceActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    if (videoPlayer != null) {
                        videoPlayer.setPlayState(1);
                    }
                    break;
                case 9://涂鸦
                    json.put("功能", "涂鸦");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_draw");
                    intent = new Intent(appContext, ConfigDrawActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // The extras come from the bundle first here, but the keys are distinct, so
                    // the order has no effect on what the target receives.
                    intent.putExtras(bundle);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    startActivityForResult(intent, 2);
                    break;
                case 10://  图库选择、新增空白片段
                    json.put("功能", "添加片段");
                    //inflate Dialog 的 view
                    View addClipDialogView = LayoutInflater.from(this)
                            .inflate(com.jalvomex.editor.slideshow.R.layout.dialog_add_clip_select, null);
                    //产生 Dialog
                    final Dialog addClipDialog = new Dialog(appContext, com.jalvomex.editor.slideshow.R.style.fade_dialog_style);
                    addClipDialog.setContentView(addClipDialogView);
                    Window dialogWindow = addClipDialog.getWindow();
                    // These settings make the dialog span the full width and sit at the bottom of
                    // the screen, sized to its content.
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.BOTTOM;
                    dialogWindow.setAttributes(lp);
                    LinearLayout rvSelectClipsEditor = (LinearLayout) addClipDialogView.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rv_select_clips_editor);
                    LinearLayout rvAddBlankClipsEditor = (LinearLayout) addClipDialogView.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rv_add_blank_clips_editor);
                    rvSelectClipsEditor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addClipDialog.dismiss();
                            // The static sdCardAvailable flag is set only when a last path exists
                            // and is not "image/video"; otherwise it is left as it was.
                            if (MainActivity.lastPath != null && !MainActivity.lastPath.equals("image/video")) {
                                MainActivity.sdCardAvailable = true;
                            }
                            Intent intent = new Intent();
                            intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtra("type", "output");
                            intent.putExtra("load_type", "image/video");
                            intent.putExtra("bottom_show", "true");
                            intent.putExtra("isEditorAddClip", true);
                            // momentType is true when square mode is on or videoMode is 1.
                            intent.putExtra("momentType", (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1));
                            intent.putExtra("editortype", "editor_video");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 4);
                        }
                    });
                    rvAddBlankClipsEditor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addClipDialog.dismiss();
                            MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                            Intent intent = new Intent();
                            intent.setClass(appContext, PaintNewClipActivity.class);
                            intent.putExtra("type", "isFromEditorActivity");
                            intent.putExtra("glWidthEditor", glWidth);
                            intent.putExtra("glHeightEditor", glHeight);
                            // The blank-clip screen receives the current clip count so it can
                            // place the new clip relative to the existing ones.
                            intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                            startActivityForResult(intent, 5);
                        }
                    });
                    // The dialog is shown only while the activity is not finishing and
                    // canShowDialogs is set; otherwise it is built and discarded.
                    if (!isFinishing() && canShowDialogs) {
                        addClipDialog.show();
                    }
                    break;
                default:
                    break;
            }
            // This runs for every position that gets past the checks above, so a position outside
            // 0 to 10 logs an empty JSON object.
            AnalyticsHelper.logEventWithParams("点击高级编辑", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
