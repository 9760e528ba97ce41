/*
 * A ListView with a header above the first row that the user drags down to trigger a refresh
 * callback. initView inflates and measures the header, then hides it by setting its top padding to
 * minus its height. onScroll and onScrollStateChanged record the first visible row and the scroll
 * state, which onTouchEvent uses while it moves between PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING and DONE based on how far the finger has travelled from startY. updateState applies
 * each state to the header's padding, arrow animation, progress wheel and texts. Releasing past
 * the threshold calls the listener synchronously and then collapses the header at once.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	
	// 下拉箭头的转180°动画
	private RotateAnimation flipAnimation;

	// 下拉箭头的转180°反转动画
	private RotateAnimation flipBackAnimation;

    /**
     * Y of the touch where tracking began; every pull distance in onTouchEvent is curY minus this
     * value.
     */
    private int startY;

	private int headWidth;
	/**
	 * Measured header height; it serves both as the hidden offset (paddingTop = -headHeight) and
	 * as the base of the release threshold, headHeight + 20.
	 */
	private int headHeight;

	/**
	 * Set on entering RELEASE_TO_REFRESH so that dropping back to PULL_TO_REFRESH plays
	 * flipBackAnimation; cleared on every ACTION_UP or ACTION_CANCEL.
	 */
	private boolean arrowFlipped;
	/**
	 * Starts at 0, which equals PULL_TO_REFRESH, so the first gesture begins in the pull state
	 * rather than DONE.
	 */
	private int state;
	/**
	 * True while a gesture that started with row 0 visible is being followed.
	 */
	private boolean isTracking;
	
	// 刷新监听器
	public RefreshListener refreshListener;
	private LinearLayout headView;
	
	// 下拉箭头
	private ImageView arrowImage;
	
	// 正在刷新的进度条
	private ProgressWheel progressWheel;

	// 提示文本
	private TextView tipsText;
	
	// 刷新时间文本
	private TextView lastUpdatedText;

	// listView滚动条状态
	private int scrollState;
	// listView第一行位置
	private int firstVisibleItem;
	// HeadView初始的上边距
	private int initialPaddingTop;
	private LayoutInflater inflater;

	// 下拉刷新状态:PULL_TO_REFRESH--未达到刷新条件;RELEASE_TO_REFRESH--达到刷新条件,松手即刷新;REFRESHING--正在刷新数据
	// DONE--刷新完成或未刷新

	
	// state current state
	private final static int PULL_TO_REFRESH = 0;
	private final static int RELEASE_TO_REFRESH = 1;
	private final static int REFRESHING = 2;	
	private final static int DONE = 3;
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        initView(context);
	}

	/**
	 * 初始化要用到的View
	 */
	private void initView(Context context) {
		
		// Both rotations pivot on the arrow's centre and run for 100 ms; fillAfter keeps the arrow
		// in its end pose after the animation stops.
		flipAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(100L);
		flipAnimation.setFillAfter(true);
		flipBackAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		flipBackAnimation.setInterpolator(new LinearInterpolator());
		flipBackAnimation.setDuration(100L);
		flipBackAnimation.setFillAfter(true);
        inflater = LayoutInflater.from(context);
        // The header is inflated with no parent, so its layout params are null and measureView
        // falls back to MATCH_PARENT by WRAP_CONTENT.
        headView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);

		arrowImage = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(50);
		arrowImage.setMinimumHeight(50);
		progressWheel = (ProgressWheel) headView.findViewById(R.id.progress_wheel);
		tipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Captured before the negative padding below overwrites it; the REFRESHING state restores
		// this value to show the whole header.
		initialPaddingTop = headView.getPaddingTop();
		
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();
		// A negative top padding equal to the height pushes the header fully above the list top,
		// e.g. a 120 px header gets paddingTop -120.
		headView.setPadding(headView.getPaddingLeft(), -1 * headHeight, headView
				.getPaddingRight(), headView.getPaddingBottom());
        headView.invalidate();
        

		addHeaderView(headView);
		// The list listens to itself so that firstVisibleItem and scrollState stay current for
		// onTouchEvent.
		setOnScrollListener(this);
	}
	
	/**
	 * Only hides the header; passing false does not show it again.
	 */
	public void setHideHeadViews(boolean hide) {
		if (hide && headView != null)
			headView.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
        boolean handled = false;
		switch (action) {
	        case MotionEvent.ACTION_DOWN:
                // Tracking starts only when row 0, the header, is the first visible row.
                if (firstVisibleItem == 0 && !isTracking) {
                    startY = (int) event.getY();
                    isTracking = true;
                }
                break;
	        case MotionEvent.ACTION_MOVE:
				
				int curY = (int) event.getY();	
				
                // Covers a gesture that began while the list was scrolled down and reached the top
                // during the move.
                if (!isTracking && firstVisibleItem == 0) {
                    // 第一次进入
                    isTracking = true;
                    startY = curY;
                }
                
                if (state != REFRESHING && isTracking == true) {
                    // 如果是RELEASE_To_REFRESH状态时往上滑或者不滑
                    if (state == RELEASE_TO_REFRESH) {
                        // While in the release state, a distance between 0 and headHeight + 20
                        // (both exclusive) falls back to the pull state; a distance of 0 or less
                        // collapses the header.
                        if ((curY - startY) < (headHeight + 20)
                                && (curY - startY) > 0) {
                            // 由松开刷新状态转变到下拉刷新状态
                            state = PULL_TO_REFRESH;
                            updateState();
                        }// 一下子推到顶
                        else if (curY - startY <= 0) {
                            // 由松开刷新状态转变到done状态
                            state = DONE;
                            updateState();
                        }
                    }// 如果是在拉动状态时候
                    else if (state == PULL_TO_REFRESH) {
                        // Example: a 120 px header needs a pull of at least 140 px, and the list
                        // must report a touch-scroll state.
                        if (curY - startY >= headHeight + 20
                                && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                            // 下拉到可以松开刷新的时候，由下拉刷新状态转变到松开刷新状态
                            state = RELEASE_TO_REFRESH;
                            arrowFlipped = true;
                            updateState();
                        } // 推到顶了
                        else if (curY - startY <= 0) {
                            // 由下拉刷新状态转变到done状态
                            state = DONE;
                            updateState();
                        }
                    }// 如果是DONE状态时往下滑
                    else if (state == DONE && curY - startY > 0) {
                        // 由done状态转变到下拉刷新状态
                        state = PULL_TO_REFRESH;
                        updateState();
                    }

                    if (state == PULL_TO_REFRESH) {
                        // 不用进行特别的操作，只用更新paddingTop的值就行了
                        int paddingY = (curY - startY) + (-1 * headHeight);
                        headView.setPadding(headView.getPaddingLeft(), paddingY, headView
                                .getPaddingRight(), headView.getPaddingBottom());
                        headView.invalidate();

                    }
                    //持续产生拉动效果
                    if (state == RELEASE_TO_REFRESH) {
                        // This is the same formula as in the pull state; past the threshold the
                        // padding becomes positive and the header slides further down.
                        int paddingY = (curY - startY) - headHeight;
                        headView.setPadding(headView.getPaddingLeft(), paddingY, headView
                                .getPaddingRight(), headView.getPaddingBottom());
                        headView.invalidate();
                    }
                }

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

                // A release in PULL_TO_REFRESH only collapses the header; only RELEASE_TO_REFRESH
                // refreshes.
                if (state != REFRESHING && state != DONE) {
                    if (state == PULL_TO_REFRESH) {
                        state = DONE;
                        updateState();
                    }
                    // 松手时已达到刷新条件，进入刷新状态
                    else if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        updateState();

                        // The listener runs inside this touch event and the state is set to DONE
                        // right after it, so the refreshing display lasts only as long as
                        // onRefresh takes.
                        notifyRefresh();
                        state = DONE;
                        updateState();
                    }
                }
                // Resetting tracking here lets the next ACTION_DOWN start a fresh pull.
                isTracking = false;
                arrowFlipped = false;

                break;
		}

        // Every action is still passed to ListView so that normal scrolling and clicks keep
        // working; if it throws IndexOutOfBoundsException, the trace is printed and the event is
        // reported as unhandled.
        try {
            handled = super.onTouchEvent(event);
        } catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return handled;

    }

    /**
	 * 更新HeadView状态
	 */
    private void updateState() {
		// This is called after each state change and sets the visibility, text, padding and arrow
		// animation of the header views to match the state.
		switch (state) {
	        case PULL_TO_REFRESH:
                progressWheel.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);

                // The arrow rotates back only when returning from the release state.
                if (arrowFlipped == true) {
                    arrowFlipped = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipBackAnimation);
                }

                tipsText.setText(R.string.pull_to_refresh_pull_label);
                break;
	
	        case RELEASE_TO_REFRESH:
                // 配置箭头摆放
                arrowImage.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipAnimation);

                tipsText.setText(R.string.pull_to_refresh_release_label);
                break;

            case REFRESHING:

                // Restoring the padding read at inflation shows the header at its full layout
                // height.
                headView.setPadding(headView.getPaddingLeft(), initialPaddingTop,
                        headView.getPaddingRight(), headView.getPaddingBottom());
                headView.invalidate();

                progressWheel.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText(R.string.pull_to_refresh_refreshing_label);
                lastUpdatedText.setVisibility(View.GONE);
                break;
	        case DONE:
                // Collapses the header above the list top again and resets the arrow image.
                headView.setPadding(headView.getPaddingLeft(), -1 * headHeight, headView
                        .getPaddingRight(), headView.getPaddingBottom());
                headView.invalidate();
                progressWheel.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.xlistview_arrow);
                tipsText.setText(R.string.pull_to_refresh_pull_label);
                tipsText.setVisibility(View.GONE);
                lastUpdatedText.setVisibility(View.VISIBLE);

                break;
		}
	}
	
	/**
	 * 为该列表设置刷新监听器
	 */
	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}
	

	/**
	 * 刷新监听器接口
	 */
	public interface RefreshListener {
        void onRefresh();
	}

	/**
	 * 通知刷新
	 */
	private void notifyRefresh() {
		// Without a listener, a release past the threshold only collapses the header.
		if (refreshListener != null)
            refreshListener.onRefresh();
	}

	/**
	 * 测量头部View，这样才可以获取到头部的高度与宽度
	 */
	private void measureView(View child) {
        // Measures the view with no parent constraints so its size is known before the first
        // layout pass.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so a match or wrap width leaves the
        // header free to choose its width, while a fixed pixel width is applied exactly.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int childHeightSpec;
        // A fixed height is applied exactly; otherwise UNSPECIFIED lets a wrap_content header
        // report its natural height.
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }


}
