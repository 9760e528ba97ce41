package com.jalvomex.editor.slideshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.Rlide.R;
import com.jalvomex.editor.slideshow.entity.SlideTextInfo;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.tool.TitleGuidePopup;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.view.guide.GuideBuilder;
import hl.productor.player.VideoPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements OnTouchListener,
        OnSeekBarChangeListener, DownloadListener2 {

    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static int[] labelResIds = {com.jalvomex.editor.slideshow.R.string.music_preload_loacal,
            com.jalvomex.editor.slideshow.R.string.effectnone};
    public static Intent launchIntent = null;
    public static boolean isFirstLaunch = true;

    private int panelIndex;

    private RelativeLayout editorContainer;

    private RadioGroup modeRadioGroup;
    private ImageView indicatorView;
    private SeekBar durationSeekBar;

    // 音乐等布局
    private RelativeLayout musicNewLayout;

    private LinearLayout addMusicLayout;
    private LinearLayout mSoundLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView mSoundNameText;
    private TextView mSoundDurationText;

    private MSeekbarNew progressSeekBar;

    private TextView totalTimeText;


    private boolean isExporting2;


    private RelativeLayout.LayoutParams markerParams;
    private LinearLayout gifLayout;
    private TextView gifText;
    private GuideBuilder shareDialogView;
    private LinearLayout musicTipLayout;

    // 加载框
    private LoadingDialog loadingDialog;
    private RadioButton firstTabButton;

    private int durationProgress;
    private int batchType;
    private int batchDuration;
    private int mTotalTransDuration;
    private RadioButton presetTimeRadio;
    private RadioButton presetMusicRadio;
    private RadioButton editRadio;
    int glHeight;
    private final String TAG;

    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private int currentFrame;
    private VideoPlayer videoPlayer;
    private float lastPosition;
    private EditorController clipManager;
    private MediaDatabase mediaDatabase;
    private int currentTab;
    private boolean isHighQuality;
    private float scaleX;
    private float scaleY;
    float offsetX;
    float mPendingSeconds;
    final Handler uiHandler2;
    private boolean filterChanged;


    boolean canShowTip;
    boolean hasChanges;
    private int menuIndex;
    private int fixedDuration;

    private void dismissLoading() {
        try {
            // The dialog is left alone once the activity is finishing. Any exception from the
            // dialog is only logged.
            if (this != null && !isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        try {
            if (this != null && !isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkU3dEffect() {
        canShowTip = false;
        // Only themes with an id above 1 are checked. The result is true if any theme text entry
        // is a title (type 3) or an ending (type 4); it is also stored in canShowTip.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (SlideTextInfo i : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (i.type == 3) {//主题名称
                    canShowTip = true;
                } else if (i.type == 4) {//结尾
                    canShowTip = true;
                }
                if (canShowTip) {
                    break;
                }
            }
        }
        return canShowTip;
    }

    private void initMusicViews() {
        musicNewLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new);

        addMusicLayout = (LinearLayout) findViewById(R.id.ln_click_add_music);
        mSoundLayout = (LinearLayout) findViewById(R.id.ln_click_replace_music);
        deleteMusicLayout = (RelativeLayout) findViewById(R.id.rl_delete_music);
        mSoundNameText = (TextView) findViewById(R.id.tv_music_name);
        mSoundDurationText = (TextView) findViewById(R.id.tv_music_duration);

        OnClickListener clickListener1 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music:
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music:
                        openMusicPicker();
                        break;
                    case R.id.rl_delete_music:

                        AnalyticsHelper.logEventWithParams("点击删除已添加配乐", new JSONObject());

                        if (clipManager == null || videoPlayer == null) {
                            return;
                        }

                        // Playback is paused before the sound list changes.
                        if (videoPlayer.isPlaying()) {
                            togglePlayback(videoPlayer.isPlaying(), true);
                        }

                        if (mediaDatabase.getSoundList() != null) {
                            // The first sound entry is removed, then camera-clip audio is updated
                            // and the player's audio reloaded from the database.
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            clipManager.reloadAudio(mediaDatabase);
                        }
                        // Switch the panel back to the "add music" state.
                        addMusicLayout.setVisibility(View.VISIBLE);
                        mSoundLayout.setVisibility(View.GONE);
                        mSoundDurationText.setVisibility(View.GONE);
                        deleteMusicLayout.setVisibility(View.GONE);

                        if (musicTipLayout.getVisibility() == View.VISIBLE) {
                            musicTipLayout.setVisibility(View.GONE);
                        }

                        reloadClips();
                        break;
                }
            }
        };

        addMusicLayout.setOnClickListener(clickListener1);
        mSoundLayout.setOnClickListener(clickListener1);
        deleteMusicLayout.setOnClickListener(clickListener1);
    }

    private void openMusicPicker() {

        AnalyticsHelper.logEventWithParams("点击添加配乐", new JSONObject());

        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_MUSIC");

        isExporting2 = true;

        // Static flag, so the change is visible to every instance of this activity.
        isFirstLaunch = false;

        // Clears the volume view. The cast selects the SoundEntity overload for the null argument.
        updateSoundVolumeView((SoundEntity) null);
        Intent intent = new Intent(appContext,
                MusicActivityNew.class);
        // The same code 12 is sent as request code, as extras and to startActivityForResult.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    private void showThemeTitleDialog() {
        // Nothing to edit without a player or a theme entity, or while both scale factors are
        // negative.
        if (videoPlayer == null || mediaDatabase.getFxThemeU3DEntity() == null || (scaleX < 0 && scaleY < 0))
            return;
        if (videoPlayer.isPlaying()) {
            releasePlayer();
        }
        SlideTextInfo slideTextInfoTitle = null;
        SlideTextInfo slideTextInfoTail = null;
        // If several entries share a type, the last one wins.
        for (SlideTextInfo i : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
            if (i.type == 3) {
                slideTextInfoTitle = i;
            } else if (i.type == 4) {
                slideTextInfoTail = i;
            }
        }
        // The original flags are captured so that only real changes are written back and trigger a
        // reload.
        final boolean oldStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
        final boolean oldEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
        final SlideTextInfo finalSlideTextInfoTitle = slideTextInfoTitle;
        final SlideTextInfo finalSlideTextInfoTail = slideTextInfoTail;
        OnClickListener okListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needReloadClip = false;
                boolean needRecordImgAnim = false;
                // The dialog returns its values in the tag: [0] title text, [1] ending text, [2]
                // start-animation flag, [3] end-animation flag.
                Object[] obj = (Object[]) v.getTag();
                if (finalSlideTextInfoTitle != null) {
                    boolean startFlag = (boolean) obj[2];
                    if (oldStartFlag != startFlag) {//开始动画更改
                        mediaDatabase.getFxThemeU3DEntity().clipStartFlag = startFlag;
                        needRecordImgAnim = true;
                    }
                    String title = obj[0].toString();
                    if (!title.equals(finalSlideTextInfoTitle.textTitle)) {
                        finalSlideTextInfoTitle.textTitle = title;
                        // A changed text is re-rendered into the theme's title image before the
                        // clip is reloaded.
                        BitmapUtils.renderTextTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalSlideTextInfoTitle);
                        mediaDatabase.themeTitle = title;
                        needReloadClip = true;
                    }
                }
                if (finalSlideTextInfoTail != null) {
                    boolean endFlag = (boolean) obj[3];
                    if (oldEndFlag != endFlag) {//结尾动画更改
                        mediaDatabase.getFxThemeU3DEntity().clipEndFlag = endFlag;
                        needRecordImgAnim = true;
                    }
                    String tail = obj[1].toString();
                    if (!tail.equals(finalSlideTextInfoTail.textTitle)) {
                        finalSlideTextInfoTail.textTitle = tail;
                        BitmapUtils.renderTextTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalSlideTextInfoTail);
                        mediaDatabase.themeTail = tail;
                        needReloadClip = true;
                    }
                }
                // initThemeU3DClipTitle runs only when an animation flag changed, and is told
                // whether the text also changed. Any change rewinds to the trim start of the first
                // clip before message 47 is sent.
                if (needReloadClip || needRecordImgAnim) {
                    if (needRecordImgAnim) {
                        mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), needReloadClip);
                    }
                    filterChanged = true;
                    videoPlayer.setPlayPosition(0f);
                    videoPlayer.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
                    uiHandler2.sendEmptyMessage(47);
                    MobclickAgent.onEvent(appContext, "THEME_TITLE_CHANGED");
                }
            }
        };

        String dialogTitle = null;
        // A text stays null for the dialog unless its entry exists and has a positive width/height
        // ratio; a null textTitle is shown as an empty string.
        if (slideTextInfoTitle != null && slideTextInfoTitle.textWhRatio > 0) {
            dialogTitle = slideTextInfoTitle.textTitle == null ? "" : slideTextInfoTitle.textTitle;
        }
        String dialogTail = null;
        if (slideTextInfoTail != null && slideTextInfoTail.textWhRatio > 0) {
            dialogTail = slideTextInfoTail.textTitle == null ? "" : slideTextInfoTail.textTitle;
        }


        MobclickAgent.onEvent(appContext, "CLICK_THEME_TITLE");
        DialogUtils.showThemeTitleEditDialog(appContext, okListener, null, dialogTitle, dialogTail, oldStartFlag, oldEndFlag);
    }

    /**
     * 显示底部弹窗
     */
    public void showBottomPopup() {
        // 是否能够显示
        if (AppPrefs.canShowTitleGuide(appContext)) {
            // Playback is paused before the guide popup covers the screen.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
            TitleGuidePopup popupWindow = new TitleGuidePopup(appContext);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void remove(View view) {
        if (shareDialogView != null) {
            shareDialogView.dismiss();
        }
    }

    private void setupDurationSlider() {
        if (videoPlayer == null || clipManager == null || mediaDatabase == null) {
            return;
        }

        batchType = mediaDatabase.durationBatchType;
        mTotalTransDuration = mediaDatabase.getTotalTransDuration();
        int menuTotal = mediaDatabase.getClipArray().size();

        // 开头附加片段的时长
        int headNoMenuDuration = 0;
        int startIndex = 0;
        int totalReduce = 0;

        MediaClip startClip = mediaDatabase.getClipArray().get(0);
        if (startClip.isAppendClip) {
            headNoMenuDuration = startClip.duration;
            startIndex = 1;
            totalReduce += 1;
        }

        // 结尾附加片段的时长
        int endNoMenuDuration = 0;
        MediaClip endClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (endClip.isAppendClip) {
            endNoMenuDuration = endClip.duration;
            totalReduce += 1;
        }

        int curMenuSize = menuTotal - totalReduce;

        int noMenuSourceTotalDuration = 0;
        int noMenuCount = 0;

        // Walks only the clips between the optional head and tail append clips. Each mediaType 0
        // clip keeps its own length and counts toward fixedDuration instead of the batch duration;
        // its trimmed length is used only when it lies strictly between 0 and the full duration.
        for (int i = startIndex; i < curMenuSize + startIndex; i++) {

            MediaClip clip = mediaDatabase.getClipArray().get(i);

            if (clip.mediaType == 0) {
                int clipDuration = clip.getTrimEndTime() - clip.getTrimStartTime();

                if (clipDuration > 0 && clipDuration < clip.duration) {
                    noMenuSourceTotalDuration += clipDuration;
                } else {
                    noMenuSourceTotalDuration += clip.duration;
                }

                noMenuCount = noMenuCount + 1;
            }
        }

        // Number of clips whose duration the batch setting controls; every other slot is already
        // covered by fixedDuration.
        menuIndex = curMenuSize - noMenuCount;

        fixedDuration = headNoMenuDuration + endNoMenuDuration + noMenuSourceTotalDuration;

        int total = mediaDatabase.getTotalDuration();

        int animTotal = (int) (clipManager.getRenderer().getDuration() * 1000);

        // Per-clip share of the remaining time, spread over the editable clips only. Example: 5
        // clips with append clips of 2000 ms at both ends and one 3000 ms trimmed video in between
        // give menuIndex 2 and fixedDuration 7000; with total 15000 and transitions 1000 this is
        // round(7000 / 2) = 3500 ms.
        batchDuration = Math.round((float) (total - mTotalTransDuration - fixedDuration) / menuIndex);

        // Marker geometry is scaled from a 1080 px wide layout. At screenWidth 1080 the bubble is
        // 119 x 76 px, the track starts at 96 px, and each of the 100 progress steps is 786 / 100
        // = 7.86 px.
        int markerWidth = EditorActivity.screenWidth * 119 / 1080;
        int markerHeight = EditorActivity.screenWidth * 76 / 1080;
        int markerTop = EditorActivity.screenWidth * 30 / 1080;
        int markerLengthStart = EditorActivity.screenWidth * 96 / 1080;
        int markerLengthEnd = EditorActivity.screenWidth * 786 / 1080;
        markerParams = new RelativeLayout.LayoutParams(markerWidth, markerHeight);
        markerParams.topMargin = markerTop;

        gifLayout = (LinearLayout) findViewById(R.id.move_layout);
        gifText = (TextView) findViewById(R.id.select_duration_textview);
        gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");

        lastPosition = markerLengthEnd / 100f;
        // Slider position in tenths of a second, capped at 100 (10 s). Example: 3500 ms gives
        // progress 35 and a bubble left margin of 35 * 7.86 + 96 = 371 px.
        int progress = (int) (batchDuration / 1000f * 10);
        if (progress >= 100) {
            progress = 100;
        }
        markerParams.leftMargin = (int) (progress * lastPosition) + markerLengthStart;
        gifLayout.setLayoutParams(markerParams);

        durationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration_bottom);
        TextView seekText = (TextView) findViewById(R.id.seek_text_2);

        durationSeekBar.setMax(100);

        durationSeekBar.setProgress(progress);
        durationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                JSONObject object = new JSONObject();
                try {
                    object.put("时长", MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AnalyticsHelper.logEventWithParams("确认时长", object);

                if (batchType == 0) {
                    // The 101 marker means the slider reached its end: 10 s per clip is applied
                    // first, then the dialog lets the user type any value.
                    if (durationProgress >= 101) {
                        durationProgress = 100;
                        int result = durationProgress * 1000 / 10 * menuIndex
                                + mTotalTransDuration + fixedDuration;
                        applyBatchDuration(batchDuration, result,
                                batchType, false);
                        mediaDatabase.durationBatchType = batchType;
                        showDurationDialog();
                        return;
                    }
                    int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;

                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    applyBatchDuration(batchDuration, result, batchType, false);
                    mediaDatabase.durationBatchType = batchType;

                } else {
                    // This branch fits the whole video into a fixed 15000 ms, with integer
                    // division rather than the rounding used at setup. Example: 10 clips with 6000
                    // ms of transitions give 900 ms; because that is under 1000 ms and transitions
                    // exist, each clip gets 15000 / 10 = 1500 ms and notSame is set.
                    boolean notSame = false;
                    int result = 15000;
                    batchDuration = (result - mTotalTransDuration - fixedDuration) / menuIndex;

                    if (mTotalTransDuration > 0) {
                        if (batchDuration < 1000) {
                            batchDuration = 15000 / menuIndex;
                            notSame = true;
                        }
                    }

                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                    applyBatchDuration(batchDuration, result, batchType,
                            notSame);
                    mediaDatabase.durationBatchType = batchType;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Progress 0..99 maps to 0.1..10.0 s per clip in 0.1 s steps (durationProgress
            // 1..100). Progress 100 sets durationProgress to the 101 marker and 10 s without
            // moving the bubble; releasing there opens the custom duration dialog.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                progressSeekBar.setProgress(0.0f);
                if (progress <= 99) {
                    durationProgress = progress + 1;
                    batchDuration = durationProgress * 1000 / 10;
                    int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;
                    totalTimeText.setText(SystemUtility.getTimeMinSecFormt(result));
                    markerParams.leftMargin = (int) (progress * lastPosition) + markerLengthStart;
                    gifLayout.setLayoutParams(markerParams);
                    gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");
                } else {
                    durationProgress = 101;
                    batchDuration = 10000;
                    int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;
                    totalTimeText.setText(SystemUtility.getTimeMinSecFormt(result));
                    gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");
                }
            }
        });
    }

    protected void showDurationDialog() {
        final Dialog dialog = DialogUtils.createDurationDialog(this, null, null);

        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView ivMinus = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView ivPlus = (ImageView) dialog.findViewById(R.id.iv_plus);

        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        // Starts at the end-of-track value so that OK can move the slider back in step with the
        // typed value.
        durationProgress = 100;
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float duration;
                // An empty field or a lone "." counts as 10 s. Any other value must be from 0.1 to
                // 3600 s, or a toast is shown and the dialog stays open.
                if (TextUtils.isEmpty(editText.getText().toString()) || editText.getText().toString().trim().equals(".")) {
                    duration = 10;
                } else {
                    duration = Float.parseFloat(editText.getText().toString());
                }
                Logger.logError("EditorActivity", "onClick duration为" + duration);
                if (duration > 3600 || duration < 0.1f) {
                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // The typed seconds are truncated to tenths. Example: 2.55 s gives
                // durationProgress 25, which is 2500 ms per clip.
                durationProgress = (int) (duration * 10);
                batchDuration = durationProgress * 1000 / 10;
                int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;

                applyBatchDuration(batchDuration, result, batchType, false);
                mediaDatabase.durationBatchType = batchType;

                totalTimeText.setText(SystemUtility.getTimeMinSecFormt(result));

                gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");

                // The slider is synced only while the value fits its range. 101 (10.1 s) lands on
                // the end position 100; longer durations leave the slider where it is.
                if (durationProgress <= 101) {
                    durationSeekBar.setProgress(durationProgress - 1);
                }

                dialog.dismiss();
            }
        });
        ivMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    duration = Float.parseFloat(editText.getText().toString());
                } else {
                    duration = 10F;
                }
                // Decrements only from 1.2 upward, so the minus button never takes the value below
                // 0.2. The plus button has no cap; OK enforces the 3600 s limit.
                if (duration >= 1.2f) {
                    duration--;
                    editText.setText(String.valueOf(duration));
                }

            }
        });
        ivPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    duration = Float.parseFloat(editText.getText().toString());
                } else {
                    duration = 10F;
                }
                duration++;
                editText.setText(String.valueOf(duration));
            }
        });
    }

    private void selectFirstTab() {
        isHighQuality = true;
        currentTab = 0;
        firstTabButton.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.theme_color));
        presetTimeRadio.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.toolbox_edit_text_color));
        presetMusicRadio.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.toolbox_edit_text_color));
        editRadio.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.toolbox_edit_text_color));

        switchPanel(0, true);

        firstTabButton.setChecked(true);
        // Slides the tab indicator from its last position to the first tab. fillAfter keeps it
        // there, and currentFrame is updated so the next slide starts from this spot.
        TranslateAnimation slider = new TranslateAnimation(currentFrame,
                modeRadioGroup.getChildAt(0).getLeft(), 0, 0);
        slider.setInterpolator(new AccelerateDecelerateInterpolator());
        slider.setDuration(getResources().getInteger(
                com.jalvomex.editor.slideshow.R.integer.slider_anim_duration));
        slider.setFillAfter(true);
        indicatorView.startAnimation(slider);
        currentFrame = modeRadioGroup.getChildAt(0).getLeft();
    }

    private void emptyStub() {
    }

    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            // Messages on channels 6 to 9 refresh the player; all others are ignored.
            switch (message.getChannel()) {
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
}
