package com.jalvomex.editor.slideshow.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.EffectListAdapter;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import com.jalvomex.editor.slideshow.common.text.measure.TextMeasurer;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Screen for placing text over the video. Each text in the media database is drawn as a
 * PuzzleToken in the FreePuzzleView and shown as an entity on the TextTimelineView. Times are kept
 * in seconds and passed to tokens as milliseconds.
 */
public class ConfigTextActivity extends BaseActivity implements
        DownloadListener2, TextTimelineView.OnTimelineListener {

    /**
     * Static, so its value outlives this activity instance. It is set to true when a text is found
     * at the render time, and reset to false when a new text is added.
     */
    public static boolean hasTextChanged = false;


    private LinearLayout colorPanel;
    private ImageButton redoButton;
    private boolean isPreviewing;
    private ImageButton addTextButton;
    private Button configButton;
    private int colorIndex;
    private int fontId;
    private String fontIdValue;
    /**
     * Start and end of the next text in seconds. addTextWithTitle sets them, and addTextToTimeline
     * may shorten endTime.
     */
    private float startTime;
    private float endTime;
    private float offsetX;
    private float offsetY;
    private float textSize;

    private Handler handler;

    private float maxTextWidth;

    private RelativeLayout bottomLayout;

    private int textAlign;
    // Bold
    private boolean bold;

    // Alpha
    private int alpha;

    private boolean isOutlineOn;
    private boolean isGlowOn;

    private EffectListAdapter effectAdapter;
    // Subtitle effect paths
    ArrayList<String> effectPaths;

    float durationSeconds;
    private String selectedFontName;

    private TextEntity currentText;
    private float renderTime;
    private TextTimelineView timelineView;
    /**
     * View size used as the layout reference for text offsets and scaling. A text laid out at
     * another size is rescaled to this one.
     */
    public static int baseWidth = 0;
    public static int baseHeight = 0;

    List<String> subtitlePaths;
    List<String> fontNames2;
    List<String> fontPaths;
    private final String activityTag;
    private FreePuzzleView puzzleView;
    private Boolean cellInited;
    private boolean isFontLoaded;
    private MediaDatabase mediaDatabase;
    private VideoPlayer player;
    int selectedPosition;
    int lastPosition;
    float lastTime;
    boolean isEditing;

    // Creates a token for every saved text and selects the text shown at the current render time.
    private void initTextViews() {
        // A view center of 0,0 means the view has not been placed yet, so it is moved to the
        // stored temporary center. isFontLoaded makes the first token's matrix listener recenter
        // once on the text's own offset.
        if (this.puzzleView.centerX == 0 && this.puzzleView.centerY == 0) {
            Logger.logDebug("xxw2", "initTextFreePuzzleView centerX:" + this.puzzleView.centerX + "  | centerY:" + this.puzzleView.centerY);
            Logger.logDebug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);

            this.puzzleView.moveCenterTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            this.isFontLoaded = true;
        }

        if (this.mediaDatabase.getTextList().size() > 0) {
            FxConfig.enableExport = true;
            this.puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                if (textEntity.matrix_value != null) {
                    // A border whose origin is not 0,0 is replaced by one at the origin, sized by
                    // measuring the title against maxTextWidth.
                    if (textEntity.border[0] != 0
                            || textEntity.border[1] != 0) {
                        int[] wh = TextMeasurer.measureText(textEntity.title,
                                maxTextWidth, textEntity.font_type);
                        textEntity.setBorder(new int[] { 0, 0, wh[0], wh[1] });
                    }
                    PuzzleToken token = this.puzzleView.addToken(textEntity.title, textEntity.border, 0, textEntity.effectMode, textEntity.offset_x, textEntity.offset_y);

                    this.puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                        @Override
                        public void onCellSelected(PuzzleToken selectedToken) {
                            showDeleteConfirm(selectedToken);
                        }
                    });
                    token.setTokenId(textEntity.TextId);
                    // Seconds become whole milliseconds by truncation, for example 1.2345 s gives
                    // 1234 ms.
                    token.setTimeRange((int) (textEntity.startTime * 1000.0F),  (int) (textEntity.endTime * 1000.0F));
                    token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                        @Override
                        public void onMatrixChanged(float[] paramArrayOfFloat, Matrix paramMatrix) {
                        }
                    });
                    this.puzzleView.setResetLayout(false);
                    this.puzzleView.setBorder(textEntity.border);
                    token.setSelected(false);
                    token.setTextSize(textEntity.freeTextSize);
                    token.setColor(textEntity.color);
                    token.setFont(null, textEntity.font_type);
                    token.setTimeRange((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));

                    if (textEntity.rotate_init != 0.0f) {
                        token.initRotation = textEntity.rotate_init;
                        token.rotationReset = (false);
                    }

                    Matrix matrix = new Matrix();
                    matrix.setValues(textEntity.matrix_value);
                    token.setMatrix(matrix);

                    // Every text with sort of 0 or more is copied in turn, so the last one wins.
                    // currentText is copied again below and overrides it.
                    if (textEntity.sort > -1) {
                        copyTextValue(textEntity);
                    }
                }
            }

            float currentTime = this.player.getRenderTime();

            currentText = findTextEntityForRenderTime(currentTime);
            if (currentText != null) {
                currentText.subtitleIsFadeShow = (1);
                hasTextChanged = true;

                // A text without a matrix got no token in the loop above, so initTextToken creates
                // one.
                if (currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    initTextToken();
                } else {
                    this.puzzleView.getTokenList().selectToken(0, currentText.TextId);

                    // The Thread object is never started. The handler only calls its run() on the
                    // handler's own thread after 250 ms.
                    this.handler.postDelayed(new Thread() {
                        public void run() {
                            puzzleView.setVisibility(0);
                            puzzleView.setIsDrawShow(true);

                            // true when the text was laid out for another view size
                            boolean bool = false;
                            // This flag is computed before setFreeCellMatrix2 runs. That call
                            // rewrites textModifyViewWidth and textModifyViewHeight, so the flag
                            // must be kept for the check further down.
                            if ((currentText.textModifyViewWidth != baseWidth ||
                                    currentText.textModifyViewHeight != baseHeight)) {
                                bool = true;
                            }
                            if (bool && currentText.effectMode == 1) {
                                Message subtitleMsg = new Message();
                                subtitleMsg.obj = currentText.effectMode;
                                subtitleMsg.what = 13;
                                handler.sendMessage(subtitleMsg);
                            }
                            if ((currentText.textModifyViewWidth != baseWidth ||
                                    currentText.textModifyViewHeight != baseHeight)) {
                                setFreeCellMatrix2(false);
                            }

                            // Once the sizes have been updated, a later call computes a scale of 1
                            // and only realigns the position.
                            setFreeCellMatrix2(false);

                            if (bool && currentText.effectMode == 1) {
                                handler.postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        // currentTime was captured before the delay, not read
                                        // after it.
                                        onTouchTimelineUp(false, currentTime);
                                    }
                                }, 500L);
                            }
                        };
                    }
                    , 250L);
                }

                copyTextValue(currentText);
            }
        }
        // This is reached with null when the database holds no text.
        showTextControls(this.currentText);
    }

    // Moves and scales the selected token to fit the current view size; sends a refresh message when asked.
    private void setFreeCellMatrix2(boolean isDelDifferent) {
        // Works on the token selected on entry. It does nothing without a selected token or a
        // current text.
        PuzzleToken token = this.puzzleView.getTokenList().getSelectedToken();
        if ((token == null) || (this.currentText == null)) {
            return;
        }

        // A stored view size of 0 falls back to the base size, giving a ratio of 1 on that axis.
        float scale_w = currentText.textModifyViewWidth == 0 ? baseWidth : currentText.textModifyViewWidth;
        float scale_h = currentText.textModifyViewHeight == 0 ? baseHeight : currentText.textModifyViewHeight;

        // Uses one uniform factor so the text keeps its aspect. For example, 720x1280 moved to
        // 1080x1080 gives min(1.5, 0.84375) = 0.84375.
        float scale_value = Math.min(baseWidth / scale_w, baseHeight / scale_h);

        float currentTime = this.player.getRenderTime();

        // Clears the fade flag on every text. Only the current text gets it back, further down.
        for (TextEntity entity : mediaDatabase.getTextList()) {
            entity.subtitleIsFadeShow = 0;
            if ((entity.id != currentText.id)
                    && (entity.moveDragList.size() != 0)) {
                // A text is visible on the half-open range [startTime, endTime).
                if ((currentTime < entity.startTime) || (currentTime >= entity.endTime))
                    continue;
                this.puzzleView.getTokenList().selectToken(0, entity.TextId);

                float offsetX = entity.offset_x;
                float offsetY = entity.offset_y;
                if (entity.moveDragList.size() > 0) {
                    FxMoveDragEntity moveEntity = getMoveDragAt(entity, currentTime);

                    if (moveEntity != null) {
                        offsetX = moveEntity.posX;
                        offsetY = moveEntity.posY;
                    }
                }
                // Positions scale per axis, while size uses the uniform factor. For example, x =
                // 360 laid out on a width of 720 becomes 540 on a width of 1080.
                offsetX = offsetX * baseWidth / scale_w;
                offsetY = offsetY * baseHeight / scale_h;

                PointF centerPoint = token.getCenterPoint();
                // Compared as whole pixels, so sub-pixel differences cause no move.
                if ((int) centerPoint.x != (int) offsetX
                        || (int) centerPoint.y != (int) offsetY) {
                    this.puzzleView.moveCenterTo(offsetX, offsetY);
                }
            }
        }
        currentText.subtitleIsFadeShow = 1;
        // Reselected so that the moves and the scale below act on the current text's token.
        this.puzzleView.getTokenList().selectToken(0, currentText.TextId);

        float offsetX = currentText.offset_x;
        float offsetY = currentText.offset_y;
        FxMoveDragEntity moveEntity = null;
        if (currentText.moveDragList.size() > 0) {
            moveEntity = getMoveDragAt(currentText, currentTime);
            if (moveEntity != null) {
                offsetX = moveEntity.posX;
                offsetY = moveEntity.posY;
            }
        }
        offsetX = offsetX * baseWidth / scale_w;
        offsetY = offsetY * baseHeight / scale_h;

        boolean needNotify = false;

        PointF centerPoint = token.getCenterPoint();
        if (((int) centerPoint.x != (int) offsetX)
                || ((int) centerPoint.y != (int) offsetY)) {
            this.puzzleView.moveCenterTo(offsetX, offsetY);
            needNotify = true;
        }

        // The factor is a ratio between view sizes and is applied once. After it, the stored size
        // is set to the base size, so repeated calls do not scale again.
        if (scale_value != 1.0F) {
            this.puzzleView.scaleToken(scale_value, scale_value, 0.0F);
            needNotify = true;
        }

        if (needNotify) {
            if ((currentText.textModifyViewWidth != baseWidth ||
                    currentText.textModifyViewHeight != baseHeight)) {

                // Keeps the stored size, and for effect mode 1 the subtitle scale, in step with
                // the scaled token.
                currentText.size = (currentText.size * scale_value);
                if (currentText.effectMode == 1) {
                    currentText.subtitleScale *= scale_value;
                }

                currentText.textModifyViewWidth = baseWidth;
                currentText.textModifyViewHeight = baseHeight;
            }
            // When the position comes from the drag list, the saved matrix is left unchanged.
            if (moveEntity == null) {
                token.getMatrix().getValues(currentText.matrix_value);
            }
        }

        if (isDelDifferent) {
            Logger.logInfo("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentText.subtitleIsFadeShow);

            Message subtitleMsg = new Message();
            subtitleMsg.obj = currentText.effectMode;
            subtitleMsg.what = 13;
            this.handler.sendMessage(subtitleMsg);
        }
    }

    // Returns the drag entry that covers the given time, clamped to the first and last entry.
    private FxMoveDragEntity getMoveDragAt(TextEntity entity, float time) {
        // Returns null for a null entity or an empty drag list.
        if ((entity == null) || (entity.moveDragList.size() <= 0)) {
            return null;
        }

        boolean hasFind = false;
        float preTime = 0.0f;

        FxMoveDragEntity moveEntity = entity.moveDragList.get(0);
        // Times before the first entry map to the first entry, and times at or after the last end
        // map to the last entry.
        if (time <= moveEntity.startTime) {
            return moveEntity;
        }
        preTime = moveEntity.startTime;

        moveEntity = entity.moveDragList.get(entity.moveDragList.size() - 1);
        if (time >= moveEntity.endTime) {
            return moveEntity;
        }

        // Each entry covers the range from the previous entry's end up to its own end, so gaps
        // count toward the next entry. With entries [1,2) and [3,4), time 2.5 returns the second
        // one. With end times in ascending order the loop always finds an entry.
        for (FxMoveDragEntity dragEntity : entity.moveDragList) {
            if (time >= preTime && time < dragEntity.endTime) {
                hasFind = true;
                moveEntity = dragEntity;
                break;
            }
            preTime = dragEntity.endTime;
        }

        if (hasFind) {
            return moveEntity;
        }
        return null;
    }

    // Adds a text, copied from the chosen subtitle style or newly created, and creates its token.
    private boolean addTextToTimeline(boolean isNew, int subtitleU3dId,
                                      String subtitleU3dPath, String title) {
        // This runs while currentText still refers to the previous text. It is set to null below.
        copyTextValue(currentText);

        // An offset of 0,0 means none was set, so the text goes to the view center, using integer
        // halves (1081 gives 540). Any other offset is clamped into the view.
        if (offsetX == 0.0f && offsetY == 0.0f) {
            offsetX = baseWidth / 2;
            offsetY = baseHeight / 2;
        } else {
            if (offsetX < 0) {
                offsetX = 0;
            }
            if (offsetY < 0) {
                offsetY = 0;
            }
            if (offsetX > baseWidth) {
                offsetX = baseWidth;
            }
            if (offsetY > baseHeight) {
                offsetY = baseHeight;
            }
        }

        currentText = null;
        this.puzzleView.setVisibility(0);
        this.puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        hasTextChanged = false;
        this.puzzleView.setIsDrawShow(true);

        // Uses the shorter screen side. getBytes uses the platform charset, UTF-8 on Android, so a
        // title of 4 CJK characters counts as 12 bytes and keeps its size.
        int bigValue = Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight);
        if (bigValue >=1080 && ( textSize == maxTextWidth) && (title != null)
                && (title.getBytes().length <= 10)) {
            textSize = 100f;
        }

        boolean LogicU3D = isNew && !TextUtils.isEmpty(selectedFontName);
        // currentText is assigned in the condition. If that gives null, or LogicU3D is false, the
        // else branch starts with currentText still null.
        if (LogicU3D && (currentText = timelineView.findEntityById(colorIndex)) != null) {
            // Deep-copied so that the entity found on the timeline stays unchanged.
            currentText = (TextEntity) SerializationUtil
                    .deepCopy(currentText);

            // The id and sort come from the database counters, which are raised only after the
            // copy has taken them.
            currentText.TextId = mediaDatabase.textCount;
            currentText.sort = mediaDatabase.textSort;
            currentText.id = String.valueOf(mediaDatabase.textCount);
            currentText.title = title;
            currentText.startTime = startTime;
            currentText.endTime = endTime;
            // Fits the range to the style's own duration within the video. For example, with
            // duration 10, start 8 and subtitleDuration 3 the end is 11, clamped to 10. If the
            // video is not longer than subtitleDuration, the end becomes the video's end.
            if (currentText.subtitleDuration != endTime - startTime) {
                if (durationSeconds <= currentText.subtitleDuration) {
                    endTime = durationSeconds;
                } else {
                    endTime = startTime + currentText.subtitleDuration;
                    if (endTime > durationSeconds) {
                        endTime = durationSeconds;
                    }
                }
                currentText.endTime = endTime;
            }

            BitmapUtils
                    .renderSubtitleBitmap(currentText, baseWidth);
            subtitlePaths
                    .add(currentText.subtitleTextPath);
            currentText.subtitleIsFadeShow = 1;
            mediaDatabase.textCount++;
            mediaDatabase.textSort++;

            mediaDatabase.getTextList().add(currentText);
            mediaDatabase.updateText(currentText);

            PuzzleToken token = this.puzzleView.addToken(
                    currentText.title, currentText.border,
                    0, currentText.effectMode,
                    currentText.offset_x, currentText.offset_y);
            this.puzzleView
                    .setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                        @Override
                        public void onCellSelected( PuzzleToken paramPuzzleToken) {
                            showDeleteConfirm(paramPuzzleToken);
                        }
                    });
            token.setTokenId(currentText.TextId);

            token.setTimeRange((int) (currentText.startTime * 1000.0F), (int) (currentText.endTime * 1000.0F));

            this.puzzleView.setBorder(currentText.border);
            token.setSelected(false);
            token.setTextSize(currentText.freeTextSize);
            token.setColor(currentText.color);
            token.setFont(null, currentText.font_type);
            token.setTimeRange((int) (currentText.startTime * 1000.0F), (int) (currentText.endTime * 1000.0F));
            if (currentText.rotate_init != 0.0f) {
                token.initRotation = currentText.rotate_init;
                token.rotationReset = (false);
            }
            Matrix projectionMatrix = new Matrix();
            projectionMatrix
                    .setValues(currentText.matrix_value);
            token.setMatrix(projectionMatrix);

            token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                @Override
                public void onMatrixChanged(float[] param,
                                            Matrix paramMatrix) {
                    // Every move of this token sends message 13 and copies the text's values
                    // again.
                    Message subtitleMsg = new Message();
                    subtitleMsg.obj = currentText.effectMode;
                    subtitleMsg.what = 13;
                    handler.sendMessage(subtitleMsg);

                    Logger.logInfo("xxw",
                            "cur myView.getRenderTime() : "
                                    + player.getRenderTime());

                    copyTextValue(currentText);
                }
            });

            // indexOf gives -1 when the path is not in the list.
            if (effectAdapter != null && effectPaths != null && effectPaths.size() > 0) {

                effectAdapter.setSelectedPosition(effectPaths
                        .indexOf(currentText.subtitleU3dPath));
            }
        } else {
            // Type 1 is used when a style path is given, or when a font name is selected for a new
            // text. In the second case that name also serves as the path.
            int subtitleType = 0;
            if (!TextUtils.isEmpty(subtitleU3dPath)) {
                subtitleType = 1;
            } else if (isNew && !TextUtils.isEmpty(selectedFontName)) {
                subtitleType = 1;
                subtitleU3dPath = selectedFontName;
                if (effectAdapter != null && effectPaths != null) {
                    if (effectPaths.size() > 0) {
                        effectAdapter
                                .setSelectedPosition(effectPaths
                                        .indexOf(selectedFontName));
                    }

                }
            }

            currentText = mediaDatabase.addText(subtitleType, title,
                    textSize, fontId, offsetX, offsetY, 0.0F,
                    startTime, endTime, fontIdValue, player.getSurfaceView()
                            .getX(), player.getSurfaceView().getY(), baseWidth,
                    baseHeight, bold, isOutlineOn, isGlowOn,
                    alpha,textAlign);
            // addText returned no text, so nothing was added and the caller gets false.
            if (currentText == null) {

                EdToastUtil.showToast(R.string.editor_text_info2,
                        -1, 0);
                return false;
            }

            if (subtitleType == 1) {
                currentText.subtitleU3dPath = subtitleU3dPath;
                currentText.subtitleU3dId = subtitleU3dId;
                ThemeManager.applyTheme(currentText, baseWidth,
                        baseHeight);

                subtitlePaths
                        .add(currentText.subtitleTextPath);

                if (currentText.subtitleDuration != endTime - startTime) {
                    if (durationSeconds <= currentText.subtitleDuration) {
                        endTime = durationSeconds;
                    } else {
                        endTime = startTime + currentText.subtitleDuration;
                        if (endTime > durationSeconds) {
                            endTime = durationSeconds;
                        }
                    }
                    currentText.endTime = endTime;
                }
                currentText.subtitleIsFadeShow = (0);

                // Place the subtitle by its initial gravity: 1-9 go row by row from top left to bottom right.
                if (isNew || currentText.subtitleInitIsGravity == 1) {
                    switch (currentText.subtitleInitGravity) {
                        case 1:
                            currentText.offset_x = (currentText.cellWidth / 2.0F);
                            currentText.offset_y = (currentText.cellHeight / 2.0F);
                            break;
                        case 2:
                            currentText.offset_x = (baseWidth / 2.0F);
                            currentText.offset_y = (currentText.cellHeight / 2.0F);
                            break;
                        case 3:
                            currentText.offset_x = (baseWidth - currentText.cellWidth / 2.0F);
                            currentText.offset_y = (currentText.cellHeight / 2.0F);
                            break;
                        case 4:
                            currentText.offset_x = (currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight / 2.0F);
                            break;
                        case 5:
                            currentText.offset_x = (baseWidth / 2.0F);
                            currentText.offset_y = (baseHeight / 2.0F);
                            break;
                        case 6:
                            currentText.offset_x = (baseWidth - currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight / 2.0F);
                            break;
                        case 7:
                            currentText.offset_x = (currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight - currentText.cellHeight / 2.0F);
                            break;
                        case 8:
                            currentText.offset_x = (baseWidth / 2.0F);
                            currentText.offset_y = (baseHeight - currentText.cellHeight / 2.0F);
                            break;
                        case 9:
                            currentText.offset_x = (baseWidth - currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight - currentText.cellHeight / 2.0F);
                            break;
                    }
                }
            }

            // The token's border starts at 0,0 and is sized by the measured text.
            int[] border = { 0, 0, currentText.text_width, currentText.text_height };

            Logger.logInfo("xxw", "findText.startTime : "+ currentText.startTime + " | " + currentText.endTime + " | findText.text_width:" + currentText.text_width + " | findText.text_height:" +
                            currentText.text_height);
            Logger.logInfo("xxw", "glViewWidth:" + baseWidth + " | glViewHeight:"+ baseHeight);
            PuzzleToken token = this.puzzleView.addToken(
                    title, border,
                    0, subtitleType,
                    currentText.offset_x, currentText.offset_y);
            this.puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener()
            {
                @Override
                public void onCellSelected(PuzzleToken token) {
                    showDeleteConfirm(token);
                }
            });

            currentText.hightLines = token.highLines;
            currentText.setBorder(border);
            currentText.freeTextSize = currentText.size;
            token.setTextSize(currentText.size);
            token.setColor(currentText.color);
            token.setFont(null, currentText.font_type);
            this.puzzleView.refresh();
            this.timelineView.dragSelect = false;

            currentText.gVideoStartTime = (int) (startTime * 1000.0F);
            currentText.gVideoEndTime = (int) (endTime * 1000.0F);

            token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
            token.setTokenId(currentText.TextId);

            token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                @Override
                public void onMatrixChanged(float[] param,
                                            Matrix paramMatrix) {
                    // The listener reads the currentText field when it fires. It may by then refer
                    // to another text, or be null.
                    if (currentText == null) {
                        return;
                    }
                    cellInited = (true);

                    // This recentering happens once: isFontLoaded is set only when the view center
                    // was 0,0 and is cleared here. The int y is compared with the float offset.
                    if (isFontLoaded && (int) token.getCenterPoint().y != currentText.offset_y) {
                        isFontLoaded = (false);
                        Logger.logDebug("xxw2", "OnInitCell centerY:" + token.getCenterPoint().y + "  | textPosY:" + currentText.offset_y);
                        puzzleView.moveCenterTo((int) currentText.offset_x, (int) currentText.offset_y);
                    }

                    // Writes the token's matrix and center back into the text so they are saved
                    // with it.
                    token.getMatrix().getValues(currentText.matrix_value);

                    PointF centralPoint = token.getCenterPoint();
                    currentText.offset_x = centralPoint.x;
                    currentText.offset_y = centralPoint.y;

                    // Runs only while at most one text exists.
                    if (mediaDatabase.getTextList().size() <= 1)
                    {
                        FxConfig.enableExport = true;
                        if (!isNew && (currentText.effectMode != 1)) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // seek to the text when the render time lies outside it
                                    if (player != null)
                                    {
                                        // No seek happens when the render time already lies in
                                        // [startTime, endTime).
                                        if ((player.getRenderTime() >= currentText.startTime)
                                                && (player.getRenderTime() < currentText.endTime)) {
                                            return;
                                        }
                                        seekVideo(currentText.startTime);
                                    }

                                }
                            }, 250L);
                        }
                    }

                    isPreviewing = true;

                    Message subtitleMsg = new Message();
                    subtitleMsg.obj = currentText.effectMode;
                    subtitleMsg.what = 13;
                    handler.sendMessage(subtitleMsg);

                    Logger.logInfo("xxw",
                            "cur myView.getRenderTime() : "
                                    + player.getRenderTime());

                    copyTextValue(currentText);
                }
            });
        }

        // No seek happens for new texts, for effect mode 1, or when the timeline's millisecond
        // position lies inside the text.
        if (isNew || (currentText.effectMode == 1)
                || ((timelineView.getMsecForTimeline() >= currentText.gVideoStartTime) &&
                (timelineView.getMsecForTimeline() < currentText.gVideoEndTime))) {
            // timeline already inside the text
        } else {
            seekVideo(startTime);
            timelineView.setTimelineByMsec(((int) (startTime * 1000.0f)));
        }

        // If the timeline has no room for the entity, the text stays added, a toast and an event
        // report it, and true is still returned.
        if (timelineView.selectEntity(currentText)) {
            showTextControls(currentText);
            if (currentText != null && configButton!=null) {
                showConfigPopup(configButton);
            }
        } else {
            EdToastUtil.showToast(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime"+startTime+ "textEndTime"+endTime);
        }

        return true;
    }

    // Adds a text of up to two seconds at the current render time.
    private void addTextWithTitle(String textString) {
        if (player == null || mediaDatabase == null) {
            return;
        }
        startTime = player.getRenderTime();
        // The total duration is read from the database once, on first use.
        if (durationSeconds == 0f){
            durationSeconds = mediaDatabase.getTotalDuration();
        }

        // A text lasts up to 2 s, clamped to the video end. For example, with duration 10 and
        // render time 9.0 it gets 1 s. At 9.7 it gets 0.3 s and is rejected by the 0.5 s minimum
        // below. For videos up to 2 s the end is the video end.
        if (durationSeconds <= 2f) {
            endTime = durationSeconds;
        } else {
            endTime = startTime + 2f;
            if (endTime > durationSeconds) {
                endTime = durationSeconds;
            }
        }
        Logger.logInfo("FreeCell", " textStartTime="+startTime+" | textEndTime="+endTime);

        if (endTime - startTime < 0.5F) {
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_1", "textStartTime:" + startTime
                    + " textEndTime:" + endTime + " totalDuration:" + durationSeconds +
                    " listSize:" + mediaDatabase.getTextList().size()+" editorRenderTime:"+renderTime);
            EdToastUtil.showToast(R.string.timeline_not_space);
        } else {

            // The token list is set up here only when there are no texts yet. Otherwise
            // initTextViews has already set it.
            if (mediaDatabase.getTextList().size() == 0){
                this.puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            }


            if (this.puzzleView.centerX == 0 && this.puzzleView.centerY == 0) {
                Logger.logDebug("xxw2", "addTextMethod centerX:" + this.puzzleView.centerX + "  | centerY:" + this.puzzleView.centerY);
                Logger.logDebug("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);

                this.puzzleView.moveCenterTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                this.isFontLoaded = true;
            }

            // Added as a new text with no style id or path. A selected font name can still make it
            // a styled text.
            addTextToTimeline(true, 0, "", textString);

        }
    }

}
