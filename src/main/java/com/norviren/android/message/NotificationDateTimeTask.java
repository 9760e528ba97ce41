package com.norviren.android.message;

import android.content.Context;

import com.norviren.android.task.BaseDateTimeScheduleTask;

class NotificationDateTimeTask extends BaseDateTimeScheduleTask {
  final NotificationProcessor notificationProcessor;

  NotificationDateTimeTask(NotificationProcessor notificationProcessor,
      Context context, String taskName) {
    super(context, taskName);
    this.notificationProcessor = notificationProcessor;
  }

  @Override protected void onTimeReached() {
    notificationProcessor.showNotification();
    nextTime();
  }

  @Override protected void afterExecute() {}
}
