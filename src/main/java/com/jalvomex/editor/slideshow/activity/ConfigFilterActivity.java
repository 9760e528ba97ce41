/*
 * Lets the user pick a filter effect for one slideshow clip or for all clips at once, previews the
 * result in a video player, and returns the edited media database to the calling editor. The
 * database arrives in the intent. Clips flagged isAppendClip at either end are set aside, and a
 * deep copy of the remaining clips is taken on a background thread so that a discard can restore
 * them. Filter choices go through applyFilterMode, which updates clips and posts message 10 to
 * ShowTextViewHandler; the chain of messages 10, 8 and 6 reloads the EditorController timeline and
 * reselects the clip under the play head. The player is sized and built on the first window focus
 * change, and every handler message is dropped until glView and fxPlayer both exist. Audio, voice
 * and sound-effect services are bound on demand and seeked to the player's render time.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.entity.FilterEntity;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import com.jalvomex.editor.slideshow.view.HorizontalListView;
import com.jalvomex.editor.slideshow.view.StoryBoardView;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Implements grid clicks through onItemClick and the storyboard move and clip callbacks; among
 * those storyboard callbacks, only onClipMoved does any work.
 */
public class ConfigFilterActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, StoryBoardView.MoveListener, StoryBoardView.ClipListener {
    private Context context;
    private Toolbar toolbar;
    private final String tag = "ConfigFilterActivity";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Copied from the editor's GL size extras in onCreate; onWindowFocusChanged scales this pair
     * down to fit the free height.
     */
    public static int screenGlWidth = 0;
    public static int screenGlHeight = 0;
    private MediaDatabase mediaDatabase;

    private StoryBoardView storyBoardView;
    private int storyBoardHeight = 0;
    /**
     * Boxed clip index written by handler messages 6, 3 and 5 as the clip under the play head.
     */
    private Integer currentIndex;

    private VideoPlayer glView;
    private AudioClipService audioService = null;

    /**
     * Index of the clip the player last treated as current; -1 means none, which message 0
     * restores, and messages 5 and 27 then recompute it from the render time.
     */
    int currentClipIndex = -1;
    private int popupDelayTime = 0;
    /**
     * Start position in seconds for the player, taken from the intent; forced to 0 when a head
     * clip is removed.
     */
    private float renderTime = 0;
    /**
     * Clip chosen in the editor, clamped in readIntentData to the last clip; used for the initial
     * storyboard selection, the player's clip range and the first video seek.
     */
    private int clipIndex = 0;
    private int currentTimeMs;
    private RelativeLayout glViewContainer;
    private boolean allowInitialSelect = true;
    /**
     * Preview size computed in onWindowFocusChanged; initGlView sizes the player view and
     * ThemeManager from it.
     */
    public int glViewWidth = 0, glViewHeight = 0;
    private FrameLayout previewContainer;
    private Button previewButton;
    private Handler playHandler;

    /**
     * A filter entity whose index is at or below this -1 counts as unset in applyFilterMode, and
     * FX_CURRENT_VALUES is set to it when all filters are cleared.
     */
    private final int invalidIndex = -1;
    private final int fxEffectMode = 1;
    private final int serviceActionStart = 0;
    private final int serviceActionPause = 1;

    private MediaClip currentClip;
    /**
     * Clips flagged isAppendClip at the end and start of the array; they are removed while editing
     * and put back by finishWithResult, and stay null when the ends are ordinary clips.
     */
    private MediaClip tailClip;
    private MediaClip headClip;
    /**
     * Deep copy filled by copyThread; finishWithResult joins the thread before restoring it on
     * discard, so the copy is complete before use.
     */
    private ArrayList<MediaClip> originalClips = new ArrayList<MediaClip>();
    private Thread copyThread;
    /**
     * Set by any filter change; when true, back shows the save dialog instead of closing at once.
     */
    private Boolean needSave = false;
    private boolean tipsShown = false;

    Button autoFxButton;

    private int clipPosition;
    /**
     * Controller for the playback timeline; rebuilt by initGlView and read by the handler for clip
     * lists, clip start times and time-to-index lookups.
     */
    private EditorController fxPlayer;

    private HorizontalListView hlvFx;

    private SlidingThemeFilterTransAdapter filterAdapter;
    /**
     * GL size handed over by the editor; stays 0 when the extras are absent.
     */
    private int editorGlWidth = 0, editorGlHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_conf_filter);
        // readIntentData must run before initViews, which reads mediaDatabase and clipIndex to
        // fill the storyboard.
        readIntentData();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initViews();
        // The editor's GL size is only known after readIntentData, so it is copied here rather
        // than in initViews.
        screenGlWidth = editorGlWidth;
        screenGlHeight = editorGlHeight;
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    private void readIntentData() {

        Bundle bundle = getIntent().getExtras();
        Logger.logDebug(tag, "getIntentData....bundle:" + bundle);
        // Without extras every field set below keeps its default.
        if (bundle != null) {
            Intent intent = getIntent();
            mediaDatabase = (MediaDatabase) intent
                    .getSerializableExtra("serializableImgData");
            renderTime = intent.getFloatExtra("editorRenderTime", 0);
            clipIndex = intent.getIntExtra("editorClipIndex", 0);
            ArrayList<MediaClip> list = mediaDatabase.getClipArray();
            // A trailing isAppendClip clip is removed from the list and remembered so
            // finishWithResult can append it again; otherwise tailClip is cleared.
            tailClip = list.get(list.size() - 1);
            if (tailClip.isAppendClip) {
                list.remove(list.size() - 1);
            } else {
                tailClip = null;
            }

            // A leading isAppendClip clip is handled the same way, and renderTime resets to 0 when
            // one is removed.
            headClip = list.get(0);
            if (headClip.isAppendClip) {
                list.remove(0);
                renderTime = 0;
            } else {
                headClip = null;
            }
            // A clipIndex past the end, e.g. 5 with 4 clips left, becomes the last clip, and the
            // render time moves 100 ms before the total duration: 12000 ms gives 11.9 s.
            if (clipIndex >=list.size()){
                clipIndex=list.size()-1;
                renderTime=(mediaDatabase.getTotalDuration()-100)/1000.f;
            }
             // The deep copy starts after the head and tail clips are removed, matching the state
             // finishWithResult restores before re-adding them; it runs on its own thread, so
             // onCreate does not wait for it.
             copyThread = new Thread(){
                @Override
                public void run() {
                    originalClips.addAll(SerializationUtil.deepCopyList(mediaDatabase.getClipArray()));
                }
            };
            copyThread.start();


            editorGlWidth = intent.getIntExtra("glWidthEditor", 0);
            editorGlHeight = intent.getIntExtra("glHeightEditor", 0);

            clipPosition = clipIndex;
            Logger.logDebug(tag, "getIntentData....clipPosition:" + clipPosition);
            // currentClip starts as the clip at clipIndex; grid clicks and handler messages
            // replace it later.
            currentClip = mediaDatabase.getClip(clipPosition);

        }
    }


    /**
     * Writes a FilterEntity into one clip or into all clips according to mode, and records
     * position as the database filter mode. When flag is false it then asks the handler, through
     * message 10, to rebuild the player. With flag true and autoPlay false, the two all-clip modes
     * only fill clips whose filter is unset. Every caller in this class passes flag false and
     * autoPlay true.
     */
    public void applyFilterMode(int position, ThemeManager.ApplyMode mode,
                              boolean flag,boolean autoPlay) {
        if (mode == ThemeManager.ApplyMode.SET_ALL_SELECT_VALUES) {
            FilterEntity filterEntity = new FilterEntity();
            int position1;
            // A very large end time paired with start 0, so the filter span is not bounded by the
            // length of any clip.
            float filterDuration = 1E10F;
            if (flag) {
                position1 = position;

            } else {
                // With flag false the id comes from FX_CURRENT_VALUES, which the auto-FX button
                // sets to the current clip's filter id before opening the popup; this is how
                // "apply current to all" copies the current clip's filter.
                position1 = mediaDatabase.getFX_CURRENT_VALUES();
            }
            // Field 0 of getFilterInfo turns the id into a list position, the same lookup
            // refreshFilterSelection uses to highlight the adapter.
            filterEntity.index = ThemeManager.getFilterInfo(position1, 0);
            filterEntity.startTime = 0f;
            filterEntity.endTime = filterDuration;
            if (flag) {
                filterEntity.filterId = position;
            } else {
                filterEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
            }
            ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
            if (mediaClips != null) {
                // The same FilterEntity instance is passed to every clip.
                for (int i = 0; i < mediaClips.size(); i++) {
                    MediaClip clip = mediaDatabase.getClipArray().get(i);

                    // Only the fill-unset variant looks at the existing entity; in every other
                    // case the clip is overwritten.
                    if (flag && !autoPlay) {
                        if (clip.fxFilterEntity == null
                                || clip.fxFilterEntity.index <= invalidIndex) {
                            clip.setFxFilter(filterEntity);
                        }
                    } else {
                        clip.setFxFilter(filterEntity);
                    }

                }
            }

        } else if (mode == ThemeManager.ApplyMode.SET_ALL_AUTO_VALUES) {
            // getAutoValues yields one filter index per clip, read by clip position in the loop.
            int[] autoValues = ThemeManager.getAutoValues(
                    mediaDatabase.getClipArray().size(), ThemeManager.AutoMode.FX_AUTO, flag);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);
                if (flag && !autoPlay) {
                    if (clip.fxFilterEntity != null
                            && clip.fxFilterEntity.index > invalidIndex) {
                        continue;
                    }
                }

                Logger.logDebug("autoValues by FX", "" + autoValues[i]);
                FilterEntity filterEntity = new FilterEntity();
                filterEntity.index = autoValues[i];

                // clipStartTime returns milliseconds as an int, so this division truncates: clips
                // of 2500 and 3000 ms give the third clip a start of 5500 / 1000 = 5.
                filterEntity.startTime = clipStartTime(i) / 1000;

                // The end is the start plus this clip's own duration, so each auto filter spans
                // its own clip on the timeline.
                filterEntity.endTime = filterEntity.startTime
                        + clip.duration / 1000;
                filterEntity.filterId = ThemeManager.getFilterId(autoValues[i]);
                clip.setFxFilter(filterEntity);
                // Re-highlights the adapter after each clip; the highlighted entry follows
                // currentClip, not clip i.
                refreshFilterSelection(invalidIndex);
            }
        } else if (mode == ThemeManager.ApplyMode.SET_ALL_NULL) {
            // Clearing assigns list entry 0, getFilterId(0), to every clip rather than removing
            // the entity, and the adapter highlight moves to position 0.
            FilterEntity entity = new FilterEntity();
            int negativeIndex = 0;
            entity.index = negativeIndex;
            entity.filterId = ThemeManager.getFilterId(0);
            entity.startTime = 0f;

            entity.endTime = 1E10F;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);
                clip.setFxFilter(entity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(invalidIndex);
            filterAdapter.setSelectedPosition(negativeIndex);
        } else if (mode == ThemeManager.ApplyMode.SET_ONE_SELECT_VALUES) {
            // One-clip mode: entity.index is the adapter position, which the filter click handler
            // compares against to ignore a repeat tap on the same filter.
            FilterEntity entity = new FilterEntity();
            entity.index = position;
            entity.startTime = 0f;

            entity.endTime = 1E10F;

            entity.filterId = ThemeManager.getFilterId(position);
            // Falls back to the database's current clip; with none at all the method returns
            // before the mode is stored or the player is refreshed.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(entity);
            // Remembers this filter id so a later "apply current to all" reuses it.
            mediaDatabase.setFX_CURRENT_VALUES(entity.filterId);

        }
        // The mode is recorded even for the all-clip modes, where callers pass invalidIndex (-1).
        mediaDatabase.setmFilterMode(position);
        if(!flag) {
            // Message 10 reloads the player through message 8; its arg1 is the current clip's
            // transition id, and a positive value also sets play state 1 after the reload.
            Message msg = new Message();
            msg.arg1 = currentClip.fxTransEntityNew.transId;
            msg.what = 10;
            playHandler.sendMessage(msg);
        }

    }

    /**
     * Sums the durations of the clips before clipIndex, in milliseconds: durations 2000, 3000 and
     * 4000 give 5000 for index 2. Index 0 returns 0 without looping.
     */
    private int clipStartTime(int clipIndex) {
        if (clipIndex == 0) {
            return 0;
        }
        int startTime = 0;
        for (int i = 0; i < clipIndex; i++) {
            startTime += mediaDatabase.getClip(i).duration;
        }
        return startTime;
    }

    private void initViews() {
        storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
        // A 480-pixel-wide screen gets a fixed 225 px; other widths take 494/1080 of the width
        // with integer division, e.g. 720 gives 355680 / 1080 = 329.
        if (VideoEditorApplication.screenWidth == 480) {
            storyBoardHeight = 225;
        } else {
            storyBoardHeight = VideoEditorApplication.screenWidth * 494 / 1080;
        }
        android.widget.RelativeLayout.LayoutParams lps = new android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
                storyBoardHeight);

        lps.addRule(12);

        storyBoardView.setAllowLayout(true);

        storyBoardView.setLayoutParams(lps);

        storyBoardView.setVisibility(View.VISIBLE);
        // Stays true until the first filter tap, so that tap applies even when it matches the
        // clip's current filter.
        allowInitialSelect = true;

        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        // The handler is created before the player exists; messages it receives before initGlView
        // return early.
        playHandler = new ShowTextViewHandler();

        PreviewClickListener listener = new PreviewClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        previewContainer.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);

        storyBoardView.setBtnExpandVisible(View.VISIBLE);
        // The storyboard shows the clip array without the head and tail clips; dragging is
        // disabled, so clips can only be selected here.
        storyBoardView.setData(mediaDatabase.getClipArray());
        storyBoardView.getSortClipGridView().smoothScrollToPosition(0);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);
        storyBoardView.setMoveListener(this);
        storyBoardView.getSortClipAdapter().setSelectionVisible(true);
        storyBoardView.getSortClipAdapter().setSelectedBackground(R.drawable.edit_clip_select_bg);
        storyBoardView.getSortClipAdapter().setDragEnabled(false);
        // Highlights the clip the editor passed in, after the clamp in readIntentData.
        storyBoardView.getSortClipAdapter().setSelectedIndex(clipIndex);
        storyBoardView.setTextBeforeVisible(View.GONE);

        hlvFx = (HorizontalListView) findViewById(R.id.hlv_fx);
        // Adapter positions 0..31 correspond to getFilterId(position), the same mapping
        // buildFilterItems uses to build the entries.
        filterAdapter = new SlidingThemeFilterTransAdapter(context,
                buildFilterItems(1), true, 1);
        hlvFx.setAdapter(filterAdapter);

        hlvFx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // After the first tap, tapping the filter already on the current clip does
                // nothing: with index 4 set, tapping position 4 returns before needSave is set.
                if (!allowInitialSelect) {
                    if (currentClip!=null && currentClip.fxFilterEntity != null
                            && currentClip.fxFilterEntity.index == position) {

                        return;
                    }
                }
                needSave = true;
                allowInitialSelect = false;
                filterAdapter.setSelectedPosition(position);

                // This id is used for the analytics event name; applyFilterMode derives the id
                // again from position.
                int id_filter=ThemeManager.getFilterId(position);

                MobclickAgent.onEvent(context, ThemeManager.getFilterString(id_filter, 3));
                // flag false makes applyFilterMode post message 10, which rebuilds the player so
                // the new filter is shown.
                applyFilterMode(position, ThemeManager.ApplyMode.SET_ONE_SELECT_VALUES, false,true);

            }
        });

        autoFxButton = (Button) findViewById(R.id.bt_autofx_editor_activity);
        autoFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A clip without a filter entity is treated as having filter entry 0. Its name
                // resource decides whether the popup offers "apply current to all".
                int fxFilterId = currentClip.fxFilterEntity != null
                        ? currentClip.fxFilterEntity.filterId : ThemeManager.getFilterId(0);
                // Field 2 is the name resource; showAutoPopup hides the "apply current" option
                // when it equals the "none" string.
                int rightValue = ThemeManager.getFilterInfo(fxFilterId, 2);
                // Stored so that the popup's "apply current to all", SET_ALL_SELECT_VALUES with
                // flag false, reads this id.
                mediaDatabase.setFX_CURRENT_VALUES(fxFilterId);
                showAutoPopup(ThemeManager.AutoMode.FX_AUTO,
                        new FxOperaListener(ThemeManager.AutoMode.FX_AUTO),
                        rightValue);
            }
        });



         // Defers sizing and creating the player until onWindowFocusChanged, when hlvFx has a
         // measured height.
         layoutPending = true;
    }

    /**
     * 自动选择弹出口
     * @param mode
     */
    private void showAutoPopup(final ThemeManager.AutoMode  mode, final  View.OnClickListener listener,int value) {
        // Builds a dialog with three options: apply current to all, auto values and clear. Each
        // option forwards its click to listener, which dispatches on the view id, and then
        // dismisses the dialog while the activity is not finishing.
        @SuppressWarnings("static-access")
        final LayoutInflater localLayoutInflater = (LayoutInflater) this
                .getSystemService(this.LAYOUT_INFLATER_SERVICE);

        View tempView ;

        tempView = localLayoutInflater.inflate(R.layout.popup_auto_select, null);


        final Dialog dialog = new ResizableDialog(this,
                R.style.fade_dialog_style);
        dialog.setContentView(tempView);

        final TextView optCurrent = (TextView) dialog
                .findViewById(R.id.opera_current_values);
        final TextView optAuto = (TextView) dialog
                .findViewById(R.id.opera_auto_values);
        TextView optClear = (TextView) dialog
                .findViewById(R.id.opera_all_clear);
        if (mode == ThemeManager.AutoMode.FX_AUTO) {
            optAuto.setText(R.string.use_auto_fx_values);
            // When value is the "none" name the apply-current option is hidden; otherwise its text
            // is prefixed with the quoted name and a colon, e.g. name Warm and text "apply to all"
            // give "Warm":apply to all.
            if (value == R.string.editor_fx_type_none) {
                optCurrent.setVisibility(View.GONE);
            }else{
                optCurrent.setText(new StringBuffer().append("\"").append(context.getResources().getString(value)).append("\"").append(":").append(optCurrent.getText()).toString());
            }
        } else if (mode == ThemeManager.AutoMode.TR_AUTO) {
            // TR_AUTO follows the same pattern with the transition strings; this activity itself
            // only opens the popup with FX_AUTO.
            optAuto.setText(R.string.use_auto_tr_values);
            if (value == R.string.editor_trans_type_none) {
                optCurrent.setVisibility(View.GONE);
            }else{
                optCurrent.setText(new StringBuffer().append("\"").append(context.getResources().getString(value)).append("\"").append(":").append(optCurrent.getText()).toString());
            }
        }

        optCurrent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss check, so the change is applied even when
                // the dialog is not dismissed.
                listener.onClick(v);

                if (context != null && !isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }


            }
        });

        optAuto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);

                if (context != null && !isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        optClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);

                if (context != null && !isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });


        dialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        int id = item.getItemId();
        // Home goes through onBackPressed, so unsaved changes still prompt; the tick applies the
        // changes directly.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_next_tick) {
            finishWithResult(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds one EditItem per filter entry for the filter strip; the code argument selects which
     * entries are filled, and this class passes 1.
     */
    private List<EditItem> buildFilterItems(int code) {
        List<EditItem> items = null;
        int[] iconsID = null;
        int[] proID = null;
        switch (code) {
            case 1:
                // icon and name resources of the filter effects
                iconsID = new int[32];
                proID = new int[32];
                for (int i = 0; i < iconsID.length; i++) {
                    // Entry i shows the filter whose id is getFilterId(i); fields 1 and 2 of
                    // getFilterInfo give its icon and name resources.
                    int value = ThemeManager.getFilterId(i);
                    iconsID[i] = ThemeManager.getFilterInfo(value, 1);
                    proID[i] = ThemeManager.getFilterInfo(value, 2);
                }
                break;

        }
        items = new ArrayList<EditItem>();
        for (int i = 0; i < iconsID.length; i++) {
            EditItem item = new EditItem();
            item.iconResId = iconsID[i];
            String desString;
            // Names are resolved to strings here, so the adapter receives text rather than
            // resource ids.
            desString = getResources().getString(proID[i]);
            item.name = desString;
            items.add(item);
        }
        return items;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.clipgridview:
                // Clip selection is refused with a toast while the player is playing.
                if (glView != null && glView.isPlaying()) {
                    EdToastUtil.showToast(R.string.voice_info1, Toast.LENGTH_SHORT);
                    break;
                }
                currentClip = storyBoardView.getSortClipAdapter().getClip(position);
                if (currentClip != null) {
                    clipIndex = position;
                    storyBoardView.getSortClipAdapter().setSelectedIndex(clipIndex);
                    // Message 6 with arg1 0 is the manual path: the handler resets the play state,
                    // moves the render time to the clip start and refreshes the filter highlight.
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = clipIndex;
                    msg.arg1 = 0;
                    playHandler.sendMessage(msg);
                    // If the video is still seeking, pendingSeek is set so that a later message 40
                    // applies the position.
                    if(glView.isSeeking()){
                        pendingSeek = true;
                    }

                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Remembers whether the preview was playing so onResume can restart it; the player, its
        // video and the three sound services are paused.
        if (glView != null && glView.isPlaying()) {
            playingOnPause = true;
            glView.pause();
            glView.pauseVideo();
            pauseAllServices();
        } else {
            playingOnPause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The restart waits 800 ms and calls only glView.play; the sound services are not
        // restarted here.
        if (playingOnPause) {
            playingOnPause = false;
            playHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    glView.play();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);

        }
    }


    /**
     * Set in onPause when the preview was playing; onResume clears it and restarts playback.
     */
    boolean playingOnPause = false;
    /**
     * Seeks each connected sound service to the player's render time in milliseconds, e.g. 3.25 s
     * becomes 3250, and passes whether the player is playing. Action 0 then binds or resumes all
     * services and 1 pauses them; any other value, such as the -1 callers here pass, only seeks.
     */
    private synchronized void updateServices(int updateAction) {
        // called when video preview is called and current time is changed.

        if (audioService != null) {
            audioService.seekTo((int) (glView.getRenderTime() * 1000),glView.isPlaying());
        }
        if (voiceService != null) {
            voiceService.seekTo((int)(glView.getRenderTime()*1000),glView.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekTo((int)(glView.getRenderTime()*1000),glView.isPlaying());
        }

        switch (updateAction) {
            case 0:
                startAllServices();
                break;
            case 1:
                pauseAllServices();
                break;
        }
    }


    /**
     * Makes position the database's current clip and mirrors it in currentClip; if the database
     * yields no clip there, it falls back to clip 0. noupdate true skips the service seek.
     * isExecution is set to true on every call.
     */
    public void setCurrentClip(int position, boolean noupdate) {
        mediaDatabase.setCurrentClip(position);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!noupdate) {
            updateServices(-1);
        }
        mediaDatabase.isExecution = true;

    }

    /**
     * Stops the preview and shows the play button again; message 0 uses it when playback ends.
     */
    private void resetPlayback() {
        glView.pause();
        glView.pauseVideo();
        pauseAllServices();
        previewButton.setVisibility(View.VISIBLE);

    }


    /**
     * Routes player events by message code. This class itself sends 6, 8, 10 and 18; the other
     * codes arrive from elsewhere, and glView and fxPlayer are both constructed with this handler.
     */
    private class ShowTextViewHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {


            // Every message is dropped until initGlView has created both glView and fxPlayer.
            if (glView == null) {
                return;
            }
            if (fxPlayer == null) {
                return;
            }
            ArrayList<ClipInfo> clips;
            ClipInfo clipCur;
            ClipInfo clipNext;



            switch (msg.what) {

                case 6: // a clip was selected
                    int auto = msg.arg1;
                    currentIndex = (int) msg.obj;
                    clips = fxPlayer.getTimeline().getClipList();
                    if (clips != null && clips.size() > 0) {

                        // An index past the end of the timeline wraps to 0.
                        if (currentIndex >= clips.size()) {
                            currentIndex = 0;
                        }
                        Logger.logInfo("ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
                                        + currentClipIndex + " index:"
                                        + String.valueOf(currentIndex)+" auto:"+auto);
                        // same stops a reselect of the current clip from resetting the video path.
                        boolean same=false;
                        if (currentClipIndex == currentIndex) {
                            same=true;
                        }
                        currentClipIndex = currentIndex;

                        clipCur = clips.get(currentClipIndex);

                        // auto 0 is a user selection; auto 1 comes from message 8's follow-up and
                        // leaves the play state, render time and filter highlight alone.
                        if (auto==0){
                            glView.setPlayState(1);
                        }


                        if (clipCur.type == MediaType.Video) {
                            if (auto==0) {
                                needSeekVideo = true;
                                Logger.logInfo("ClearVideoPath",
                                        "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!same) {
                                    glView.resetVideoFilePath();
                                }
                            }
                            // With no trim, the seek goes to gVideoClipStartTime as is. Otherwise
                            // the clip-local time is currentPlayTime - gVideoClipStartTime +
                            // trimStartTime, converted to ms: 10.0 - 8.0 + 1.5 = 3.5 s, which
                            // seeks to 3500. currentPlayTime here still holds its value from
                            // before this message.
                            float trim_start = clipCur.trimStartTime;
                            if (trim_start == 0) {
                                glView.seekVideo((int)clipCur.gVideoClipStartTime);
                            } else {
                                float new_time_float;
                                new_time_float = currentPlayTime- clipCur.gVideoClipStartTime + trim_start;
                                glView.seekVideo((int)(new_time_float * 1000));
                            }

                        } else {
                            // Image clips stop any running video and redraw the frame.
                            glView.stopVideo();
                            if (auto==0) {
                                glView.resetVideoFilePath();
                            }
                            glView.refreshFrame();
                        }

                        storyBoardView.getSortClipAdapter().setSelectedIndex(currentIndex);

                        // Jumps the play head to the clip start; the next line reads it back into
                        // currentPlayTime.
                        if (auto==0){
                            glView.setRenderTime(fxPlayer.getClipStartTime(currentIndex));

                        }
                        currentPlayTime = glView.getRenderTime();
                        // Manual selections also seek the services; auto selections do not.
                        setCurrentClip(currentIndex,auto==1?true:false);

                        if (auto==0){
                            refreshFilterSelection(invalidIndex);
                        }
                    }
                    break;

                case 3:
                    // 记录当前播放到多少秒 毫秒 以便重新开始播放能够接着播放
                    Bundle currentTimeBundle = msg.getData();
                    // Both values are in seconds; the render time is converted to ms for the
                    // services.
                    currentPlayTime = currentTimeBundle.getFloat("cur_time");
                    totalPlayTime = currentTimeBundle.getFloat("total_time");
                    if (glView != null) {
                        currentTimeMs = (int) (glView.getRenderTime() * 1000);
                        if (audioService != null) {
                            audioService.updateTime(currentTimeMs);
                        }

                        if (voiceService != null) {
                            voiceService.updateTime(currentTimeMs);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.updateTime(currentTimeMs);
                        }

                        // When the play head crosses into another clip, the storyboard and
                        // database follow it and the filter highlight is refreshed.
                        currentIndex = fxPlayer.getClipIndex(currentPlayTime);

                        if (currentClipIndex != currentIndex){

                            Logger.logInfo("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                    + currentClipIndex
                                    + "index:" + String.valueOf(currentIndex)+"fx_play_cur_time:"+currentPlayTime);
                            storyBoardView.getSortClipAdapter().setSelectedIndex(
                                    currentIndex);
                            // Services are seeked only when no clip was current yet (-1); later
                            // crossings skip the seek.
                            if (currentClipIndex == -1){
                                setCurrentClip(currentIndex,false);
                            }else{
                                setCurrentClip(currentIndex,true);
                            }
                            glView.setPlayState(0-1);
                            refreshFilterSelection(invalidIndex);

                            clips = fxPlayer.getTimeline().getClipList();
                            // The old and new indices are both range-checked against the clip
                            // list. Going from a video clip to an image stops the video and clears
                            // its path; going from an image to a video does nothing here.
                            if (currentClipIndex >= 0 && clips!=null &&clips.size()-1>=currentClipIndex
                                    && currentIndex >= 0 && clips.size()-1>=currentIndex) {
                                clipCur = clips.get(currentClipIndex);
                                clipNext = clips.get(currentIndex);
                                if (clipCur.type == MediaType.Video
                                        && clipNext.type == MediaType.Image) {

                                    glView.stopVideo();
                                    glView.resetVideoFilePath();
                                }else if (clipCur.type == MediaType.Image && clipNext.type == MediaType.Video){
                                }

                            }
                            // currentClipIndex is updated last, so the comparison above still sees
                            // the old clip.
                            currentClipIndex = currentIndex;
                        }
                        Logger.logInfo("handler", "index:"+String.valueOf(currentIndex));

                    }
                    break;
                case 4: // total time updated
                    totalPlayTime = (float) msg.obj;
                    break;
                case 5:// 回调进度条传过来的值 并跳转到相应的进度 (进度条移动回调)
                    Bundle b_seek = msg.getData();
                    glView.setPlayState(0-1);
                    currentPlayTime = (float) msg.obj;


                    // Times under 1/50 of the total snap to 0: with 100 s total, 1.5 s gives
                    // 100000 / 1500 = 66 and resets, while 3 s gives 33 and stays. A time of 0
                    // skips the division.
                    int totalTime=(int) (totalPlayTime*1000);
                    int curTime=(int) (currentPlayTime*1000);
                    Logger.logInfo("Seek", "mag: curTime==0");
                    if (curTime!=0) {
                        int mag = totalTime / curTime;
                        Logger.logInfo("Seek", "mag:"+mag);
                        if (mag>=50){
                            currentPlayTime = 0;
                        }
                    }else {
                        Logger.logInfo("Seek", "mag: curTime==0");
                    }

                    // The render time and services follow the drag at once; in state "move"
                    // nothing else happens until the drag ends.
                    float last_play_time=glView.getRenderTime();
                    glView.setRenderTime(currentPlayTime);
                    updateServices(-1);
                    Logger.logInfo("EDITORACTIVITY", "last_play_time:"+last_play_time+",fx_play_cur_time:"+currentPlayTime);
                    if (b_seek.getString("state").equals("move")) {
                        break;
                    }
                    // For other states, the clip under the new time is found and highlighted.
                    currentIndex = fxPlayer.getClipIndex(currentPlayTime);
                    refreshFilterSelection(currentIndex);
                    clips = fxPlayer.getTimeline().getClipList();
                    if (clips != null) {
                        if (currentClipIndex < 0){
                            currentClipIndex = fxPlayer.getClipIndex(glView.getRenderTime());
                        }
                        int size=clips.size();
                        // The indices are used only when both fit the clip list.
                        if (currentClipIndex <size && currentIndex <size) {
                            clipCur = clips.get(currentClipIndex);
                            clipNext = clips.get(currentIndex);

                            // An int state of 2 keeps the player in seeking mode; any other value
                            // clears it 200 ms later.
                            if (b_seek.getInt("state") == 2) {
                                glView.setSeeking(true);
                            } else {


                                playHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        glView.setSeeking(false);
                                    }
                                }, 200);

                            }
                            Logger.logInfo("EDITORACTIVITY", "cur_clip_index:"
                                    + currentClipIndex + ",index:"
                                    + String.valueOf(currentIndex)+"clipCur.type="+clipCur.type.toString());
                            // Leaving a video for an image stops the video; staying inside the
                            // same video seeks to the local time, e.g. 12.0 - 10.0 + 0.5 = 2.5 s,
                            // a seek to 2500 ms.
                            if (currentClipIndex != currentIndex && clipCur.type == MediaType.Video
                                    && clipNext.type == MediaType.Image) {

                                glView.stopVideo();
                            } else if (currentClipIndex == currentIndex && clipCur.type == MediaType.Video){
                                float trim_start = clipCur.trimStartTime;
                                float new_time_float = currentPlayTime- clipCur.gVideoClipStartTime + trim_start;
                                Logger.logInfo("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + new_time_float);
                                glView.seekVideo((int)(new_time_float * 1000));
                            }
                            // On a clip change the video path is reset. A video target reloads
                            // only when the finger is lifted ("up"), and needSeekVideo then makes
                            // message 26 seek to the local time; an image target just redraws.
                            if (currentClipIndex != currentIndex) {
                                Logger.logInfo("ClearVideoPath",
                                        "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                + currentClipIndex + " index"
                                                + String.valueOf(currentIndex));
                                MediaPin.resetVideoFilePath();

                                if (clipNext.type == MediaType.Video) {

                                    if (b_seek.getString("state").equals("up")) {

                                        needSeekVideo = true;
                                        Logger.logInfo("ClearVideoPath",
                                                "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        glView.resetVideoFilePath();
                                    }

                                } else {

                                    glView.refreshFrame();

                                }
                                currentClipIndex = currentIndex;
                                storyBoardView.getSortClipAdapter()
                                        .setSelectedIndex(currentIndex);
                                setCurrentClip(currentIndex,true);
                            }

                            Logger.logInfo("handler", "index:"+String.valueOf(currentIndex));
                        }
                    }
                    break;
                case 7: { // a clip was updated
                    Bundle data = msg.getData();
                    currentIndex = data.getInt("position");
                    data.getString("path");
                    // The controller receives the database again, then initGlView rebuilds it from
                    // the initial renderTime and clip range.
                    fxPlayer.setMediaDatabase(mediaDatabase);
                    initGlView();
                }
                break;
                case 8: // reload the media database into the player
                    // Reloads the timeline from the database and prepares it; 200 ms later,
                    // message 6 with arg1 1 reselects the clip at currentPlayTime without moving
                    // the play head.
                    fxPlayer.setMediaDatabase(mediaDatabase);

                    fxPlayer.prepare(true, 0);

                    glView.setPlayState(1);

                    playHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Message msg1 = new Message();
                            msg1.what = 6;
                            msg1.obj = fxPlayer.getClipIndex(currentPlayTime);
                            msg1.arg1=1;
                            playHandler.sendMessage(msg1);
                        }
                    }, 200);

                    break;
                case 18: { // clips were reordered
                    // Camera clip audio is added to the database, then the timeline is reloaded
                    // through message 8.
                    mediaDatabase.addCameraClipAudio();
                    Message msg1 = new Message();
                    Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    msg1.what = 8;
                    playHandler.sendMessage(msg1);
                }
                break;
                // At playback end, everything returns to clip 0 and time 0, the services seek to 0
                // without playing, and currentClipIndex becomes -1, so the next progress message
                // treats the first clip as new.
                case 0: { // playback finished
                    resetPlayback();
                    currentPlayTime = 0;
                    currentClipIndex = invalidIndex;
                    storyBoardView.getSortClipAdapter().setSelectedIndex(0);

                    setCurrentClip(0, true);
                    if (audioService != null) {
                        audioService.seekTo(0,false);
                    }

                    if (voiceService != null) {
                        voiceService.seekTo(0,false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0,false);
                    }


                    glView.resetPlayback();

                }
                break;
                case 10: { // filter effect changed
                    Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    // Message 8 is queued first and the setPlayState post after it, so the state
                    // change runs after the reload has been handled.
                    playHandler.sendEmptyMessage(8);
                    if(msg.arg1>0){
                        playHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                glView.setPlayState(1);
                            }
                        });
                    }
                }
                break;
                case 26: { // video prepared

                    Bundle data = msg.getData();
                    boolean seek_complete=data.getBoolean("state");
                    // A repeated prepared callback at the same time, with no pending seek and no
                    // completed seek, is ignored.
                    if (!needSeekVideo && lastPreparedTime == currentPlayTime && !seek_complete){
                        Logger.logInfo("Seek", "prepared: break; fx_play_cur_time:"+currentPlayTime);
                        break;
                    }
                    lastPreparedTime = currentPlayTime;
                    int tmp_cur_clip_index = fxPlayer.getClipIndex(glView.getRenderTime());
                    clips = fxPlayer.getTimeline().getClipList();
                    Logger.logInfo("ClearVideoPath",
                            "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                    + tmp_cur_clip_index);
                    if (clips != null) {
                        // tmp_cur_clip_index is the clip under the render time; only non-image
                        // clips are seeked and played.
                        ClipInfo clipCur1 = clips.get(tmp_cur_clip_index);
                        if (clipCur1.type != MediaType.Image) {
                            float new_time_float;
                            float trim_start = clipCur1.trimStartTime;
                            // Local video time as in message 6: 5.0 - 4.0 + 0.5 = 1.5 s, which
                            // becomes a seek to 1510 ms with the 10 ms added below.
                            new_time_float = currentPlayTime - clipCur1.gVideoClipStartTime + trim_start;
                            Logger.logInfo("Seek", "prepared: fx_play_cur_time:" + currentPlayTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                            Logger.logInfo("Seek", "prepared: local_time:" + new_time_float + " needSeekVideo:" + needSeekVideo);

                            // For a trimmed clip the seek happens only when the local time exceeds
                            // 0.1 s; with needSeekVideo set it always happens. needSeekVideo is
                            // then cleared.
                            if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                                if (new_time_float > 0.1|| needSeekVideo) {
                                    playHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            Logger.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                            if (glView != null) {
                                                glView.seekVideo((int)(new_time_float * 1000) + 10);

                                            }
                                        }
                                    }, 0);
                                }
                                needSeekVideo = false;
                            }
                            // Playback is posted after the seek, so it runs after the seek in
                            // queue order.
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (glView != null) {
                                glView.playVideo();
                            }
                        }
                            }, 0);

                        }


                    }
                }
                break;
                case 27:{ // video seek completed
                    // Converts the seek-complete position, in ms within the video file, back to
                    // timeline seconds: clip start + seek / 1000 - trim, e.g. 8.0 + 3.5 - 1.5 =
                    // 10.0. An index that is unset or past the list is first recomputed from the
                    // render time.
                    if (currentClipIndex < 0){
                        currentClipIndex = fxPlayer.getClipIndex(glView.getRenderTime());
                    }
                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                    clips = fxPlayer.getTimeline().getClipList();
                    if (clips != null) {
                        if (currentClipIndex >= clips.size()){
                            currentClipIndex = fxPlayer.getClipIndex(glView.getRenderTime());
                        }
                        ClipInfo cur_clip = clips.get(currentClipIndex);
                        float trim_start = cur_clip.trimStartTime;
                        float new_time_float;

                        float seek_complete_float = (float) (seek_complete / 1000.0f);
                        new_time_float = fxPlayer.getClipStartTime(currentClipIndex) + (seek_complete_float
                                - trim_start);
                        Logger.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trim_start + " new_time_float=" + new_time_float);

                    }
                }
                break;
                case 40: // apply a seek that was requested while the player was busy
                    // Applies a seek that a grid click deferred during seeking: arg1 in ms when
                    // non-negative (2500 becomes 2.5 s), otherwise the current clip's start time.
                    if(pendingSeek) {
                        int pendingSeekTime = msg.arg1;
                        float time = pendingSeekTime >= 0 ? pendingSeekTime/1000f : fxPlayer.getClipStartTime(currentClipIndex);
                        glView.setRenderTime(time);
                        pendingSeek = false;
                    }

                    break;
                default:
                    break;

            }
        }

    }


    /**
     * Routes the popup's three options to applyFilterMode, and every option sets needSave. Both
     * AutoMode values lead to the same applyFilterMode calls and differ at most in the analytics
     * event.
     */
    public class FxOperaListener implements View.OnClickListener {
        private ThemeManager.AutoMode mode;

        public FxOperaListener(ThemeManager.AutoMode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.opera_auto_values:
                    needSave = true;
                    applyAutoValues();
                    break;
                case R.id.opera_current_values:
                    needSave=true;
                    applySelectedValues();
                    break;
                case R.id.opera_all_clear:
                    needSave=true;
                    clearValues();
                    break;
            }
        }

        private void applyAutoValues() {
            if (mode == ThemeManager.AutoMode.FX_AUTO) {
                MobclickAgent.onEvent(context, "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
                applyFilterMode(invalidIndex, ThemeManager.ApplyMode.SET_ALL_AUTO_VALUES, false,true);
            } else if (mode == ThemeManager.AutoMode.TR_AUTO) {
                MobclickAgent.onEvent(context, "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
                applyFilterMode(invalidIndex, ThemeManager.ApplyMode.SET_ALL_AUTO_VALUES, false,true);
            }
        }

        /**
         * flag false makes SET_ALL_SELECT_VALUES take the id that the auto-FX button stored in
         * FX_CURRENT_VALUES.
         */
        private void applySelectedValues() {

            if (mode == ThemeManager.AutoMode.FX_AUTO) {
                MobclickAgent.onEvent(context, "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
                applyFilterMode(invalidIndex, ThemeManager.ApplyMode.SET_ALL_SELECT_VALUES, false,true);
            } else if (mode == ThemeManager.AutoMode.TR_AUTO) {
                MobclickAgent.onEvent(context, "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
                applyFilterMode(invalidIndex, ThemeManager.ApplyMode.SET_ALL_SELECT_VALUES, false,true);
            }
        }


        /**
         * Clearing sends no analytics event.
         */
        private void clearValues() {
            if (mode == ThemeManager.AutoMode.FX_AUTO) {
                applyFilterMode(invalidIndex, ThemeManager.ApplyMode.SET_ALL_NULL, false,true);
            } else if (mode == ThemeManager.AutoMode.TR_AUTO) {
                applyFilterMode(invalidIndex, ThemeManager.ApplyMode.SET_ALL_NULL, false,true);
            }
        }
    }

    @Override
    public void onMoveEnded() {

    }

    int id_filter = -1;

    @Override
    public void onStop() {
        super.onStop();
        // Only logs memory use; the player and services are released in finishWithResult.
        SystemMemoryInfo.logMemory("EditorActivity onStop before:");
        Logger.logInfo("VIDEOEDIT", "EditorActivity onStop");
        Logger.logInfo("ClearVideoPath","EditorActivity.onStop");
        SystemMemoryInfo.logMemory("EditorActivity onStop after:");


    }

    private AudioClipService boundAudioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;

    /**
     * If already connected, resumes playback and reattaches the player; otherwise binds with
     * BIND_AUTO_CREATE, and audioConnection does the setup when the connection arrives.
     */
    private synchronized void bindAudioService() {

        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(glView);
        } else {
            final Intent audioIntent = new Intent(context,
                    AudioClipService.class);
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }

    }

    /**
     * Same pattern as bindAudioService for the voice service and voiceConnection.
     */
    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(glView);
        } else {
            final Intent audioIntent = new Intent(context,
                    VoiceClipService.class);
            bindService(audioIntent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as bindAudioService for the sound-effect service and fxConnection.
     */
    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(glView);
        } else {
            final Intent faxIntent = new Intent(this,
                    FxSoundService.class);
            bindService(faxIntent, fxConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops the service and clears the reference before unbinding; an exception is printed, not
     * rethrown.
     */
    private synchronized void unbindAudioService() {
        if (audioService != null) {
            try {
                audioService.stop();
                audioService = null;
                unbindService(audioConnection);
            } catch (final Exception e){
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindVoiceService() {
        if (voiceService != null) {
            try {
                voiceService.stop();
                voiceService = null;
                unbindService(voiceConnection);
            } catch (final Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Here the reference is cleared after unbindService, so an exception in stop or unbind leaves
     * fxSoundService set.
     */
    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {

                    fxSoundService.stop();
                    unbindService(fxConnection);
                    fxSoundService = null;

            }
        }catch (final Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds or resumes the audio, voice and sound-effect services in that order.
     */
    private synchronized void startAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    /**
     * Called from finishWithResult as the screen closes.
     */
    private synchronized void stopAllServices() {
       unbindAudioService();
       unbindVoiceService();
       unbindFxService();
    }

    /**
     * Pauses only the services that are connected.
     */
    private synchronized void pauseAllServices() {
        if(audioService != null) {
            audioService.pause();
        }
        if(voiceService != null) {
            voiceService.pause();
        }
        if(fxSoundService != null) {
            fxSoundService.pause();
        }
    }



    /**
     * On connect, the audio service gets the database's music volume for both volume arguments and
     * its sound list, starts, and is tied to glView; a disconnect clears the reference, so the
     * next bind creates a connection again.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName cmpname) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName cmpname, IBinder ibinder) {
            audioService = ((AudioClipService.AudioBinder) ibinder).getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music,mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.play();
                audioService.setPlayer(glView);
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName cmpname) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName cmpname, IBinder ibinder) {
            // The voice service gets the same music volume and the database's voice list.
            voiceService = ((VoiceClipService.VoiceBinder) ibinder).getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music,mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.play();
                voiceService.setPlayer(glView);
            }
        }
    };

    private ServiceConnection fxConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName cmpname) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName cmpname, IBinder ibinder) {
            // The sound-effect service is moved to the current render time in ms before it starts.
            fxSoundService = ((FxSoundService.FxSoundBinder) ibinder).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (glView != null) {
                    fxSoundService.updateTime((int) (glView.getRenderTime() * 1000));
                }
                fxSoundService.play();
                fxSoundService.setPlayer(glView);
            }
        }
    };


    /**
     * Closes the screen. apply keeps the edited clips and adds camera clip audio; discard waits
     * for copyThread and restores the deep copy. Both paths re-insert the head and tail clips,
     * release the player, stop the services and hand the database back with result code 11.
     */
    private void finishWithResult(boolean apply) {
        storyBoardView.removeAllViews();
        if(!apply) {
            if (copyThread != null) {
                try {
                    // join ensures originalClips is fully filled before it replaces the clip
                    // array.
                    copyThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mediaDatabase.setClipArray(originalClips);
        }else{
            mediaDatabase.addCameraClipAudio();
        }
        if(headClip!=null){
            // The head goes back at index 0 and the tail at the end, restoring the layout that
            // readIntentData removed.
            mediaDatabase.getClipArray().add(0,headClip);
        }
        if(tailClip!=null){
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(),tailClip);
        }
        if(glView != null) {
            glView.stopVideo();
            glView.release();
        }
        glViewContainer.removeAllViews();
        stopAllServices();

        Intent resultIntent = new Intent(this,EditorActivity.class);
        resultIntent.putExtra("serializableImgData", mediaDatabase);
        this.setResult(11,resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Without changes, the screen closes at once on the discard path.
        if (needSave){
            showSaveDialog();
        }  else {
            this.finishWithResult(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showSaveDialog() {
        // The first listener saves and the second discards; the key listener dismisses the dialog
        // and returns false, so the key event is not consumed.
        DialogUtils.showTipDialog(this, "", getString(R.string.save_operation), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

    private void initGlView() {
        // The VideoPlayer is created once, sized from glViewWidth and glViewHeight computed in
        // onWindowFocusChanged, and made the only child of glViewContainer; ThemeManager is reset
        // and given the view size.
        if (glView == null) {
            if(glView != null) {
                resetPlayback();
                glViewContainer.removeView(glView.getView());
                glView.release();
                glView = null;

            }
            ThemeManager.reset();
            fxPlayer = null;

            glView = new VideoPlayer(ConfigFilterActivity.this, playHandler);

            RelativeLayout.LayoutParams mPreviewParams = new RelativeLayout.LayoutParams(
                    glViewWidth, glViewHeight);
            glView.getView()
                    .setLayoutParams(mPreviewParams);
            ThemeManager.setViewSize(glViewWidth, glViewHeight);
            glView.getView().setVisibility(View.VISIBLE);
            glViewContainer.removeAllViews();
            glViewContainer.addView(glView.getView());
        }else{
            // On later calls the player is kept and only the controller is rebuilt.
            fxPlayer = null;
        }

        Logger.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + screenGlHeight);

        if (fxPlayer == null) {
            // Each new controller starts from the initial renderTime, with the player's clip range
            // set from clipIndex to clipIndex + 1.
            glView.setRenderTime(renderTime);
            glView.setClipRange(clipIndex, clipIndex + 1);
            fxPlayer = new EditorController(
                    ConfigFilterActivity.this, glView, playHandler);
            Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");

            // Message 8 then loads the database into the new controller.
            Message msg1 = new Message();
            msg1.what = 8;
            playHandler.sendMessage(msg1);

        }

    }


    boolean layoutPending = false;
    float scrollY = 0;
    float lastScrollY = 0;
    private float scrollOffsetY = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus change after initViews, when hlvFx has its measured
        // height.
        if (layoutPending){
            layoutPending = false;
            scrollY = glViewContainer.getY();

            int clipToolsHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
            LinearLayout clipTools = (LinearLayout) findViewById(R.id.lb_clip_tools);
            // Free height is the screen height minus the action bar, storyboard and filter strip.
            // The preview keeps its aspect ratio within it: a 720x1280 GL size with 900 px free
            // becomes 900 high and 900 / 1280 * 720 = 506 wide.
            int maxHeight = VideoEditorApplication.screenHeight -clipToolsHeight
                    -storyBoardHeight-hlvFx.getHeight();
            glViewWidth =screenGlWidth;
            glViewHeight = screenGlHeight;
            if (screenGlHeight > maxHeight) {
                glViewHeight = maxHeight;
                glViewWidth = (int) (((float)glViewHeight/screenGlHeight)*screenGlWidth);
            }

            // The container takes the full screen width and the free height, centred horizontally.
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                    screenWidth,maxHeight);
            lps.gravity = Gravity.CENTER_HORIZONTAL;
            glViewContainer.setLayoutParams(lps);
            // initGlView relies on the size just computed.
            initGlView();


            // Runs after the message 8 that initGlView queued. For a video clip it seeks to trim
            // start + (renderTime - clip start) in ms, e.g. 2000 + (7.5 - 5.0) * 1000 = 4500.
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip!=null&&clip.mediaType== VideoEditData.VIDEO_TYPE){
                        int new_time_int;
                        float offset_time_float;
                        float clip_start = fxPlayer.getClipStartTime(clipIndex);
                        offset_time_float = (renderTime - clip_start);
                        new_time_int = clip.getTrimStartTime()
                                + (int) (offset_time_float * 1000);
                        int pendingSeekTime=new_time_int;
                        glView.seekVideo(pendingSeekTime);
                    }
                }
            });

            // showTips acts only on its first call.
            showTips();
        }
    }

    @Override
    public void onClipClicked(MediaClip item) {

    }

    @Override
    public void onClipLongPressed(MediaClip item) {

    }

    @Override
    public void onClipMoved(int fromPosition, int toPosition) {
        // Renumbers the database, then message 18 adds camera clip audio and reloads the player.
        if (mediaDatabase != null) {
            mediaDatabase.updateIndex();
        }
        Logger.logDebug("11111", "1111111111fromPosition  " + fromPosition + " toPosition  " + toPosition);
        Message message = new Message();
        Bundle bundle = new Bundle();
        message.what = 18;
        bundle.putInt("fromPosition", fromPosition);
        bundle.putInt("toPosition", toPosition);
        message.setData(bundle);
        playHandler.sendMessage(message);

    }

    float seekOffset = 0;
    float lastTime = 0;
    /**
     * Set when a clip change needs the next prepared video to seek to its local time; message 26
     * clears it.
     */
    boolean needSeekVideo = false;
    /**
     * currentPlayTime is the play head in seconds as last reported or set through the handler;
     * lastPreparedTime lets message 26 skip repeated prepared callbacks.
     */
    float currentPlayTime = 0, lastPreparedTime = 0;

    float totalPlayTime = 0;
    /**
     * Highlights the filter of the current clip. Nothing happens when the clip has no filter
     * entity or the filter list is hidden.
     */
    private void refreshFilterSelection(int index) {
        // Falls back to the database's current clip and returns if there is none.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if(currentClip==null){
                return;
            }
        }
        if (hlvFx == null || hlvFx.getVisibility()!=View.VISIBLE) {
            return;
        }
        if (currentClip.fxFilterEntity == null) {
            return;
        }

        // Field 0 gives the adapter position for the clip's filter id.
        int id = ThemeManager.getFilterInfo(currentClip.fxFilterEntity.filterId,0);
        filterAdapter.setSelectedPosition(id);

    }

    /**
     * Tapping the preview pauses a playing preview, and the play button starts a stopped one. Both
     * disable the two controls for delay_response_time ms, so a quick second tap cannot toggle
     * playback again before that delay passes.
     */
    private class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conf_preview_container:
                    if (glView.isPlaying()){
                        previewButton.setVisibility(View.VISIBLE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        glView.pauseVideo();
                        glView.pause();
                        pauseAllServices();
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (!glView.isPlaying()){
                        previewButton.setVisibility(View.GONE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        glView.play();
                        glView.playVideo();
                        startAllServices();
                        glView.setPlayState(1);
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by a grid click while the video is seeking; message 40 applies and clears it.
     */
    boolean pendingSeek = false;

    private void showTips(){
        // tipsShown limits the tips to one showing per activity instance. Each tip also needs its
        // AppPrefs flag, waits popup_delay_time, and is skipped if the activity is finishing by
        // then.
        if (!tipsShown) {
            tipsShown = true;
            if (AppPrefs.shouldShowClickGlobalSettingTip(this)) {
                int delay = getResources().getInteger(R.integer.popup_delay_time);
                playHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            PopupWindowHelper.showBottom(ConfigFilterActivity.this, autoFxButton, R.string.global_settings, 0, 5, 3, null);
                        }
                    }
                }, delay);
            }
            if (AppPrefs.shouldShowConfigFilterSelectClipTip(this)) {
                storyBoardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            PopupWindowHelper.showCenter(ConfigFilterActivity.this, storyBoardView, R.string.select_a_clip_to_edit, 0, 0, 0);
                        }
                    }
                }, getResources().getInteger(R.integer.popup_delay_time));
            }
        }
    }


}
