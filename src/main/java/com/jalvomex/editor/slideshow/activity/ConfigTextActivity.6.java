package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.EffectListAdapter;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Screen for adding, editing, timing and deleting text overlays on the video, driven by the
 * timeline view and the puzzle view that draws the selected token. Changes are passed to the
 * handler as message 13 with the entity's effectMode in obj.
 */
public class ConfigTextActivity extends BaseActivity
        implements com.jalvomex.editor.slideshow.materialdownload.DownloadListener2, TextTimelineView.OnTimelineListener {

    private AudioClipService audioService;
    private Handler handler;

    private VideoPlayer player;
    private EditorController clipEditor;
    private MediaDatabase mediaDatabase;
    private TextTimelineView timelineView;
    private ArrayList<TextEntity> textEntities;
    private int pendingSeekPosition;
    private ConfigTextActivity activity;

    private PopupWindow popupWindow;
    private Button btnClosePopup;
    private int sliderOffsetX;
    private ImageView previewImage;
    private FreePuzzleView puzzleView;
    private TextEntity currentText;
    private boolean isAnimated;

    private RecyclerView effectRecyclerView;
    private EffectListAdapter effectAdapter;
    private Button confirmButton;
    /**
     * Static fields keep their values across instances of this activity for the life of the
     * process.
     */
    public static boolean hasTextChanged = false;
    private float subtitleScale;
    public static int baseWidth = 0;
    private Boolean cellInited;
    private FxSoundService fxSoundService;

    private boolean isBold;
    private boolean isShadow;

    public static boolean firstRun = true;

    int currentIndex;
    int fixedWidth;
    int fixedHeight;

    float timelinePosition;
    List<String> fontNames;
    ArrayList<String> effectPaths;
    List<String> fontPaths;
    List<String> subtitlePaths;

    private void showTimeRangeDialog() {
        // Times can only be edited while playback is paused; during playback the user gets a toast
        // and nothing changes.
        if (player != null && clipEditor != null && currentText != null) {
            if (player.isPlaying()) {
                EdToastUtil.showToast(R.string.voice_info1);
                return;
            }
            // The dialog works in whole milliseconds, so the second-based times are copied into
            // the millisecond fields first. The cast truncates: 1.2345 s becomes 1234.
            currentText.gVideoStartTime = (int) (currentText.startTime * 1000);
            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);

            View.OnClickListener btnListenr = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean b = false;
                    // The tag holds {start, end} in milliseconds as picked in the dialog. When
                    // both differ, the first branch updates both. When only one differs, only that
                    // one is updated. When neither differs, nothing is stored and no message is
                    // sent.
                    int tt[] = (int[]) v.getTag();
                    if (tt[0] != currentText.gVideoStartTime
                            && tt[1] != currentText.gVideoEndTime) {
                        currentText.gVideoStartTime = tt[0];
                        currentText.startTime = currentText.gVideoStartTime / 1000f;
                        currentText.gVideoEndTime = tt[1];
                        currentText.endTime = currentText.gVideoEndTime / 1000f;
                        // Seeking 1 ms past the new start puts the playhead inside the range, so
                        // the text under it is this entity.
                        timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                        b = true;
                    } else if (tt[0] != currentText.gVideoStartTime) {
                        currentText.gVideoStartTime = tt[0];
                        currentText.startTime = currentText.gVideoStartTime / 1000f;
                        timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                        b = true;
                    } else if (tt[1] != currentText.gVideoEndTime) {
                        // The picked end is stored one millisecond later and the seek goes 1 ms
                        // back, so the playhead lands on the picked value. For example, picking
                        // 5000 stores 5001 and seeks to 5000.
                        currentText.gVideoEndTime = tt[1] + 1;
                        currentText.endTime = currentText.gVideoEndTime / 1000f;
                        timelineView.seekTo(currentText.gVideoEndTime - 1, true);
                        b = true;
                    }
                    if (b) {
                        JSONObject jsonObject = new JSONObject();
                        AnalyticsHelper.logEventWithParams("使用FastSetting", jsonObject);
                        cellInited = true;
                        // The drawn token must get the same range as the entity, or it shows at
                        // the old times.
                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                        }
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                    }
                }
            };

            // The current playhead is the dialog's starting value. The end is clamped to the
            // timeline length: with a 10.0 s timeline, an end of 12000 is passed as 10000.
            int msec = (int) (player.getCurrentTime() * 1000);
            int maxDuration = (int) (clipEditor.getTimeline().getTotalDuration() * 1000);
            DialogUtils.showDurationInputDialogShort(activity, btnListenr, null,
                    maxDuration, msec, currentText.gVideoStartTime,
                    currentText.gVideoEndTime > maxDuration ? maxDuration : currentText.gVideoEndTime, 8);
        }
    }

    private void showConfigPopup(View parent) {

        // The popup opens only while paused. It is built once and reused; onDismiss nulls it, so
        // the next call inflates the layout and panels again.
        if (player != null && clipEditor != null && currentText != null && !player.isPlaying()) {

            if (popupWindow == null) {

                LinearLayout layout = (LinearLayout) ((LayoutInflater) this
                        .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.popwindow_config_text, null);
                final RadioGroup radioGroup = (RadioGroup) layout
                        .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_group_config_text);
                btnClosePopup = (Button) layout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.btn_config_text_ok);
                previewImage = (ImageView) layout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.editor_nav_indicator);

                int numberOfTabs = 4;
                // One indicator slot per tab. On a 1080 px wide screen each slot is 270 px.
                int sliderWidth = getResources().getDisplayMetrics().widthPixels / numberOfTabs;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sliderWidth,
                        getResources().getDimensionPixelSize(R.dimen.slider_height));
                previewImage.setLayoutParams(layoutParams);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        switch (arg1) {
                            case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_effect:
                                slideIndicatorTo(0);
                                selectTab(0, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                                break;
                            case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_color:
                                slideIndicatorTo(1);
                                selectTab(1, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SET_COLOR");
                                break;
                            case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_font:
                                slideIndicatorTo(2);
                                selectTab(2, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                                break;
                            case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_setting:
                                slideIndicatorTo(3);
                                selectTab(3, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING");
                                break;
                        }

                    }

                    private void slideIndicatorTo(int position) {
                        // The animation runs from where the last one ended to the chosen tab's
                        // left edge. setFillAfter keeps the indicator there, and sliderOffsetX
                        // records that x for the next animation.
                        TranslateAnimation slide = new TranslateAnimation(sliderOffsetX,
                                radioGroup.getChildAt(position).getLeft(), 0, 0);
                        slide.setInterpolator(new AccelerateDecelerateInterpolator());
                        slide.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                        slide.setFillAfter(true);
                        previewImage.startAnimation(slide);
                        sliderOffsetX = radioGroup.getChildAt(position).getLeft();

                    }
                });

                int height = getResources().getDimensionPixelSize(
                        R.dimen.pop_config_text_height);
                popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, height);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow = null;
                        showPreciseTimeTip();
                        isAnimated = true;
                        invalidateOptionsMenu();
                    }
                });

                initEffectPanel(layout);
                initColorPanel(layout);
                initFontPanel(layout);
                initSettingPanel(layout);

                popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable, even a transparent one, lets outside touches dismiss the
                // popup.
                ColorDrawable dw = new ColorDrawable(0);
                popupWindow.setBackgroundDrawable(dw);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            selectTab(0, true);
            // isAnimated is cleared 400 ms after showing and set again on dismiss; the options
            // menu is rebuilt each time it changes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAnimated = false;
                    invalidateOptionsMenu();
                }
            }, 400);
        }

    }

    public void showAddTextDialog() {
        final Dialog dialog = DialogUtils.showInputDialog(activity, null, null);
        final EditText input = (EditText) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.dialog_edit);
        final Button ok = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is disabled at once so a double tap cannot add the text twice. It is enabled
                // again only when the input is empty.
                ok.setEnabled(false);
                String title = input.getText().toString();
                if (title != null && !title.equals("")) {
                    isShadow = true;
                    dialog.dismiss();
                    addTextWithTitle(title);
                } else {
                    EdToastUtil.showToast(R.string.editor_text_info2, -1, 0);
                    ok.setEnabled(true);
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_cancel);
        cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public void showEditTextDialog() {

        // Without a selection, the text under the playhead is used. If there is none, no dialog
        // opens.
        if (currentText == null) {
            currentText = timelineView.findEntityAtPosition(player.getCurrentTime());
            if (currentText == null)
                return;
        }
        final Dialog dialog = DialogUtils.showInputDialog(activity, null, null);
        final EditText input = (EditText) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.dialog_edit);

        // An empty title keeps setText and setSelection from getting null; the cursor goes to the
        // end of the text.
        if (currentText.title == null)
            currentText.title = "";

        input.setText(currentText.title);
        input.setSelection(currentText.title.length());

        Button ok = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any check, so empty input only shows a toast and the
                // dialog stays closed.
                dialog.dismiss();

                if (player == null) {
                    return;
                }

                String title = input.getText().toString();
                if (title != null && !title.equals("")) {
                    // currentText is looked up again because it can be cleared while the dialog is
                    // open, for example by a deletion.
                    if (currentText == null) {
                        currentText = timelineView.findEntityAtPosition(player.getCurrentTime());
                        if (currentText == null)
                            return;
                    }
                    // An unchanged title skips the database write and the token rebuild.
                    if (!title.equals(currentText.title)) {
                        applyTitle(title);
                    }
                } else {
                    EdToastUtil.showToast(R.string.editor_text_info2, -1, 0);
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_cancel);
        cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public void applyTitle(String title) {
        if (currentText != null && player != null) {
            currentText.title = title;

            // The size is captured before the update so the new token and the later matrix
            // callback both use this value.
            final float size = currentText.size;

            mediaDatabase.updateText(currentText);
            // For effectMode 1 the subtitle is re-rendered as a bitmap. The text box comes from
            // its scaled size, rounded, plus one: width 200 at scale 1.5 gives 301. Each call
            // appends another path to subtitlePaths.
            if (currentText.effectMode == 1) {
                BitmapUtils.renderSubtitleBitmap(currentText, baseWidth);
                subtitlePaths.add(currentText.subtitleTextPath);
                subtitleScale = currentText.subtitleScale;
                currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
                currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
                currentText.subtitleIsFadeShow = 1;
            }

            final int rect[] = {0, 0, currentText.text_width, currentText.text_height};

            currentText.setBorder(rect);

            if (puzzleView != null && puzzleView.getTokenList() != null) {
                final PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                // The old token's rotation is read before the token is removed, and only when
                // rotate_rest is non-zero; otherwise the new token starts at 0.
                final float startRotation = currentText.rotate_rest != 0 && token != null
                        ? puzzleView.getTokenRotation(token) : 0f;
                if (token != null) {
                    puzzleView.getTokenList().removeToken(token);
                }

                final PuzzleToken newToken = puzzleView
                        .addToken(currentText.title, currentText.border, 0,
                                currentText.effectMode, currentText.offset_x, currentText.offset_y);
                puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                    @Override
                    public void onCellSelected(PuzzleToken token) {
                        showDeleteConfirm(token);
                    }
                });
                // Seconds are truncated to milliseconds for the token range, the same as at the
                // start of the time dialog.
                newToken.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));

                puzzleView.setResetLayout(false);

                puzzleView.setBorder(currentText.border);
                newToken.setEditing(true);
                newToken.setTextSize(size);
                newToken.setColor(currentText.color);
                newToken.setFont(null, currentText.font_type);
                newToken.setTokenId(currentText.TextId);

                newToken.setMatrixListener(new PuzzleToken.TokenMatrixListener() {

                    @Override
                    public void onMatrixChanged(float[] matrix, Matrix m) {

                        // The entity can be deleted before this callback runs.
                        if (currentText == null)
                            return;
                        float rotate_init = puzzleView.getTokenInitRotation(newToken);
                        currentText.rotate_init = rotate_init;
                        float startX = currentText.offset_x;
                        float startY = currentText.offset_y;
                        // This is player time in seconds. It is used to pick the move-drag
                        // keyframe, falling back to the base offset when there is none.
                        float curmPercent = player.getCurrentTime();
                        if (currentText.moveDragList.size() > 0) {
                            FxMoveDragEntity moveDragEntity = getMoveDragAt(currentText, curmPercent);
                            if (moveDragEntity != null) {
                                startX = moveDragEntity.posX;
                                startY = moveDragEntity.posY;
                            }
                        }
                        puzzleView.setTokenPosition(startX, startY);
                        // Scale is reset to 1x1 and the captured rotation is reapplied. The matrix
                        // values and cell size are then written back to the entity.
                        float sx = 1;
                        float sy = 1;

                        // 设置矩阵变化
                        puzzleView.setTokenScaleAndRotation(sx, sy, startRotation);
                        currentText.scale_sx = sx;
                        currentText.scale_sy = sy;

                        newToken.getMatrix().getValues(currentText.matrix_value);

                        PointF pf = newToken.getCellSize();

                        Logger.logInfo("FreeCell", "cellW:" + pf.x + "| cellH:" + pf.y);
                        currentText.cellWidth = pf.x;
                        currentText.cellHeight = pf.y;
                        currentText.size = size;

                        newToken.setEditing(false);

                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);

                        copyTextValue(currentText);
                    }
                });
            }

        }
    }

    public void showDeleteConfirm(final PuzzleToken token) {

        DialogUtils.showTipDialog(activity,
                getString(R.string.delete_subtitle_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete runs on the handler after the click returns. Only tokens with
                        // mode 0 are removed; other modes do nothing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                switch (token.mode) {
                                    case 0:
                                        if (puzzleView != null) {
                                            removeCurrentText(false, true);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * isMove true keeps the drawn token. Afterwards the text under the playhead, if any, becomes
     * the selection.
     */
    private void removeCurrentText(boolean isMove, boolean needSeek) {

        if (currentText != null && player != null) {
            // effectMode is saved before currentText is cleared because the message below still
            // needs it.
            int effectMode = currentText.effectMode;
            mediaDatabase.deleteText(currentText);
            currentText = null;
            cellInited = true;
            if (!isMove && puzzleView != null) {
                puzzleView.rotateAngle = 0;
                if (puzzleView.getTokenList() != null) {
                    PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        puzzleView.getTokenList().removeToken(token);
                        puzzleView.setIsDrawShowAll(false);
                    }
                }
            }
            currentText = timelineView.findEntityAtPosition(player.getCurrentTime());
            timelineView.setCurTextEntity(currentText);
            showTextControls(currentText);
            if (currentText != null && puzzleView.getTokenList() != null) {
                // 暂时用TextId作为唯一id值
                puzzleView.getTokenList().selectToken(0, currentText.TextId);
                hasTextChanged = true;
                puzzleView.setIsDrawShow(true);

                setFreeCellMatrix2(false);

                copyTextValue(currentText);
            }

            FxConfig.enableExport = true;
            if (needSeek) {
                Message msg = new Message();
                msg.obj = effectMode;
                msg.what = 13;
                handler.sendMessage(msg);
            }
        }
    }

    public int indexOfFontPath(String key) {
        // Returns -1 for a null key, a null list or no match.
        if (key == null || fontPaths == null)
            return -1;
        for (int i = 0; i < fontPaths.size(); i++) {
            if (fontPaths.get(i).equals(key))
                return i;
        }
        return -1;
    }

    public void refreshStyleList() {
        // Local fonts are reloaded only while the list has fewer than 100 entries.
        if (fontPaths != null && fontPaths.size() < 100) {
            loadLocalFonts();
        }
        if (isBold) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (effectAdapter == null || effectRecyclerView == null)
                        return;
                    List<EditItem> items = loadEffectItems();
                    effectAdapter.replaceItems(items);
                    if (currentText != null && currentText.subtitleU3dPath != null) {
                        // indexOf gives -1 when the current path is not in the list. With no path,
                        // position 1 is selected.
                        int selectedIndex = effectPaths.indexOf(currentText.subtitleU3dPath);
                        effectAdapter.setSelectedPosition(selectedIndex);
                    } else {
                        effectAdapter.setSelectedPosition(1);
                    }

                }
            });
        }
    }

    public void showAddFontDialog() {
        String addString = getString(R.string.add);

        final Dialog dialog = DialogUtils.showTipDialog(this,
                getString(R.string.add_font_tip_title),
                getString(R.string.add_font_tip_content), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Any failure, such as no app able to open the fonts folder, is caught and
                        // printed.
                        try {
                            Intent fontIntent = new Intent(Intent.ACTION_VIEW);
                            Uri fontUri = Uri.fromFile(new File(FileManager
                                    .getFontsDir()));
                            fontIntent.setDataAndType(fontUri, "*/*");
                            startActivity(Intent.createChooser(fontIntent,
                                    getString(R.string.choose_other_font_localapp)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, null);
        Button ok = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
        ok.setText(addString);
        Button cancel = (Button) dialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_cancel);
        cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo("ConfigTextActivity", "ConfigTextActivity stopped");
        if (player != null) {
            player.setPlaying(false);
            // The render thread is stopped only when a redraw is pending and the player has a
            // renderer.
            if (true == FxConfig.needsRedraw && null != player.getRenderer()) {
                HLRenderThread.stopRender();
            }
        }
    }
}
