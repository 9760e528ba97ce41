/*
 * Lists the editing skills behind the pro task and shows a short animated demo for each. Tapping a
 * row marks that skill as learned in AppPrefs and opens a dialog that loads the skill's GIF from
 * the server address in a web view. The footer button is enabled only once every skill index is
 * marked. Pressing it records the whole editing-skill task as done and closes the screen; the pro
 * task screen checks that flag on resume.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.ProTaskAdapter2;
import com.jalvomex.editor.slideshow.entity.EditingSkillItem;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

@SuppressLint("SetJavaScriptEnabled")
public class BeProEditingSkillActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Order matters: index i pairs with the i-th title in loadItems and with the subtask index
     * stored in AppPrefs, and the array length is the skill count shown on the pro task screen.
     */
    public static final String[] SKILL_GIFS = new String[] {
            "audio_add_1.gif",
            "camera_1.gif",
            "export_1.gif",
            "ff_speed_1.gif",
            "music_add_1.gif",
            "rotate_zoom_1.gif",
            "sticker_add_1.gif",
            "text_add_1.gif",
            "draw_add_1.gif"
    };

    // UI.
    private Toolbar toolbar;
    private ListView listView;
    private Button activateButton;

    // Data.
    private ProTaskAdapter2 adapter;
    private List<EditingSkillItem> items = new ArrayList<EditingSkillItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro_editing_skill);
        initViews();
        loadItems();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.gif_learn_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        listView = (ListView) findViewById(R.id.list_skill);
        // The footer is added before loadItems sets the adapter.
        addActivateFooter();
        listView.setOnItemClickListener(this);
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

    private void loadItems() {
        String[] titles = new String[] {
                getString(R.string.be_pro_edit_skill_audio_add),
                getString(R.string.be_pro_edit_skill_camera),
                getString(R.string.be_pro_edit_skill_export),
                getString(R.string.be_pro_edit_skill_ff_speed),
                getString(R.string.be_pro_edit_skill_music_add),
                getString(R.string.be_pro_edit_skill_rotate_zoom),
                getString(R.string.be_pro_edit_skill_sticker_add),
                getString(R.string.be_pro_edit_skill_text_add),
                getString(R.string.be_pro_edit_skill_draw_add)
        };
        // titles may not have more entries than SKILL_GIFS, since the same index reads both
        // arrays.
        for (int i = 0; i < titles.length; i++) {
            EditingSkillItem item = new EditingSkillItem();
            item.setTitle(titles[i]);
            item.setCompleted(false);
            item.setGifName(SKILL_GIFS[i]);
            this.items.add(item);
        }
        adapter = new ProTaskAdapter2(this, items);
        listView.setAdapter(adapter);
    }

    private void addActivateFooter() {
        ViewGroup footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout, null);
        activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);
        // Reuses the pro screen's footer layout with different button text.
        activateButton.setText(R.string.task_complete);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppPrefs.isBeproLearnEditingSkillTask(BeProEditingSkillActivity.this)) {
                    AppPrefs.setBeproLearnEditingSkillTask(BeProEditingSkillActivity.this, true);
                }
                finish();
            }
        });
        // The starting state reflects skills learned on earlier visits.
        activateButton.setEnabled(allSkillsLearned());
        listView.addFooterView(footerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showSkillGifDialog(final String gifName) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_gif_editing_skill, null);
        final ResizableDialog dialog = new ResizableDialog(this, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        dialog.adjustDialogWidthWithMargin(dialog,true,40);

        final TextView hint;
        hint = (TextView) dialog.findViewById(R.id.tv_loading_hint);
        final WebView localWebView = (WebView) dialog.findViewById(R.id.webview_skill);
        WebSettings localWebSettings = localWebView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setSupportZoom(true);
        localWebSettings.setBuiltInZoomControls(false);
        // A wide viewport with overview mode scales the page so the image fits the dialog width.
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        localWebSettings.setLoadWithOverviewMode(true);

        localWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logInfo(null, "加载完成--->" + url);
                // The loading hint stays visible until the page finishes loading.
                hint.setVisibility(View.GONE);
            }
        });

        // The doubled percent signs come out of the format call as literal percent signs, and %s
        // receives the full image URL.
        String htmlBase =
                "<style> table{ height:100%%; width:100%%; text-align:center;} </style> " +
                "<body><div> <table> <tr> <td> <img src='%s'> </td> </tr> </table> </div> </body>";
        // The image URL is the server's GIF base address followed by the file name, for example
        // the base plus "camera_1.gif".
        final String html = String.format(htmlBase, String.format("%s%s", ConfigServer.getEditGifUrl(), gifName));
        localWebView.loadData(html, "text/html", "UTF-8");

        Button buttonKnow = (Button) dialog.findViewById(R.id.bt_known);
        buttonKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buttonReScan = (Button) dialog.findViewById(R.id.bt_rescan);
        buttonReScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the same HTML, this time through loadDataWithBaseURL, for when the image
                // did not appear.
                localWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Refreshes the rows so the skill just viewed can show as learned.
                adapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The subtask flag is stored before the dialog opens, so just opening a demo counts as
        // learning it.
        if (!AppPrefs.isBeproLearnEditingSkillSubtask(this, position)) {
            AppPrefs.setBeproLearnEditingSkillSubtask(this, true, position);
        }
        activateButton.setEnabled(allSkillsLearned());

        // position matches the adapter index because the footer comes after all the rows.
        EditingSkillItem item = adapter.getSkill(position);
        showSkillGifDialog(item.getGifName());
    }

    /**
     * Checks indexes 0 to 8 in AppPrefs; a single unset index keeps the button disabled.
     */
    private boolean allSkillsLearned() {
        for (int i = 0; i < SKILL_GIFS.length; i++) {
            if (!AppPrefs.isBeproLearnEditingSkillSubtask(this, i)) return false;
        }
        return true;
    }
}
