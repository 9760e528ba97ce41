/*
 * Shows one editing tip. The toolbar title, step text and gif file name arrive as Intent extras
 * from SettingEditSkillActivity, and the text and animated image are rendered together as a small
 * HTML page in a WebView. Back and the toolbar's up arrow both finish the activity.
 */
package com.jalvomex.editor.slideshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvomex.editor.slideshow.R;

public class SettingEditSkillDetailActivity extends BaseActivity {

    private WebView webView;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skill_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_edit_skill));
        String title = getIntent().getStringExtra("title");
        // The "title" extra replaces the generic title set on the line above.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the back arrow drawable
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        webView = (WebView) findViewById(R.id.edit_skill_detail_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // Wide viewport plus overview mode fit the page to the screen width, and the single-column
        // layout keeps the text inside it.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        String content = getIntent().getStringExtra("content");
        String gif = getIntent().getStringExtra("gif");
        String formatHtml = String.format("<br/><br/><div style='margin-left:20px;margin-right:20px'><font size='16px'>%s</font></div>" + "<br/><br/><br/> <center> <img src='file:///android_asset/%s'></center>", content, gif);
        // With a null base URL, the image source relies on the absolute asset path written in the
        // img tag.
        webView.loadDataWithBaseURL(null, formatHtml, "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
