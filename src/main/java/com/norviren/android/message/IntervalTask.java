package com.norviren.android.message;

import android.content.Context;

import com.norviren.android.task.BaseIntervalScheduleTask;

class IntervalTask extends BaseIntervalScheduleTask {
  final ConfigProcessor configProcessor;

  IntervalTask(ConfigProcessor configProcessor, Context context,
      String taskName) {
    super(context, taskName);
    this.configProcessor = configProcessor;
  }

  @Override public void doTask() {
    configProcessor.startMeasurementService();
  }

  @Override public void onNotYet() {}
}
