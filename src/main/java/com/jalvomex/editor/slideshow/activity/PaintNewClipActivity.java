/*
 * Lets the user pick a solid background colour for a new clip on a PaintPad sized glWidth by
 * glHeight, then saves that pad as a PNG clip and hands the updated MediaDatabase back to the
 * editor. onCreate reads the intent extras, and initComponents builds the toolbar, pad, callback
 * and colour picker in a fixed order. Confirming runs saveDraft, which posts message 1 through a
 * worker thread to messageHandler. The handler snapshots the pad, writes the file and adds it to
 * mediaDatabase, then either returns a result or starts EditorActivity. The fields
 * fromMainActivity, isAddClip and clipsNumber, read from the intent, decide where the result goes.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.shape.ShapeCallback;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.media.ColorPalette;
import com.jalvomex.editor.slideshow.media.DateUtils;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerOvalView;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerSeekBar;
import com.jalvomex.editor.slideshow.paintviews.PaintPad;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;

import java.io.File;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.PaintDraftHandler;

/**
 * Holds the launch extras and the media database for the whole save, so every exit path (tick,
 * back dialog, handler) reads the same fields.
 */
public class PaintNewClipActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private PaintPad paintView = null;
    private LinearLayout paintViewLayout = null;
    private int clipMode = 1;

    private Toolbar toolbar;
    /**
     * glWidth and glHeight fall back to screenWidth when the extras are absent, which gives a
     * square pad; they size both the layout and the PaintPad.
     */
    private int screenWidth, glWidth, glHeight;
    /**
     * Updated live by the seek bar and overwritten from the pad in handleMessage before each save.
     */
    private int backgroundColor = ColorPalette.colorTeal;
    private RelativeLayout colorPickerLayout;
    private ColorPickerOvalView colorPanelView;
    private ColorPickerSeekBar colorSeekBar;
    /**
     * Comes from the intent or is created in initComponents; it is serialised back out in the
     * result or start intent.
     */
    private MediaDatabase mediaDatabase = null;
    private boolean fromMainActivity;
    /**
     * Passed as the second argument to mediaDatabase.addClip when the clip is saved.
     */
    private int clipsNumber = 0;
    /**
     * When set and not launched from the main screen, the saved clip returns to EditorClipActivity
     * with result code 1 instead of 5.
     */
    private boolean isAddClip = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metric = new DisplayMetrics();
        setContentView(R.layout.activity_paint_new_clip);
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        glWidth = getIntent().getIntExtra("glWidthEditor", screenWidth);
        glHeight = getIntent().getIntExtra("glHeightEditor", screenWidth);
        // May be null here; initComponents, called next, creates a fresh database in that case.
        mediaDatabase = (MediaDatabase)getIntent().getSerializableExtra("serializableImgData");
        initComponents();

        String flag = getIntent().getStringExtra("type");
        isAddClip = getIntent().getBooleanExtra("isAddClip", false);

        if (flag.equals("isFromMainActivity")) {
            fromMainActivity = true;
        } else {
            fromMainActivity = false;
        }
        clipsNumber = getIntent().getIntExtra("clips_number", 0);

    }

    /**
     * Order matters: setupToolbar looks up paintViewLayout, which createPaintView adds the pad
     * into, and both initPaintCallback and initColorPicker dereference paintView.
     */
    private void initComponents() {
        setupToolbar();
        createPaintView();
        initPaintCallback();

        initColorPicker();

        // Both paths are only used to build a new MediaDatabase when none arrived in the intent.
        String tempProjectPath = FileManager.getOutputDir(3);
        String rootPath = FileManager.getTempDir();

        if (mediaDatabase == null) {
            mediaDatabase = new MediaDatabase(tempProjectPath, rootPath);// Init media
        }
    }

    public void initColorPicker() {
        colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker);
        colorSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
        colorPanelView = (ColorPickerOvalView) findViewById(R.id.color_panel);

        // While dragging, only the field and the preview oval change; the pad itself is repainted
        // once tracking stops.
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorSeekbarChangeListener() {
            @Override
            public void onTrackingStopped(SeekBar seekBar) {

                // The transparent mask is scaled to a screenWidth square, while the pad is told
                // glWidth by glHeight. The chosen colour is applied after the image.
                Bitmap scaledMask = Bitmap.createScaledBitmap(((BitmapDrawable)(PaintNewClipActivity.this.getResources().getDrawable(R.drawable.paintpad_bg_transparent))).getBitmap(), screenWidth, screenWidth, false);
                paintView.setBackgroundImage(scaledMask, glWidth, glHeight);
                scaledMask.recycle();
                paintView.setBackGroundColor(backgroundColor);

            }

            @Override
            public void onTrackingStarted(SeekBar seekBar) {
            }

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean isFromUser) {
                backgroundColor = color;
                colorPanelView.setColor(color);
            }
        });

        // The saved progress is not read back; a new clip always starts from the default progress.
        getSharedPreferences("paintpad_info", 0);
        colorSeekBar.setProgress(1745);
        // The oval starts from the pad's own colour, which createPaintView set from
        // paintpad_view_bg.
        colorPanelView.setColor(paintView.getBackGroundColor());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    private void initPaintCallback() {
        paintView.setCallBack(new ShapeCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
            }
        });
    }


    private void createPaintView() {
        paintView = new PaintPad(this, glWidth, glHeight);
        paintViewLayout.addView(paintView);
        // The same resource colour is restored on the pad after each save in messageHandler.
        paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
    }

    private void setupToolbar() {
        paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout);
        // The drawing area is sized to glWidth by glHeight and centred, matching the size given to
        // PaintPad.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(glWidth, glHeight);
        params.gravity = Gravity.CENTER;
        paintViewLayout.setLayoutParams(params);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_paint_new_clip));
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and is routed to
        // onBackPressed, so it also shows the exit dialog.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only confirming the dialog ends the activity.
        showExitDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            saveDraft();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideColorPicker() {
        colorPickerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * If external storage is not mounted, an error toast is shown and nothing is saved. Otherwise
     * the seek bar progress is stored and message 1 starts the clip save.
     */
    private void saveDraft() {
        hideColorPicker();
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            EdToastUtil.showToast(getResources().getString(R.string.error_sd), -1, 1);
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("paintpad_info", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("bgColorProgressForPaintNewClip", colorSeekBar.getProgress());
            // commit writes synchronously, so the value is stored before the save message is
            // posted.
            editor.commit();
            EdToastUtil.showToast(getResources().getString(R.string.paintdraft_saving), -1, 0);
            sendDelayedMessage(1);
        }
    }

    /**
     * The thread only posts the message; handleMessage still runs on messageHandler's looper. It
     * arrives at least 50 ms later, after the saving toast has been requested.
     */
    private void sendDelayedMessage(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = index;
                messageHandler.sendMessageDelayed(message, 50);
            }
        }).start();
    }

    /**
     * Creates the PaintClip folder under the workspace when missing. If mkdirs fails it only shows
     * the storage error toast and still returns the path.
     */
    private String getPaintClipDir() {
        String fileString = FileManager.getAppWorkspaceDir() + "PaintClip/";
        File dir = new File(fileString);
        if (!dir.exists() && !dir.mkdirs()) {
            EdToastUtil.showToast(getResources().getString(R.string.error_sd), -1, 1);
        }
        return fileString;
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        private long timeMillis;
        private String timeText;
        private String dirPath, filePath, thumbnailPath;

        @Override
        public void handleMessage(Message msg) {
            // Reads the colour back from the pad so the field matches what is actually saved.
            backgroundColor = paintView.getBackGroundColor();
            timeMillis = DateUtils.nowMillis();
            timeText = DateUtils.formatDate(timeMillis, false);
            dirPath = getPaintClipDir();
            // The name is just the formatted time plus .png, so two saves whose times format to
            // the same text write to the same file.
            filePath = dirPath + timeText + ".png";
            thumbnailPath = PaintDraftHandler.getPaintDraftConstructDirPath() + "thumbnail" + timeText + ".png";

            Bitmap canvasBitmap;
            // Message 1 saves a clip and adds it to the project; message 3 saves only a thumbnail
            // under the draft directory and finishes.
            switch (msg.what) {
                case 1:
                    canvasBitmap = paintView.getSnapShoot();
                    BitmapUtils.saveBitmapLowQuality(filePath, canvasBitmap);

                    new MediaScanner(PaintNewClipActivity.this, new File(filePath));
                    // The pad is cleared and restored to its default colour and mask right after
                    // the snapshot, before addClip reports success or failure.
                    paintView.clearCanvas(true);
                    paintView.resetCanvas();

                    paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
                    Drawable mask = (BitmapDrawable) PaintNewClipActivity.this.getResources().getDrawable(R.drawable.paintpad_bg_transparent);
                    Bitmap scaledMask = Bitmap.createScaledBitmap(((BitmapDrawable) mask).getBitmap(), screenWidth, screenWidth, false);
                    paintView.setBackgroundImage(scaledMask, glWidth, glHeight);

                    // Return codes: 1 shows the too-big message, 2 and 3 the unrecognised-format
                    // message, 4 the clip-limit message; any other value counts as success. On
                    // those errors the activity stays open with a blank pad.
                    int ret = mediaDatabase.addClip(
                            filePath,
                            clipsNumber,
                            1);
                    switch (ret) {
                        case 1:
                            EdToastUtil.showToast(getResources().getString(R.string.too_big_video),
                                    -1, 1);
                            break;
                        case 2:
                            EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat),
                                    -1, 1);
                            break;
                        case 3:
                            EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat),
                                    -1, 1);
                            break;
                        case 4:
                            // Too many clips
                            EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                            break;
                        default:
                            Intent intent = new Intent();

                            // Launched from the main screen, the editor is started; otherwise this
                            // activity returns to its caller through the result set below.
                            if (!fromMainActivity) {
                                if (isAddClip) {
                                    intent.setClass(PaintNewClipActivity.this, EditorClipActivity.class);
                                } else {
                                    intent.setClass(PaintNewClipActivity.this, EditorActivity.class);
                                }
                            } else {
                                intent.setClass(PaintNewClipActivity.this, EditorActivity.class);
                            }

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtras(bundle);
                            // Set before leaving so EditorChooseActivityTab sees the flag on its
                            // next check.
                            EditorChooseActivityTab.needRefresh = true;
                            if (!fromMainActivity) {
                                if (isAddClip) {
                                    // Result code 1 goes with the add-clip case and 5 with the
                                    // plain editor case; either way the updated database travels
                                    // in the intent.
                                    PaintNewClipActivity.this.setResult(1, intent);
                                } else {
                                    PaintNewClipActivity.this.setResult(5, intent);
                                }
                            } else {
                                // No result is set in this case; EditorActivity is started as a
                                // new screen with the database and this one finishes.
                                startActivity(intent);
                            }
                            MobclickAgent.onEvent(PaintNewClipActivity.this, "NEW_CLIP_SUCCESS_SAVE_INTO_EDITOR");
                            finish();
                            break;
                    }
                    break;

                case 3:
                    // Same snapshot and reset as case 1, but the image goes to thumbnailPath and
                    // no clip is added or returned.
                    canvasBitmap = paintView.getSnapShoot();
                    BitmapUtils.saveBitmapLowQuality(thumbnailPath, canvasBitmap);

                    paintView.clearCanvas(true);
                    paintView.resetCanvas();

                    paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
                    mask = (BitmapDrawable) PaintNewClipActivity.this.getResources().getDrawable(R.drawable.paintpad_bg_transparent);
                    scaledMask = Bitmap.createScaledBitmap(((BitmapDrawable) mask).getBitmap(), screenWidth, screenWidth, false);
                    paintView.setBackgroundImage(scaledMask, glWidth, glHeight);

                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private void showExitDialog() {
        DialogUtils.showTipDialog(this, getString(R.string.editor_exit_title),
                getString(R.string.confirm_exit_editor), true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming exit stores the seek bar progress under the same key that
                        // saveDraft uses.
                        SharedPreferences sharedPreferences = getSharedPreferences("paintpad_info", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("bgColorProgressForPaintNewClip", colorSeekBar
                                .getProgress());
                        editor.commit();

                        // In the add-clip case the caller still gets result 1 with the database,
                        // which has no new clip because nothing was saved; otherwise the activity
                        // just finishes with no result set.
                        if (isAddClip) {
                            Intent intent = new Intent();

                            intent.setClass(PaintNewClipActivity.this, EditorClipActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtras(bundle);
                            EditorChooseActivityTab.needRefresh = true;
                            PaintNewClipActivity.this.setResult(1, intent);
                        }

                        finish();
                    }
                });
    }
}
