/*
 * Lets the user pick a background audio track and hands its path back to the calling screen. On
 * each resume a worker thread reads materials of type 4 from the app database. It posts the result
 * to the main thread through the handler, which dismisses the loading dialog shown in initViews
 * and fills the list adapter. A track is chosen either with the adapter's add button or through a
 * category screen opened for result. Both routes end in finishWithAudioPath, which returns result
 * code 1 with the path under "extra_data", and pausing stops any preview playback in the adapter.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialAudioAdapter;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AudioPickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MaterialAudioAdapter.OnAddClickListener {

    private Toolbar toolbar;
    private View openOtherAppView;
    private ListView listView;

    private MaterialAudioAdapter adapter;
    /**
     * Replaced as a whole by the list loaded in onResume; it starts empty, so the adapter begins
     * with no rows.
     */
    private List<Material> materials = new ArrayList<Material>();

    /**
     * Kept so the background callbacks can check isFinishing before they touch the dialog.
     */
    private Activity activity;
    private LoadingDialog loadingDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_audio_picker);
        // If this activity exits by back button without choosing asset, we need
        // to notify that choosing is canceled.
        setResult(RESULT_CANCELED);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.material_category_audio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        openOtherAppView = findViewById(R.id.ll_OpenOtherApp_music);
        openOtherAppView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.audio_picker_listview);
        listView.setOnItemClickListener(this);
        // The adapter starts with no data; rows arrive later through setMaterials once loading
        // finishes.
        adapter = new MaterialAudioAdapter(this, null);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // The dialog stays up until one of the load callbacks dismisses it; it can be closed with
        // back but not by tapping outside it.
        loadingDialog = LoadingDialog.showLoading(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the category screen or from the background
        // reloads the list from the database.
        loadMaterials(new AppStartConfigLoader.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The callback runs on the loader thread, so all UI work is posted to the
                // main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing the dialog is skipped for a finishing activity, but the
                        // adapter update below still runs.
                        if (activity != null && !activity.isFinishing()) {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                        // loadMaterials only reports success with a non-null list, so this cast
                        // yields the list the query returned.
                        List<Material> list = (List<Material>) obj;
                        materials = list;
                        if (materials != null) {
                            if (adapter != null) {
                                adapter.setMaterials(materials);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                        // Shows the fixed "error" text from loadMaterials for a long duration.
                        EdToastUtil.showToast(errMsg, -1, Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }

    /**
     * Serves only to post runnables onto the main thread; handleMessage ignores every message.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops preview playback so audio does not go on after the screen leaves the foreground.
        if (adapter != null) {
            adapter.stopPlayback();
        }
    }

    /**
     * Runs the query off the main thread; a null result counts as failure, and any list, even an
     * empty one, counts as success.
     */
    private void loadMaterials(final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> materials = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(4);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_OpenOtherApp_music:
                Bundle bundle = new Bundle();
                // Opens the material category screen with request code 0; its result comes back
                // through onActivityResult.
                bundle.putInt("categoryIndex", 6);
                bundle.putString("categoryTitle", getString(R.string.material_category_audio));
                bundle.putInt("category_type", 1);
                ActivityLauncher.openMaterialCategoryForResult(this, bundle, 0);
                break;

        }
    }

    @Override
    public void onAddClicked(MaterialAudioAdapter adapter, Material material) {
        // Passes the material's audio path straight to the caller without further checks.
        finishWithAudioPath(material.getAudioPath());
    }


    private void finishWithAudioPath(String audioPath) {
        Intent data = new Intent();
        data.putExtra("extra_data", audioPath);
        // Result code 1, not RESULT_OK, marks a chosen track; callers and onActivityResult below
        // both test for that value.
        setResult(1, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 is handled, the same code finishWithAudioPath sends, so a track picked on
        // the category screen is forwarded to this screen's own caller; any other code leaves this
        // screen open.
        switch (resultCode) {
            case 1:
                String filePath = data.getStringExtra("extra_data");
                finishWithAudioPath(filePath);
                break;
        }
    }

}
