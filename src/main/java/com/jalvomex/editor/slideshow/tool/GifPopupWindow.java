/*
 * Shows a full-screen popup with two ways to start a GIF. Both choices open
 * EditorChooseActivityTab: one picks from videos and the other from photos. The constructor
 * inflates the layout, makes it the content, sets the window to fill the screen and accept touches
 * and focus, and then sends the clicks of three views to the single onClick. Tapping the content
 * area dismisses the popup. Each button logs an analytics event, starts the chooser with string
 * extras that name the source and editor type, and then dismisses. Every extra is a String,
 * including "true" and "false" for bottom_show, so the receiver has to read them as strings.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;

public class GifPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View rootView;
    private View musicContentView;
    private LinearLayout newButton, viewButton;

    @SuppressWarnings("deprecation")
    public GifPopupWindow(Context context) {
        super(context);
        this.context = context;
        initViews();
        setContentView(rootView);
        // MATCH_PARENT on both axes, together with the clipping that is turned off below, lets the
        // popup cover the whole screen so its content area can act as a dimmed backdrop.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setClippingEnabled(false);
        // PopupWindow only handles outside touches and the back key when it has a background
        // drawable. A drawable wrapping a null bitmap meets that need and draws nothing.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        setListeners();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_gif, null);
        musicContentView = rootView.findViewById(R.id.view_content_music);
        newButton = (LinearLayout) rootView.findViewById(R.id.btn_music_new);
        viewButton = (LinearLayout) rootView.findViewById(R.id.btn_music_view);
    }

    private void setListeners() {
        // The content view and both buttons share this window as their listener, so onClick tells
        // them apart by view id.
        musicContentView.setOnClickListener(this);
        newButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the backdrop closes the popup. This case needs the guard because the other cases
        // dismiss right after launching their activity.
        case R.id.view_content_music:
            if (isShowing()) {
                dismiss();
            }
            break;
        case R.id.btn_music_new:
            MobclickAgent.onEvent(context, "GIF_FROM_VIDEO_CLICK");
            Intent i_gif_video = new Intent();
            i_gif_video.setClass(context, EditorChooseActivityTab.class);
            i_gif_video.putExtra("type", "input");
            i_gif_video.putExtra("load_type", "video");
            // Video input goes in with bottom_show "false" and photo input with "true". The two
            // paths differ in these extras and in load_type and editortype.
            i_gif_video.putExtra("bottom_show", "false");
            i_gif_video.putExtra("editortype", "gif_video");
            context.startActivity(i_gif_video);
            dismiss();
            break;
        case R.id.btn_music_view:
            MobclickAgent.onEvent(context, "GIF_FROM_PHOTO_CLICK");

            Intent i_gif_photo = new Intent();
            i_gif_photo.setClass(context, EditorChooseActivityTab.class);
            i_gif_photo.putExtra("type", "input");
            i_gif_photo.putExtra("load_type", "image");
            i_gif_photo.putExtra("bottom_show", "true");
            i_gif_photo.putExtra("editortype", "gif_photo");
            context.startActivity(i_gif_photo);
            dismiss();
            break;
        }
    }
}
