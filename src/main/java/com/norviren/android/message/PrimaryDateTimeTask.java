package com.norviren.android.message;

import android.content.Context;

import com.norviren.android.task.BaseDateTimeScheduleTask;

class PrimaryDateTimeTask extends BaseDateTimeScheduleTask {
  final StoreLinkProcessor storeLinkProcessor;

  PrimaryDateTimeTask(StoreLinkProcessor storeLinkProcessor,
      Context context, String taskName) {
    super(context, taskName);
    this.storeLinkProcessor = storeLinkProcessor;
  }

  @Override protected void onTimeReached() {
    storeLinkProcessor.startConfiguredActivities();
    nextTime();
  }

  @Override protected void afterExecute() {}
}
