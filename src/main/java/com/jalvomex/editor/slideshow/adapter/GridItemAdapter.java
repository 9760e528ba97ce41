/*
 * Fills the grid of a GridDialog with ToastItem entries, one icon and label per cell. Cells are
 * recycled through a GridItemHolder kept in each view's tag, and each holder is built with the
 * owning dialog.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.GridDialog;
import com.jalvomex.editor.slideshow.tool.GridItemHolder;
import com.jalvomex.editor.slideshow.tool.ToastItem;

import java.util.ArrayList;

/**
 * griditem 适配器
 */
public class GridItemAdapter extends BaseAdapter{
	
	private GridDialog dialog;
	
	/**
	 * Used as given without a copy; count, items and ids all come from it by position.
	 */
	private ArrayList<ToastItem> items;
	
	private LayoutInflater inflater;

	// 初始化
	public GridItemAdapter(GridDialog dialog, ArrayList<ToastItem> items) {
		// The dialog also supplies the inflater's context and is passed to each cell holder.
		this.dialog = dialog;
		this.items = items;
		this.inflater = LayoutInflater.from(dialog.getContext());
	}

	//获取ToastItem集合的大小
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//通过惯例创建Holder容器,根据不同的类型设置不同展示效果样式
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToastItem data = items.get(position);
		GridItemHolder holder = null;
		// Inflates and binds child views only when there is no recycled cell to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_dialog_grid_item,
					null);
			holder = new GridItemHolder(dialog);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}
		// 设置图标:无资源id时使用drawable
		if(null != data)
		{
			// A resId of -1 marks an item that carries a drawable in icon instead of a resource
			// id.
			if(-1 == data.resId)	holder.iconView.setImageDrawable(data.icon);
			else holder.iconView.setImageResource(data.resId);
		}
		holder.nameView.setText(data.text);
		return convertView;
	}

}
