/*
 * Displays an advert popup that, when its install button is tapped, sends the user to the VIP
 * purchase screen. The constructor inflates the layout, looks up the child views and sizes the
 * banner, then sets that layout as the popup's content and attaches the click handlers. The close
 * icon only dismisses the popup. The install button dismisses it, logs an analytics event and
 * starts BuyVipActivity. This class looks up the icon, name and description views but puts nothing
 * into them.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.activity.BuyVipActivity;

public class AdPopupWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private ImageView iconView;
    private ImageView bannerView;
    private TextView nameView;
    private TextView descriptionView;
    private Button installButton;
    private ImageView closeButton;
    /**
     * Public so that code outside this class can reach the ad-choices container; nothing in this
     * class fills it.
     */
    public LinearLayout adChoicesLayout;

    public AdPopupWindow(Context context) {
        super(context);
        this.context = context;
        // initViews must run before setContentView because it assigns contentView.
        initViews();
        setContentView(contentView);
        setListeners();
    }

    private void initViews() {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = outMetrics.widthPixels;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_ad, null);
        closeButton = (ImageView) contentView.findViewById(R.id.exit_popwindow);
        iconView = (ImageView) contentView.findViewById(R.id.iv_app_icon);
        bannerView = (ImageView) contentView.findViewById(R.id.iv_big_ad);
        descriptionView = (TextView) contentView.findViewById(R.id.tv_app_description);
        nameView = (TextView) contentView.findViewById(R.id.tv_app_name);
        // The banner fills the screen width at a 2:1 ratio. For example, a 1080 px wide screen
        // gives a 1080 by 540 banner. The cast assumes the banner's parent in the layout is a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth/2);
        bannerView.setLayoutParams(params);
        installButton = (Button) contentView.findViewById(R.id.btn_install);
        adChoicesLayout = (LinearLayout) contentView.findViewById(R.id.ad_choices);
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check avoids calling dismiss on a popup that has already closed.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBuyVip();
            }
        });
    }


    private void goToBuyVip() {
        // Dismissing before the launch keeps the popup from staying attached over the activity
        // that is about to open.
        dismiss();
        MobclickAgent.onEvent(context, "UBA_HOMEPAGE_CLICK_BUTPRO");
        Intent intent = new Intent(context, BuyVipActivity.class);
        context.startActivity(intent);
    }
}
