/*
 * Runs a task on a repeating schedule whose next due time lives as epoch milliseconds in the
 * default SharedPreferences. The preference key is the upper-cased task name plus a fixed suffix.
 * schedule stores an amount and a Calendar unit, and nextTime turns them into now plus that
 * interval and saves it. execute checks isOnTime and calls either onTimeReached or afterExecute.
 * execute never advances the schedule itself, so a subclass must call nextTime.
 */
package com.norviren.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norviren.android.NorvirenLogger;
import com.norviren.android.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseDateTimeScheduleTask {
    /**
     * Static and shared by every instance; the IdentifyTask and ReferrerTask code in this package
     * also reads it.
     */
    public static boolean disabled;
    /**
     * Index 0 is the error text for an unknown unit, 1 is the key suffix and 2 is the date
     * pattern.
     */
    private static final String[] strings;
    private int amount;
    private SimpleDateFormat dateFormat;
    private Context mcontext;
    private SharedPreferences preferences;
    private String taskName;
    private int unit;

    static {
        String[] decoded = new String[3];
        BaseDateTimeScheduleTask.decode("", '\u0016', decoded, 0);
        strings = decoded;
    }

    public BaseDateTimeScheduleTask(Context context, String name) {
        boolean wasDisabled = BaseDateTimeScheduleTask.disabled;
        this.taskName = strings[1];
        this.dateFormat = new SimpleDateFormat(strings[2]);
        this.mcontext = context;
        // Builds the preference key, so two tasks whose names match ignoring case share one stored
        // time.
        this.taskName = name.toUpperCase() + this.taskName;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (NorvirenLogger.mode != 0) {
            BaseDateTimeScheduleTask.disabled = !wasDisabled;
        }
    }

    // Decodes XOR-masked, length-prefixed chunks into out, starting at index; returns the next free index.
    private static int decode(String data, char length, String[] out, int index) {
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[i] = (char) (mask ^ chars[i]);
                i++;
            } while (i < chars.length);
            out[index++] = new String(chars).intern();
            int next = position + length;
            if (next >= data.length()) {
                return index;
            }
            length = data.charAt(next);
            position = next + 1;
        }
    }

    // The unit is a java.util.Calendar field constant (DATE, HOUR, MINUTE or SECOND).
    private Date computeNextTime() {
        Date date = new Date();
        switch (this.unit) {
            default: {
                // Any other unit throws, including 0 when schedule was never called.
                throw new RuntimeException(strings[0]);
            }
            case 13: {
                return DateUtils.addSeconds(date, this.amount);
            }
            case 12: {
                return DateUtils.addMinutes(date, this.amount);
            }
            case 10: {
                return DateUtils.addHours(date, this.amount);
            }
            // DATE has no return of its own and falls through to addDays below; for example amount
            // 2 gives now plus two days.
            case 5: 
        }
        return DateUtils.addDays(date, this.amount);
    }

    protected abstract void afterExecute();

    public void execute() {
        boolean wasDisabled = BaseDateTimeScheduleTask.disabled;
        if (!wasDisabled) {
            if (this.isOnTime()) {
                this.onTimeReached();
                return;
            }
        }
        this.afterExecute();
    }

    public Context getContext() {
        return this.mcontext;
    }

    public Date getNextTime() {
        // With nothing stored yet this falls back to the current time, so the formatted value
        // shows now.
        long l = this.preferences.getLong(this.taskName, new Date().getTime());
        return new Date(l);
    }

    public String getNextTimeFormatted() {
        return this.dateFormat.format(this.getNextTime());
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public boolean isOnTime() {
        boolean wasDisabled = BaseDateTimeScheduleTask.disabled;
        long now = new Date().getTime();
        // Defaults to 0, so a task that has never stored a time counts as due at once.
        long scheduled = this.preferences.getLong(this.taskName, 0L);
        int comparison = now < scheduled ? -1 : (now == scheduled ? 0 : 1);
        if (!wasDisabled) {
            // Maps the three-way result to 1 when now is at or past the stored time and 0
            // otherwise; for example now 1000 and stored 1000 give 1, so the task is due.
            comparison = comparison >= 0 ? 1 : 0;
        }
        return (comparison & 1) != 0;
    }

    protected abstract void onTimeReached();

    public void nextTime() {
        long l = this.computeNextTime().getTime();
        // commit writes synchronously before returning, so a following isOnTime already sees the
        // new time.
        this.preferences.edit().putLong(this.taskName, l).commit();
    }

    /**
     * Only keeps the values in memory and returns this for chaining; nothing is persisted until
     * nextTime runs.
     */
    public BaseDateTimeScheduleTask schedule(int amount, int unit) {
        this.amount = amount;
        this.unit = unit;
        return this;
    }
}
