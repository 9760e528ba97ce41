/*
 * Hosts one material category, picked by the "categoryIndex" extra, as a page of a pager that
 * holds eight category fragments. The launch extras also set categoryType, which decides which
 * toolbar items show, which analytics events fire and how results from child screens go back. Most
 * results arriving in onActivityResult are passed up to the caller with setResult and finish. A
 * theme applied from the store instead starts the editor chooser. The toolbar offers settings, a
 * local GIF picker and an offer-wall entry.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mobvista.msdk.out.MvWallHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.ActivityTracker;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.fragment.GiphyFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialFontFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialFxCategoryFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialSoundsFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialStickerFragment3;
import com.jalvomex.editor.slideshow.fragment.MaterialThemeFragment;
import com.jalvomex.editor.slideshow.fragment.MaterialThemeFragment2;
import com.jalvomex.editor.slideshow.fragment.MaterialMusicCategoryFragment;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MyViewPager;
import com.jalvomex.editor.slideshow.umengpush.PushNotifyUtils;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

import java.util.Map;

public class MaterialCategoryActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Must equal the number of cases in CategoryPagerAdapter.getItem, since each position up to
     * this count gets built.
     */
    private int pageCount = 8;
    private MyViewPager viewPager;
    /**
     * Static, so every instance shares it and each initViews overwrites it; onActivityResult reads
     * it to choose how a theme result is handled.
     */
    public static boolean isFromEditPage = false;
    private int categoryIndex;
    private int categoryType;
    private String categoryTag = null;
    private boolean umPushOpen;
    private boolean pendingRedirect = false;
    private String lastGifPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
        initViews();
        // Runs on every creation: it reports an app start to the push agent and stores the install
        // channel in a static application field.
        PushAgent.getInstance(this).onAppStart();
        VideoEditorApplication.channel = DeviceInfo.getChannel(this);
    }

    public Handler handler = new Handler() {};

    private GiphyFragment giphyFragment = null;
    /**
     * Reads all launch state from the intent extras; the category fields are set before the
     * adapter is attached, because getItem passes categoryType and umPushOpen into the fragments
     * it builds.
     */
    private void initViews() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String gifPath = bundle.getString("gif_path");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String categoryTitle = bundle.getString("categoryTitle", "");
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        categoryIndex = bundle.getInt("categoryIndex", 0);
        categoryTag = bundle.getString("category_tag","");
        isFromEditPage = bundle.getBoolean("is_from_edit_page",false);
        categoryType = bundle.getInt("category_type", 0);
        umPushOpen = PushNotifyUtils.isUmPushOpen(getIntent());

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Scrolling is switched off through setCanScroll(false) and the pager is set to
        // categoryIndex; for example, 4 opens the GiphyFragment page.
        viewPager.setCanScroll(false);
        viewPager.setCurrentItem(categoryIndex);

        Logger.logDebug("categoryIndex","categoryIndex="+categoryIndex+"++categoryType="+categoryType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_materialcategory_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The gift icon changes after the offer-wall item is tapped: onOptionsItemSelected stores
        // the flag and calls invalidateOptionsMenu, which runs this method again.
        if (!UserInfoPrefs.isMaterialAdWall(this)){
            menu.findItem(R.id.action_ad).setIcon(R.drawable.ic_material_gift);
        }else {
            menu.findItem(R.id.action_ad).setIcon(R.drawable.ic_material_gift1);
        }
        // Search, which picks a local GIF, shows only on page 4 when categoryType is 1; every
        // other combination hides it.
        if (categoryIndex == 4){
            if (categoryType == 1){
                menu.findItem(R.id.action_search).setVisible(true);
            }else {
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }else {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        // The offer-wall item shows only when homeGiftMode is 1 and the user is neither pro nor
        // ad-free, and even then not for index 4 with type 1, where search is shown. For example,
        // index 2, type 1, gift mode 1 and a free user make it visible.
        if (VideoEditorApplication.homeGiftMode == 1 && !VideoEditorApplication.isProVersion() && !VideoEditorApplication.isAdFree()){
            if (categoryIndex == 4){
                if (categoryType == 1){
                    menu.findItem(R.id.action_ad).setVisible(false);
                }else {
                    menu.findItem(R.id.action_ad).setVisible(true);
                }
            }else {
                menu.findItem(R.id.action_ad).setVisible(true);
            }
        }else {
            menu.findItem(R.id.action_ad).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // A non-empty ConfigGifActivity.pendingGifPath makes the activity finish when it returns
        // to the foreground; super.onResume is still called, as the framework requires.
        if (!TextUtils.isEmpty(ConfigGifActivity.pendingGifPath)){
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Home and settings return true without calling super; only the remaining items fall
        // through to the superclass.
        if (id == android.R.id.home){
            onBackPressed();
        } else if (id == R.id.action_settings) {
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", categoryIndex);
            bundle.putInt("category_type", categoryType);
            ActivityLauncher.openMaterialCategorySettings(this, bundle);
        } else {
            if (id == R.id.action_search){
                MobclickAgent.onEvent(this,"GIF_CLICK_ADD_LOCAL_CHOOSE");
                pickLocalGif();
            }else if (id == R.id.action_ad){
                // The flag is stored before invalidateOptionsMenu so that the rebuilt menu already
                // shows the second gift icon.
                UserInfoPrefs.setMaterialAdWall(this, true);
                MaterialCategoryActivity.this.invalidateOptionsMenu();
                trackFeaturedAppsClick();
                openMobvistaWall();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs a non-null data Intent, so a result without data is ignored even when
        // its code matches.
        if (data != null) {
            // Code 8 carries apply_new_theme_id. When opened from the editor, the data goes back
            // unchanged. Otherwise a new EditorChooseActivityTab starts with that id (default 0),
            // and MaterialActivity is also finished through ActivityTracker.
            if (resultCode == 8) {
                if (isFromEditPage){
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_theme_id", data.getIntExtra("apply_new_theme_id", 0));
                    setResult(8,data);
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.setClass(this, EditorChooseActivityTab.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtra("apply_new_theme_id", data.getIntExtra("apply_new_theme_id", 0));
                    startActivity(intent);
                    finish();
                    ActivityTracker.getInstance().finishActivity(MaterialActivity.class);
                }
            } else if (resultCode == 10) {
                // Codes 10, 9 and 15 are forwarded only when categoryType is 1; with any other
                // type they are dropped and the activity stays open. Code 10 returns a fresh
                // Intent holding only apply_new_material_id.
                if (categoryType == 1){
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", data.getIntExtra("apply_new_material_id", 0));
                    setResult(10,intent);
                    finish();
                }
            } else if (resultCode == 9){
                if (categoryType == 1){
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", data.getIntExtra("apply_new_material_id", 0));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            } else if (resultCode == 1) {
                // Code 1 is passed back unchanged under its own code, whatever the category type.
                setResult(1,data);
                finish();
            } else if (resultCode == 15){
                if (categoryType == 1){
                    Intent intent = new Intent();
                    intent.putExtra("gif_path", data.getStringExtra("gif_path"));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 22){
                // Request code 22 is the local GIF chooser from pickLocalGif, and its result goes
                // to the caller as RESULT_OK with the picked content in data.
                setResult(Activity.RESULT_OK, data);
                finish();
            }else if (!"".equals(categoryTag) && resultCode == 1){
                setResult(1,data);
                finish();
            }
        }
    }

    /**
     * FragmentPagerAdapter reuses fragments it has already added, so getItem is only called for a
     * position that has not been built yet.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment returnFragment = null;

            // Each position maps to one fragment class, and position 0 is the only one built
            // without categoryType.
            switch (position) {
                case 0:
                    returnFragment = new MaterialThemeFragment2(MaterialCategoryActivity.this, 1, umPushOpen);
                    break;
                case 1:
                    returnFragment = MaterialMusicCategoryFragment.newInstance(MaterialCategoryActivity.this, 0, umPushOpen, categoryType);
                    break;
                case 2:
                    returnFragment = MaterialFxCategoryFragment.newInstance(MaterialCategoryActivity.this, 0, umPushOpen, categoryType);
                    break;
                case 3:
                    returnFragment = new MaterialThemeFragment(MaterialCategoryActivity.this, 0, umPushOpen, categoryType);
                    break;
                case 4:
                    giphyFragment = new GiphyFragment(MaterialCategoryActivity.this,categoryType, umPushOpen,handler);
                    returnFragment = giphyFragment;
                    break;
                case 5:
                    returnFragment = new MaterialStickerFragment3(MaterialCategoryActivity.this, 0, umPushOpen, categoryType);
                    break;
                case 6:
                    returnFragment = MaterialSoundsFragment.newInstance(MaterialCategoryActivity.this, 1, umPushOpen, categoryType);
                    break;
                case 7:
                    returnFragment = new MaterialFontFragment(MaterialCategoryActivity.this, 1, umPushOpen, categoryType);
                    break;
                // A position outside 0 to 7 yields null, which cannot happen while pageCount stays
                // 8.
                default:
                    break;
            }
            return returnFragment;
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

    /**
     * Opens a chooser for any app that can return an openable GIF; the pick comes back to
     * onActivityResult under request code 22.
     */
    private void pickLocalGif() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/gif");

        Intent chooserIntent = Intent.createChooser(pickIntent, getString(R.string.choose_other_sticker_localapp));
        startActivityForResult(chooserIntent, 22);
    }

    /**
     * Loads the default wall properties for the configured unit id, replaces its backgrounds,
     * colours, button and loading layout with this app's resources, then launches the wall.
     */
    private void openMobvistaWall(){
        final Map<String, Object> properties = MvWallHandler.getWallProperties(VideoEditorApplication.mobvistaWallUnitId);
        properties.put("wall_title_background_id",R.drawable.actionbar_bgcolor);
        properties.put("wall_main_background_id",R.color.vsc_default_bg_color);
        properties.put("wall_tab_background_id",R.color.theme_bg_color);
        properties.put("wall_tab_line_background_id",R.color.colorAccent);
        properties.put("wall_button_background_id",R.drawable.btn_download_material);
        properties.put("wall_load_id",R.layout.mobvista_wall_click_loading_custom);
        MvWallHandler wallHandler = new MvWallHandler(properties, this);
        wallHandler.startWall();
    }

    /**
     * Logs one analytics event per tap, chosen by categoryIndex and by whether categoryType is 0
     * or any other value. For example, index 2 with type 0 gives
     * MATERIAL_STORE_EFFECTS_CLICK_FEATURED_APPS, while with type 1 it gives
     * EDIT_EFFECTS_CLICK_FEATURED_APPS. An index outside 0 to 7 logs nothing.
     */
    private void trackFeaturedAppsClick(){
        if (categoryIndex == 0){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_THEME_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "EDIT_THEME_CLICK_FEATURED_APPS");
            }
        }else if (categoryIndex == 2){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_EFFECTS_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "EDIT_EFFECTS_CLICK_FEATURED_APPS");
            }
        }else if (categoryIndex == 1){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_MUSIC_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "EDIT_MUSIC_CLICK_FEATURED_APPS");
            }
        }else if (categoryIndex == 3){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_TEXTSTYLE_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "EDIT_TEXTSTYLE_CLICK_FEATURED_APPS");
            }
        }else if (categoryIndex == 4){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_GIPHY_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "");
            }
        }else if (categoryIndex == 5){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_STICKER_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "EDIT_STICKER_CLICK_FEATURED_APPS");
            }
        }else if (categoryIndex == 6){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_SOUNDEFFECTS_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "EDIT_SOUNDEFFECTS_CLICK_FEATURED_APPS");
            }
        }else if (categoryIndex == 7){
            if (categoryType == 0) {
                MobclickAgent.onEvent(this, "MATERIAL_STORE_FONT_CLICK_FEATURED_APPS");
            }else {
                MobclickAgent.onEvent(this, "EDIT_FONT_CLICK_FEATURED_APPS");
            }
        }
    }

}
