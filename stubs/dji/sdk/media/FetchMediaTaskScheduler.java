// Stand-in for the aircraft SDK: runs fetch tasks in order, on the main looper, once resumed.
package dji.sdk.media;

import java.util.ArrayList;
import java.util.List;

import dji.common.util.CommonCallbacks;
import dji.internal.AircraftSim;

public class FetchMediaTaskScheduler {
    private final List<FetchMediaTask> pending = new ArrayList<>();
    private boolean resumed;

    FetchMediaTaskScheduler() {
    }

    public void resume(CommonCallbacks.CompletionCallback cb) {
        List<FetchMediaTask> queued;
        synchronized (this) {
            resumed = true;
            queued = new ArrayList<>(pending);
        }
        for (FetchMediaTask task : queued) {
            schedule(task);
        }
        AircraftSim.ok(cb);
    }

    public void moveTaskToEnd(FetchMediaTask task) {
        boolean run;
        synchronized (this) {
            pending.remove(task);
            pending.add(task);
            run = resumed;
        }
        if (run) {
            schedule(task);
        }
    }

    public synchronized void removeAllTasks() {
        pending.clear();
    }

    private void schedule(final FetchMediaTask task) {
        AircraftSim.post(new Runnable() {
            public void run() {
                synchronized (FetchMediaTaskScheduler.this) {
                    if (!pending.remove(task)) {
                        return;
                    }
                }
                task.file.fetch(task.content);
                if (task.callback != null) {
                    // The error passed is always null here, so a fetch never fails; the SDK can
                    // report a failed fetch through this callback.
                    task.callback.onUpdate(task.file, task.content, null);
                }
            }
        });
    }
}
