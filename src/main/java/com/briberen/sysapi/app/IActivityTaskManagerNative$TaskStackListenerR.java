/*
 * Implements the task-stack listener callbacks of ITaskStackListenerR by subclassing its Stub, so
 * an instance can be passed wherever that stub type is expected. The class has no fields and
 * shares no state between calls, so callbacks can arrive in any order without affecting one
 * another. Most callbacks have empty bodies and return at once, so the matching events have no
 * effect on this listener.
 */
package com.briberen.sysapi.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.IBinder;

/**
 * Package-private, so only code in com.briberen.sysapi.app can create this listener directly.
 */
class IActivityTaskManagerNative$TaskStackListenerR extends ITaskStackListenerR.Stub {
    /**
     * Takes a task id and its new index but reads neither, so any values, including negative ones,
     * return at once.
     */
    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskOrderChanged(int taskId, int index) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onActivityPinned(String packageName, int userId, int taskId, int displayId) {
        throw null;
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onActivityUnpinned() {
        throw null;
    }

    /**
     * The docked flag is never read, so true and false are handled the same way.
     */
    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onDockedStateChanged(boolean docked) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onPackageTaskChanged(String packageName, int taskId, int userId) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onStackChanged() {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskAdded(int taskId) {
    }

    /**
     * Receives the task's IBinder token without storing it, so no reference to the token is kept
     * after the call returns.
     */
    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskBinderChanged(int taskId, IBinder token) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskComponentChanged(int taskId, ComponentName component) {
    }

    /**
     * Callbacks that take ActivityManager.RunningTaskInfo, such as this one, never read the
     * object, so a null taskInfo returns without error.
     */
    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskCreated(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskDisplayChanged(int taskId) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskDisplayRemoved(int taskId) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
        throw null;
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskMoved(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskPairChanged(int taskId, int otherTaskId) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskPositionChanged(ActivityManager.RunningTaskInfo taskInfo, int position) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskProfileChanged(int taskId, int userId) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskRelocated(int taskId, int displayId) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskRemovedById(int taskId) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot) {
        throw null;
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskStateUpdated(ActivityManager.RunningTaskInfo taskInfo, int state) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskVisibilityChanged(int taskId, boolean visible) {
    }

    /**
     * None of the three boolean flags is read, so all eight combinations give the same empty
     * result.
     */
    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onTaskConfigurationChanged(ActivityManager.RunningTaskInfo taskInfo, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
    }

    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onStackCleared() {
    }

    /**
     * Like onStackCleared, this returns without acting, because the listener keeps no record of
     * the stack to clear.
     */
    @Override // com.briberen.sysapi.app.ITaskStackListenerR
    public void onStackEmptied() {
    }
}
