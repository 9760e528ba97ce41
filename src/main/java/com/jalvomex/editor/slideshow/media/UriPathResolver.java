/*
 * Turns media URIs into file system paths: toFilePath rewrites sdcard file URIs onto the external
 * storage directory, and queryDataPath reads the DATA column through a managed query on the given
 * activity.
 */
package com.jalvomex.editor.slideshow.media;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class UriPathResolver {

	public static String toFilePath(Uri uri) {
		String data = null;
		// Decoding first lets percent-escaped characters such as spaces match the prefixes and
		// come out readable.
		String decode = Uri.decode(uri.toString());
		
		String path = "file:///sdcard" + File.separator;
		if (decode.startsWith(path)) {
			data = Environment.getExternalStorageDirectory().getPath() + File.separator + decode.substring(path.length());
		}
		else {
			path = "file:///mnt/sdcard" + File.separator;
			if (decode.startsWith(path)) {
				data = Environment.getExternalStorageDirectory().getPath() + File.separator + decode.substring(path.length()); 
			}
		}
		
		return data;
	}
	
	public static String queryDataPath(Activity activity, Uri uri) {
		// Stays empty when there is no cursor, no row or any exception.
		String path = "";
		String[] selectText = new String[] { MediaStore.Images.Media.DATA };

		try {
			Cursor cursor = activity.managedQuery(uri, selectText, null, null, null);
			
			if (cursor != null) {
				int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				
				if ((cursor.getCount() > 0) && (cursor.moveToFirst() == true)) {
					path = cursor.getString(column);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return path;
	}
}
