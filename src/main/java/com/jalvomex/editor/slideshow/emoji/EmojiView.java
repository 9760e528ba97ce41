/*
 * Builds an emoji and sticker picker: an icon tab strip over a ViewPager whose pages are grids.
 * initViews fills pages with one descriptor per page, each holding an "itemList" and a "type"
 * code: 3 for the user's added stickers, 2 for recents, 0 for built-in emoji arrays and 1 for
 * downloaded sticker packages read from the database. It then builds one GridView per descriptor
 * at the same index and hands them to the inner pager adapter. Cell taps go through click
 * listeners to the registered EmojiEventListener and into comma-separated lists in
 * SharedPreferences, which are reloaded into the affected grid's adapter. Page changes tell the
 * image loader which paths to keep cached and save the last tab.
 */
package com.jalvomex.editor.slideshow.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welriren.Ad;
import com.mobvista.msdk.out.Campaign;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.ActivityLauncher;
import com.jalvomex.editor.slideshow.activity.EmojiSettingActivity;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiduAdStickerSelect;
import com.jalvomex.editor.slideshow.ads.BatMobiStickerSelect;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForStickerSelect;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.bean.AdAppInfo;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.gsonentity.ItemGList;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MyViewPagerEmoji;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inflates emoji_layout into itself, so this LinearLayout is the root of every picker view it
 * later looks up.
 */
public class EmojiView extends LinearLayout {
	private final String logTag = "EmojiView";
	/**
	 * Indexed by tab index; the page loop reads only indices 2 and 3, because tabs 0 and 1 load
	 * their items from preferences and the loop stops at navigationIcons.length.
	 */
	private final static int[] categoryArrayIds = {R.array.emoji_add_sticker,R.array.emoji_recent,R.array.emoji_face,
		R.array.emoji_text,R.array.emoji_setting
	};
	/**
	 * Built-in tab icons; the array length sets how many built-in pages come before the downloaded
	 * packages (four here, so packages start at page 4).
	 */
	private int[] navigationIcons ;
	private PagerSlidingTabStrip tabStrip;
	LayoutInflater inflater;
	private MyViewPagerEmoji pager;
	private boolean initialized;
	/**
	 * Keyed by page index 0..N-1, matching the positions in gridViews and tabItems; type 1
	 * descriptors also carry "materialId" for building file paths.
	 */
	private Map<Integer,Map<String, Object>> pages;
	private int tabIndex;
	private EmojiEventListener eventListener;
	private SharedPreferences prefs;
	private ImageLoader stickerLoader;
	/**
	 * One grid per page at the same index as pages; the grids for pages 0 and 1 sit inside
	 * addStickerLayout and recentLayout rather than directly in the pager.
	 */
	private ArrayList<GridView> gridViews;
	private EmojiPagerAdapter pagerAdapter;
	private int screenWidth;
	/**
	 * Per page, either an Integer drawable id for a built-in tab or a String file path to a
	 * package icon; the tab strip gets these through getPageIcon.
	 */
	private ArrayList<Object> tabItems;
	/**
	 * Set by emojiLongClick and cleared by the next click or a touch cancel, so the click that
	 * ends a long press is not taken as a selection.
	 */
	private boolean suppressClick;//是长按么
	private FrameLayout addStickerLayout;
	private FrameLayout recentLayout;
	private View noRecentView;
	private RelativeLayout settingLayout;
	private RelativeLayout addEmojiLayout;
	private Context context;
	private ImageView newEmojiIcon;
	/**
	 * Holds the "need_update" and "is_never_click" flags that storeClickListener clears when the
	 * store entrance is tapped.
	 */
	private SharedPreferences materialPrefs;
	
	/**
	 * 广告相关
	 */
	private boolean hasAds = false;
	private List<AdAppInfo> adAppInfos = new ArrayList<AdAppInfo>();
	/**
	 * FACEBOOK ADS
	 */
	private List<NativeAd> fbNativeAds = new ArrayList<NativeAd>();
	
	/**
	 * Cell sizes in getView are divided from screenWidth, which stays 0 until setScreenWidth is
	 * called, so the host must call it before the grids lay out.
	 */
	public EmojiView(Context cont){
		super(cont);
		context = cont;
		initialized = false;
		// hasAds is decided here from the three ad sources, and again on each refresh.
		if(FaceBookNativeAdForStickerSelect.getInstace().isLoaded()||BaiduAdStickerSelect.getInstance().isLoaded()||BatMobiStickerSelect.getInstance().isLoaded()){
			hasAds = true;
		}else{
			hasAds = false;
		}
		initViews();
	}
	
	/**
	 * The first call inflates the layout and wires fixed views; every call, including those from
	 * refresh, rebuilds the descriptors, grids, tab items and pager adapter from current data.
	 */
	private void initViews(){
		if(!initialized){
			// Private store for "recent_remoji", "user_addsticker_emoji" and "last_tab", all read
			// and written by the methods below.
			prefs = getContext().getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE);
			
			inflater = LayoutInflater.from(getContext());
			// Passing this as root attaches the inflated tree to this view, so the returned layout
			// is this view itself.
			View layout = inflater.inflate(R.layout.emoji_layout, this);
			addEmojiLayout = (RelativeLayout) layout.findViewById(R.id.rl_add_emoji);
			addEmojiLayout.setOnClickListener(storeClickListener);
			newEmojiIcon = (ImageView) layout.findViewById(R.id.iv_new_emoji_emoji_layout);
			settingLayout=((RelativeLayout)findViewById(R.id.rl_setting_emoji));
			settingLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ActivityLauncher.start(context, EmojiSettingActivity.class);
				}
			});
			materialPrefs = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info",Context.MODE_PRIVATE);
			tabStrip = (PagerSlidingTabStrip) layout.findViewById(R.id.emojis_tab);
			pager = (MyViewPagerEmoji) layout.findViewById(R.id.emojis_pager);
		}
		// New lists on each call, so a refresh drops the old grids instead of appending to them.
		gridViews = new ArrayList<GridView>();
		// The loader survives refreshes, so its cache is kept across rebuilds.
		if(stickerLoader  == null)
			stickerLoader = new ImageLoader(context);
		//创建tabItem
		pages = new HashMap<Integer, Map<String,Object>>();
		tabItems = new ArrayList<Object>();
		navigationIcons= 
			new int[]{
				R.drawable.emoji_add_sticker_navigation,
				R.drawable.emoji_recent_navigation,
				R.drawable.emoji_face_navigation,
				R.drawable.emoji_text_navigation
		};
		// Next free page key; built-in pages take keys 0 to 3 and each kept package takes the
		// following key.
		int pagerNum = 0;
		for(int i=0; i<navigationIcons.length; i++){
			tabItems.add(navigationIcons[i]);
			String[] items;
			// Both loaders are called with listenRefresh true, so they only read preferences;
			// their refresh branch indexes gridViews, which is still empty at this point.
			if(i == 0)
				items = loadUserStickers(true,true);
			else if(i==1)
				items = loadRecentEmojis(true);
			else
				//显示系统自带的各个表情
				items = getResources().getStringArray(categoryArrayIds[i]);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("itemList", items);
			// Type codes shared with EmojiGridAdapter and onPageSelected: 3 add-sticker page, 2
			// recents, 0 built-in emoji.
			if(i == 0)
				data.put("type", 3);
			else if(i==1)
				data.put("type", 2);
			else
				data.put("type", 0);
			pages.put(pagerNum,data);
			pagerNum++;
		}
		
		// Type 1 materials are the downloaded sticker packages, one page each.
		List<Material> materials = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(1);
		
		int packageSize = navigationIcons.length -3;
		packageSize = packageSize + materials.size();
		Gson gson = new Gson();
		for(int i = 0; i < materials.size(); i++){
			// 没有item_list的素材从数据库中删除
			if(materials.get(i).getItemlist_str() == null||materials.get(i).getItemlist_str().trim().length()<=0){
				VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(materials.get(i).getId());
				continue;
			}
			String materialIcon=materials.get(i).getMaterial_icon();
			int material_id=materials.get(i).getId();
			// Icon path is the material dir, then "<id>material", then the icon URL's tail from
			// its last '/'; id 42 with ".../a/icon.png" gives <dir>/42material/icon.png.
			// material_icon must contain a '/', or lastIndexOf gives -1 and substring throws.
			tabItems.add(FileManager.getMaterialDir()+File.separator+material_id+"material"+materialIcon.substring(materialIcon.lastIndexOf("/"), materialIcon.length()));
			Map<String, Object> data = new HashMap<String, Object>();
			// Gson parses the stored JSON into a List<ItemGList>; the grid adapter keeps this same
			// list and may insert into it.
			data.put("itemList",gson.fromJson(materials.get(i).getItemlist_str(), new TypeToken<List<ItemGList>>() {
			}.getType()));
			data.put("materialId", material_id);
			data.put("type", 1);
			pages.put(pagerNum, data);
			pagerNum++;
		}
		
		//页面
		for(int i=0; i<tabItems.size(); i++){
			
			// The offset is the page index minus 2, so pages 0 and 1 get -1 and -2 and page 2 gets
			// 0; the adapter only considers ads when the offset is at least 0.
			EmojiGridAdapter adapter;
			if(i == 0)
				adapter = new EmojiGridAdapter(getContext(), pages.get(i), i-2);
			else
				adapter = new EmojiGridAdapter(getContext(), pages.get(i), i-2);
			
			// Inflated without a parent; the grid is attached later, either to a wrapper layout
			// below or to the pager by instantiateItem.
			GridView emojiGrid = (GridView) inflater.inflate(R.layout.emoji_gridview, null);
			// A transparent selector hides the grid's default press highlight.
			emojiGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			emojiGrid.setAdapter(adapter);
			gridViews.add(emojiGrid);
			
			// The add-sticker page gets no long-press handling and no touch forwarding to the
			// listener.
			if(i!=0){
				emojiGrid.setOnItemLongClickListener(emojiLongClick);
				emojiGrid.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A cancelled gesture clears suppressClick; returning false leaves the
						// grid free to handle scrolling and clicks itself.
						if(event.getAction() == MotionEvent.ACTION_CANCEL)
							suppressClick = false;
						if(eventListener != null)
							eventListener.onEmojiTouch(v, event);
						return false;
					}
				});
			}
			
			// Pages 0 and 1 are wrapped in their own layouts, which instantiateItem adds in place
			// of the bare grids; every page from 2 on uses emojiItemClick.
			if(i == 0){
				emojiGrid.setOnItemClickListener(addStickerItemClick);
				addStickerLayout = (FrameLayout) inflater.inflate(R.layout.emoji_add_sticker, null);
				addStickerLayout.addView(emojiGrid);
			}else if(i == 1){
				emojiGrid.setOnItemClickListener(recentItemClick);
				recentLayout = (FrameLayout) inflater.inflate(R.layout.emoji_recent, null);
				noRecentView = recentLayout.findViewById(R.id.no_recent_emoji);
				recentLayout.addView(emojiGrid);
			}else if(i == tabItems.size() - 1)
				emojiGrid.setOnItemClickListener(emojiItemClick);
			else
				emojiGrid.setOnItemClickListener(emojiItemClick);
		}
		
		//创建最近表情
		loadRecentEmojis(false);
		
		//创建ViewPager
		if(pager != null)
			pager.removeAllViews();
		// A fresh adapter on every build makes the pager query getCount and the rebuilt views
		// again; the old child views are removed just before this.
		pagerAdapter = new EmojiPagerAdapter();
		pager.setAdapter(pagerAdapter);
				
		// The page listener is registered through the tab strip rather than directly on the pager.
		tabStrip.setOnPageChangeListener(pageChangeListener);
		tabStrip.setViewPager(pager);
		// On a rebuild the pager ends on page 0 without animation; on the first build it restores
		// the saved tab, and the support ViewPager clamps an index past the last page.
		if(initialized){
			pager.setCurrentItem(prefs.getInt("last_tab", 0));
			pager.setCurrentItem(0, false);
		}else{
			pager.setCurrentItem(prefs.getInt("last_tab", 0));
		}
		// Set only after the first full pass, so later calls skip inflation and view lookup.
		initialized = true;
	}

	/**
	 * Keeps a comma-separated, oldest-first history: it removes the latest earlier copy, appends
	 * the entry at the end and caps the list at 32. Type 0 entries are stored with a "t0" prefix.
	 * Example: stored "a,t0x," plus type 0 "x" removes "t0x" and appends it again, giving
	 * "a,t0x,".
	 */
	private void addToRecent(String emoji, int type){
		String remojis = prefs.getString("recent_remoji", null);
		if(!TextUtils.isEmpty(remojis)){
			List<String> list=Arrays.asList(remojis.split(","));
			List<String> recentList=new ArrayList<String>(list);
			int len=recentList.size();
			// Scans from the newest end and removes only the first match found, then stops.
			for(int i=len-1;i>=0;i--){
				if(type==0){
					if(recentList.get(i).equals("t0"+emoji)){
						recentList.remove(i);
						break;
					}
				}else if(recentList.get(i).equals(emoji)){
						recentList.remove(i);
						break;
				}
				
			}
			
			
			if(type==0){
				recentList.add("t0"+emoji);
			}else if(type==1){
				recentList.add(emoji);
			}else if(type==2){
				recentList.add(emoji);
				Logger.logInfo(logTag, "addRecent===>"+remojis);
			}
			// At most one entry was added, so dropping index 0 once keeps the list at 32 or fewer.
			if(recentList.size() > 32) 
				recentList.remove(0); 
			StringBuilder str = new StringBuilder();
			for (String s : recentList) {
				str.append(s).append(",");
			}
			remojis = str.toString();
		}
		else{
			//如果没有存emoji
			if(type==0){
				remojis="t0"+emoji+",";
			}else if(type==1){
				remojis=emoji+",";
			}else if(type==2){
				if(emoji.substring(0, 2).equals("t0"))
					remojis = "t0"+emoji+",";
				else
					remojis = emoji+",";
				Logger.logInfo(logTag, "addRecent===>"+remojis);
			}
		}
		// commit writes synchronously, so the reload on the next line reads the new value.
		prefs.edit().putString("recent_remoji", remojis).commit();
		loadRecentEmojis(false);
	}

	/**
	 * With listenRefresh true it only parses and returns; with false it also replaces page 1's
	 * descriptor, pushes it into that grid's adapter and hides the no-recent view. Entries
	 * starting with "4" are dropped and the rest are returned newest first.
	 */
	private String[] loadRecentEmojis(boolean listenRefresh){
		String remojis = prefs.getString("recent_remoji", null);
		
		String[] items;
		if(!TextUtils.isEmpty(remojis)){
			String[] temp = remojis.split(",");
			String recent = "";
			for(int i=0;i<temp.length;i++){
				// Example: stored "t0a,b,4c," becomes "t0a,b," and then the items [t0a, b].
				if(temp[i].substring(0, 1).equals("4"))
					continue;
				recent += temp[i]+",";
			}
			items = recent.split(",");
			// Arrays.asList is backed by the array, so reversing the list reverses items in place;
			// [t0a, b] becomes [b, t0a].
			Collections.reverse(Arrays.asList(items));
			
			if(!listenRefresh){
				noRecentView.setVisibility(View.GONE);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("itemList", items);
				data.put("type", 2);
				// Replacing the descriptor keeps onPageSelected in step with what the grid shows.
				pages.put(1,data);
				EmojiGridAdapter adapter = (EmojiGridAdapter) gridViews.get(1).getAdapter();
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}
		}else{
			items = new String[0];
		}
		return items;
	}

	
	/**
	 * The first two stored entries are "fixed1" placeholders for the two fixed cells. An empty
	 * store is seeded with them and saved. A list shorter than two falls back to the placeholders
	 * without being saved.
	 */
	private String[] loadUserStickers(boolean listenRefresh,boolean listenViewPager){
		String remojis = prefs.getString("user_addsticker_emoji", "");
		if(TextUtils.isEmpty(remojis)){
			remojis = "fixed1,fixed1,";
			prefs.edit().putString("user_addsticker_emoji", remojis).commit();
		}
		String[] items = remojis.split(",");
		if(items.length<2)
			items = new String[]{"fixed1","fixed1"};
		
		// The refresh branch needs gridViews built, so it runs only after initViews has created
		// the page 0 grid.
		if(!listenRefresh){
			noRecentView.setVisibility(View.GONE);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("itemList", items);
			data.put("type", 3);
			pages.put(0,data);
			
			EmojiGridAdapter adapter = (EmojiGridAdapter) gridViews.get(0).getAdapter();
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}
		
		return items;
	}

	/**
	 * Rebuilds the list: it drops empty entries and earlier copies of the sticker, forces the
	 * first two slots to "fixed1" and inserts the sticker right after them. Example:
	 * "fixed1,fixed1,a,b," plus "c" gives "fixed1,fixed1,c,a,b,".
	 */
	public void addUserSticker(String emoji,int type) {
		String remojis = prefs.getString("user_addsticker_emoji", "");
		String items []= remojis.split(",");
		if(items.length<2)
			items = new String[]{"fixed1","fixed1"};
		List<String> list= Arrays.asList(items);
		List<String> recentList=new ArrayList<String>(list);
		
		
	
		StringBuilder str = new StringBuilder();
		// Counts entries written, including the inserted sticker; the loop stops before writing a
		// 34th, so the result holds at most 33 entries.
		int index=0;
		for (String s : recentList) {
			if(s.equals(emoji)||TextUtils.isEmpty(s)){
				continue;
			};
			// 前两个位置固定为拍照和选图
			String value = index<2 ? "fixed1" : s;
			index++;
			if(index>=34)
				break;
			str.append(value).append(",");
			// Inserting right after the second placeholder puts the newest sticker at grid
			// position 2.
			if(index==2){
				str.append(emoji).append(",");
				index++;
			}
			
		}
		remojis=str.toString();
		
	
		prefs.edit().putString("user_addsticker_emoji", remojis).commit();
		loadUserStickers(false,true);
	}
	
	
	/**
	 * Keeps the first two entries as they are and drops every later entry equal to the path, not
	 * just the first. A store with fewer than two entries is reset to the two placeholders.
	 */
	public void removeUserSticker(String deleteEmojiPath) {
		String remojis = prefs.getString("user_addsticker_emoji", "");
		List<String> recentList=new ArrayList<String>();
		String items []= remojis.split(",");
		if(items.length<2){
			recentList.add("fixed1");
			recentList.add("fixed1");
		}else{
			for(int i=0;i<items.length;i++){
				String str=items[i];
				if(i<2||!str.equals(deleteEmojiPath)){
					recentList.add(items[i]);
				}
			}
		}
		
		StringBuilder str = new StringBuilder();
		for (String s : recentList) {
			str.append(s).append(",");
		}
		remojis=str.toString();
		
	
		// The change is saved before the reload, which re-reads the store and updates page 0.
		prefs.edit().putString("user_addsticker_emoji", remojis).commit();
		loadUserStickers(false,true);
	}

	public void setEventListener(EmojiEventListener li){
		this.eventListener = li;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	
	/**
	 * This context is used for launching screens and analytics events; inflation uses
	 * getContext().
	 */
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * onEmojiSelected receives 0 for built-in emoji, 1 for stickers and 2 for recent-page picks.
	 * Page 0 calls onCategorySelected with (true, 1, 3) for its first cell and (true, 2, 3) for
	 * its second.
	 */
	public interface EmojiEventListener{
		public void onEmojiTouch(View v, MotionEvent event);
		public void onItemLongPress(AdapterView<?> parent, View v, int position, long id);
		public void onCategorySelected(Boolean isOnly,int type,int index);
		public void onEmojiSelected(String emojiCode ,int type);//点击emoji时会触发
	}

	/**
	 * Serves the prebuilt views instead of creating them: instantiateItem attaches the stored view
	 * and returns it as the page key, and isViewFromObject compares identity. Tab icons come
	 * straight from tabItems.
	 */
	private class EmojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		@Override
		public void destroyItem(ViewGroup container, int paramInt, Object paramObject) {
			Logger.logError("destroyItem","paramInt为"+paramInt);
			// Pages 0 and 1 are present as their wrapper layouts, so those are what get removed.
			if(paramInt==0){
				((MyViewPagerEmoji) container).removeView(addStickerLayout);
			}else if(paramInt==1){
					((MyViewPagerEmoji) container).removeView(recentLayout);
			}else{
				// The bounds check covers a position left over from before a refresh shrank
				// gridViews.
				if(paramInt < gridViews.size()){
					((MyViewPagerEmoji) container).removeView((View)gridViews.get(paramInt));
				}else{
					Logger.logError("destroyItem", "paramInt=mGridViews.size()为"+paramInt);
					Logger.logError("destroyItem", "mGridViews.size()为"+paramInt);
				}
			}
		}

		@Override
		public int getCount() {
			return gridViews.size();
		}

		@Override
		public Object getPageIcon(int position) {
			return tabItems.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object paramObject) {
			return view == paramObject;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logger.logError("instantiateItem", "position为"+position);
			View converView= null;
			if(position == 0){
				converView = addStickerLayout;
				((MyViewPagerEmoji) container).addView(addStickerLayout);
			}else if(position==1){
				converView = recentLayout;
				((MyViewPagerEmoji) container).addView(recentLayout);
			}
			else{
				converView = gridViews.get(position);
				// A view can have only one parent, so any earlier parent is emptied before the
				// grid is added here.
				ViewGroup parentView = (ViewGroup)converView.getParent();
				if(parentView != null){
					Logger.logError("instantiateItem", "parent不为空");
                    parentView.removeAllViews();
                }
				((MyViewPagerEmoji) container).addView((GridView)converView);

			}
			// The returned view doubles as the page key checked by isViewFromObject.
			return converView;
		}
	}
	
	/**
	 * Positions 0 and 1 are the two fixed action cells and report a category. Any other cell
	 * re-selects a saved sticker, reports it as type 1 and moves it to position 2 through
	 * addUserSticker. The adapter is then told to redraw.
	 */
	private AdapterView.OnItemClickListener addStickerItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(position==0){
				eventListener.onCategorySelected(true, 1, 3);
			}else if(position==1){
				eventListener.onCategorySelected(true, 2, 3);
			}else{
				// Reads the per-cell map that getView stored under the view's own id.
				String emoji = ((Map<String, String>) v.getTag(v.getId())).get("emoji");
				Logger.logError("emoji", emoji);
				if(eventListener != null)
					eventListener.onEmojiSelected(emoji,1);
				addUserSticker(emoji,3);
			}
			((EmojiGridAdapter) gridViews.get(0).getAdapter()).notifyDataSetChanged();
			
		}
	};
	
	/**
	 * Used by every page from 2 on. The "type" in the cell's map picks the branch: type 0 is
	 * reported as 0 and saved to recents with a "t0" prefix, type 1 is reported as 1 and saved
	 * unprefixed.
	 */
	private AdapterView.OnItemClickListener emojiItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(suppressClick){
				suppressClick = false;
			}else{
				Map<String, Integer> data = (Map<String, Integer>) v.getTag(v.getId());
				switch(data.get("type")){
				case 0://表情
					// While hasAds is set, a tap on position 0 is left alone because that position
					// can hold the ad cell.
					if(position == 0&&hasAds){
						
					}else{
						String emoji = ((Map<String, String>) v.getTag(v.getId())).get("emoji");
						if(eventListener != null)
							eventListener.onEmojiSelected(emoji ,0);
						addToRecent(emoji, 0);
					}
					break;
				case 1://贴纸
					if(position == 0&&hasAds){
						
					}else{
						String emoji = ((Map<String, String>) v.getTag(v.getId())).get("emoji");
						Logger.logError("emoji", emoji);
						if(eventListener != null)
							eventListener.onEmojiSelected(emoji,1);
						addToRecent(emoji, 1);
						
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Set directly on cell layouts in getView when hasAds is set. It acts like emojiItemClick but
	 * has no position check, since a View click carries no position.
	 */
	private OnClickListener emojiClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(suppressClick){
				suppressClick = false;
			}else{
				Map<String, Integer> data = (Map<String, Integer>) v.getTag(v.getId());
				switch(data.get("type")){
				case 0://表情
					String emoji = ((Map<String, String>) v.getTag(v.getId())).get("emoji");
					if(eventListener != null)
						eventListener.onEmojiSelected(emoji ,0);
					addToRecent(emoji, 0);
					break;
				case 1://贴纸
					emoji = ((Map<String, String>) v.getTag(v.getId())).get("emoji");
					Logger.logError("emoji", emoji);
					if(eventListener != null)
						eventListener.onEmojiSelected(emoji,1);
					addToRecent(emoji, 1);
					break;
				}
			}
		}
	};
	
	/**
	 * Passes the stored string unchanged, so a "t0" prefix survives. addToRecent then moves the
	 * entry to the end of the stored list, which is the top of this newest-first page.
	 */
	private AdapterView.OnItemClickListener recentItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(suppressClick){
				suppressClick = false;
			}else{
				String emoji = ((Map<String, String>) v.getTag(v.getId())).get("emoji");
				if(eventListener != null)
					eventListener.onEmojiSelected(emoji ,2);
				Logger.logError("click recent emoji", emoji);
				addToRecent(emoji,2);
			}
		}
	};
	
	/**
	 * Returning false leaves the long press unconsumed, so the grid can still deliver a click on
	 * release; setting suppressClick makes the click handlers ignore that click.
	 */
	private AdapterView.OnItemLongClickListener emojiLongClick = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			suppressClick = true;
			if(eventListener != null)
				eventListener.onItemLongPress(parent,v, position, id);
			return false;
		}
	};
	
	/**
	 * Feeds one page's grid. The list field depends on type: emojiStrings for types 0, 2 and 3,
	 * materials for type 1. When an ad is shown, an "appad" placeholder is put at position 0 and
	 * getView draws the ad there.
	 */
	private class EmojiGridAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Map<String, Object> itemData;
		private String[] emojiStrings;
		private int itemType;
		/**
		 * Page index minus 2; negative on pages 0 and 1. It gates ads and is appended to the
		 * string tags on each cell.
		 */
		private int positionOffset;
		private List<ItemGList> materials;
		private Campaign campaign;
		private Ad batMobiAd = null;
		private boolean adPending=true;
		/**
		 * True only when a placeholder was inserted at position 0 for an ad.
		 */
		private boolean showAd=false;
		
		/**
		 * Picks the item list by type and, on type 0 and 1 pages, may reserve position 0 for an
		 * ad, which changes both getCount and the item positions.
		 */
		@SuppressWarnings("unchecked")
		public EmojiGridAdapter(Context context, Map<String, Object> data, int offset) {
			inflater = LayoutInflater.from(context);
			this.itemData = data;
			itemType = (Integer) itemData.get("type");
			this.positionOffset = offset;
			if(itemType == 0)
				emojiStrings = (String[]) itemData.get("itemList");
			else if(itemType == 1)
				materials = (List<ItemGList>) itemData.get("itemList");
			else if(itemType == 2)
				emojiStrings = (String[]) itemData.get("itemList");
			else if(itemType == 3)
				emojiStrings = (String[]) itemData.get("itemList");
			
			//初始化广告
			if(itemType == 0||itemType==1){
				// Sources are checked in a fixed order and only the first that reports loaded is
				// consulted, on pages with offset at least 0 and while adPending is still true.
				if (BaiduAdStickerSelect.getInstance().isLoaded()) {
					if (offset >= 0 && adPending) {
						showAd=false;
						if(showAd==false)
						{
							showAd=false;
						}
						else
						{
							showAd=true;
							BaiduAdStickerSelect.getInstance().setIsLoaded(false);
						}
					}
				}
				else if(FaceBookNativeAdForStickerSelect.getInstace().isLoaded()){
					if(offset >= 0&&adPending){
						showAd = false;
						if(showAd)
						{
							showAd=true;
							
						}
						else
						{
							showAd=false;
						}
						
					}
				}
				else if(BatMobiStickerSelect.getInstance().isLoaded()) {
					if (offset >= 0 && adPending) {
						// Takes one ad; adPending goes false, so this adapter never takes a
						// second, and showAd records whether an ad was returned.
						batMobiAd = BatMobiStickerSelect.getInstance().getNextNativeAd();
						adPending = false;
						if (batMobiAd == null){
							showAd = false;
						}else{
							showAd = true;
						}
					}
				}
				
				if(showAd){
					if(itemType == 1){
						if(materials != null){
							ItemGList itemGList = new ItemGList();
							itemGList.setItem_name("appad");
							// Inserts into the same list held by the page descriptor, so
							// onPageSelected and getView both see the placeholder.
							materials.add(0, itemGList);
						}
					}else{
						if(emojiStrings != null){
							// Rebuilds the array with "appad" first by joining and splitting: [a,
							// b] becomes "appad,a,b" and then [appad, a, b].
							String em = "appad"; 
							List<String> list=Arrays.asList(emojiStrings);
							for(int i=0;i<list.size();i++){
								em +="," + list.get(i);
							}
							emojiStrings = em.split(",");
						}
					}
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		public void setData(Map<String, Object> data){
			this.itemData = data;
			itemType = (Integer) itemData.get("type");
			if(itemType == 0)
				emojiStrings = (String[]) itemData.get("itemList");
			else if(itemType == 1)
				materials = (List<ItemGList>) itemData.get("itemList");
			else if(itemType == 2)
				emojiStrings = (String[]) itemData.get("itemList");
			else if(itemType == 3)
				emojiStrings = (String[]) itemData.get("itemList");
		}

		@Override
		public int getCount() {
			int count;
			if(itemType == 0)
				count = emojiStrings.length;
			else if(itemType == 1)
				count = materials.size();
			else if(itemType == 2)
				count = emojiStrings.length;
			else if(itemType == 3)
				count = emojiStrings.length;
			else
				count = 0;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return this.itemData.get("itemList");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CellHolder holder;
			if(convertView == null){
				holder = new CellHolder();
				convertView = EmojiView.this.inflater.inflate(R.layout.emoji_cell, null);
				holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_emoji_item);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_emoji_item);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_emoji_del);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_emoji_item);
				holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_emoji_item);
				holder.adIcon = (ImageView) convertView.findViewById(R.id.iv_ad_emoji_item);
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth/5, screenWidth/5));			
				FrameLayout.LayoutParams temp = new FrameLayout.LayoutParams(screenWidth/12,screenWidth/12);
				temp.setMargins(screenWidth/51, screenWidth/51, 0, 0);
				holder.newIcon.setLayoutParams(temp);
				
				
				// These plain string tags are separate from the id-keyed tags set at the end of
				// this method; setTag(Object) and setTag(int, Object) do not overwrite each other.
				holder.itemLayout.setTag("fl_emoji_item"+positionOffset);
				holder.image.setTag("iv_emoji_item"+positionOffset);
				convertView.setTag(holder);
			}else
				holder = (CellHolder) convertView.getTag();
			
			// Only position 0 on a type 0 or 1 page with both flags set shows the ad marker; all
			// other cells hide the ad name and marker.
			if(hasAds&&showAd){
				if(itemType == 0||itemType==1){
					if(position == 0){
						holder.image.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/5, screenWidth/5));
						holder.adName.setVisibility(View.GONE);
						holder.adIcon.setVisibility(View.VISIBLE);
					}else{
						holder.image.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/5, screenWidth/5));
						holder.adName.setVisibility(View.GONE);
						holder.adIcon.setVisibility(View.GONE);
					}
				}else{
					holder.image.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/5, screenWidth/5));
					holder.adName.setVisibility(View.GONE);
					holder.adIcon.setVisibility(View.GONE);
				}
			}else{
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/5, screenWidth/5));
				holder.adName.setVisibility(View.GONE);
				holder.adIcon.setVisibility(View.GONE);
			}
			//save each item's value
			final  Map<String, Object> data = new HashMap<String, Object>();
			data.put("type", itemType);
			if(itemType == 3&&position>1)//更改添加表情页面头两个不需要删除按钮，否则显示删除按钮
			{ 
				
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.deleteIcon.setVisibility(View.GONE);
			}
			
			// Built-in emoji strings are passed to the loader as they are, as the image source.
			if(itemType == 0){
				String emoji = emojiStrings[position];
				// The ad cell shows the ad's icon and name and registers the cell with the ad
				// object; without an ad it falls back to a normal cell.
				if(position == 0&&hasAds&&showAd&&positionOffset >= 0){
					if (0== 0) {
						if(FaceBookNativeAdForStickerSelect.getInstace().isLoaded()){
							stickerLoader.displayImage(emoji,holder.image,"sticker_small_inner");
							if(hasAds)
								holder.itemLayout.setOnClickListener(emojiClickListener);
							
						}else if(BatMobiStickerSelect.getInstance().isLoaded()){
							if(batMobiAd!=null){
								MobclickAgent.onEvent(context,"ADS_STICKER_BATMOBI_SHOW");
								// Display options cache the icon in memory and on disk and decode
								// it as RGB_565.
								com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
								VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(),holder.image,options);
								holder.adName.setText(AdUtil.showAdNametitle(context,batMobiAd.getName(),"MB",BatMobiStickerSelect.getInstance().mBatMobiID));
								BatMobiStickerSelect.getInstance().mBatNativeAd.registerView(holder.itemLayout, batMobiAd);
							}else{
								stickerLoader.displayImage(emoji,holder.image,"sticker_small_inner");
								if(hasAds)
									holder.itemLayout.setOnClickListener(emojiClickListener);
							}
						}
					
					}
				}else{
					stickerLoader.displayImage(emoji,holder.image,"sticker_small_inner");
					if(hasAds)
						holder.itemLayout.setOnClickListener(emojiClickListener);
				}
				data.put("emoji", emojiStrings[position]);
			}
			else if(itemType == 1){
				String imagePath = materials.get(position).getItem_url();
				// Sticker path: the material dir, then "<materialId>material", then the item URL;
				// id 42 and "s1.png" give <dir>/42material/s1.png, the same form onPageSelected
				// builds.
				String emoji = FileManager.getMaterialDir()+File.separator+itemData.get("materialId")+"material"+File.separator+imagePath;
				if(position == 0&&hasAds&&showAd&&positionOffset >= 0){
					if (0== 0) {
						if(FaceBookNativeAdForStickerSelect.getInstace().isLoaded()){
							stickerLoader.displayImage(emoji,holder.image,"sticker_small_inner");
							if(hasAds)
								holder.itemLayout.setOnClickListener(emojiClickListener);
							
						}else if(BatMobiStickerSelect.getInstance().isLoaded()){
							if(batMobiAd!=null){
								MobclickAgent.onEvent(context,"ADS_STICKER_BATMOBI_SHOW");
								com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
								VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(),holder.image,options);
								holder.adName.setText(AdUtil.showAdNametitle(context,batMobiAd.getName(),"MB",BatMobiStickerSelect.getInstance().mBatMobiID));
								BatMobiStickerSelect.getInstance().mBatNativeAd.registerView(holder.itemLayout, batMobiAd);
							}else{
								stickerLoader.displayImage(emoji,holder.image,"sticker_small_inner");
								if(hasAds)
									holder.itemLayout.setOnClickListener(emojiClickListener);
							}
						}
					}
					
				}else{
					stickerLoader.displayImage(emoji,holder.image, "sticker_small");
					if(hasAds)
						holder.itemLayout.setOnClickListener(emojiClickListener);
				}
				data.put("emoji", emoji);
			}
			else if(itemType == 2){
				// A "t0" entry is a built-in emoji: the prefix is stripped for display but kept in
				// the tag. "t0xyz" shows "xyz" and stores "t0xyz".
				if(emojiStrings[position].substring(0,2).equals("t0")){
					String emoji = emojiStrings[position].substring(2);
					Logger.logInfo(logTag, "======>"+emoji);
					stickerLoader.displayImage(emoji,holder.image, "sticker_small_inner");
					data.put("emoji", emojiStrings[position]);
				}else{
					String emoji = emojiStrings[position];
					emoji = emojiStrings[position];
					stickerLoader.displayImage(emoji,holder.image, "sticker_small");
					data.put("emoji", emoji);
				}
				
			}else if(itemType == 3){
				// The two fixed cells show their own drawables instead of the stored placeholders.
				if(position==0){
					holder.image.setImageResource(R.drawable.bg_btn_add_sticker_taking_picture_normal);
					data.put("emoji", emojiStrings[position]);
				}else if(position==1){
					holder.image.setImageResource(R.drawable.bg_btn_add_sticker_select_photo_normal);
					data.put("emoji", emojiStrings[position]);
				}else{
					final String emoji = emojiStrings[position];
					holder.newIcon.setVisibility(View.GONE);
					stickerLoader.displayImage(emoji,holder.image, "sticker_small");
					data.put("emoji", emoji);
					// Each bind replaces the delete listener, so a recycled cell deletes its
					// current sticker; removeUserSticker then reloads page 0.
					holder.deleteIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							removeUserSticker(emoji);
							Logger.logInfo("deleteUserSticker", "delete sticker!");
						}
					});
				}
			}
			// Keyed by each view's id so the click listeners can read the map with
			// v.getTag(v.getId()).
			holder.itemLayout.setTag(holder.itemLayout.getId(), data);
			holder.image.setTag(holder.image.getId(),data);
			return convertView;
		}
		
	}
	
	/**
	 * View references for one cell, stored as the cell's plain tag so recycled cells skip
	 * findViewById.
	 */
	static class CellHolder{
		public FrameLayout itemLayout;
		public ImageView image;
		public ImageView deleteIcon;
		public ImageView newIcon;
		public ImageView adIcon;
		public TextView adName;
	}
	
	/**
	 * Clears the update flags, hides the badge, logs an analytics event and opens the material
	 * category screen for a result with request code 24.
	 */
	private OnClickListener storeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//关掉提示
			if(materialPrefs.getBoolean("need_update", false)){
				SharedPreferences.Editor editor = materialPrefs.edit();
				editor.putBoolean("need_update", false);
				editor.putBoolean("is_never_click", false);
				editor.commit();
			}
					
			// Cleared also when there was no update, so it stays false after the first tap.
			if(materialPrefs.getBoolean("is_never_click", true)){
				materialPrefs.edit().putBoolean("is_never_click",false).commit();
			}
			//去掉小红点
			hideNewEmojiIcon();
			MobclickAgent.onEvent(context, "CLICK_MATERIALSTORE_ENTRANCE");
			
			Bundle bundle = new Bundle();
			bundle.putInt("categoryIndex", 5);
			bundle.putString("categoryTitle", context.getString(R.string.material_new_sticker_down));
			bundle.putBoolean("is_from_edit_page", true);
			bundle.putInt("category_type", 1);
			ActivityLauncher.openMaterialCategoryForResult(context, bundle, 24);

		}
	};
	
	public void hideNewEmojiIcon(){
		newEmojiIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the descriptors and tab items, re-checks the three ad sources and rebuilds through
	 * initViews, which also replaces gridViews and the pager adapter.
	 */
	public void refresh(){
		pages.clear();
		tabItems.clear();
		hasAds = FaceBookNativeAdForStickerSelect.getInstace().isLoaded()||BaiduAdStickerSelect.getInstance().isLoaded()||BatMobiStickerSelect.getInstance().isLoaded();
		initViews();
	}
	
	public void restoreLastTab(){
		// Restores the saved tab only when it is still within the current page count.
		if(pagerAdapter != null && pager != null && prefs.getInt("last_tab", 0) < pagerAdapter.getCount())
			pager.setCurrentItem(prefs.getInt("last_tab", 0));
	}
	/**
	 * Redraws the tab strip and empties the image loader's cache.
	 */
	private  void releaseResources() {
		if (tabStrip != null)
			tabStrip.notifyDataSetChanged();		
		if (stickerLoader != null) {
			stickerLoader.clearCache();
		}
	}
	
	/**
	 * Called by the host when the picker is torn down.
	 */
	public void onDestroy(){
		releaseResources();
	}
	/**
	 * 标题栏viewPage页切换监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
		// Collects image paths for the selected page and its neighbours: pages 0 and 1 for the
		// first page, the last two for the last page, and one on each side otherwise. With at
		// least four built-in pages, every neighbour looked up exists.
		@Override
		public void onPageSelected(int position) {
			List<String> imagePaths = new ArrayList<String>();
			if(position == 0){
				for(int i=position; i<=position+1; i++){
					Map<String, Object> data = pages.get(i);
					int type = (Integer) data.get("type");
					switch(type){
					case 0:
					case 3:
						String[] emojiStrings = (String[]) data.get("itemList");
						List<String> s1 = Arrays.asList(emojiStrings);
						imagePaths.addAll(s1);	
						break;
						
					// Same path form as getView for stickers, so the kept keys match what the
					// loader cached.
					case 1:
						List<ItemGList> imageList = (List<ItemGList>) data.get("itemList");
						for(int j=0; j<imageList.size(); j++){
							String imagePath = imageList.get(j).getItem_url();
							imagePaths.add(FileManager.getMaterialDir()+File.separator+data.get("materialId")+"material"+File.separator+imagePath);
						}
						break;
						
					case 2://最近
						String[] items = (String[]) data.get("itemList");//倒叙
						for(int j=0;j<items.length;j++){
							String url;
							if(!items[j].substring(0, 2).equals("t0"))
								url = items[j].substring(2);
							else
								url = items[j];
							imagePaths.add(url);
						}
						break;
					}
				}
			}else if(position == pages.size()-1){
				for(int i=position-1; i<=position; i++){
					Map<String, Object> data = pages.get(i);
					int type = (Integer) data.get("type");
					switch(type){
					case 0:
					case 3:
						String[] emojiStrings = (String[]) data.get("itemList");
						List<String> s1 = Arrays.asList(emojiStrings);
						imagePaths.addAll(s1);	
						break;
						
					case 1:
						List<ItemGList> imageList = (List<ItemGList>) data.get("itemList");
						for(int j=0; j<imageList.size(); j++){
							String imagePath = imageList.get(j).getItem_url();	
							imagePaths.add(FileManager.getMaterialDir()+File.separator+data.get("materialId")+"material"+File.separator+imagePath);
						}
						break;
						
					case 2://最近
						String[] items = (String[]) data.get("itemList");
						for(int j=0;j<items.length;j++){
							String url;
							if(!items[j].substring(0, 2).equals("t0"))
								url = items[j].substring(2);
							else
								url = items[j];
							imagePaths.add(url);
						}
						break;
					}
				}
			}else{
				for(int i=position-1; i<=position+1; i++){
					Map<String, Object> data = pages.get(i);
					int type = (Integer) data.get("type");
					switch(type){
					case 0:
					case 3:
						String[] emojiStrings = (String[]) data.get("itemList");
						List<String> s1 = Arrays.asList(emojiStrings);
						imagePaths.addAll(s1);	
						break;
						
					case 1:
						List<ItemGList> imageList = (List<ItemGList>) data.get("itemList");
						for(int j=0; j<imageList.size(); j++){
							String imagePath = imageList.get(j).getItem_url();	
							imagePaths.add(FileManager.getMaterialDir()+File.separator+data.get("materialId")+"material"+File.separator+imagePath);
						}
						break;
					case 2:
						String[] items = (String[]) data.get("itemList");
						for(int j=0;j<items.length;j++){
							String url;
							if(items[j].substring(0, 2).equals("t0"))
								url = items[j].substring(2);
							else
								url = items[j];
							imagePaths.add(url);
						}
						break;
					}
				}
			}
			// Only these paths are kept in the loader's cache, bounding memory to about three
			// pages of images.
			stickerLoader.keepCacheKeys(imagePaths);
			// Saved so the next build and restoreLastTab can return to this tab.
			prefs.edit().putInt("last_tab", position).commit();
		}
	};
	
}
