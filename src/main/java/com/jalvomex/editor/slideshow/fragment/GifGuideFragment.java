/*
 * Shows one page of an animated guide: pages 0 to 7 play a GIF from the assets folder above a
 * localized title, and one extra page after them shows a static final image instead. onCreateView
 * sizes the GifView from the screen height, onResume opens the asset stream and hands it to the
 * view, and onDestroyView releases the view. As a result the GIF is reloaded every time the page
 * resumes. The page index comes only from the arguments set by newInstance.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.gifdecoder.GifView;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

public class GifGuideFragment extends Fragment {

	/**
	 * Its length, 8, marks where the final static page begins. titleIds and the GIF file arrays
	 * are indexed by the same page and must stay in step.
	 */
	private static int[] titleIds = new int[] {
			R.string.guide_nice_video, R.string.guide_add_sticker,
			R.string.guide_add_subtitle, R.string.guide_add_music,
			R.string.guide_draw_video,

			R.string.guide_zoom_rotate, R.string.guide_add_sound,
			R.string.guide_video_motion };

	private static String[] zhGifFiles = { "guide_nice_video.gif",
			"guide_add_sticker.gif", "guide_add_subtitle.gif",
			"guide_add_music.gif", "guide_draw_video.gif",
			"guide_zoom_rotate.gif", "guide_add_sound.gif",
			"guide_video_motion.gif", };

	/**
	 * Points at the same array, so both language branches in getPageCount and getGifFileName give
	 * the same result.
	 */
	private static String[] gifFiles = zhGifFiles;

	private TextView descriptionView;
	private GifView gifView;

	private ImageView lastGuideView;

	/**
	 * With eight GIFs this returns 9 for any language.
	 */
	public static int getPageCount(String appLanguage) {
		int count = gifFiles.length + 1; // 为最后一页+1
		if (appLanguage != null
				&& appLanguage.equalsIgnoreCase("zh-CN")) {
			count = zhGifFiles.length + 1;
		}

		return count;
	}

	public static Fragment newInstance(int page) {
		Fragment fragment = new GifGuideFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	private String getGifFileName() {
		int page = getPage();
		String appLanguage = DeviceInfo.getLanguage(getActivity());
		if (appLanguage != null
				&& appLanguage.equalsIgnoreCase("zh-CN")) {
			return zhGifFiles[page];
		}
		return gifFiles[page];
	}

	// 从0开始
	private int getPage() {
		// Throws if the fragment was built without arguments, so instances must come from
		// newInstance.
		return getArguments().getInt("page");
	}

	// 从0开始
	private String getTitle() {
		int page = getPage();
		return getResources().getString(titleIds[page]);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_gif_guide, container, false);
		descriptionView = (TextView) rootView
				.findViewById(R.id.tv_skill_description);
		gifView = (GifView) rootView.findViewById(R.id.guide_gifview);
		lastGuideView = (ImageView) rootView.findViewById(R.id.iv_last_guide);

		// Page 8 and above show only lastGuideView; the title and the GIF sizing are skipped.
		if (getPage() >= titleIds.length) {
			lastGuideView.setVisibility(View.VISIBLE);
		} else {
			lastGuideView.setVisibility(View.GONE);
			descriptionView.setText(getTitle());
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int textMargin = getResources().getDimensionPixelSize(
					R.dimen.guide_text_margin_top);
			int guideTextViewHeight = getResources().getDimensionPixelSize(
					R.dimen.guide_text_size);
			// The GIF gets the screen height minus room for two text lines and four margins, and
			// its width keeps a 540:960 ratio. For example, a 1920 px screen with 60 px text and
			// 20 px margins gives a height of 1720 px and a width of 1720*540/960 = 967 px after
			// integer division.
			int gifHeight = dm.heightPixels - guideTextViewHeight * 2
					- textMargin * 4;
			int gifWidth = gifHeight * 540 / 960;
			gifView.setShowDimension(gifWidth, gifHeight);
			gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gifWidth, gifHeight);
			params.gravity = Gravity.CENTER;

			gifView.setLayoutParams(params);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadGif();
	}

	private void loadGif() {
		// Skipped on the final page, which has no GIF.
		if (getPage() < titleIds.length) {
			String data = String
					.format("<style> table{ height:100%%; width:100%%; text-align:center;} </style> <body><div> <table> <tr> <td> <img src='file:///android_asset/%s'> </td> </tr> </table> </div> </body>",
							getGifFileName());

			AssetManager am = getActivity().getAssets();
			InputStream input = null;
			try {
				// A missing asset only prints the stack trace and leaves the view empty.
				input = am.open(getGifFileName());
				gifView.setGifImage(input);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs on every page, including the final one, which never loaded a GIF.
		gifView.release();
	}

}
