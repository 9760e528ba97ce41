/*
 * Holds one switch that reads and writes the charging-screen flag in UserInfoPrefs, storing each
 * change at once and logging an on or off analytics event.
 */
package com.jalvomex.editor.slideshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;

public class PowerSettingActivity extends BaseActivity {

    private Toolbar toolbar;
    private SwitchButton switchButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_power_setting);

        // Adds the same two window flags as the charging screen that opens this one.
        getWindow().addFlags(4194304);
        getWindow().addFlags(524288);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        switchButton = (SwitchButton) findViewById(R.id.bt_setting_hardware_acceleration);
        // The initial state is set before the listener is attached, so setting it does not trigger
        // an event or rewrite the pref.
        switchButton.setChecked(UserInfoPrefs.isPowerContScreenStatus(this));
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MobclickAgent.onEvent(PowerSettingActivity.this, "FAST_CHARGE_ON", "屏保设置");
                    UserInfoPrefs.setPowerContScreenStatus(PowerSettingActivity.this, true);
                } else {
                    MobclickAgent.onEvent(PowerSettingActivity.this, "FAST_CHARGE_OFF", "屏保设置");
                    UserInfoPrefs.setPowerContScreenStatus(PowerSettingActivity.this, false);
                }
            }
        });
    }

    /**
     * Back only closes this screen, returning to whatever opened it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
