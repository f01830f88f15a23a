// Stand-in for the ad monitor SDK's event type (the monitor SDK is not in the tree).
package com.ixtavio.cmn.biz.monitor;

public class MonitorEvent {
}
