/*
 * Gives the current time in milliseconds and formats timestamps in the default time zone, as
 * digits only or with separators.
 */
package com.jalvomex.editor.slideshow.media;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	public static long nowMillis() {
		return System.currentTimeMillis();
	}
	
	public static String formatDate(long timeMillis,boolean separator){
        String mode = "yyyyMMddHHmmss";
        if(separator){
            mode = "yyyy-MM-dd HH:mm:ss";
        }
        // A new formatter per call means no SimpleDateFormat state is shared between calls.
        SimpleDateFormat formatter = new SimpleDateFormat(mode);
        Date date = new Date(timeMillis);
        return formatter.format(date);
    }
}
