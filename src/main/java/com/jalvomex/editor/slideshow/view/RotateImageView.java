/*
 * ImageView that draws its image rotated about its center by a stored angle. The angle comes from
 * the RotateView styleable when the view is inflated, or later from setAngle and the portrait and
 * landscape helpers. setOrientation picks a step from the current angle to the requested
 * orientation. It either sets the angle at once or runs a 500 ms rotation animation whose end
 * listener then stores the final angle. Only drawing is rotated; measuring and touch handling stay
 * those of a plain ImageView.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.util.ScreenOrientation;

public class RotateImageView extends ImageView {
	/**
	 * Written only through normalizeAngle, so it is always a multiple of 90.
	 */
	private int angle = 0;

	public RotateImageView(Context context) {
		this(context, null);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// attrs is null when the view is built from code through the one-argument constructor; the
		// angle then stays 0.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.RotateView);
			// Reads index 0 of the RotateView styleable, defaulting to 0 when the attribute is
			// absent.
			this.angle = normalizeAngle(array.getInt(0, 0));
			// Returns the TypedArray to the framework; it must not be read after this.
			array.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 0 and 360 draw unrotated and skip the save, rotate and restore steps; for example
		// normalizeAngle(-360) gives 360, which lands here.
		if (angle != 0 && angle != 360) {
			canvas.save();
			// save and restore confine this rotation, taken about the view's center, to the image
			// drawn by super.onDraw.
			canvas.rotate(this.angle, getWidth() / 2f, getHeight() / 2f);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}

	// Maps the angle into [0, 360] and snaps it to the nearest multiple of 90.
	private int normalizeAngle(int angle) {
		// Negative angles are wrapped first: -90 % 360 is -90, plus 360 gives 270. Positive values
		// are not wrapped, so 450 stays 450.
		if (angle < 0) {
			angle = (angle % 360) + 360;
		}

		// Rounds to the nearest quarter turn: 100 / 90 = 1.11 rounds to 1, giving 90, and 315 / 90
		// = 3.5 rounds up to 4, giving 360.
		return (Math.round(angle / 90f) * 90);
	}

	public void setAngle(int angle) {
		this.angle = normalizeAngle(angle);
		// invalidate redraws with the new angle; no relayout is requested because only drawing is
		// rotated.
		invalidate();
	}

	public void setPortrait() {
		setAngle(0);
	}

	public void setLandscape() {
		setAngle(90);
	}

	public void setReverseLandscape() {
		// -90 normalizes to 270.
		setAngle(-90);
	}

	public void setOrientation(ScreenOrientation orientation, boolean animated) {
		// 180 is handled like 0. An orientation with no case for the current angle, such as
		// PORTRAIT when already at 0, leaves the view unchanged.
		switch (angle) {
		case 0:
		case 180:
		case 360:
			switch (orientation) {
			case LANDSCAPE:
				if (animated) {
					animateToOrientation(0, orientation);
				} else {
					setLandscape();
				}
				break;
			case LANDSCAPE_REVERSE:
				if (animated) {
					animateToOrientation(1, orientation);
				} else {
					setReverseLandscape();
				}
				break;
			}
			break;
		case 90:
			switch (orientation) {
			case PORTRAIT:
				if (animated) {
					animateToOrientation(1, orientation);
				} else {
					setPortrait();
				}
				break;
			case LANDSCAPE_REVERSE:
				if (animated) {
					// Going from 90 to reverse landscape (270) is a half turn, hence increment 2.
					animateToOrientation(2, orientation);
				} else {
					setReverseLandscape();
				}
				break;
			}
			break;
		case 270:
			switch (orientation) {
			case PORTRAIT:
				if (animated) {
					animateToOrientation(0, orientation);
				} else {
					setPortrait();
				}
				break;
			case LANDSCAPE:
				if (animated) {
					animateToOrientation(2, orientation);
				} else {
					setLandscape();
				}
				break;
			}
			break;
		}
	}

	// increment: 0 rotates by 90, 1 by -90, 2 by 180 degrees.
	private void animateToOrientation(final int increment,
			final ScreenOrientation orientation) {
		// When the view is not visible there is nothing to show, so the target angle is set
		// directly.
		if (getVisibility() != View.VISIBLE) {
			switch (orientation) {
			case LANDSCAPE:
				setLandscape();
				break;
			case LANDSCAPE_REVERSE:
				setReverseLandscape();
				break;
			case PORTRAIT:
				setPortrait();
				break;
			}

			return;
		}

		int fromDegrees = 0;
		int toDegrees = 90;

		switch (increment) {
		case 1:
			toDegrees = -90;
			break;
		case 2:
			toDegrees = 180;
			break;
		}

		// Turns about the view's center from its currently drawn angle by toDegrees; the stored
		// angle does not change until the animation ends.
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// With fillAfter false the animated transform is dropped at the end, and onAnimationEnd
		// then stores the final angle so the drawn rotation takes over.
		animation.setFillAfter(false);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaches the finished animation before the new angle is applied and redrawn.
				clearAnimation();

				switch (orientation) {
				case LANDSCAPE:
					setLandscape();
					break;
				case LANDSCAPE_REVERSE:
					setReverseLandscape();
					break;
				case PORTRAIT:
					setPortrait();
					break;
				}
			}
		});
		startAnimation(animation);

	}
}
