/*
 * Lists the stored materials of type 1 in a grid and opens a detail screen for the one tapped.
 * initViews sets up the grid with an empty list, shows a loading dialog and starts loadMaterials.
 * loadMaterials queries the database on a new thread and reports through a ResultCallback. Both
 * callbacks post to handler, so the adapter and view updates run on the thread that created the
 * activity; there they dismiss the dialog and show the empty view whenever the adapter's count is
 * 0.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialGridAdapter2;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, MessageListener {

    private Context context;
    private GridView gridView;
    private MaterialGridAdapter2 materialAdapter;
    private RelativeLayout emptyView;
    private Toolbar toolbar;
    LoadingDialog loadingDialog = null;
    /**
     * Starts empty so the adapter has a list before loading ends; on success it is replaced by the
     * query result.
     */
    List<Material> materials = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.emoji_setting_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.manage));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        emptyView = (RelativeLayout) findViewById(R.id.rl_nodata_material_setting);
        gridView = (GridView) findViewById(R.id.listview_material_setting);
        materialAdapter = new MaterialGridAdapter2(context, materials, 5);
        gridView.setAdapter(materialAdapter);
        gridView.setOnItemClickListener(this);

        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        // Back can cancel the loading dialog, but a touch outside it cannot.
        loadingDialog.setCanceledOnTouchOutside(false);

        loadMaterials(new AppStartConfigLoader.ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only while the activity is not finishing; the
                        // list and empty view are updated either way.
                        if (context != null && !isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // loadMaterials calls onSuccess only with the non-null list returned by
                        // the DAO.
                        materials = (List<Material>) result;
                        if (materials != null && materialAdapter != null) {
                            materialAdapter.setMaterials(materials);
                        }
                        // An empty query result still counts as success, and it shows the empty
                        // view.
                        if (materialAdapter == null || materialAdapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && !isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // On failure the adapter keeps what it had, normally the initial empty
                        // list, so the empty view shows and the message is toasted.
                        if (materialAdapter == null || materialAdapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        EdToastUtil.showToast(msg, -1, Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's Looper and runs the Runnables posted by the load callbacks there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    private void loadMaterials(final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread; a null result from getMaterialsByType(1) is reported
                // as a failure with the text "error".
                List<Material> result = VideoEditorApplication.getInstance().getDatabaseManager()
                        .siteInfoDao
                        .getMaterialsByType(
                                1);
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the adapter is created only in initViews.
        if (materialAdapter != null) {
            materialAdapter.clearCache();
        }
    }

    @Override
    public void onMessage(BusMessage message) {
        // Bus messages are only logged by channel and do not change the screen.
        Logger.logInfo("EmojiSettingActivity", "handleMsg:" + message.getChannel());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Bounds are checked against the adapter's current count, because the list is swapped when
        // loading finishes.
        if (position >= 0 && materialAdapter.getCount() > position) {
            Material material = (Material) materialAdapter.getItem(position);
            Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
            // The tapped Material is passed to the detail screen as the "material" extra.
            intent.putExtra("material", material);
            context.startActivity(intent);
        }
    }
}
