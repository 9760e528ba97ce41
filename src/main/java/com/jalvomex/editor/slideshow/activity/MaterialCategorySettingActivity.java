/*
 * Hosts a pager of eight material-management pages that opens on the page whose index arrives in
 * the launching intent and cannot be swiped. setupViews reads the page index and category type
 * from the intent extras, picks the toolbar title from them, then attaches the inner adapter. The
 * adapter builds each page's fragment when it is first needed, passing this activity and a
 * per-page mode value. The back key and the matched toolbar item both just finish the activity.
 */
package com.jalvomex.editor.slideshow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.fragment.GiphySettingFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialAudioSettingFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialMusicFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialFontSettingFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialFxSettingFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialStickerSettingFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialTextStyleSettingFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialThemeSettingFragment;
import com.jalvomex.editor.slideshow.tool.MyViewPager;

public class MaterialCategorySettingActivity extends BaseActivity {

    private Toolbar toolbar;
    private MyViewPager viewPager;

    /**
     * The adapter reports this many pages, so it must match the cases in getItem: a position past
     * 7 falls to the default branch and gets a null fragment.
     */
    private int pageCount = 8;
    /**
     * Page to open, read from the "categoryIndex" extra; it drives both the initial pager item and
     * the title choice.
     */
    private int categoryIndex;
    private int categoryType = 0;//0 个人， 1编辑器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);

        setupViews();
    }

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        Bundle bundle = getIntent().getExtras();
        // Both extras default to 0, so if a key is absent the first page opens with type 0.
        categoryIndex = bundle.getInt("categoryIndex", 0);

        categoryType = bundle.getInt("category_type", 0);

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        // Only page 4 with type 1 gets the music history title; for example, index 4 with type 0,
        // or index 2 with type 1, both show the manage title.
        if (categoryIndex == 4 && categoryType == 1) {
            toolbar.setTitle(getString(R.string.music_history));
        } else {
            toolbar.setTitle(getString(R.string.manage));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        MaterialPagerAdapter pagerAdapter = new MaterialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swiping is off, so the visible page stays the one chosen from the intent unless code
        // changes it.
        viewPager.setCanScroll(false);
        viewPager.setCurrentItem(categoryIndex);
    }

    @Override
    public void onBackPressed() {

        // Finishes directly instead of calling the superclass.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean onOptionsItemSelected;
        // This id is routed through onBackPressed so that it exits the same way as the back key;
        // any other item goes to the superclass, whose result is returned.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
            onOptionsItemSelected = true;
        } else {
            onOptionsItemSelected = super.onOptionsItemSelected(menuItem);
        }
        return onOptionsItemSelected;
    }

    class MaterialPagerAdapter extends FragmentPagerAdapter {

        public MaterialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MaterialThemeSettingFragment(MaterialCategorySettingActivity.this, 1);
                    break;
                case 1:
                    fragment = MaterialMusicFragment.newInstance(MaterialCategorySettingActivity.this, 0);
                    break;
                case 2:
                    fragment = new MaterialFxSettingFragment(MaterialCategorySettingActivity.this, 0);
                    break;
                case 3:
                    fragment = new MaterialTextStyleSettingFragment(MaterialCategorySettingActivity.this, 0);
                    break;
                case 4:
                    // Type 0 logs one analytics event name, and every other type logs the editor
                    // variant.
                    if (categoryType == 0) {
                        MobclickAgent.onEvent(MaterialCategorySettingActivity.this,"MATERIAL_GIPHY_GO_SETTING");
                    } else {
                        MobclickAgent.onEvent(MaterialCategorySettingActivity.this,"MATERIAL_GIPHY_GO_SETTING_EDITOR");
                    }
                    fragment = new GiphySettingFragment(MaterialCategorySettingActivity.this, categoryType);
                    break;
                case 5:
                    fragment = new MaterialStickerSettingFragment(MaterialCategorySettingActivity.this, 0);
                    break;
                case 6:
                    fragment = MaterialAudioSettingFragment.newInstance(MaterialCategorySettingActivity.this, 0);
                    break;
                case 7:
                    fragment = new MaterialFontSettingFragment(MaterialCategorySettingActivity.this, 1);
                    break;
                default:
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
