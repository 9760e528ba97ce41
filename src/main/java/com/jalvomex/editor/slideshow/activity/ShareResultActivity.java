/*
 * Shows the file named by the "path" extra, with a thumbnail for non-.mp3 files. A tap on the
 * frame opens it in a viewer. "More" lists every app that accepts ACTION_SEND of its type in a
 * GridDialog, and shareViaResolveInfo sends the file to the chosen one. mimeType picks audio or
 * video from the ".mp3" suffix and feeds all three intents, so they always agree on the type.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.GridDialog;
import com.jalvomex.editor.slideshow.tool.ShareResultItemCallback;
import com.jalvomex.editor.slideshow.tool.ToastItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "saved" result screen that the export screens open once the file is written: shows where
 * the file went, plays it on a tap, and hands it to another app through the share grid.
 */
public class ShareResultActivity extends BaseActivity {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);
        // Path may be null; the label then ends in "null" and the thumbnail is skipped.
        path = getIntent().getStringExtra("path");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.share_result_saved));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_video_path)).setText(getResources().getString(R.string.file_path) + path);
        if (path != null && !path.endsWith(".mp3")) {
            // createVideoThumbnail returns null when no frame can be read, so the frame keeps its
            // layout image.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bm != null) {
                ((ImageView) findViewById(R.id.share_video_frame)).setImageBitmap(bm);
            }
        }
        findViewById(R.id.share_video_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(Uri.fromFile(new File(path)), mimeType());
                // With no app for the type, the tap does nothing instead of throwing
                // ActivityNotFoundException.
                if (it.resolveActivity(getPackageManager()) != null) {
                    startActivity(it);
                }
            }
        });
        findViewById(R.id.to_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent query = new Intent(Intent.ACTION_SEND);
                query.setType(mimeType());
                PackageManager pm = getPackageManager();
                // Targets and shareItems are built in the same order, so grid position i matches
                // targets.get(i) in the callback.
                List<ResolveInfo> targets = new ArrayList<>(pm.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY));
                ArrayList<ToastItem> shareItems = new ArrayList<>();
                for (ResolveInfo info : targets) {
                    ToastItem item = new ToastItem();
                    item.resId = -1;
                    item.icon = info.loadIcon(pm);
                    item.text = info.loadLabel(pm);
                    shareItems.add(item);
                }
                new GridDialog(ShareResultActivity.this, shareItems,
                        new ShareResultItemCallback(ShareResultActivity.this, targets)).show();
            }
        });
    }

    private String mimeType() {
        return path != null && path.endsWith(".mp3") ? "audio/*" : "video/*";
    }

    /** Sends the saved file to the app that was picked in the share grid. */
    public void shareViaResolveInfo(ResolveInfo resolveInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The explicit component sends the file straight to the picked activity, with no system
        // chooser.
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
