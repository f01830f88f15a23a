// Stand-in for the task-stack listener binder interface of the vendor's system API library (the form for
// Android R): the device's activity task manager calls it, which no host here has. Only the callbacks
// IActivityTaskManagerNative$TaskStackListenerR overrides, and the binder stub it extends.
package com.briberen.sysapi.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITaskStackListenerR extends IInterface {
    void onTaskOrderChanged(int taskId, int index);

    void onActivityPinned(String packageName, int userId, int taskId, int displayId);

    void onActivityUnpinned();

    void onDockedStateChanged(boolean docked);

    void onPackageTaskChanged(String packageName, int taskId, int userId);

    void onStackChanged();

    void onTaskAdded(int taskId);

    void onTaskBinderChanged(int taskId, IBinder token);

    void onTaskComponentChanged(int taskId, ComponentName component);

    void onTaskCreated(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskDisplayChanged(int taskId);

    void onTaskDisplayRemoved(int taskId);

    void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskMoved(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskPairChanged(int taskId, int otherTaskId);

    void onTaskPositionChanged(ActivityManager.RunningTaskInfo taskInfo, int position);

    void onTaskProfileChanged(int taskId, int userId);

    void onTaskRelocated(int taskId, int displayId);

    void onTaskRemovedById(int taskId);

    void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot);

    void onTaskStateUpdated(ActivityManager.RunningTaskInfo taskInfo, int state);

    void onTaskVisibilityChanged(int taskId, boolean visible);

    void onTaskConfigurationChanged(ActivityManager.RunningTaskInfo taskInfo, boolean firstFlag, boolean secondFlag, boolean thirdFlag);

    void onStackCleared();

    void onStackEmptied();

    abstract class Stub extends Binder implements ITaskStackListenerR {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
