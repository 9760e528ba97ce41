/*
 * Row of dot images with a sliding indicator image above them, meant to follow a paging position.
 * setCount rebuilds the dots and the indicator. After the next layout, a one-time layout listener
 * measures the first dot's left edge and the gap between the first two dots.
 * updateIndicatorPosition uses that gap to move the indicator by its left margin and to pick its
 * background by which dot it is over. At the last position it fades the whole view out, hides it
 * and sends two broadcasts. Only the attribute constructor reads the styleable and stores context,
 * which rebuildDots and the fade callback need.
 */
package com.jalvomex.editor.slideshow.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvomex.editor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicatorHome extends RelativeLayout {

	// 相邻两个dot的边距间隔
	private int dotSpacing;
	// dot的宽度
	private int dotWidth;
	// dot的高度
	private int dotHeight;
	// indiactor的宽度
	private int indicatorWidth;
	// indiactor的高度
	private int indicatorHeight;
	// 视图的数量
	private int count = 0;
	// 当前视图的位置
	private int currentPosition = 0;
	// dot的图形
	private Drawable dotDrawable;
	// indicator的图形
	private Drawable indicatorDrawable;
	// 保存dot用的list
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Both hold 0 until the global layout listener in rebuildDots has run.
	 */
	private int firstDotLeft;
	private int itemSpacing;
	private ImageView indicatorView;

	private Context context;

	public CustomIndicatorHome(Context context) {
		super(context);
	}

	public CustomIndicatorHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomIndicatorhome);
		dotSpacing = (int) a.getDimension(3, 0);
		dotWidth = (int) a.getDimension(1, 0);
		dotHeight = (int) a.getDimension(2, 0);
		indicatorWidth = (int) a.getDimension(5, 0);
		indicatorHeight = (int) a.getDimension(6, 0);
		count = a.getInteger(0, 0);
		dotDrawable = a.getDrawable(4);
		indicatorDrawable = a.getDrawable(7);
		a.recycle();
	}

	public CustomIndicatorHome(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Example with itemSpacing 100, position 1, offset 0.5, indicatorWidth 40 and dotWidth 10:
	 * left = 50 + 100 - 20 + 5 = 135, which puts the indicator's centre at 155. Both halvings use
	 * integer division.
	 */
	public void updateIndicatorPosition(int position, float offsetPercent) {
		// 根据position和offset计算indicator的位置
		final int left = Math.round(itemSpacing * offsetPercent) + itemSpacing
				* position - (indicatorWidth / 2) + dotWidth / 2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView
				.getLayoutParams();
		params.leftMargin = left;
		indicatorView.setLayoutParams(params);

		// The indicator's centre is left + indicatorWidth / 2. The first background is used while
		// the centre lies in [itemSpacing/2 + dotWidth/2, 1.5*itemSpacing + dotWidth/2), which is
		// [55, 155) in the example. A centre of 155 falls outside that range, so the example ends
		// in the next branch.
		if (1.5 * itemSpacing + dotWidth / 2 > indicatorWidth / 2 + left
				&& indicatorWidth / 2 + left >= itemSpacing / 2 + dotWidth / 2)// 第一个dot透明度发生变化
		{
			indicatorView
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.bg_btn_func_guide_start_selector_two));
		} else {
			// In the example the position is 1 and the centre 155 >= 155, so the third background
			// is chosen. Position 0 always falls through to the default background here.
			if (position != 0  && indicatorWidth / 2 + left >= 1.5 * itemSpacing + dotWidth / 2)// 第二个dot透明度发生变化
			{

				indicatorView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_func_guide_start_selector_three));
			} else {
				indicatorView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_func_guide_start_selector_one));
			}
		}
		if (position == count - 1) {
			// Fades out over 200 ms, then hides the view and sends two broadcasts whose actions
			// are these literal strings.
			animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					setVisibility(View.GONE);
					context.sendBroadcast(new Intent("EditGuideFragment"));
					context.sendBroadcast(new Intent("FuncGuideFragment"));
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		} else {
			setVisibility(View.VISIBLE);
			// Clearing the listener stops an earlier fade-out's end callback from hiding the view
			// again.
			animate().alpha(1).setDuration(200).setListener(null);
		}

	}

	/**
	 * 设置个数
	 */
	public void setCount(int count) {
		this.count = count;
		// Any earlier index is dropped along with the old dots.
		currentPosition = 0;
		rebuildDots();
	}

	/**
	 * 重建dots
	 */
	private void rebuildDots() {
		// Removes the old dots and the old indicator before building new ones.
		removeAllViews();
		dots.clear();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dots.add(dot);

			// 对dot按顺序进行布局
			RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
					dotWidth == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : dotWidth,
					dotHeight == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT
							: dotHeight);
			// Dots are placed by left margin from the dotSpacing attribute; itemSpacing is
			// measured from the real layout afterward.
			dotParams.leftMargin = i * dotSpacing;
			dot.setLayoutParams(dotParams);
			dot.setBackgroundDrawable(dotDrawable);
			addView(dot);

			// 使用ViewTreeObserver监听view完成layout事件
			if (getChildCount() == 2) {
				ViewTreeObserver observer = this
						.getViewTreeObserver();
				observer
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

							@TargetApi(16)
							@Override
							public void onGlobalLayout() {
								// 完成layout后计算indicator的边界
								firstDotLeft = getChildAt(0).getLeft();
								itemSpacing = getChildAt(1).getLeft()
										- getChildAt(0).getLeft();
								getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

						});
			}
		}
		indicatorView = new ImageView(context);
		 RelativeLayout.LayoutParams params = new
		 RelativeLayout.LayoutParams(
				 indicatorWidth == 0 ?
						 RelativeLayout.LayoutParams.WRAP_CONTENT : indicatorWidth,
				 indicatorHeight == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT :
		 indicatorHeight);
		 // firstDotLeft holds the value from the last completed layout. On the first build it is
		 // still 0, so the indicator starts half its width left of the parent's edge.
		 params.leftMargin = firstDotLeft - indicatorWidth / 2 ;
		 params.rightMargin = firstDotLeft - indicatorWidth / 2;

		indicatorView.setBackgroundDrawable(indicatorDrawable);
		indicatorView.setLayoutParams(params);
		// Added after the dots so it draws above them.
		addView(indicatorView);
	}


}
