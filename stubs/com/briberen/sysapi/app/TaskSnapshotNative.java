// Stand-in for the task snapshot type of the vendor's system API library, which the device's activity task
// manager hands to task-stack listeners; no member of it is read here.
package com.briberen.sysapi.app;

public class TaskSnapshotNative {
}
