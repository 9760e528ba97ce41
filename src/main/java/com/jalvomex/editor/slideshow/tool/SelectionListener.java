/*
 * Callback that reports how many items were selected when a selection finishes or is cancelled.
 */
package com.jalvomex.editor.slideshow.tool;

public interface SelectionListener {
	public void onSelected(int selectionCount);

	public void onCancelled(int selectionCount);
}
