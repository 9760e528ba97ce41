/*
 * Shows downloaded materials as a two-column grid of cards, each with a name, an icon and a remove
 * button. Each getView call inflates a fresh cell and sizes it from the screen width. It styles
 * the cell by gridType, may run a slide animation relative to holdPosition, and binds the material
 * at that position. A remove click goes through removeClickListener to confirmRemove, which opens
 * a dialog. On confirm, a background thread deletes the database row, clears map entries and
 * publishes a MessageBus event, while the click thread removes the item and refreshes the view.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.Marker;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材展示适配器
 */
public class MaterialGridAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Material> materials;// 素材数据
	private Context context;
	/**
	 * Overwritten with each bound material; confirmRemove works from its own local instead.
	 */
	private Material currentMaterial = null;

	public ImageLoader imageCache;

	/**
	 * Read in getView: 2 fits the icon inside its box, 3 also tints the preview and gives a
	 * smaller centered icon, and 5 tints the preview and icon with the same smaller size.
	 */
	private int gridType; // 列表类型
	private DisplayImageOptions displayOptions;// 图片加载选项

	public MaterialGridAdapter2(Context context, List<Material> materials,
			int type) {
		inflater = LayoutInflater.from(context);
		imageCache = new ImageLoader(context);
		this.materials = materials;
		this.context = context;
		gridType = type;
		displayOptions = ImageLoaderHelper.buildDisplayOptions(
				R.drawable.ic_load_bg, true, true, true);
	}

	public void setMaterials(List<Material> materials) {
		this.materials = materials;
		notifyDataSetChanged();
	}

	/**
	 * 清理缓存
	 */
	private void cleanImageCache() {
		Logger.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	public void clearCache() {
		cleanImageCache();
	}

	/**
	 * 获取素材的个数
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (materials != null) {
			count = materials.size();
		}
		return count;
	}

	/**
	 * 获取指定位置的素材
	 */
	@Override
	public Object getItem(int position) {
		return materials.get(position);
	}

	/**
	 * 获取所选择元素的position
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View Holder优化
	 * 
	 */
	private class ViewHolder {
		public LinearLayout itemLayout;// 列表项中的元素,在GridView中就是两个一排
		public RelativeLayout materialLayout;
		public CardView cardView;
		public FrameLayout previewLayout;
		ImageView iconView;
		TextView nameView;
		Button removeButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call inflates a new cell and builds a new holder.
		final ViewHolder vh = new ViewHolder();
		final View view;
		int itemWidth; // 列表项中的元素的宽度
		int itemHeight;// 列表项中的元素的高度

		view = inflater.inflate(R.layout.emoji_setting_item, null);
		vh.itemLayout = (LinearLayout) view
				.findViewById(R.id.ll_material_theme_fx_sticker_item);
		vh.cardView = (CardView) view.findViewById(R.id.fl_material_material_item);
		vh.materialLayout = (RelativeLayout) view
				.findViewById(R.id.rl_material_material_item);
		vh.previewLayout = (FrameLayout) view
				.findViewById(R.id.fl_preview_material_item);
		vh.iconView = (ImageView) view.findViewById(R.id.iv_material_icon);

		if (gridType == 2) {
			vh.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (gridType == 3) {
			vh.previewLayout.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
			vh.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else if(gridType == 5){
			vh.previewLayout.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
			vh.iconView.setBackgroundColor(context.getResources().getColor(R.color.material_store_grid_image_bg));
		}
		vh.removeButton = (Button) view
				.findViewById(R.id.btn_remove_emoji_setting_item);
		vh.nameView = (TextView) view.findViewById(R.id.tv_material_name);

		// 动态设置元素布局的样式

		// 以屏幕宽度的一半的大小大列表项
		itemWidth = VideoEditorApplication.getScreenWidth(context, true)
				- DensityUtil.dpToPx(context, 30);
		// The width is half of (screen width minus 30dp). For example, a 1080px screen at density
		// 3 gives (1080 - 90) / 2 = 495px.
		itemWidth /= 2;
		int textHeight = context.getResources().getInteger(
				R.integer.material_grid_text_height);
		// The cell height adds a text band, in dp from a resource, under a square of the cell's
		// width.
		itemHeight = itemWidth + DensityUtil.dpToPx(context, textHeight);
		AbsListView.LayoutParams vl = new AbsListView.LayoutParams(itemWidth,
				itemHeight);
		vh.itemLayout.setLayoutParams(vl);

		int margin = DensityUtil.dpToPx(context, context.getResources()
				.getInteger(R.integer.material_grid_margin2));

		// 设置元素布局宽度,在item项大小上减去图片与周围边距
		RelativeLayout.LayoutParams vl2 = new RelativeLayout.LayoutParams(
				itemWidth - margin * 2, itemWidth - margin * 2);
		// The preview box is a square that is the cell width minus the margin on each side.
		vh.previewLayout.setLayoutParams(vl2);
		if (gridType != 2) {
			if (gridType == 3) {
				// 设置图片布局宽度,居中展示
				FrameLayout.LayoutParams vl3 = new FrameLayout.LayoutParams(
						35 * itemWidth / 47, 35 * itemWidth / 47);
				// The icon is 35/47 of the cell width, multiplied before dividing; with 495px that
				// is 17325 / 47 = 368px, truncated.
				vl3.gravity = Gravity.CENTER;
				vh.iconView.setLayoutParams(vl3);
			}else if(gridType == 5){
				// 设置图片布局宽度,居中展示
				FrameLayout.LayoutParams vl3 = new FrameLayout.LayoutParams(
						35 * itemWidth / 47, 35 * itemWidth / 47);
				vl3.gravity = Gravity.CENTER;
				vh.iconView.setLayoutParams(vl3);
			}
		}

		// 是否允许滑动,是否自己点击
		if (animationEnabled) {
			Logger.logInfo("EmojiSettingAdapter", "position == " + position);
			Logger.logInfo("EmojiSettingAdapter", "holdPosition == "
					+ holdPosition);
			// 判断是否自己点击的
			if (position == holdPosition && !holdVisible) {
				// When the held cell is not meant to be visible, its icon, button and name are
				// hidden, which leaves an empty card.
				vh.iconView.setVisibility(View.INVISIBLE);
				vh.removeButton.setVisibility(View.INVISIBLE);
				vh.nameView.setVisibility(View.INVISIBLE);
			}
			// Direction 1 slides cells after holdPosition up by slideDistance, and 0 slides cells
			// before it down; -1 runs no animation.
			if (animationDirection != -1) {
				if (animationDirection == 1) { // 向下滑动
					if (position > holdPosition) {
						view.startAnimation(createSlideAnimation(0,
								-slideDistance));
					}
				} else if (animationDirection == 0) { // 向上滑动
					if (position < holdPosition) {
						view.startAnimation(createSlideAnimation(0,
								slideDistance));
					}
				}
			}
		}

		// Binds content only for positions inside the list, so a position past the end leaves an
		// unfilled card.
		if (materials != null && materials.size() > position) {
			// 获取当前的素材内容
			currentMaterial = materials.get(position);
			vh.nameView.setText(currentMaterial.getMaterial_name()); // 元素名称展示
			// The position goes in the button's tag so that one shared listener can tell which row
			// was clicked.
			vh.removeButton.setTag(position);
			vh.removeButton.setOnClickListener(removeClickListener);

			// 加载当前元素的图标
			VideoEditorApplication.getInstance().displayImage(
					currentMaterial.getMaterial_icon(), vh.iconView,
					displayOptions);
		}

		return view;
	}

	// 获取当前的位置
	private int selectedPosition = -1;// 被选中的position
	/**
	 * The row that the hide and slide logic in getView is measured from; -1 matches no row.
	 */
	private int holdPosition = -1;
	// 定义扩展操作
	private boolean animationEnabled = true;
	/**
	 * Pixel offset used as the absolute target of the slide translation.
	 */
	private int slideDistance;
	private boolean holdVisible = false;
	private int animationDirection = -1;
	private boolean pendingAnimation = true;
	public Marker helper = new Marker() {
	};

	// 初始化数据的内容
	private List<Material> cachedMaterials = new ArrayList<Material>();

	// 删除操作触发
	private void confirmRemove(final int position) {
		if (materials != null && position < materials.size()) {
			final Material currentMaterial = materials.get(position);
			String message = "";
			// The dialog text depends on the material type: 5 is theme, 10 is fx, 8 is text style
			// and 1 is sticker; any other type gets an empty message.
			if (currentMaterial.getMaterial_type() == 5) {
				message = context
						.getString(R.string.material_store_theme_remove_confirm);
			} else if (currentMaterial.getMaterial_type() == 10) {
				message = context
						.getString(R.string.material_store_fx_remove_confirm);
			}else if(currentMaterial.getMaterial_type() == 8){
				message = context
						.getString(R.string.material_store_text_style_remove_confirm);
			}else if(currentMaterial.getMaterial_type() == 8){
				message = context
						.getString(R.string.material_store_text_style_remove_confirm);
			}else if(currentMaterial.getMaterial_type() == 1){
				message = context
						.getString(R.string.material_store_sticker_remove_confirm);
			}
			confirmDialog = DialogUtils.showTipDialog(context, message,
					false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id is read on the click thread before the list entry is removed
							// below.
							final int pID = materials.get(position).getId();
							// The database delete and map removals run on a new thread, and the
							// list removal below does not wait for them.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(pID);
										VideoEditorApplication.getInstance().getMaterialStateMap()
												.remove(pID + "");
										VideoEditorApplication.getInstance().getTaskList()
												.remove(pID + "");
										if (currentMaterial
												.getMaterial_type() == 5) {
											// Type 5 materials publish event 7 and all others
											// publish event 2, each carrying the removed position
											// as an Integer.
											MessageBus.getInstance().publish(
													7,
													(Integer) position);
										} else {
											MessageBus.getInstance().publish(
													2,
													(Integer) position);
										}
									} catch (Exception e) {
										// An exception is only printed; the item is still removed
										// from the list on the click thread.
										e.printStackTrace();
									}
								}
							}).start();

							// Checked again because the list may have changed while the dialog was
							// open.
							if (position > -1 && position < materials.size()) {
								materials.remove(position);
							}
							notifyDataSetChanged();
						}
					});

		}
	}

	private Dialog confirmDialog = null;

	// 删除操作
	private View.OnClickListener removeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Ignores the click while a confirm dialog is showing, so only one can be open at a
			// time.
			if (confirmDialog == null || !confirmDialog.isShowing()) {
				confirmRemove(position);
			}
		}
	};

	/**
	 * 设置滑动效果,x与y方向移动到指定的绝对偏移
	 */
	public Animation createSlideAnimation(int toX, int toY) {

		// Starts from the view's own position and moves to absolute pixel offsets toX and toY.
		TranslateAnimation anim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, toX,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, toY);

		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		// With fill-after, a cell keeps its shifted position when the 100ms animation ends,
		// instead of snapping back.
		anim.setFillAfter(true);
		anim.setDuration(100);
		anim.setInterpolator(new AccelerateInterpolator());

		return anim;
	}
}
