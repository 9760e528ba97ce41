/*
 * Turns a grid choice into a share action. onCancelled takes the ResolveInfo at the given position
 * and passes it to ShareActivity.shareVideoTo, while onSelected does nothing.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.jalvomex.editor.slideshow.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareActivityItemCallback implements SelectionListener {
	private Context context;
	private ArrayList<ResolveInfo> items;

	public ShareActivityItemCallback(ShareActivity context, List<ResolveInfo> items) {
		super();
		this.context = context;
		// The list must be an ArrayList at runtime, or this cast throws ClassCastException; the
		// caller's list object itself is kept.
		this.items = (ArrayList<ResolveInfo>) items;
	}

	@Override
	public void onSelected(int position) {
	}

	@Override
	public void onCancelled(int position) {
		ResolveInfo resolveInfo = items.get(position);
		((ShareActivity) context).shareVideoTo(resolveInfo);
	}
}
