package com.jalvomex.editor.slideshow.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar whose progress maps to an opaque color along a black → blue → green → cyan → red →
 * magenta → yellow → white ramp. It registers itself as its own SeekBar listener. Calling
 * setOnSeekBarChangeListener elsewhere would replace it and stop the color callbacks.
 */
public class ColorPickerSeekBar extends SeekBar implements
		SeekBar.OnSeekBarChangeListener {

	public interface ColorSeekbarChangeListener {
		/**
		 * Notification that the color progress has changed. Clients can use the
		 * fromUser parameter to distinguish user-initiated changes from those
		 * that occurred programmatically.
		 * 
		 * @param seekBar
		 *            The SeekBar whose progress has changed
		 * @param color
		 *            The current color selected from the SeekBar
		 * @param fromUser
		 *            If the change was initiated by the user
		 */
		void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

		/**
		 * Notification that the user has started a touch gesture.
		 * 
		 * @param seekBar
		 *            The SeekBar in which the touch gesture began
		 */
		void onTrackingStarted(SeekBar seekBar);

		/**
		 * Notification that the user has finished a touch gesture.
		 * 
		 * @param seekBar
		 *            The SeekBar in which the touch gesture began
		 */
		void onTrackingStopped(SeekBar seekBar);
	}

	private ColorSeekbarChangeListener listener;
	
	public void setOnColorSeekbarChangeListener(ColorSeekbarChangeListener listener) {
		this.listener = listener;
		// 256*7-1 = 1791 gives seven segments of 256 steps each, one per pair of adjacent gradient
		// stops.
		setMax(256*7-1);
	}
	
	public ColorPickerSeekBar(Context paramContext) {
		super(paramContext);
		setOnSeekBarChangeListener(this);
	}
	
	public ColorPickerSeekBar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		setOnSeekBarChangeListener(this);
	}
	
	public ColorPickerSeekBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		setOnSeekBarChangeListener(this);
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradient length comes from the measured width, so it is rebuilt on every size
		// change.
		updateGradient();
	}

	public void updateGradient() {
		int color[]  = {0xFF000000,0xFF0000FF,0xFF00FF00,0xFF00FFFF,0xFFFF0000,0xFFFF00FF,0xFFFFFF00,0xFFFFFFFF};
		// Eight evenly spaced stops, so each stop lines up with a 256-step boundary of the
		// progress range.
		Shader	shader = new LinearGradient(0,0,getMeasuredWidth(),0, color,null, Shader.TileMode.CLAMP);
		ShapeDrawable	paint = new ShapeDrawable(new RectShape());
		paint.getPaint().setShader(shader);
		setProgressDrawable(paint);
		setMax(256*7-1);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// With no listener, no color is computed.
		if(listener != null) {
			int color;
			int r = 0;
			int g = 0;
			int b = 0;
			// progress / 256 picks the segment and progress % 256 the position within it. Example:
			// 300 falls in segment 1 with offset 44, giving r=0, g=44, b=211.
			if (progress < 256) {
				r = 0;
				g = 0;
				b = progress;
			} else if(progress >= 256 && progress < 512){
				r = 0;
				g = progress%256;
				b = 255- progress%256;
			} else if(progress >= 512 && progress < 768){
				r = 0;
				g = 255;
				b = progress%256;
			} else if(progress >= 768 && progress < 1024){
				r = progress%256;
				g = 255-progress%256;
				b = 255-progress%256;
			} else if(progress >= 1024 && progress < 1280){
				r = 255;
				g = 0;
				b = progress%256;
			} else if(progress >= 1280 && progress < 1536){
				r = 255;
				g = progress%256;
				b = 255-progress%256;
			} else if(progress >= 1536 && progress < 1792){
				r = 255;
				g = 255;
				b = progress%256;
			}
			// Progress outside 0..1791 matches no branch and yields black.
			color = Color.argb(0xff, r, g, b);
			listener.onColorChanged(seekBar, color, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(listener != null) {
			listener.onTrackingStarted(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(listener != null) {
			listener.onTrackingStopped(seekBar);
		}
	}

}
