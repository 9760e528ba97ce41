/*
 * A resizable dialog that shows the app's version name and an about text, filled in once while it
 * is built, with an OK button that cancels it.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;

public class AboutDialog extends ResizableDialog{
	private Context context;

	public AboutDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.about_activity);
		// The context has to be stored before showVersionInfo runs, because that method reads this
		// field to reach the package manager and the string resources.
		this.context = context;
		showVersionInfo();
		
		Button bt_ok = (Button)findViewById(R.id.bt_dialog_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancel() runs any cancel listener set on the dialog and then dismisses it.
				cancel();
			}
		});
	}

	/**
	 * Shows the app version and about text
	 */
	public void showVersionInfo()
	{
		PackageInfo mPackageInfo;

			try {
				// Looks up this app's own package by name to read its version name.
				mPackageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

				TextView tx1 = (TextView)findViewById(R.id.about_tx1);
				TextView tx3 = (TextView)findViewById(R.id.about_tx3);
				tx1.setText(context.getResources().getString(R.string.about_info1)+" "+mPackageInfo.versionName);
				
				tx3.setText(context.getResources().getString(R.string.about_info3));
				
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, only the stack trace is printed and this method
				// leaves both text views unset.
				e.printStackTrace();
			}
		
	}
}
