/*
 * Shows a screen with a toolbar and one buy view; tapping that view logs an analytics event and
 * opens the application's purchase page with a fixed campaign parameter string. initViews must run
 * before initListeners, because the click listener is attached to the view that initViews looks
 * up.
 */
package com.jalvomex.editor.slideshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;

/**
 * Vip 购买页
 */
public class BuyVipActivity extends BaseActivity {
    
    private Toolbar toolbar;
    private TextView buyVipView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        // The order matters: initListeners dereferences buyVipView, which stays null until
        // initViews has found it.
        initViews();
        initListeners();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar's up arrow enabled in initViews; it is handled here and
        // reported as consumed, while every other item is passed to the superclass and its result
        // is returned.
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    //==========================================================================
    // Private
    //==========================================================================
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.vip_buy_title_name));
        toolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        // The toolbar is installed as the action bar first, so that the next line configures the
        // up arrow on this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        buyVipView = (TextView) findViewById(R.id.tv_vip_buy);
    }
    
    private void initListeners() {
        buyVipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(BuyVipActivity.this, "MAINACTIVITY_CLICK_PRO_BUY");
                // The second argument is handed over already URL-encoded, exactly as written.
                VideoEditorApplication.openPurchasePage(BuyVipActivity.this, "utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro");
            }
        });
    }
}
