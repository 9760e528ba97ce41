package com.norviren.android.task;

import android.os.Bundle;

/**
 * A request the measurement service runs: its endpoint, the developer key it sends, and the work itself.
 */
public interface ITask {
    String api();

    String devKey();

    void doTask(Bundle bundle);
}
