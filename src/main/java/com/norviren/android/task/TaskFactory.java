package com.norviren.android.task;

import android.content.Context;
import android.os.Bundle;

import com.norviren.android.NorvirenLogger;
import com.norviren.android.NorvirenProperties;

/**
 * Makes the task for an action of the measurement service.
 * The action names are the SDK's packed strings, which are empty in this copy, so no action can be told
 * apart here: every action gets a task that logs it and sends nothing.
 */
public final class TaskFactory {
    private static final TaskFactory instance = new TaskFactory();

    private TaskFactory() {
    }

    public static TaskFactory get() {
        return instance;
    }

    public ITask createTask(final Context context, final String action) {
        return new ITask() {
            @Override
            public String api() {
                return null;
            }

            @Override
            public String devKey() {
                return NorvirenProperties.with(context).getDevKey();
            }

            @Override
            public void doTask(Bundle bundle) {
                NorvirenLogger.info("no task for action " + action);
            }
        };
    }
}
