/*
 * Shows a full-screen guide popup with one image loaded from imagePath and sized from the display
 * width. initView must run before setContentView and setDismissOnClick, because both read
 * rootView, which it inflates. A tap anywhere on the root view dismisses the popup. Unlike the
 * title guide popup, outside touches are turned on here.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.cache.ImageLoader;

public class VideoEditGuidePopup extends PopupWindow {

	private View rootView;

	private Context context;
	private String imagePath;

	public VideoEditGuidePopup(Context context, String imagePath) {
		super(context);
		this.context = context;
		this.imagePath = imagePath;

		initView();
		setContentView(rootView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);
		setClippingEnabled(false);

		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

		setDismissOnClick();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.pop_video_edit_guide, null);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		ImageView imageView = (ImageView) rootView.findViewById(R.id.img_video_edit_icon);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// The image side is a quarter of the display width minus 7 px, e.g. 1080 px gives 263;
		// integer division drops any fraction.
		params.width = (int) (display.getWidth() / 4 - 7);
		params.height = (int) (display.getWidth() / 4 - 7);
		// Loading is started on the view before the updated params are set, and both act on the
		// same ImageView.
		ImageLoader.getInstance(context).displayImageGrid(imagePath, imageView, "hsview", true);

		imageView.setLayoutParams(params);
	}

	private void setDismissOnClick() {
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShowing keeps a tap from dismissing a popup that is already closed.
				if (VideoEditGuidePopup.this.isShowing()) {
					VideoEditGuidePopup.this.dismiss();
				}
			}
		});
	}

}
