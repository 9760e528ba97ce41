/*
 * ListView that filters its own touch dispatch. A tap that ends over a different row than it
 * started on is turned into a cancel, so no item click fires. Each move is reported as a vertical
 * delta to the OnMoveListener. Move events reach the ListView's own handling, and so scroll it,
 * only while setScroll(true) is in effect; scrolling starts disabled.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.tool.Logger;

public class AdDisabledListView extends ListView {

	/**
	 * Row under the finger at ACTION_DOWN, compared with the row at release.
	 */
	private int pressedPosition;

	public AdDisabledListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AdDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdDisabledListView(Context context) {
		super(context);
	}

	private boolean scrollEnabled = false;
	float startY = 0.f;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int at = ev.getActionMasked() & MotionEvent.ACTION_MASK;
		float offsetY = 0;
		float currentY = ev.getRawY();
		boolean ret = true;
		switch (at) {
		case MotionEvent.ACTION_DOWN:
			pressedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			startY = currentY;
			ret = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != pressedPosition) {// 手指抬起的位置与按下的相对位置不一致,取消掉当前点击
				// A copy of the event, switched to ACTION_CANCEL, is dispatched instead of the
				// real release so the list drops its pending click and pressed state. The copy is
				// recycled after use, and the event is reported as consumed.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				setPressed(false);
				invalidate();
				return true;
			} else {
				ret = super.dispatchTouchEvent(ev);
			}
			break;
		default:
			ret = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:// 禁止scrollview与listview一起滑动
			// startY is set on down and updated on moves, so each move measures from the
			// previous point of the same gesture.
			offsetY = currentY - startY;
			Logger.logDebug("AdDisabledListView","offsetY ="+offsetY);
			startY = currentY;
			// Moves jumping more than 400px are ignored
			if (!(offsetY > 400 || offsetY < -400)) {
                if (moveListener != null) {
                    // The delta is cut to an int. Raw screen Y grows downward, so a positive value
                    // means the finger moved down since the last event.
                    moveListener.onMove((int) offsetY, 19);
                }
                // With scrolling disabled the move is still reported as handled but never reaches
                // the ListView, so the list stays put.
                if (scrollEnabled) {
				    ret = super.dispatchTouchEvent(ev);
			    }
			}
			break;
		}
		return ret;
	}

	private OnMoveListener moveListener;

	public static interface OnMoveListener {
		public void onMove(int distance, int gravity);
	}

	public void setmMoveEvent(OnMoveListener listener) {
		this.moveListener = listener;
	}

	public void setScroll(boolean scroll) {
		scrollEnabled = scroll;
	}
}
