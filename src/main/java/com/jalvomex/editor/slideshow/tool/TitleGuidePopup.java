/*
 * Shows the title guide layout as a full-screen, focusable popup that only the tips area closes:
 * tapping it dismisses the popup if it is showing, and outside touches are turned off.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalvomex.editor.slideshow.R;

public class TitleGuidePopup extends PopupWindow {

	private View contentView;
	private Context context;

	private final RelativeLayout tipsLayout;

	public TitleGuidePopup(Context context) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_theme_title_guide, null);

		setContentView(contentView);

		tipsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ok_pop_tips);
		tipsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TitleGuidePopup.this.isShowing()) {
					TitleGuidePopup.this.dismiss();
				}
			}
		});

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setTouchable(true);
		setOutsideTouchable(false);
		setFocusable(true);
		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);
		// With clipping off, the full-screen popup may extend past the screen bounds.
		setClippingEnabled(false);

		// The drawable wraps a null bitmap, so it paints nothing but still gives the window a
		// non-null background.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
	}
}
