package com.norviren.android.message;

import android.content.Context;

import com.norviren.android.task.BaseDateTimeScheduleTask;

class SecondaryDateTimeTask extends BaseDateTimeScheduleTask {
  final ConfigProcessor configProcessor;

  SecondaryDateTimeTask(ConfigProcessor configProcessor, Context context,
      String taskName) {
    super(context, taskName);
    this.configProcessor = configProcessor;
  }

  @Override protected void onTimeReached() {
    configProcessor.startMeasurementService();
    nextTime();
  }

  @Override protected void afterExecute() {}
}
