package com.jalvomex.editor.slideshow.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.jalvomex.editor.slideshow.view.GBSlideBar;

/**
 * This supplies the slide bar with a drawable, label and resource id for each position.
 */
public class SlideBarAdapter implements GBSlideBar.ItemProvider {

	/**
	 * The constructor and setResIds assign this field; the constructor's array also builds the drawables.
	 */
	protected int[] resIds;
	//speed array
	protected String[] labels = {"1/4x","1/2x","2x","4x"};
	protected StateListDrawable[] drawables;

	/**
	 * builds a state drawable for every resource id
	 */
	public SlideBarAdapter(Resources res, int[] resIds) {
		// A plain drawable is wrapped under an empty state set, which matches every state.
		this.resIds = resIds;
		int count = resIds.length;
		drawables = new StateListDrawable[count];
		for (int i = 0; i < count; i++) {
			Drawable d = res.getDrawable(resIds[i]);
			if (d instanceof StateListDrawable) {
				drawables[i] = (StateListDrawable) d;
			} else {
				drawables[i] = new StateListDrawable();
				drawables[i].addState(new int[0], d);
			}
		}
	}
	// get data size
	@Override
	public int getCount() {
		return drawables.length;
	}
	//according to the position to read the label 
	@Override
	public String getLabel(int position) {
		return labels[position];
	}
	//get Drawable according to position
	@Override
	public StateListDrawable getDrawable(int position) {
		return drawables[position];
	}
	//return the corresponding resource of drawable
	@Override
	public int getResId(int position) {
		return resIds[position];
	}
	//set the icon of the slide bar
	public void setResIds(int[] resIds) {
		this.resIds = resIds;
	}
	//set label
	public void setLabels(String[] labels) {
		this.labels = labels;
	}

}
