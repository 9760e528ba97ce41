/*
 * Shows a list of editing tips and opens a detail screen for the tapped one. Three parallel
 * arrays, titleIds, gifNames and stepIds, are indexed by the same position. initSkills builds one
 * EditSkillInf per title with its step text. onItemClick logs a per-tip MobclickAgent event, then
 * uses the clicked position to send that tip's title, step text and gif name to
 * SettingEditSkillDetailActivity.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.SkillListAdapter;
import com.jalvomex.editor.slideshow.bean.EditSkillInf;

import java.util.ArrayList;

public class SettingEditSkillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayList<EditSkillInf> skills = new ArrayList<EditSkillInf>();
    private SkillListAdapter adapter;
    private Toolbar toolbar;

    /**
     * Slot i in titleIds, gifNames and stepIds describes the same tip, so a new tip must go into
     * all three arrays at the same index.
     */
    private int[] titleIds = {R.string.setting_guide_speed_control, R.string.setting_guide_scale, R.string.setting_guide_music,
            R.string.setting_guide_voice, R.string.setting_guide_sticker, R.string.setting_guide_subtitle};
    private String[] gifNames = {"edit_skill_speed_control.gif", "edit_skill_scale.gif", "edit_skill_music.gif", "edit_skill_voice.gif",
            "edit_skill_sticker.gif", "edit_skill_subtitle.gif"};
    private int[] stepIds = {R.string.setting_guide_speed_control_step, R.string.setting_guide_scale_step, R.string.setting_guide_music_step,
            R.string.setting_guide_voice_step, R.string.setting_guide_sticker_step, R.string.setting_guide_subtitle_step};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_skill);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_edit_skill));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the back arrow drawable
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.setting_edit_skill_listview);
        listView.setOnItemClickListener(this);
        initSkills();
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

    private void initSkills() {

        // The loop bound comes from titleIds alone, so stepIds must be at least as long.
        for (int i = 0; i < titleIds.length; i++) {
            EditSkillInf skillInf = new EditSkillInf();
            skillInf.setTitle(getString(titleIds[i]));
            skillInf.setContent(getString(stepIds[i]));
            skills.add(skillInf);
        }

        adapter = new SkillListAdapter(this, skills);
        listView.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 5 match the six array slots. The default branch only skips the event, and
        // the detail screen opens for every position.
        switch (position) {
            case 0://调节视频速度
                MobclickAgent.onEvent(this, "CLICK_SKILL_SPEED_CONTROL");
                break;
            case 1://调节视频比例大小
                MobclickAgent.onEvent(this, "CLICK_SKILL_SCALE_CONTROL");
                break;
            case 2://添加音乐
                MobclickAgent.onEvent(this, "CLICK_SKILL_ADD_MUSIC");
                break;
            case 3://添加语音注释
                MobclickAgent.onEvent(this, "CLICK_SKILL_ADD_VOICE");
                break;
            case 4://添加贴纸
                MobclickAgent.onEvent(this, "CLICK_SKILL_ADD_STICKER");
                break;
            case 5://添加字幕
                MobclickAgent.onEvent(this, "CLICK_SKILL_ADD_SUBTITLE");
                break;
            default:
                break;
        }

        // The extras keys "title", "content" and "gif" are the ones SettingEditSkillDetailActivity
        // reads in onCreate.
        Intent intent = new Intent(this, SettingEditSkillDetailActivity.class);
        intent.putExtra("title", getString(titleIds[position]));
        intent.putExtra("content", getString(stepIds[position]));
        intent.putExtra("gif", gifNames[position]);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Finishes only for the iv_back_arrow view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.iv_back_arrow:
                finish();
                break;
        }
    }
}
