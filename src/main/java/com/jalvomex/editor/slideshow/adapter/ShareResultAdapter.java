/*
 * Builds a share-result list whose row 0 is a header and whose remaining rows each show one
 * self-promotion entry from the application singleton's shareAdList. The adapter keeps no copy of
 * that list: every count, item lookup, bind and click reads it from VideoEditorApplication again.
 * The header hides its ad strip when the list is null or empty, and the header view is passed to
 * InitViewListener each time it is built. adInitialized records that a view has reached the
 * listener. Tapping an ad row records its package, logs an analytics event and opens its click
 * URL, adjusting Play Store links to what the device can handle.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdMySelfControl;

/**
 * Share result list: a header row followed by self-promoted app ads
 */
public class ShareResultAdapter extends BaseAdapter {

    /**
     * Rows 1..n show entries of VideoEditorApplication.shareAdList at index position - 1; row
     * 0 is always the header.
     */
    private Context context;
    /**
     * whether a row view has already been handed to the listener
     */
    public boolean adInitialized = false;
    /**
     * Receives the header view each time row 0 is built, and otherwise the first ad row built
     * while no view has been handed over yet.
     */
    private InitViewListener listener;
    public interface InitViewListener{
        void initView(View v);
    }
    /**
     * Kept in the tag of ad rows only, which lets getView tell a reusable ad row from a header
     * row.
     */
    public class ShareAdViewHolder{
        public LinearLayout shareAdLayout;
        public ImageView iconView;
        public TextView titleView,contentView;
    }

    public ShareResultAdapter(Context context, InitViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count is the ad count plus one for the header: three ads give 4 rows, and a null
        // list gives 1.
        int count;
        if(VideoEditorApplication.getInstance().shareAdList == null){
            count = 1;
        }else{
            count = VideoEditorApplication.getInstance().shareAdList.size()+1;
        }
        // One of the two events is logged on every call, so the number of events follows how often
        // the list view asks for the count.
        if (count <= 1) {
            MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_BLANK");
        } else {
            MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_SHOW");
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // position 0 is the header row, ads follow it
        if (position==0) {
            // The header has no backing entry, so an empty string stands in for it.
            return "";
        }
        // Rows are shifted by one because of the header, so position 1 maps to list index 0.
        return VideoEditorApplication.getInstance().shareAdList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShareAdViewHolder holder = null;
        if (position==0) {
            // The header is always inflated fresh and never reused, so the listener gets a new
            // view every time row 0 is bound.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_result, parent, false);
            LinearLayout ladAppsLayout = (LinearLayout) convertView.findViewById(R.id.la_share_ad_apps);
            if(VideoEditorApplication.getInstance().shareAdList == null || VideoEditorApplication.getInstance().shareAdList.size() == 0){
                ladAppsLayout.setVisibility(View.GONE);
            }else{
                ladAppsLayout.setVisibility(View.VISIBLE);
            }
            // The flag is set before the call so that the check at the end of getView does not
            // pass the same header view to the listener a second time.
            adInitialized = true;
            listener.initView(convertView);
        } else {
            // A header view carries no tag, so it fails this check and an ad layout is inflated in
            // its place.
            if(convertView != null && convertView.getTag() instanceof ShareAdViewHolder){
                holder = (ShareAdViewHolder) convertView.getTag();
            }else{
                holder = new ShareAdViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_share_result_ad, parent, false);
                holder.shareAdLayout = (LinearLayout) convertView.findViewById(R.id.la_share_ad);
                holder.iconView = (ImageView) convertView.findViewById(R.id.im_share_ad_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_share_ad_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_share_ad_content);
                convertView.setTag(holder);
            }

            //设置数据
            VideoEditorApplication.getInstance().loadImage(VideoEditorApplication.getInstance().shareAdList.get(position - 1).getIcon_url(), holder.iconView, null);
            holder.titleView.setText(VideoEditorApplication.getInstance().shareAdList.get(position - 1).getApp_name());
            holder.contentView.setText(VideoEditorApplication.getInstance().shareAdList.get(position - 1).getApp_brief());
            // A new listener is attached on every bind and captures the current position, so a
            // reused row opens the entry it now shows.
            holder.shareAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdMySelfControl.getInstace().setShareClickPackageName(VideoEditorApplication.getInstance().shareAdList.get(position-1).getPackage_name());
                    MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_CLICK", VideoEditorApplication.getInstance().shareAdList.get(position-1).getPackage_name());
                    // time to send intent
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = VideoEditorApplication.getInstance().shareAdList.get(position-1).getClick_url();
                    if(url.indexOf("https://play.google.com") > -1){
                        boolean flag = VideoEditorApplication.isGooglePlayInstalled();
                        if(!flag){
                            //has no googleplay
                            url = "market://details?id="+VideoEditorApplication.getInstance().shareAdList.get(position-1).getPackage_name();
                        }else{
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            url = VideoEditorApplication.getInstance().shareAdList.get(position-1).getClick_url();
                        }
                    }
                    // Links that are not Play Store links are opened as given.
                    intent.setData(Uri.parse(url));
                    // If no activity resolves the URI, the data is replaced with defaultClickUrl
                    // before starting.
                    if(intent.resolveActivity(context.getPackageManager()) == null){
                        intent.setData(Uri.parse(VideoEditorApplication.defaultClickUrl));
                    }
                    context.startActivity(intent);
                }
            });
        }

        // The header branch has already set the flag, so only an ad row built before any header
        // view can pass this check.
        if (!adInitialized && convertView!=null) {
            adInitialized = true;
            listener.initView(convertView);
        }

        return convertView;
    }

}
