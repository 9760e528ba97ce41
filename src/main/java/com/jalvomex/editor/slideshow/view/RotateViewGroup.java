/*
 * ViewGroup that shows its first child turned by a multiple of 90 degrees, adjusting measuring,
 * layout, drawing and touch for the turn. The angle lives both in the group and in the child's
 * RotateLayoutParams, and onMeasure keeps the two in step. onLayout turns the group's own bounds
 * by the angle to get the child's rectangle. dispatchDraw turns the canvas back by the same angle,
 * and dispatchTouchEvent maps touches through the same matrix, so the child works in its own
 * coordinates. Orientation changes happen either at once or through a 500 ms RotateAnimation that
 * commits the target angle when it ends.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.util.ScreenOrientation;

public class RotateViewGroup extends ViewGroup {
  private int angle;
  /**
   * Set by setAngle and never cleared here; once it is set, onMeasure copies angle into the
   * child's params instead of reading it from them.
   */
  private boolean forceLayout;
  /**
   * Replaced in every onMeasure by the child's layoutParams.recycle, so a value from setRecycle
   * lasts only until the next measure when a child exists. When true, animated moves from 90 or
   * 270 first re-apply the current angle through setAngle.
   */
  private boolean recycle = true;
  /**
   * Rotation by angle about the group's center, rebuilt in onLayout and reused by
   * dispatchTouchEvent; until the first layout it is the identity.
   */
  private final Matrix matrix = new Matrix();
  /**
   * Child bounds from the last recomputation, reused when a layout pass finds nothing changed.
   */
  private final Rect layoutRect = new Rect();
  private final RectF sourceRect = new RectF();
  private final RectF rotatedRect = new RectF();
  /**
   * touchPoint and mappedPoint are reused buffers, so touch mapping allocates nothing per event.
   */
  private final float[] touchPoint = new float[2];
  private final float[] mappedPoint = new float[2];
  /**
   * True when the angle has changed since layoutRect was computed; it starts true so the first
   * layout computes it.
   */
  private boolean layoutDirty = true;

  public void setRecycle(final boolean recycle) {
    this.recycle = recycle;
  }

  public RotateViewGroup(final Context context) {
    this(context, null);
  }

  public RotateViewGroup(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  /**
   * Only the first child is measured, laid out and rotated.
   */
  public View getView() {
    return getChildAt(0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final View view = getView();
    if (view != null) {
      // The cast relies on checkLayoutParams and generateLayoutParams having turned the child's
      // params into RotateLayoutParams.
      final RotateLayoutParams layoutParams =
          (RotateLayoutParams) view.getLayoutParams();

      recycle = layoutParams.recycle;

      // Before any setAngle call the params decide the angle, for example from XML; after it the
      // group's value is written back. A change in either direction marks layoutDirty.
      if (!forceLayout) {
        if (angle != layoutParams.angle) {
          angle = layoutParams.angle;
          layoutDirty = true;
        }
      } else {
        if (angle != layoutParams.angle) {
          layoutParams.angle = angle;
          layoutDirty = true;
        }
      }

      // A quarter turn swaps the child's width and height.
      if (Math.abs(angle % 180) == 90) {
        // The child is measured with the specs swapped: a 200x100 child at 90 degrees makes the
        // group request 100x200, each side still bounded by resolveSize. Math.abs covers raw
        // negative angles, since -90 % 180 is -90.
        measureChild(view, heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(
            resolveSize(view.getMeasuredHeight(), widthMeasureSpec),
            resolveSize(view.getMeasuredWidth(), heightMeasureSpec));

      } else {

        measureChild(view, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
            resolveSize(view.getMeasuredWidth(), widthMeasureSpec),
            resolveSize(view.getMeasuredHeight(), heightMeasureSpec));
      }
    } else {
      // With no child the group measures like a plain ViewGroup.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }


  @Override
  protected void onLayout(
      final boolean changed,
      final int l,
      final int t,
      final int r,
      final int b) {
    // The rectangle is recomputed only when the angle or the group's bounds changed.
    if (layoutDirty || changed) {
      final RectF sourceRect = this.sourceRect;
      final RectF rotatedRect = this.rotatedRect;

      // The source rectangle is the group's own size in local coordinates.
      sourceRect.set(0, 0, r - l, b - t);
      // For a 100x200 group at 90 degrees, rotating about (50, 100) gives the box left -50, top
      // 50, right 150, bottom 150. That is a 200x100 rectangle centered on the group, matching the
      // child's unrotated size.
      matrix.setRotate(angle, sourceRect.centerX(), sourceRect.centerY());
      matrix.mapRect(rotatedRect, sourceRect);
      rotatedRect.round(layoutRect);

      layoutDirty = false;
    }

    final View view = getView();
    if (view != null) {
      // The child may extend past the group's bounds; the counter-rotation in dispatchDraw brings
      // it back over the group.
      view.layout(
          layoutRect.left,
          layoutRect.top,
          layoutRect.right,
          layoutRect.bottom);
    }
  }

  @Override
  protected void dispatchDraw(final Canvas canvas) {
    canvas.save();
    // Turning by -angle, the inverse of matrix, draws the child laid out in layoutRect rotated
    // into the group's area.
    canvas.rotate(-angle, getWidth() / 2f, getHeight() / 2f);
    super.dispatchDraw(canvas);
    canvas.restore();
  }

  @Override
  public ViewParent invalidateChildInParent(
      final int[] location,
      final Rect dirty) {
    // The child's dirty rectangle is in its unrotated coordinates, so the whole group is
    // invalidated to cover the rotated area too.
    invalidate();
    return super.invalidateChildInParent(location, dirty);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    this.touchPoint[0] = event.getX();
    touchPoint[1] = event.getY();

    // matrix rotates by +angle, undoing the -angle of dispatchDraw, so a screen point becomes the
    // matching point in the child's layout.
    matrix.mapPoints(mappedPoint, touchPoint);

    event.setLocation(mappedPoint[0], mappedPoint[1]);

    System.out.println("touch-->"
        + mappedPoint[0] + '-' + mappedPoint[1]
        + "--->" + touchPoint[0] + '-' + touchPoint[1]);

    final boolean handled = super.dispatchTouchEvent(event);
    // Restores the original coordinates after dispatch, so code still holding the event sees it
    // unchanged.
    event.setLocation(touchPoint[0], touchPoint[1]);
    return handled;
  }

  @Override
  public LayoutParams generateLayoutParams(final AttributeSet attrs) {
    return new RotateLayoutParams(getContext(), attrs);
  }

  @Override
  protected boolean checkLayoutParams(final LayoutParams p) {
    // Rejecting other params makes addView convert them through
    // generateLayoutParams(LayoutParams); that copy leaves angle at 0 and recycle false.
    return p instanceof RotateLayoutParams;
  }

  @Override
  protected LayoutParams generateLayoutParams(final LayoutParams p) {
    return new RotateLayoutParams(p);
  }

  // Maps the angle into [0, 360] and snaps it to the nearest multiple of 90.
  private static int normalizeAngle(int angle) {
    // Static so RotateLayoutParams can call it. Negative input wraps, so -90 gives 270 and -360
    // gives 360.
    if (angle < 0) {
      angle = (angle % 360) + 360;
    }

    // 315 / 90 = 3.5 rounds to 4, giving 360, which is why 360 appears as a case next to 0.
    return (Math.round(angle / 90f) * 90);
  }

  public void setAngle(final int angle) {
    this.angle = normalizeAngle(angle);
    // Makes the group's angle the one onMeasure keeps; requestLayout drives the new measure and
    // layout, where layoutDirty gets set.
    forceLayout = true;
    requestLayout();
  }

  public void setPortrait() {
    setAngle(0);
  }

  public void setLandscape() {
    // After normalization landscape is 270 here and reverse landscape is 90.
    setAngle(-90);
  }

  public void setReverseLandscape() {
    setAngle(90);
  }

  public void setOrientation(final ScreenOrientation orientation) {
    setOrientationAnimated(orientation, false);
  }

  public void setOrientationAt(
      final ScreenOrientation orientation,
      final int angle,
      final boolean animated) {
    // -1 keeps the current angle. Any other value is stored as given, without normalization or a
    // layout request, and selects the branch below.
    if (angle != -1) {
      this.angle = angle;
    }
    // An orientation with no case for the current angle leaves the group unchanged, as does an
    // angle other than 0, 90, 180, 270 or 360.
    switch (this.angle) {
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
              if (recycle) {
                // With recycle set, setAngle re-applies the current angle, writing it into the
                // child's params and requesting layout before the animation starts.
                setAngle(this.angle);
              }
              animateToOrientation(0, orientation);
            } else {
              setPortrait();
            }
            break;
          case LANDSCAPE:
            if (animated) {
              if (recycle) {
                setAngle(this.angle);
              }
              animateToOrientation(2, orientation);
            } else {
              setLandscape();
            }
            break;
        }
        break;
      case 270:
        switch (orientation) {
          case PORTRAIT:
            if (animated) {
              if (recycle) {
                setAngle(this.angle);
              }
              animateToOrientation(1, orientation);
            } else {
              setPortrait();
            }
            break;
          case LANDSCAPE_REVERSE:
            if (animated) {
              if (recycle) {
                setAngle(this.angle);
              }
              animateToOrientation(2, orientation);
            } else {
              setReverseLandscape();
            }
            break;
        }
        break;
    }
  }

  public void setOrientationAnimated(
      final ScreenOrientation orientation,
      final boolean animated) {
    setOrientationAt(orientation, -1, animated);
  }

  // increment: 0 rotates by 90, 1 by -90, 2 by 180 degrees.
  private void animateToOrientation(
      final int increment,
      final ScreenOrientation orientation) {
    // An invisible group skips the animation and takes the target angle at once.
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

    // Turns the whole group about its center from its current layout by toDegrees; the stored
    // angle changes only when the animation ends.
    RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        0.5f);
    // With fillAfter false the animated transform is dropped at the end, and the listener commits
    // the target angle, which lays out the child again.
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

  /**
   * Holds a per-child angle and recycle flag, read from the RotateViewGroup styleable when
   * inflated from XML.
   */
  public static class RotateLayoutParams extends ViewGroup.LayoutParams {
    public int angle;
    public boolean recycle;

    public RotateLayoutParams(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      final TypedArray array = context.obtainStyledAttributes(attrs,
          R.styleable.RotateViewGroup);
      // Index 1 is recycle, default true; index 0 is the angle, default 0, normalized like the
      // group's own.
      recycle = array.getBoolean(1, true);
      angle = normalizeAngle(array.getInt(0, 0));
      array.recycle();
    }

    /**
     * A copy from generic params keeps only the base fields, so angle stays 0 and recycle false.
     */
    public RotateLayoutParams(final LayoutParams source) {
      super(source);
    }
  }

}
