/*
 * Runs the file scan in FileScanReceiver.onReceive2 at most once per calendar day, on the first
 * broadcast that arrives at or after 20:00 local time. The date of the last run is kept in
 * AppPrefs as yyyy-MM-dd.
 */
package com.jalvomex.editor.slideshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.TimeUtil;

import java.util.Calendar;

public class BusinessTimeTaskReceiver extends BroadcastReceiver {
    private final String logTag = "BusinessTimeTaskReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        // Hour of day from 0 to 23 in the default time zone. A broadcast at 19:59 gives 19 and
        // skips, while 20 through 23 qualify.
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        String content = "LoginRewardsReceiver Action:" + intent.getAction() + " | hours:" + hours;
        Logger.logInfo(logTag, content);

        String mCurExecDate = TimeUtil.formatNow("yyyy-MM-dd");
        // run the file scan at most once a day, from 20:00 on
        if(hours>= 20){
            try {
                // The date is saved before the scan starts, so a scan that throws still counts as
                // today's run and waits for the next day.
                if(!AppPrefs.getTimetaskFileScanCurExecDate(context,"").equals(mCurExecDate)){
                    AppPrefs.setTimetaskFileScanCurExecDate(context,mCurExecDate);
                    new FileScanReceiver().onReceive2(context,intent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
