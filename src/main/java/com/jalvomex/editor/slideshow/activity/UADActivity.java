/*
 * A short-lived activity that registers itself in the application's activity registry, writes each
 * lifecycle step to the log and to UAD.txt through FileWriterUtil, and reports resume and pause to
 * analytics. Every onResume starts a background thread that waits one second, logs again and
 * finishes the activity.
 */
package com.jalvomex.editor.slideshow.activity;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileWriterUtil;

public class UADActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logInfo("UADActivity","Thread test start.....onCreate");
		FileWriterUtil.getInstance().writeToShareFile("UAD.txt", "Thread test start.....onCreate");
		VideoEditorApplication.activityRegistry.put("UADActivity", this);
		setContentView(R.layout.activity_uad);
	}

	@Override
    public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		Logger.logInfo("UADActivity","Thread test start.....onResume");
		FileWriterUtil.getInstance().writeToShareFile("UAD.txt", "Thread test start.....onResume");

		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.logInfo("UmengReportReceiver","Thread test start.....");
				FileWriterUtil.getInstance().writeToShareFile("UAD.txt", "Thread test start.....");
				try {
					// The one-second sleep delays finish. An interrupt or other exception only
					// prints a trace, and the end log and finish still run.
					Thread.sleep(1000);
					// Inside the Runnable, this is the anonymous Runnable and not the activity, so
					// that object is what gets logged.
					Logger.logInfo("UmengReportReceiver","Thread test this....."+this);
					FileWriterUtil.getInstance().writeToShareFile("UAD.txt", "Thread test this....."+this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.logInfo("UmengReportReceiver","Thread test end.....");
				FileWriterUtil.getInstance().writeToShareFile("UAD.txt", "Thread test end.....");
				finish();
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logInfo("UADActivity","Thread test start.....onPause");
		FileWriterUtil.getInstance().writeToShareFile("UAD.txt", "Thread test start.....onPause");
		MobclickAgent.onPause(this);
	} 
}
