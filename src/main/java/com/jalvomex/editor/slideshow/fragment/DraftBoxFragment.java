/*
 * Shows the user's saved video drafts as a paged list, with an optional ad row, and lets the user
 * open, export, copy, rename or delete them. The first page is read from the draft DAO on a worker
 * thread and cached. The adapter is attached on the main thread after a short delay, and later
 * pages are appended through the handler as the list is scrolled to its end. A long press starts
 * multi-select mode, and message-bus channels carry batch delete and cancel requests in and
 * selection counts out. The fragment's drafts list, cachedDrafts and the adapter's list normally
 * end up as one shared list object.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.mobvista.msdk.out.Campaign;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.EditorActivity;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.activity.ShareActivity;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiduAdMyDraft;
import com.jalvomex.editor.slideshow.ads.BatMobiMyStudio;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMyStudio;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader.ResultCallback;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gsonentity.MyStudioBatchDeleteInfo;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.draft.DraftBoxEntity;
import org.xvideo.videoeditor.draft.DraftDao;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoInfo;

/**
 * Hosts the draft list for the activity it is attached to; the selection state, the paging
 * counters and the rename fields below are read by the adapter's inner listeners as well as by the
 * fragment.
 */
@SuppressLint("ValidFragment")
public class DraftBoxFragment extends Fragment implements View.OnClickListener {
    /**
     * Single list of drafts; the ad row (if any) and a loading footer are mixed into it.
     */
    private ListView listView;
    /**
     * Context used for DAO-free UI work, analytics, dialogs and starting activities; set in
     * onAttach, with getActivity() as a fallback in onCreateView and setUserVisibleHint.
     */
    private Activity activity;
    /**
     * Set once setUserVisibleHint has started the first load, so later visibility changes only
     * reload when nothing is cached; reset in onAttach and onDestroy.
     */
    private boolean loadStarted;
    private DraftAdapter adapter;
    private PopupMenu popupMenu;
    private LinearLayout emptyView;
    private TextView createOneText;
    /**
     * Rows per database page; used both for the queries and for the page arithmetic in onScroll
     * and the delete paths.
     */
    private int pageSize = 10;
    /**
     * Total number of database pages. It stays 1 until a full first page is read, so onScroll does
     * no paging for short lists.
     */
    private int pageCount = 1;
    /**
     * Gate for page loading: true means another page may be requested. It is cleared when a
     * request starts and set again by the handler once rows arrive.
     */
    private boolean loadingMore = true;
    /**
     * 1 when an ad placeholder was inserted into the list, otherwise 0. Subtracted from row counts
     * so database offsets count only real drafts.
     */
    private int adOffset = 0;
    private ProgressBar progressBar;
    private View footerView;
    /**
     * Guards showDrafts so the adapter is not built before the list views exist.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean firstResume = true;
    /**
     * Row that a long press just selected. onItemClick ignores one click on this row and then
     * resets it to -1.
     */
    private int selectedPosition;
    /**
     * True while rows are being picked for batch delete; getView and the click listeners read it.
     */
    public boolean selectMode = false;
    /**
     * Drafts currently picked in select mode, kept in step with each entity's isSelect flag.
     */
    final List<DraftBoxEntity> selectedDrafts = new ArrayList<>();

    /**
     * Records the host activity and clears loadStarted so a reattached fragment performs its first
     * load again.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        loadStarted = false;
        super.onAttach(activity);
    }

    /**
     * Inflates the layout, registers for bus messages, finds the views and starts the first load.
     * The footer is added before any adapter is set, which older ListView versions require, and it
     * shows a loading indicator until the first page is bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shots, null);
        registerEvents();
        FaceBookNativeAdForMyStudio.getInstace().setFirstShowAd(true);
        listView = (ListView) view.findViewById(R.id.draftbox_listview);
        emptyView = (LinearLayout) view.findViewById(R.id.layout_my_studio_null);
        createOneText = (TextView) view.findViewById(R.id.tv_create_one);
        listView.setOnScrollListener(new ScrollListener());
        progressBar = (ProgressBar) view.findViewById(R.id.pb_load_videos);
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        listView.addFooterView(footerView);
        if (activity == null) {
            activity = getActivity();
        }
        // Must be set before showDrafts so the result callback is allowed to build the adapter.
        viewCreated = true;
        showDrafts();
        bindListeners();
        return view;
    }

    /**
     * Loads drafts when the fragment becomes visible in a pager. The first time it marks
     * loadStarted and resolves the activity, returning early if there is none yet. After that it
     * reloads only when no list is cached. Invisibility only clears the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            if (loadStarted || activity == null) {
                if (cachedDrafts == null) {
                    showDrafts();
                }
            } else {
                loadStarted = true;
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }
                showDrafts();
            }
        } else {
            visibleToUser = false;
        }
        if (isVisibleToUser && !shownOnce) {
            shownOnce = true;
        }
    }

    /**
     * Gets the first page through fetchDrafts, inserts at most one ad placeholder when one of the
     * three ad singletons reports a loaded ad, and then binds the adapter. Ad insertion happens
     * only when cachedDrafts was still null, so a second call with the cached list does not add
     * another ad row.
     */
    private void showDrafts() {
        fetchDrafts(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (cachedDrafts == null) {
                    cachedDrafts = (List<DraftBoxEntity>) o;
                    // Insert an ad placeholder at a random position near the top of the list
                    if (FaceBookNativeAdForMyStudio.getInstace().isLoaded()) {
                        // The index is 1 to size for lists of up to three drafts and 1 to 4
                        // otherwise, so the ad never takes the first row. For size 2,
                        // Math.random()*2 truncates to 0 or 1, giving index 1 or 2, and add(2, …)
                        // appends at the end.
                        if (cachedDrafts.size() >= 1) {
                            DraftBoxEntity entity = null;
                            adOffset = 1;
                            int dateSize = cachedDrafts.size();
                            int adIndex = 0;
                            if (dateSize <= 3) {
                                adIndex = (int) (Math.random() * dateSize) + 1;
                            } else {
                                adIndex = (int) (Math.random() * 4) + 1;
                            }
                            entity = new DraftBoxEntity();
                            entity.adType = 1;
                            cachedDrafts.add(adIndex, entity);
                        }
                    } else if (BaiduAdMyDraft.getInstance().isLoaded()) {
                        if (cachedDrafts.size() >= 1) {
                            DraftBoxEntity entity = null;
                            adOffset = 1;
                            int dateSize = cachedDrafts.size();
                            int adIndex = 0;
                            if (dateSize <= 3) {
                                adIndex = (int) (Math.random() * dateSize) + 1;
                            } else {
                                adIndex = (int) (Math.random() * 4) + 1;
                            }

                            entity = new DraftBoxEntity();
                            entity.adType = 3;
                            cachedDrafts.add(adIndex, entity);
                        }
                    } else if (BatMobiMyStudio.getInstance().isLoaded()) {
                        if (cachedDrafts.size() >= 1) {
                            DraftBoxEntity entity = null;
                            adOffset = 1;
                            int dateSize = cachedDrafts.size();
                            int adIndex = 0;
                            if (dateSize <= 3) {
                                adIndex = (int) (Math.random() * dateSize) + 1;
                            } else {
                                adIndex = (int) (Math.random() * 4) + 1;
                            }

                            entity = new DraftBoxEntity();
                            entity.adType = 4;
                            cachedDrafts.add(adIndex, entity);
                        }
                    }
                }
                // When fetchDrafts ran the query, this callback is on a worker thread. The view
                // work is therefore posted to the handler, which runs it on the thread that
                // created the fragment, 250 ms later.
                if (viewCreated && cachedDrafts != null) {
                    if (adapter == null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The check is repeated inside the runnable because several
                                // showDrafts calls can each post one before the first has run.
                                // Only the first one, or one that finds an empty adapter, builds a
                                // new adapter.
                                if (adapter == null || adapter.getCount() <= 0) {
                                    adapter = new DraftAdapter(activity);
                                    // An empty result swaps the list for the empty-state layout
                                    // with its create-one link.
                                    if (cachedDrafts == null || cachedDrafts.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                    }
                                    // 1 marks a successful load, and onFailed sets 2.
                                    loadState = 1;
                                    listView.setAdapter(adapter);
                                    progressBar.setVisibility(View.GONE);
                                    // Passing cachedDrafts makes the fragment's drafts field and
                                    // the adapter share this one list, so later edits through
                                    // either are seen by both.
                                    adapter.setDrafts(cachedDrafts);
                                    // The footer was only a loading indicator for the first page;
                                    // onScroll adds it again while later pages load.
                                    listView.removeFooterView(footerView);
                                }
                            }
                        }, 250);
                    }
                }
            }

            @Override
            public void onFailed(String message) {
                loadState = 2;
            }
        });
    }

    /**
     * Returns the cached list at once on the caller's thread, or else queries the first pageSize
     * drafts on a new thread and reports them or "ERROR" through the callback. When the page is
     * full, it counts all drafts to derive pageCount. Until then pageCount keeps its old value.
     */
    public void fetchDrafts(Context context, final ResultCallback callback) {
        if (cachedDrafts != null) {
            callback.onSuccess(cachedDrafts);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                        List<DraftBoxEntity> cachedDrafts = draftDao.queryDrafts(0, pageSize);
                        // The callback runs before pageCount is computed, so a scroll that starts
                        // right after binding can still see pageCount 1 and skip paging.
                        callback.onSuccess(cachedDrafts);
                        if (cachedDrafts.size() >= pageSize) {
                            int count = draftDao.countDrafts();
                            // Ceiling division: 23 drafts with pageSize 10 gives 23 % 10 = 3, so
                            // 23 / 10 + 1 = 3 pages; 20 drafts gives exactly 2.
                            pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed("ERROR");
                    }
                }
            }).start();
        }
    }

    /**
     * 0 before any load, 1 after the adapter is bound, 2 after a failed query.
     */
    private int loadState = 0;

    /**
     * Wires row taps, row long presses and the empty-state link. Taps only matter in select mode,
     * and a long press enters select mode.
     */
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside select mode a row tap does nothing; opening, sharing and the menu are
                // handled by the row's own buttons in getView.
                if (selectMode) {
                    // The long press that started select mode can be followed by a click on the
                    // same row; this check skips that one click so the row stays selected.
                    if (selectedPosition != position) {
                        if (drafts.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            drafts.get(position).isSelect = 0;
                            selectedDrafts.remove(drafts.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            drafts.get(position).isSelect = 1;
                            selectedDrafts.add(drafts.get(position));
                        }
                        // Each toggle publishes the new selection count on channel 24 so the host
                        // can update its batch-delete controls.
                        MyStudioBatchDeleteInfo msg = new MyStudioBatchDeleteInfo();
                        msg.setType(1);
                        msg.setSize(selectedDrafts.size());
                        MessageBus.getInstance().publish(24, msg);
                    } else {
                        selectedPosition = -1;
                    }
                }
            }
        });

        // Enters select mode on the pressed row, vibrates for 50 ms, and publishes the count (1)
        // on channel 24. In select mode, long presses are ignored.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (!selectMode) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    selectMode = true;
                    selectedPosition = position;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    drafts.get(position).isSelect = 1;
                    selectedDrafts.add(drafts.get(position));
                    // Redraws every visible row so getView applies the select-mode overlay rules.
                    adapter.notifyDataSetChanged();
                    MyStudioBatchDeleteInfo msg = new MyStudioBatchDeleteInfo();
                    msg.setType(1);
                    msg.setSize(selectedDrafts.size());
                    MessageBus.getInstance().publish(24, msg);
                }
                // Returning false leaves the press unconsumed, which is why onItemClick may also
                // be delivered and has to skip selectedPosition once.
                return false;
            }
        });

        // Opens the media chooser in video-editor mode and finishes the host activity, so back
        // does not return to the empty draft list.
        createOneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Reports the page to the analytics agent and clears firstResume, which the code shown only
     * ever sets to false.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    /**
     * Channel 28 asks for a batch delete and channel 29 for leaving select mode. The listener is
     * removed in onDestroy, so registering in onCreateView without removing it there means a
     * recreated view adds the same listener again.
     */
    private void registerEvents() {
        MessageBus.getInstance().addListener(28, eventReceiver);
        MessageBus.getInstance().addListener(29, eventReceiver);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(28, eventReceiver);
        MessageBus.getInstance().removeListener(29, eventReceiver);
    }

    /**
     * Receives every page loaded on a worker thread, whatever its message code, and appends it on
     * the handler's thread. It assumes the adapter already exists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<DraftBoxEntity> newData = (List<DraftBoxEntity>) msg.obj;
            adapter.appendDrafts(newData);
            adapter.notifyDataSetChanged();
            // Removes the loading footer only if onScroll added one; the delete refill path sends
            // here without adding it.
            if (listView.getFooterViewsCount() > 0) listView.removeFooterView(footerView);
            // Reopens the paging gate, so the next time the end of the list is reached another
            // page can be requested.
            loadingMore = true;
        }
    };

    /**
     * Loads the next database page when the last list row becomes visible.
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            if (pageCount > 1) {
                // Runs only when the last row is on screen and at least one draft is shown.
                if (listView.getLastVisiblePosition() + 1 == totalItemCount) {
                    if (totalItemCount - adOffset > 0) {
                        int maxPage = 0;
                        // maxPage is the number of pages already shown, rounded up. With 10 drafts
                        // plus an ad row, totalItemCount 11 gives (11 − 1) / 10 = 1, so curPage is
                        // 2. If pageCount is 3, rows from offset 10 are requested.
                        if ((totalItemCount - adOffset) % pageSize == 0) {
                            maxPage = (totalItemCount - adOffset) / pageSize;
                        } else {
                            maxPage = (totalItemCount - adOffset) / pageSize + 1;
                        }
                        int curPage = maxPage + 1;
                        // loadingMore stops repeated onScroll calls from starting duplicate
                        // requests while a page is in flight.
                        if (curPage <= pageCount && loadingMore) {
                            loadingMore = false;
                            // The footer adds a row, so totalItemCount grows by one while loading.
                            // The cleared gate keeps that count from being used for another
                            // request.
                            listView.addFooterView(footerView);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                                        // totalItemCount is final because the worker thread reads
                                        // it; the rows are handed to the handler for appending on
                                        // its thread.
                                        List<DraftBoxEntity> newData = draftDao.queryDrafts(totalItemCount - adOffset, pageSize);
                                        handler.sendMessage(handler.obtainMessage(100, newData));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation. On confirm it removes the row at position from the shared list at
     * once, switches to the empty view if nothing is left, and then deletes the record in the
     * background.
     */
    public void confirmDelete(Context context, final int position, final DraftBoxEntity draft) {
        DialogUtils.showTipDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file),
                false, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The row is removed before the database delete, so the list updates
                        // without waiting for the worker thread.
                        adapter.removeDraft(position);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        deleteDraftRecord(draft);
                    }
                });
    }

    /**
     * Refreshes the list so a renamed draft shows its new name, then on a worker thread calls
     * updateDraft, logs its result, and calls deleteDraft with the same entity.
     */
    private void deleteDraftFile(final DraftBoxEntity draft) {
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                    Logger.logDebug("ShotsFragment", "deleteDraftBoxDataFile: " + draftDao.updateDraft(draft));
                    draftDao.deleteDraft(draft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Removes the draft's database entry on a worker thread, then either updates pageCount or
     * pulls in more rows to refill a short list.
     */
    private void deleteDraftRecord(final DraftBoxEntity draft) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                    draftDao.findIdByPath(draft.filePath);
                    Logger.logDebug("ShotsFragment", "deleteDraftBoxDataFile: " + draftDao.removeDraftEntry(draft));
                    // The adapter count is read after the row was removed on the main thread, so
                    // qty + 1 is the row count before the delete, including any ad row.
                    int qty = adapter.getCount();
                    // With pageSize 10 and an ad row, a list of 11 or more rows before deletion
                    // was a full page. In that case only pageCount is recomputed from the new
                    // total, and paging fetches more later.
                    if ((qty + 1) >= pageSize + adOffset) {
                        int count = draftDao.countDrafts();
                        pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                    } else {
                        // For a short list, up to a page is requested from offset qty + 1 −
                        // adOffset, and any rows found are appended through the handler. For
                        // example, 6 rows before the delete with an ad give qty 5 and offset 5.
                        List<DraftBoxEntity> newData = draftDao.queryDrafts(qty + 1 - adOffset, pageSize);
                        if (newData != null && newData.size() > 0) handler.sendMessage(handler.obtainMessage(100, newData));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes a batch of drafts on a worker thread and then recomputes pageCount. The adapter
     * count is read there after deleteSelected has already removed the rows.
     */
    private void deleteDrafts(final List<DraftBoxEntity> list) {
        final DraftDao dao = VideoEditorApplication.getInstance().getDraftDao();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.deleteDrafts(list);
                    // Same threshold as deleteDraftRecord: a list that held at least a full page
                    // before the delete recounts its pages. A shorter one drops to a single page,
                    // which turns off scroll paging.
                    if ((adapter.getCount() + 1) >= pageSize + adOffset) {
                        int count = dao.countDrafts();
                        pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                    } else {
                        pageCount = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Stops bus delivery, allows a fresh first load if the fragment is reused, and clears the
     * adapter's image cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        loadStarted = false;
        if (adapter != null) {
            adapter.releaseImageLoader();
        }
    }

    /**
     * Click handler for the batch-delete and cancel buttons, which do the same as bus channels 28
     * and 29.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.btn_cancel:
                cancelSelection();
                break;
        }
    }

    /**
     * One receiver instance is needed because removeListener has to be given the same object that
     * addListener received.
     */
    private EventReceiver eventReceiver = new EventReceiver();

    /**
     * Leaves select mode: it clears every picked entity's flag, empties selectedDrafts and
     * redraws. Channel 25 is published even when select mode was not active.
     */
    public void cancelSelection() {
        if (selectMode) {
            for (DraftBoxEntity entity : selectedDrafts) {
                entity.isSelect = 0;
            }
            selectedDrafts.clear();
            selectMode = false;
            adapter.notifyDataSetChanged();
            // After a batch delete has removed rows, an empty list switches to the empty-state
            // layout.
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        MessageBus.getInstance().publish(25, null);
    }

    /**
     * Asks for confirmation and then removes every selected draft from the list, deletes them in
     * the background and leaves select mode.
     */
    public void deleteSelected() {
        DialogUtils.showTipDialog(activity, activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file),
                false, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // remove(entity) matches by equals on the shared list, which the adapter
                        // also holds, so the rows leave the adapter's data as well.
                        for (DraftBoxEntity entity : selectedDrafts) {
                            drafts.remove(entity);
                        }
                        adapter.setDrafts(drafts);
                        List<DraftBoxEntity> list = new ArrayList<>();
                        // deleteDrafts gets a copy because cancelSelection clears selectedDrafts
                        // straight away while the worker thread is still iterating.
                        list.addAll(selectedDrafts);
                        deleteDrafts(list);
                        MainActivity.sdCardAvailable = true;
                        MainActivity.lastPath = "";
                        cancelSelection();
                    }
                });
    }

    /**
     * Routes bus messages to deleteSelected (channel 28) and cancelSelection (channel 29); other
     * channels are ignored.
     */
    private class EventReceiver implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getChannel()) {
                case 28:
                    deleteSelected();
                    break;
                case 29:
                    cancelSelection();
                    break;
            }
        }
    }

    /**
     * Fragment-side reference to the adapter's list, replaced by setDrafts. Selection, deletion
     * and the copy action read and write rows here by ListView position.
     */
    private List<DraftBoxEntity> drafts = new ArrayList<>();

    /**
     * Binds draft rows and ad rows into one list. Row buttons store their position as a view tag
     * so the shared listener classes can find the entity when a button is tapped.
     */
    public class DraftAdapter extends BaseAdapter {
        private final Context context;
        public ImageLoader imageLoader;
        private LayoutInflater inflater;
        private List<DraftBoxEntity> drafts;
        private int adOffset = 0;
        private Campaign mobvistaAd = null;
        /**
         * Native ad fetched the first time an adType 4 row is drawn and reused for every later
         * draw of such a row.
         */
        private Ad batMobiAd = null;
        public int selectedIndex = -1;

        public DraftAdapter(Context context) {
            this.context = context;
            this.imageLoader = new ImageLoader(context);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Points both the fragment and the adapter at the same list, so later changes made through
         * either one are visible to both.
         */
        public void setDrafts(List<DraftBoxEntity> drafts) {
            DraftBoxFragment.this.drafts = drafts;
            this.drafts = drafts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return drafts != null ? drafts.size() : 0;
        }

        /**
         * Appends to the shared list in place; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void appendDrafts(List<DraftBoxEntity> drafts) {
            this.drafts.addAll(drafts);
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        /**
         * Ignores out-of-range positions rather than throwing.
         */
        public void removeDraft(int position) {
            if (position < drafts.size()) {
                drafts.remove(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through ViewHolder. It then renders adType 4 as a native ad,
         * hides adType 1 rows, and fills normal rows with the thumbnail, date, title and duration.
         * The select overlay is recomputed on every draw.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Listener objects are created only with a new view; on reuse just the position tags
            // are refreshed, which is enough because the listeners read the tag when tapped.
            if (view == null) {
                view = inflater.inflate(R.layout.mystudio_listview_item_new, null);
                holder = new ViewHolder();

                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.ll_my_studo);
                holder.selectBackView = (LinearLayout) view.findViewById(R.id.selectBackView);
                holder.thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
                holder.thumbView.setOnClickListener(new ThumbClickListener());
                holder.thumbView.setTag(position);

                holder.stateIcon = (ImageView) view.findViewById(R.id.iv_state_icon);
                holder.stateIcon.setOnClickListener(new ThumbClickListener());
                holder.stateIcon.setTag(position);
                holder.stateIcon.setBackgroundResource(R.drawable.my_studio_edit_icon);

                holder.moreButton = (RelativeLayout) view.findViewById(R.id.rl_more_menu);
                holder.moreButton.setOnClickListener(new MoreClickListener());
                holder.moreButton.setTag(position);
                holder.shareButton = (RelativeLayout) view.findViewById(R.id.rl_share);
                holder.shareButton.setTag(position);
                holder.shareButton.setOnClickListener(new ShareClickListener());
                holder.titleText = (TextView) view.findViewById(R.id.tv_title);
                holder.emptyView = (View) view.findViewById(R.id.view_empty);
                holder.durationLayout = (RelativeLayout) view.findViewById(R.id.rl_duration);
                holder.timeText = (TextView) view.findViewById(R.id.tv_time);
                holder.durationIcon = (ImageView) view.findViewById(R.id.tv_duration_icon);
                holder.durationText = (TextView) view.findViewById(R.id.tv_duration);
                holder.adContainer = (FrameLayout) view.findViewById(R.id.fl_ad);
                holder.adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
                holder.adCover = (ImageView) view.findViewById(R.id.iv_ad_cover);
                holder.adName = (TextView) view.findViewById(R.id.tv_ad_name);
                holder.adDescription = (TextView) view.findViewById(R.id.tv_ad_paper);
                holder.adChoices = (LinearLayout) view.findViewById(R.id.ad_choices);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.thumbView.setTag(position);
                holder.stateIcon.setTag(position);
                holder.moreButton.setTag(position);
                holder.shareButton.setTag(position);
            }
            // The row at this position can be a draft or a placeholder whose adType selects the
            // layout.
            DraftBoxEntity draft = drafts.get(position);
            if (draft != null) {
                // Type 1 rows hide both the draft layout and the ad container, which leaves an
                // empty row.
                if (draft.adType == 1) {
                    boolean adViewShow = false;
                    if (adViewShow) {

                    } else {
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (draft.adType == 3) {

                    }
                    if (draft.adType == 4) {
                        // The ad is fetched once and reused, so each adType 4 row shows the same
                        // ad on every redraw.
                        if (batMobiAd == null) {
                            batMobiAd = BatMobiMyStudio.getInstance().getNextNativeAd();
                        }
                        if (batMobiAd != null) {
                            MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BATMOBI_SHOW", "type: ShotsFragment");
                            holder.itemLayout.setVisibility(View.GONE);
                            holder.adContainer.setVisibility(View.VISIBLE);
                            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
                            VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(), holder.adCover, options);
                            holder.adName.setText(AdUtil.showAdNametitle(context, batMobiAd.getName(), "BM", BatMobiMyStudio.getInstance().mBatMobiID + ""));
                            holder.adDescription.setText(batMobiAd.getDescription());

                            // The returned view still holds this holder as its tag; on reuse for a
                            // draft, the else branch makes itemLayout visible again.
                            BatMobiMyStudio.getInstance().mBatNativeAd.registerView(holder.adContainer, batMobiAd);
                            view.setTag(holder);
                            // Returns before the draft fields and select overlay are bound,
                            // because an ad placeholder has none of them.
                            return view;
                        } else {
                            holder.itemLayout.setVisibility(View.GONE);
                            holder.adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        // Normal draft rows show the draft layout and hide the ad container,
                        // undoing any ad state left from a recycled view.
                        holder.itemLayout.setVisibility(View.VISIBLE);
                        holder.adContainer.setVisibility(View.GONE);
                    }
                }
                String showPicPath = draft.showPicPath;
                imageLoader.displayImage(showPicPath, holder.thumbView, "hsview_big");
                // showTime is treated as epoch milliseconds and shown in local time as
                // month/day/year, three spaces, then 24-hour time.
                holder.timeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(new Date(draft.showTime)));
                holder.titleText.setText(draft.drafName);
                // Drafts with a visible name use the compact style: title shown, 12sp grey text
                // and the with-title margins and icon. Untitled drafts hide the title and use 14sp
                // text with the no-title values. Every property is set in both branches so
                // recycled views do not keep the other style.
                if (draft.isShowName == 1) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.emptyView.setVisibility(View.VISIBLE);
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // The duration block is placed below the time text with a top margin from
                    // resources; new params are built on each bind instead of changing the shared
                    // ones.
                    RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param1.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    param1.addRule(RelativeLayout.CENTER_VERTICAL);
                    param1.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
                    holder.durationLayout.setLayoutParams(param1);
                    holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);
                    RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param2.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    param2.addRule(RelativeLayout.CENTER_VERTICAL);
                    param2.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
                    holder.durationText.setLayoutParams(param2);
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.GONE);
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param1.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    param1.addRule(RelativeLayout.CENTER_VERTICAL);
                    param1.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
                    holder.durationLayout.setLayoutParams(param1);
                    holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);
                    RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param2.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    param2.addRule(RelativeLayout.CENTER_VERTICAL);
                    param2.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
                    holder.durationText.setLayoutParams(param2);
                    holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                // A zero duration hides the duration block; otherwise it is shown formatted as
                // minutes and seconds.
                if (draft.drafDuration == 0) {
                    holder.durationLayout.setVisibility(View.GONE);
                } else {
                    holder.durationLayout.setVisibility(View.VISIBLE);
                    holder.durationText.setText(SystemUtility.getTimeMinSecFormt(draft.drafDuration));
                }

            }

            // Reset first, because a recycled view may still show the overlay from the row it held
            // before.
            holder.selectBackView.setVisibility(View.GONE);
            if (selectMode) {
                if (draft.isSelect == 1) {
                    holder.selectBackView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBackView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        /**
         * Empties this adapter's thumbnail cache; called from onDestroy.
         */
        public void releaseImageLoader() {
            if (this.imageLoader != null) {
                this.imageLoader.clearCache();
            }
        }

        /**
         * Opens a draft in the editor. The row entity is reloaded in full from the database by
         * file path, fixed up for older data, given a name, and passed to EditorActivity. The host
         * activity then finishes.
         */
        public class ThumbClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The tag holds the row position and is kept current by getView.
                int position = (int) ((ImageView) view).getTag();
                DraftBoxEntity ent = null;
                // The adapter list and the fragment's drafts are normally the same list, so the
                // fallback only matters if they have come apart.
                if (adapter.getCount() > position) {
                    ent = (DraftBoxEntity) adapter.getItem(position);
                } else if (drafts.size() > position) {
                    ent = drafts.get(position);
                }
                DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                DraftBoxEntity ent2;
                if (ent != null) {
                    // The list rows are re-read by id so the full entity, including its
                    // MediaDatabase, is loaded. A null row skips the query and shows the
                    // restore-failed dialog below.
                    ent2 = draftDao.queryById(draftDao.findIdByPath(ent.filePath));
                } else {
                    ent2 = ent;
                }
                if (ent2 != null && ent2.getMediaDatabase() != null) {
                    if (ent != null) {
                        // Display fields edited in the list, such as a rename, may not be stored
                        // yet, so they are copied from the list row onto the fresh entity.
                        ent2.drafName = ent.drafName;
                        ent2.drafDuration = ent.drafDuration;
                        ent2.isShowName = ent.isShowName;
                        ent2.ordinal = ent.ordinal;
                        ent2.ordinalName = ent.ordinalName;
                    }
                    MediaDatabase mediaData = ent2.getMediaDatabase();
                    if (mediaData != null) {
                        if (mediaData.getFxThemeU3DEntity() != null) {
                            // When a theme with id above 1 points to a folder without config.json,
                            // the theme is removed and re-initialised before the editor opens.
                            if (mediaData.getFxThemeU3DEntity().fxThemeId > 1 && !TextUtils.isEmpty(mediaData.getFxThemeU3DEntity().u3dThemePath)) {
                                File file = new File(mediaData.getFxThemeU3DEntity().u3dThemePath + "config.json");
                                if (!file.exists()) {
                                    mediaData.setThemeU3dEntity(null);
                                    mediaData.initThemeU3D(null, true, false, false);
                                }
                            }
                        }
                        mediaData.isDraft = true;
                        // versionCode 0 entities keep text and sticker placement in the config_*
                        // fields. Non-zero values are moved into the live fields and then zeroed,
                        // so the move happens once per object.
                        if (ent2.versionCode == 0) {
                            for (TextEntity text : mediaData.getTextList()) {
                                if (text.config_offset_x != 0) {
                                    text.offset_x = text.config_offset_x;
                                    text.offset_y = text.config_offset_y;
                                    text.size = text.config_size;
                                    text.config_offset_x = 0;
                                    text.config_offset_y = 0;
                                    text.config_size = 0;
                                }
                            }
                            for (FxStickerEntity stickerEntity : mediaData.getStickerList()) {
                                if (stickerEntity.configStickerPosX != 0) {
                                    stickerEntity.stickerPosX = stickerEntity.configStickerPosX;
                                    stickerEntity.stickerPosY = stickerEntity.configStickerPosY;
                                    stickerEntity.stickerWidth = stickerEntity.configStickerWidth;
                                    stickerEntity.stickerHeight = stickerEntity.configStickerHeight;
                                    stickerEntity.configStickerPosX = 0;
                                    stickerEntity.configStickerPosY = 0;
                                    stickerEntity.configStickerWidth = 0;
                                    stickerEntity.configStickerHeight = 0;
                                }
                            }
                            for (FxStickerEntity stickerEntity : mediaData.getDrawStickerList()) {
                                if (stickerEntity.configStickerPosX != 0) {
                                    stickerEntity.stickerPosX = stickerEntity.configStickerPosX;
                                    stickerEntity.stickerPosY = stickerEntity.configStickerPosY;
                                    stickerEntity.stickerWidth = stickerEntity.configStickerWidth;
                                    stickerEntity.stickerHeight = stickerEntity.configStickerHeight;
                                    stickerEntity.configStickerPosX = 0;
                                    stickerEntity.configStickerPosY = 0;
                                    stickerEntity.configStickerWidth = 0;
                                    stickerEntity.configStickerHeight = 0;
                                }
                            }
                        }
                        // For a visibly named draft whose name matches a saved video, the editor
                        // gets a suffixed name. With video newName "Trip", ordinal 0 gives
                        // "Trip(1)" and ordinal 1 gives "Trip(2)", and newOrdinal follows the
                        // suffix.
                        if (drafts.get(position).isShowName == 1) {
                            VideoDao videoDao = new VideoDao(context);
                            newDraftName = ent2.drafName;
                            VideoInfo video = videoDao.findVideoInfo(newDraftName);
                            if (video != null) {
                                String newName = video.newName;
                                int ordinal = video.ordinal;
                                if (ordinal == 0) {
                                    newDraftName = newName + "(1)";
                                    newOrdinal = 1;
                                } else {
                                    newDraftName = newName + "(" + (ordinal + 1) + ")";
                                    newOrdinal = ordinal + 1;
                                }
                            }
                        }
                        Intent intent = new Intent(activity, EditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("draftboxentity", ent2);
                        intent.putExtras(bundle);
                        intent.putExtra("selected", 0);
                        intent.putExtra("isone_clip", "false");
                        String name = "";
                        // The name is passed only for the row that was last renamed, or when no
                        // rename happened in this fragment (renamePosition -1); otherwise it is an
                        // empty string.
                        if (renamePosition == position || renamePosition == -1) {
                            name = newDraftName;
                        }
                        intent.putExtra("name", name);
                        intent.putExtra("ordinal", newOrdinal);
                        intent.putExtra("isClipDel", DraftDao.isClipDel);
                        activity.startActivity(intent);
                        // The host is finished after starting the editor, so back from the editor
                        // does not return to this list.
                        activity.finish();
                    }
                } else {
                    // Shown when the draft cannot be reloaded or has no media data; any key closes
                    // the dialog.
                    DialogUtils.showTipDialog(context, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            }
        }

        /**
         * Cached child views of one list row, kept as the row's tag so getView does not look them
         * up on every bind.
         */
        class ViewHolder {
            public RelativeLayout itemLayout;
            public ImageView thumbView;
            public ImageView stateIcon;
            public RelativeLayout moreButton;
            public RelativeLayout shareButton;
            public TextView titleText;
            public View emptyView;
            public TextView timeText;
            public RelativeLayout durationLayout;
            public ImageView durationIcon;
            public TextView durationText;
            public LinearLayout selectBackView;
            public FrameLayout adContainer;
            public RelativeLayout adLayout;
            public ImageView adCover;
            public TextView adName;
            public TextView adDescription;
            public LinearLayout adChoices;
        }

        /**
         * Logs the tap and opens the copy/delete/rename menu anchored to the tapped button.
         */
        public class MoreClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_BUTTON");
                showMoreMenu(view);
            }
        }

        /**
         * Prepares a draft for export in the same way ThumbClickListener prepares it for editing,
         * then starts ShareActivity with its media data and export type "4". The host activity
         * stays open.
         */
        class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
                MobclickAgent.onEvent(context, "CLICK_EXPORT_IN_MY_DRATFS");
                // Reads the row position from the share button's tag, which getView keeps current.
                int position = (int) view.getTag();
                DraftBoxEntity ent = null;
                if (adapter.getCount() > position) {
                    ent = (DraftBoxEntity) adapter.getItem(position);
                } else if (drafts.size() > position) {
                    ent = drafts.get(position);
                }

                DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                draftDao.deleteDraft(ent);
                DraftBoxEntity ent3;
                if (ent != null) {
                    ent3 = draftDao.queryById(draftDao.findIdByPath(ent.filePath));
                } else {
                    ent3 = ent;
                }
                // Same reload check as opening: without a stored entity or media data, only the
                // restore-failed dialog is shown.
                if (ent3 != null && ent3.getMediaDatabase() != null) {
                    if (ent != null) {
                        ent3.drafName = ent.drafName;
                        ent3.drafDuration = ent.drafDuration;
                        ent3.isShowName = ent.isShowName;
                        ent3.ordinal = ent.ordinal;
                        ent3.ordinalName = ent.ordinalName;
                    }
                    MediaDatabase mediaData = ent3.getMediaDatabase();
                    if (mediaData != null) {
                        mediaData.isDraft = true;
                        if (ent3.versionCode == 0) {
                            for (TextEntity text : mediaData.getTextList()) {
                                if (text.config_offset_x != 0) {
                                    text.offset_x = text.config_offset_x;
                                    text.offset_y = text.config_offset_y;
                                    text.size = text.config_size;
                                    text.config_offset_x = 0;
                                    text.config_offset_y = 0;
                                    text.config_size = 0;
                                }
                            }
                            for (FxStickerEntity stickerEntity : mediaData.getStickerList()) {
                                if (stickerEntity.configStickerPosX != 0) {
                                    stickerEntity.stickerPosX = stickerEntity.configStickerPosX;
                                    stickerEntity.stickerPosY = stickerEntity.configStickerPosY;
                                    stickerEntity.stickerWidth = stickerEntity.configStickerWidth;
                                    stickerEntity.stickerHeight = stickerEntity.configStickerHeight;
                                    stickerEntity.configStickerPosX = 0;
                                    stickerEntity.configStickerPosY = 0;
                                    stickerEntity.configStickerWidth = 0;
                                    stickerEntity.configStickerHeight = 0;
                                }
                            }
                            for (FxStickerEntity stickerEntity : mediaData.getDrawStickerList()) {
                                if (stickerEntity.configStickerPosX != 0) {
                                    stickerEntity.stickerPosX = stickerEntity.configStickerPosX;
                                    stickerEntity.stickerPosY = stickerEntity.configStickerPosY;
                                    stickerEntity.stickerWidth = stickerEntity.configStickerWidth;
                                    stickerEntity.stickerHeight = stickerEntity.configStickerHeight;
                                    stickerEntity.configStickerPosX = 0;
                                    stickerEntity.configStickerPosY = 0;
                                    stickerEntity.configStickerWidth = 0;
                                    stickerEntity.configStickerHeight = 0;
                                }
                            }
                        }

                        // Same suffix rule as ThumbClickListener: a matching saved video with
                        // ordinal n turns the name into newName(n+1).
                        if (drafts.get(position).isShowName == 1) {
                            VideoDao videoDao = new VideoDao(context);
                            newDraftName = ent3.drafName;
                            VideoInfo video = videoDao.findVideoInfo(newDraftName);
                            if (video != null) {
                                String newName = video.newName;
                                int ordinal = video.ordinal;
                                if (ordinal == 0) {
                                    newDraftName = newName + "(1)";
                                    newOrdinal = 1;
                                } else {
                                    newDraftName = newName + "(" + (ordinal + 1) + ")";
                                    newOrdinal = ordinal + 1;
                                }
                            }
                        }

                        Intent i = new Intent();
                        i.setClass(context, ShareActivity.class);
                        i.putExtra("tag", 3);
                        i.putExtra("serializableImgData", mediaData);
                        i.putExtra("exporttype", "4");
                        String name = "";
                        // As in ThumbClickListener, the name goes out only for the last renamed
                        // row or when nothing was renamed.
                        if (renamePosition == position || renamePosition == -1) {
                            name = newDraftName;
                        }
                        i.putExtra("name", name);
                        i.putExtra("ordinal", newOrdinal);
                        // exportFrom is a static on the application object; 0 is written before
                        // every export started from this list.
                        VideoEditorApplication.exportFrom = 0;
                        startActivity(i);
                    }
                } else {
                    DialogUtils.showTipDialog(context, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            }
        }

        /**
         * Builds a three-item popup (1 copy, 2 delete, 3 rename) anchored to the row's menu
         * button. Each action reads the row position from that button's tag.
         */
        private void showMoreMenu(final View view) {
            popupMenu = new PopupMenu(context, view, Gravity.TOP | Gravity.RIGHT);
            Menu menuBuilder = popupMenu.getMenu();
            menuBuilder.add(0, 1, 0, context.getResources().getString(R.string.editor_clip_copy));
            menuBuilder.add(0, 2, 1, context.getResources().getString(R.string.delete));
            menuBuilder.add(0, 3, 2, context.getResources().getString(R.string.rename));
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Returning false after each case leaves the menu's default handling in place.
                    switch (menuItem.getItemId()) {
                        case 1: {
                            //复制（草稿界面复制
                            JSONObject jso = new JSONObject();
                            AnalyticsHelper.logEventWithParams("使用草稿复制功能", jso);
                            MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_COPY");
                            int position = (int) ((RelativeLayout) view).getTag();
                            // Stale tags past the end of the list are ignored.
                            if (position <= adapter.getCount() - 1) {
                                Object item = adapter.getItem(position);
                                if (item != null) {
                                    DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                                    DraftBoxEntity copyBean = (DraftBoxEntity) item;
                                    DraftBoxEntity copyBeanNew;
                                    if (copyBean != null) {
                                        // As when opening, the row is reloaded by file path so its
                                        // stored project data can be copied.
                                        copyBeanNew = draftDao.queryById(draftDao.findIdByPath(copyBean.filePath));
                                    } else {
                                        copyBeanNew = null;
                                    }
                                    if (copyBean == null || copyBeanNew == null || copyBeanNew.getMediaDatabase() == null) {
                                        DialogUtils.showTipDialog(context, getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                dialog.dismiss();
                                                return false;
                                            }
                                        });
                                    } else {
                                        // Saves the source's preview project and creates a new
                                        // draft entry between two syncTransaction calls. The new
                                        // entity is then named and stored with updateDraft.
                                        draftDao.syncTransaction();
                                        draftDao.saveProject(copyBeanNew.previewProjectDatabase);
                                        DraftBoxEntity newBean = draftDao.createDraft();
                                        // The base name is the source's ordinalName if set, else
                                        // its drafName; the stored draft found under that name
                                        // supplies the highest ordinal.
                                        DraftBoxEntity videoInfo = draftDao.queryByName(TextUtils.isEmpty(copyBean.ordinalName) ? copyBean.drafName : copyBean.ordinalName);
                                        if (videoInfo != null) {
                                            newBean.ordinal = videoInfo.ordinal + 1;
                                            if (TextUtils.isEmpty(videoInfo.ordinalName)) {
                                                newBean.ordinalName = videoInfo.drafName;
                                            } else {
                                                newBean.ordinalName = videoInfo.ordinalName;
                                            }
                                            // For example, a stored "Trip" with ordinal 2 and no
                                            // ordinalName gives ordinalName "Trip", ordinal 3, and
                                            // name "Trip(3)".
                                            newBean.drafName = newBean.ordinalName + "(" + newBean.ordinal + ")";
                                        } else {
                                            // With no stored match, the suffix comes from the
                                            // source itself: drafName "Clip" with ordinal 0
                                            // becomes "Clip(1)", with ordinalName "Clip".
                                            newBean.ordinal = copyBean.ordinal + 1;
                                            newBean.drafName = copyBean.drafName + "(" + newBean.ordinal + ")";
                                            newBean.ordinalName = copyBean.drafName;
                                        }
                                        newBean.isShowName = copyBean.isShowName;
                                        newBean.previewProjectDatabase = null;
                                        draftDao.updateDraft(newBean);
                                        draftDao.syncTransaction();
                                        // The copy is put at the top of the shared list at once.
                                        // The database work above runs on the main thread, so the
                                        // new row is shown as soon as the menu action returns.
                                        drafts.add(0, newBean);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        }
                        // Delete goes through confirmDelete, which removes the row only after the
                        // user confirms.
                        case 2: {
                            MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_DELETE");
                            int position = (int) ((RelativeLayout) view).getTag();
                            if (position <= adapter.getCount() - 1) {
                                Object item = adapter.getItem(position);
                                if (item != null) {
                                    DraftBoxEntity itemEntity = (DraftBoxEntity) item;
                                    confirmDelete(activity, position, itemEntity);
                                }
                            }
                            break;
                        }
                        // Rename opens the input dialog for the tapped row; the rest happens when
                        // the dialog's OK button is pressed.
                        case 3: {
                            MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_RENAME");
                            int position = (int) ((RelativeLayout) view).getTag();
                            showRenameDialog(context, position, adapter);
                            break;
                        }
                    }
                    return false;
                }
            });

            popupMenu.show();
        }

        /**
         * Shows an input dialog for a new name and checks it: not empty, no special symbols,
         * different from the current name, and not used by any draft or saved video. A valid name
         * updates the entity, records newDraftName and renamePosition, and is saved through
         * deleteDraftFile.
         */
        public void showRenameDialog(Context context, final int position, final DraftAdapter adapter) {
            if (position < adapter.getCount()) {
                Object item = adapter.getItem(position);
                if (item != null) {
                    final DraftBoxEntity draft = (DraftBoxEntity) item;
                    String curName = draft.drafName;
                    if (curName != null) {
                        // Names starting with "AutoDraft" are passed to the dialog builder as an
                        // empty string.
                        if (curName.startsWith("AutoDraft")) {
                            curName = "";
                        }
                    }
                    final Dialog dialog = DialogUtils.showInputDialog(context, context.getString(R.string.rename_dialog_title),
                            curName, null, null);

                    final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
                    editText.setText(draft.drafName);
                    editText.selectAll();

                    editText.requestFocus();
                    editText.setFocusable(true);
                    // The soft keyboard is forced open 200 ms later, after the dialog and its
                    // EditText have been shown and focused.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) DraftAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                        }
                    }, 200);

                    Button button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newName = editText.getText().toString();
                            // Every branch ends with the dialog dismissed, so a rejected name
                            // needs a new rename to try again.
                            if (!TextUtils.isEmpty(newName)) {
                                if (FileUtil.hasSpecialSymbols(newName)) {
                                    EdToastUtil.showToast(DraftAdapter.this.context.getResources().getString(R.string.special_symbols_not_supported));
                                } else if (newName.equals(draft.drafName)) {

                                } else {
                                    DraftDao draftDao = VideoEditorApplication.getInstance().getDraftDao();
                                    VideoDao videoDao = new VideoDao(DraftAdapter.this.context);
                                    // Both the draft table and the saved-video table are checked,
                                    // so a draft cannot take the name of an exported video.
                                    if (draftDao.findDraftByName(newName) != null || videoDao.findVideoInfo(newName) != null) {
                                        EdToastUtil.showToast(DraftAdapter.this.context.getResources().getString(R.string.rename_used_before));
                                    } else {
                                        if (draft == null) {
                                            return;
                                        }
                                        // isShowName 1 makes the row show its title. Ordinal 0
                                        // with ordinalName equal to the new name restarts copy
                                        // numbering from this name.
                                        draft.drafName = newName;
                                        draft.isShowName = 1;
                                        draft.ordinal = 0;
                                        draft.ordinalName = newName;
                                        newDraftName = newName;
                                        // Stores the new name and its row so that opening or
                                        // sharing this row passes the name to the editor or export
                                        // screen.
                                        renamePosition = position;
                                        deleteDraftFile(draft);
                                    }
                                }
                            } else {
                                EdToastUtil.showToast(DraftAdapter.this.context.getResources().getString(R.string.rename_no_text));
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Name given to the editor or share screen. It is set by rename or by the suffix rule in the
     * open and share listeners.
     */
    private String newDraftName = "";
    /**
     * Row of the last rename in this fragment; -1 means none, and then every row passes
     * newDraftName.
     */
    private int renamePosition = -1;
    /**
     * Suffix number matching newDraftName; it is passed as the "ordinal" extra.
     */
    private int newOrdinal = 0;

    /**
     * First page as loaded, plus any ad placeholder. It stays null until the first successful
     * fetch and is then handed back by fetchDrafts without another query.
     */
    List<DraftBoxEntity> cachedDrafts = null;
    /**
     * Set to true the first time the fragment becomes visible.
     */
    private boolean shownOnce = false;

}
