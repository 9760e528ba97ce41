/*
 * Shows one page of a three-page feature guide: each instance reads its page index from its
 * arguments in onAttach, and onCreateView fills an image, a title and a description from the
 * static resource arrays at that index. Only the last page registers finishReceiver. Its start
 * button stays hidden until a broadcast whose action equals logTag arrives, then fades in, and
 * tapping it finishes the host activity. onPause hides the button again, so each later broadcast
 * replays the fade, and onDestroy unregisters the receiver.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.view.RobotoLightTextView;
import com.jalvomex.editor.slideshow.view.RobotoMediumTextView;

public class FuncGuideFragment extends Fragment {

	/**
	 * The zh arrays and the default arrays hold the same string ids, so both language branches in
	 * onCreateView show the same text. Every array is indexed by page and must keep the same
	 * length as imageIds.
	 */
	private static int[] zhTitleIds = new int[] { R.string.guide11,R.string.guide21,R.string.guide31 };

	private static int[] zhDescriptionIds = new int[] { R.string.guide12,R.string.guide22,R.string.guide32};

	private static int[] imageIds = new int[] { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03};

	private static int[] titleIds = new int[] { R.string.guide11,R.string.guide21,R.string.guide31};

	private static int[] descriptionIds = new int[] { R.string.guide12,R.string.guide22,R.string.guide32};

	private static boolean zhDisabled = false;

	/**
	 * Also serves as the broadcast action the receiver listens for, so a sender must use this
	 * exact string.
	 */
	private final String logTag = "FuncGuideFragment";
	private int page;

	private Button startButton;

	private int startButtonBackground = R.drawable.bg_btn_func_guide_start_selector;

	private int altStartButtonBackground = R.drawable.bg_btn_func_guide_start_selector;

	private boolean animate = true;

	Bitmap bitmap = null;

	// Fades in the start button when the last page receives the broadcast
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(logTag)) {
				// The fade runs only on the last page, which is page 2 with three images; only
				// that page registers the receiver.
				if (page == imageIds.length - 1) {
					if (startButton != null) {

						AnimationSet animationSet = new AnimationSet(true);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						// Fades from fully transparent to opaque over one second, and the button
						// is made visible right after the animation starts.
						alphaAnimation.setDuration(1000);
						animationSet.addAnimation(alphaAnimation);
						startButton.startAnimation(alphaAnimation);
						startButton.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	};

	/**
	 * Returns the image count, 3, for any language passed in.
	 */
	public static int getPageCount(String appLanguage) {
		return imageIds.length;
	}

	// newInstance constructor for creating fragment with arguments
	public static FuncGuideFragment newInstance(int page) {
		FuncGuideFragment fragmentFirst = new FuncGuideFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.logInfo(logTag, "onAttach");
		// Without arguments the fragment falls back to page 0. The index must lie in 0 to
		// imageIds.length - 1, or the array lookups in onCreateView throw.
		page = getArguments() != null ? getArguments().getInt("page") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logInfo(logTag, "onCreateView");
		// Inflate the layout containing a title and body text.
		View rootView = inflater.inflate(
				R.layout.fragment_func_guide, null);

		ImageView imageView = (ImageView) rootView
				.findViewById(R.id.func_image);
		RobotoMediumTextView titleTv = (RobotoMediumTextView) rootView
				.findViewById(R.id.tv_content_first);
		RobotoLightTextView contentTv = (RobotoLightTextView) rootView
				.findViewById(R.id.tv_content_second);
		startButton = (Button) rootView.findViewById(R.id.func_guide_start);

		// Hidden at creation on every page; only the receiver makes it visible again, and only on
		// the last page.
		startButton.setVisibility(View.GONE);

		int[] images;
		int[] titles;
		int[] texts;
		int buttonBackground;
		// Devices reporting zh-CN use the zh arrays unless zhDisabled is set.
		if ("zh-CN".equals(DeviceInfo.getLanguage(getActivity())) && !zhDisabled) {
			images = imageIds;
			titles = zhTitleIds;
			texts = zhDescriptionIds;

			buttonBackground = startButtonBackground;
		} else {
			images = imageIds;
			titles = titleIds;
			texts = descriptionIds;
			buttonBackground = altStartButtonBackground;
		}

		if (page == imageIds.length - 1) {
			final IntentFilter pageFilter = new IntentFilter();
			pageFilter.addAction(logTag);

			// Registered on the activity rather than the fragment, so it has to be unregistered in
			// onDestroy.
			getActivity().registerReceiver(finishReceiver, pageFilter);
		}

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the host activity ends the guide.
				FuncGuideFragment.this.getActivity().finish();
			}
		});

		imageView.setImageResource(images[page]);

		titleTv.setText(titles[page]);

		contentTv.setText(texts[page]);

		return rootView;
	}

	@Override
	public void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which happens on every page except the last, so the exception is caught and printed.
			getActivity().unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Because the button is hidden when the last page pauses, a new broadcast is needed to
		// fade it in after the page returns.
		if (page == imageIds.length - 1) {
			if (startButton != null) {
				startButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDetach() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDetach();
	}

	/**
	 * Lets callers hide the button; does nothing before onCreateView has set startButton.
	 */
	public void hideStartButton() {
		if (startButton != null) {
			startButton.setVisibility(View.GONE);
		}
	}
}
