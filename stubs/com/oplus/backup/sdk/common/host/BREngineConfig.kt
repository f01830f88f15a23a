/*
 * Stand-in for the phone maker's backup SDK (com.oplus.backup.sdk; no registry serves it): where
 * the system backup app, another program, keeps this app's backup data.
 */
package com.oplus.backup.sdk.common.host

class BREngineConfig(val backupRootPath: String?, val restoreRootPath: String?)
