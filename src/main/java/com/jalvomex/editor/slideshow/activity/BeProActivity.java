/*
 * Shows the tasks a user works through to unlock pro features: learning the editing skills,
 * sharing the app with friends and following the app's social page. loadItems builds one row per
 * task. Tapping a row runs that task and records it as done in AppPrefs. onResume reads those
 * three flags and enables the activate button in the list footer once all are set. Pressing
 * activate stores the activation flag and shows a dialog whose confirm button closes this screen.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.ProTaskAdapter;
import com.jalvomex.editor.slideshow.entity.BeProItem;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BeProActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // UI.
    private Toolbar toolbar;
    private ListView listView;
    private ViewGroup footerView;
    private Button activateButton;

    // Data.
    private ProTaskAdapter adapter;
    /**
     * Rows are added once in loadItems and never removed.
     */
    private List<BeProItem> items = new ArrayList<BeProItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro);
        initViews();
        loadItems();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.be_pro_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        listView = (ListView) findViewById(R.id.list_task);
        listView.setOnItemClickListener(this);

        addActivateFooter();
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
        // iconRes and titles are parallel arrays; each row index matches a position handled in
        // onItemClick.
        int[] iconRes = new int[] {
                R.drawable.ic_editing_skill,
                R.drawable.ic_share_to_friends,
                R.drawable.ic_follow_us
        };
        String[] titles = new String[] {
                getString(R.string.be_pro_editing_skill),
                getString(R.string.be_pro_share_to_friends),
                getString(R.string.be_pro_follow_on_facebook)
        };
        for (int i = 0; i < iconRes.length; i++) {
            BeProItem item = new BeProItem();
            item.setIconRes(iconRes[i]);
            if (i == 0) {
                // The first title is a format string that receives the skill count, 9 from
                // BeProEditingSkillActivity.SKILL_GIFS.
                item.setTitle(String.format(titles[i], BeProEditingSkillActivity.SKILL_GIFS.length));
            } else {
                item.setTitle(titles[i]);
            }
            item.setCompleted(false);
            this.items.add(item);
        }
        adapter = new ProTaskAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows after returning from a task screen.
        adapter.notifyDataSetChanged();

        boolean complete = AppPrefs.isBeproLearnEditingSkillTask(this)
                           && AppPrefs.isBeproSharedToFriendTask(this)
                           && AppPrefs.isBeproFollowFacebookTask(this);

        // This code only enables the button; its starting state comes from the footer layout.
        if (complete) {
            activateButton.setEnabled(true);
        }
    }

    private void addActivateFooter() {
        // Inflated with a null parent because it is attached as a list footer, not to a layout.
        footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout, null);
        activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppPrefs.isBeproActivateTask(BeProActivity.this)) {
                    AppPrefs.setBeproActivateTask(BeProActivity.this, true);
                }

                // The dialog's cancel button is hidden, so the only choice offered is the confirm
                // button, which finishes this screen.
                DialogUtils.showTipDialog(
                        BeProActivity.this, getString(R.string.pro_usable_title), getString(R.string.pro_usable_content), true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
            }
        });
        // initViews runs before loadItems, so this footer is added before the adapter is set.
        listView.addFooterView(footerView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the row order built in loadItems.
        switch (position) {
            case 0:
                ActivityLauncher.start(this, BeProEditingSkillActivity.class);
                break;
            case 1:
                // The share task counts as done as soon as the chooser opens, whether or not
                // anything is sent.
                if (!AppPrefs.isBeproSharedToFriendTask(this)) {
                    AppPrefs.setBeproSharedToFriendTask(this, true);
                }

                String shotLink = "https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow";
                if (DeviceInfo.getLanguage().equals("zh-CN")) {
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sendContent = getString(R.string.setting_send_app_tips) + shotLink;
                intent.putExtra(Intent.EXTRA_TEXT, sendContent);
                startActivity(Intent.createChooser(intent, getString(R.string.setting_recommend_to_friend)));
                break;
            case 2:
                if (!AppPrefs.isBeproFollowFacebookTask(this)) {
                    AppPrefs.setBeproFollowFacebookTask(this, true);
                }

                try {
                    // The app-scheme link is tried first; if no app handles it, startActivity
                    // throws and the web page opens instead.
                    Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                    startActivity(_intent);
                } catch (Exception e) {
                    Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/exampleapp"));
                    startActivity(_intent);
                }
                break;
            case 3:
                if (!AppPrefs.isBeproWatchVideoAdsTask(this)) {
                    AppPrefs.setBeproWatchVideoAdsTask(this, true);
                }
                System.out.println("看广告!");
                break;
        }
    }
}
