/*
 * Base for one exit-screen ad network: the subclass fills the dialog's ad card through fillAds,
 * and this class shows it. initAds inflates the card and passes its seven views to fillAds. show
 * builds the card on first use, reuses it on later calls, and wires the exit button to the current
 * dialog. isLoaded is only stored here; something outside this class must set it.
 */
package com.jalvomex.editor.slideshow.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;

/**
 * An exit-home ad network: once its ad has loaded, initAds builds the exit dialog's ad card and the
 * network fills it (fillAds); show opens the dialog, whose exit button closes the home screen.
 */
public abstract class BaseExitHomeAds {
    private boolean isLoaded = false;
    /**
     * Kept between show calls, so every dialog displays the same filled card.
     */
    private View adView;

    protected abstract void fillAds(ImageView bannerImg, ImageView iconImg, TextView adDescView,
                                    TextView adTitleView, Button adButton,
                                    LinearLayout bottomLayoutView, LinearLayout adCardView);

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void initAds(Context context) {
        adView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_home_ad, null);
        fillAds((ImageView) adView.findViewById(R.id.iv_po_ad),
                (ImageView) adView.findViewById(R.id.iv_app_icon),
                (TextView) adView.findViewById(R.id.tv_app_desc),
                (TextView) adView.findViewById(R.id.tv_app_name),
                (Button) adView.findViewById(R.id.btn_install),
                (LinearLayout) adView.findViewById(R.id.ll_ad_template),
                (LinearLayout) adView.findViewById(R.id.ll_ad_card));
    }

    public void show(final Context context) {
        if (adView == null) {
            initAds(context);
        }
        final Dialog dialog = new Dialog(context);
        // A view can have only one parent, so it is detached from the previous dialog before
        // setContentView takes it.
        if (adView.getParent() != null) {
            ((android.view.ViewGroup) adView.getParent()).removeView(adView);
        }
        dialog.setContentView(adView);
        // Set on every show so the listener refers to this dialog and context, not earlier ones.
        adView.findViewById(R.id.btn_exit_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only an Activity context is finished; otherwise the exit button just closes the
                // dialog.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        dialog.show();
    }
}
