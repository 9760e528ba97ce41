/*
 * Button that shows a string array as a dropdown list in a PopupWindow below itself. Picking a row
 * dismisses the popup, puts that string on the button and passes the position to
 * OnComboBoxListener. setViewsState switches the arrow drawable and text color between the
 * collapsed and expanded looks and reports the change to the same listener. The popup is built on
 * the first click, sized to the button's width at that moment; later clicks only show or dismiss
 * it.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.Logger;

/**
 * 自定义Combobox组件
 */
public class ComboBox extends Button {

	private Context context;
	/**
	 * Shared by the adapter and the row click handler; null until setData gets a non-empty array.
	 */
	private String[] items;
	private PopupWindow popupWindow;
	private View dropdownView;
	private ListView dropdownList;
	private ComboBoxAdapter dropdownAdapter;
	/**
	 * Colors are ARGB ints: one for the collapsed text and one for the expanded text.
	 */
	private int textColor = 0xff666666;
	private int selectedTextColor = 0xfff54869;
	private OnComboBoxListener listViewItemClickListener;

	public ComboBox(Context context) {
		super(context);
		this.context = context;
		initListeners();
		initDropdown();
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initListeners();
		initDropdown();
	}

	public ComboBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initListeners();
		initDropdown();
	}

	private void initDropdown() {
		dropdownAdapter = new ComboBoxAdapter(context);
		dropdownView = LayoutInflater.from(context).inflate(R.layout.combobox_listview, null);
		dropdownList = (ListView) dropdownView.findViewById(R.id.id_listview);
		dropdownList.setAdapter(dropdownAdapter);
		dropdownList.setClickable(true);
		dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				popupWindow.dismiss();
				setText(items[position]);
				setViewsState(true);
				if (listViewItemClickListener != null) {
					listViewItemClickListener.onItemSelected(position);
				}
			}

		});
		setViewsState(true);// 默认设置为未选中状态
	}

	/**
	 * A null or empty array is ignored and the previous items are kept; otherwise the first item
	 * becomes the button text.
	 */
	public void setData(String[] items) {
		if(items != null && items.length > 0) {
			this.items = items;
			setText(items[0]);
			setTextColor(textColor);
		}
	}

	/**
	 * An index out of range leaves the text unchanged but still resets the color.
	 */
	public void setPostion(int p) {
		if (items != null && items.length > 0) {
			if(p >=0 && p<items.length) {
				setText(items[p]);
			}
			setTextColor(textColor);
		}
	}

	public void setListViewItemClickListener(OnComboBoxListener listViewItemClickListener) {
		this.listViewItemClickListener = listViewItemClickListener;
	}

	private void initListeners() {
		// Returns false, so the touch still reaches the button's own handling and the click
		// listener below.
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.logDebug("ComboBox","Touch......");
				return false;
			}
		});
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.logDebug("ComboBox","Click......");
				if (popupWindow == null) {
					// The width is taken once here; later resizes of the button do not resize the
					// popup.
					popupWindow = new PopupWindow(dropdownView, getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// A background drawable is set so that outside touches and the back key can
					// dismiss the popup on older platform versions.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.showAsDropDown(ComboBox.this, 0, 0);
					setViewsState(false);
					// Every dismissal, including outside touches, restores the collapsed look.
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							setViewsState(true);
						}
					});

				} else {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						popupWindow.showAsDropDown(ComboBox.this);
						setViewsState(false);
					}
				}
			}
		});

	}

	/**
	 * Here selected == true means collapsed, so the listener receives the inverse as "expanded".
	 */
	private void setViewsState(boolean selected) {
		Drawable drawable;
		if(selected) {
			drawable = context.getResources().getDrawable(
					R.drawable.ff_dialog_arrow_icon_unselect);
			setTextColor(textColor);
		} else {
			drawable = context.getResources().getDrawable(
					R.drawable.ff_dialog_arrow_icon_select);
			setTextColor(selectedTextColor);
		}

		if (drawable != null) {
			// Bounds must be set by hand because setCompoundDrawables draws with the bounds as
			// given.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			setCompoundDrawables(null, null, drawable, null);
		}

		if (listViewItemClickListener != null) {
			listViewItemClickListener.onExpandedChanged(!selected);
		}
	}


	class ComboBoxAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ComboBoxAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the row click handler reads items by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// The row's TextView is stored as the tag so recycled rows skip findViewById.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.combobox_item, null);
				tv = (TextView) convertView.findViewById(R.id.id_txt);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(items[position]);
			return convertView;
		}
	}

	public interface OnComboBoxListener {

		void onItemSelected(int which);

		void onExpandedChanged(boolean expanded);
	}

}
