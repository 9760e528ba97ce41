/*
 * Shows one page of a three-page edit guide, with an image, a title and a subtitle picked by the
 * page index passed through newInstance. Only the last page registers a broadcast receiver. When
 * that receiver hears the "EditGuideFragment" action, it fades in a skip button that finishes the
 * host activity. The button starts hidden, is hidden again on pause and can be hidden by the host,
 * so it shows only after a fresh broadcast.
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
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.view.RobotoLightTextView;
import com.jalvomex.editor.slideshow.view.RobotoMediumTextView;

public class EditGuideFragment extends Fragment {

    /**
     * Page images in display order; the array length sets the page count and which index counts as
     * the last page.
     */
    public static int[] guideImages;

    static {
        guideImages = new int[]{R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03};
    }

    /**
     * Title and subtitle arrays are indexed in parallel with guideImages, so each needs one entry
     * per page.
     */
    private static int[] chineseTitles = new int[]{
            R.string.guide11,
            R.string.guide21,
            R.string.guide31
    };
    private static int[] chineseSubtitles = new int[]{
            R.string.guide12,
            R.string.guide22,
            R.string.guide32
    };
    private static int[] englishTitles = new int[]{
            R.string.guide11,
            R.string.guide21,
            R.string.guide31
    };
    private static int[] englishSubtitles = new int[]{
            R.string.guide12,
            R.string.guide22,
            R.string.guide32
    };


    /**
     * Set in onAttach from the "page" argument, defaulting to 0. It must lie in
     * 0..guideImages.length-1 because onCreateView indexes the arrays directly.
     */
    private int pageIndex;

    private Bitmap guideBitmap;
    private Button skipButton;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Reacts only on the last page. The animation fades alpha from 0 to 1 over 1000 ms
            // while the button becomes visible.
            if (intent.getAction().equals("EditGuideFragment") && pageIndex == guideImages.length - 1) {
                if (skipButton!=null) {
                    AnimationSet animationSetd = new AnimationSet(true);
                    AlphaAnimation aniaAlpha = new AlphaAnimation(0, 1);
                    aniaAlpha.setDuration(1000);
                    animationSetd.addAnimation(aniaAlpha);
                    skipButton.startAnimation(aniaAlpha);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Returns the image count whatever device string is passed; the argument does not affect the
     * result.
     */
    public static int getPageCount(String device) {
        return guideImages.length;
    }

    public static EditGuideFragment newInstance(int page) {
        EditGuideFragment fragment = new EditGuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageIndex = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_guide, null);

        ImageView imageView = rootView.findViewById(R.id.func_image);
        RobotoMediumTextView firstTitleTextView = rootView.findViewById(R.id.tv_content_first);
        RobotoLightTextView secondTitleTextView = rootView.findViewById(R.id.tv_content_second);
        skipButton = rootView.findViewById(R.id.bt_close);
        // Stays hidden until the last page's receiver fires.
        skipButton.setVisibility(View.GONE);
        final int[] images;
        int[] currentTitles;
        int[] currentSubtitles;

        // zh-CN picks the Chinese arrays and any other language picks the English ones. Both pairs
        // hold the same resource IDs, so the language of the text comes from Android's
        // locale-specific resources.
        if ("zh-CN".equals(DeviceInfo.getLanguage(getActivity()))) {
            images = guideImages;
            currentTitles = chineseTitles;
            currentSubtitles = chineseSubtitles;
        } else {
            images = guideImages;
            currentTitles = englishTitles;
            currentSubtitles = englishSubtitles;
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Only the last page listens, so only it can show the skip button.
        if (pageIndex == guideImages.length - 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("EditGuideFragment");
            getActivity().registerReceiver(closeReceiver, filter);
        }

        imageView.setImageResource(images[this.pageIndex]);

        firstTitleTextView.setText(currentTitles[this.pageIndex]);
        secondTitleTextView.setText(currentSubtitles[this.pageIndex]);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause, so the button reappears only after another broadcast.
        if (pageIndex == guideImages.length - 1 && skipButton!=null) {
            skipButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // guideBitmap is recycled only when set, which frees its pixel memory together with the
        // view.
        if (guideBitmap != null) {
            guideBitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Other pages never registered the receiver, and unregistering an unknown receiver
            // throws, so the call is wrapped and failures are only printed.
            getActivity().unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Lets the host hide the button; does nothing before onCreateView has set skipButton.
     */
    public void hideSkipButton() {
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }
    }
}
