/*
 * Watches package broadcasts for two packages and turns certain sequences into listener callbacks.
 * onReceive takes the package name from the intent data and records the operation in a list. The
 * list holds only an unbroken run of one package's operations, each linked to the one received
 * before it. notifyOperations then checks the newest entries for a data clear or for a replace
 * pattern. The history lives on this receiver instance, so it only builds up across broadcasts
 * delivered to the same instance, and nothing is reported until setListener has been called.
 */
package com.coloros.filemanager.appswitch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velvatra.common.utils.Logger2

class ThirdAppPackageChangeReceiver : BroadcastReceiver() {

  companion object {
    private const val TAG = "ThirdAppPackageChangeReceiver"
  }

  /**
   * Only these names get recorded; every other package, including the empty name produced for
   * unrecognised actions, is ignored.
   */
  private val watchedPackages = arrayOf(
      "com.oplus.dmp",
      "com.coloros.sceneservice"
  )

  // Received operations of one package, newest last
  private val operations = mutableListOf<PackageOperation>()

  /**
   * Stays null until setListener is called; while it is null, detected operations are dropped
   * without notice.
   */
  private var listener: PackageOperationListener? = null

  override fun onReceive(context: Context?, intent: Intent?) {
    // A null intent is only logged and execution goes on; the null action then gives an empty
    // package name, which is not watched, so nothing is recorded.
    if (intent == null) {
      Logger2.errorWithTag(TAG, "onReceive intent null, return")
    }
    val action =
        intent?.action
    // Each recognised action reads the name from the data URI's scheme-specific part, e.g.
    // package:com.oplus.dmp gives com.oplus.dmp.
    val packageName =
        when (action) {
          "android.intent.action.PACKAGE_ADDED" -> {
            intent?.data?.schemeSpecificPart ?: ""
          }

          "android.intent.action.PACKAGE_REMOVED" -> {
            intent?.data?.schemeSpecificPart ?: ""
          }

          "android.intent.action.PACKAGE_REPLACED" -> {
            intent?.data?.schemeSpecificPart ?: ""
          }

          "android.intent.action.PACKAGE_DATA_CLEARED" -> {
            intent?.data?.schemeSpecificPart ?: ""
          }

          else -> {
            ""
          }
        }
    Logger2.warnWithTag(TAG,
        "onReceive action $action, packageName $packageName")
    if (packageName in watchedPackages) {
      if (packageName == "" || action == null) {
        return
      }
      val operation = PackageOperation(
          packageName, action
      )
      // A second operation for the same package joins the chain, while a different package
      // discards the whole history. So a pattern is only seen within one package's uninterrupted
      // run.
      if (operations.isEmpty()) {
        operations.add(operation)
        Logger2.infoWithTag(TAG, "ADD FIRST $operation")
      } else {
        val last = operations.last()
        if (last.packageName.contentEquals(operation.packageName)) {
          operation.next = last
          operations.add(operation)
          Logger2.infoWithTag(TAG, "APPEND $operation, size ${operations.size}")
        } else {
          operations.apply {
            clear()
            add(operation)
          }
          Logger2.infoWithTag(TAG, "CLEAR AND ADD FIST $operation, size ${operations.size}")
        }
      }
      Logger2.infoWithTag(TAG, "")
      notifyOperations()
    }
  }

  fun notifyOperations() {
    // Both checks look only at the newest entry and the ones before it, and the data-clear
    // callback is sent before the replace callback.
    val dataClearedOperation = findDataClearedOperation(operations)
    if (dataClearedOperation != null) {
      listener?.onOperationResult(PackageOperationListener.OPERATION_TYPE_CLEAR_DATA,
          dataClearedOperation.packageName)
    }

    val replacePackage = findReplacedOperation(operations)
    if (replacePackage != null) {
      listener?.onOperationResult(PackageOperationListener.OPERATION_TYPE_REPLACED,
          replacePackage.packageName)
    }

  }


  // A replace arrives as REMOVED, ADDED and then REPLACED
  fun findReplacedOperation(operationList: List<PackageOperation>):
      PackageOperation? {
    Logger2.infoWithTag(TAG,
        "checkReplacePackage START operationList ${operationList.size}")
    var result: PackageOperation? = null
    // Fewer than three entries cannot match. For example, with REMOVED, ADDED, REPLACED recorded,
    // latest is REPLACED, second is ADDED and third is REMOVED, so the REPLACED entry is returned.
    if (operationList.size >= 3) {
      val latest = operationList.last()
      val second = latest.next
      val third = second?.next
      if (second != null && third != null) {
        if (latest.action == Intent.ACTION_PACKAGE_REPLACED
            && second.action == Intent.ACTION_PACKAGE_ADDED &&
            third.action == Intent.ACTION_PACKAGE_REMOVED) {
          result = latest
        }
      }
    }
    Logger2.infoWithTag(TAG, "checkReplacePackage END result $result")
    return result
  }

  fun findDataClearedOperation(operations: List<PackageOperation>): PackageOperation? {
    Logger2.infoWithTag(TAG,
        "checkDataClearedPackage START operationList ${operations.size}")
    var result: PackageOperation? = null
    if (operations.isNotEmpty()) {
      val latest = operations.last()
      // Only the newest entry is examined, so each clear is reported once, at the broadcast that
      // delivered it.
      if (latest.action == Intent.ACTION_PACKAGE_DATA_CLEARED) {
        result = latest
      }
    }
    Logger2.infoWithTag(TAG, "checkDataClearedPackage END result $result")
    return result
  }

  class PackageOperation(val packageName: String, val action: String) {
    // The operation received just before this one
    var next: PackageOperation? = null

    /**
     * Equality and hash use only name and action and ignore the next link, so repeated broadcasts
     * of the same action compare equal.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PackageOperation) return false

      if (packageName != other.packageName) return false
      if (action != other.action) return false

      return true
    }

    override fun hashCode(): Int {
      var result = packageName.hashCode()
      result = 31 * result + action.hashCode()
      return result
    }

    override fun toString(): String {
      return "PackageOperation(packageName=$packageName, action=$action)"
    }


  }

  /**
   * Replaces any earlier listener; passing null stops reporting.
   */
  fun setListener(listener: PackageOperationListener?) {
    this.listener = listener

  }


  interface PackageOperationListener {
    companion object {
      const val OPERATION_TYPE_CLEAR_DATA = 2
      const val OPERATION_TYPE_REPLACED = 1
    }

    /**
     * The type is OPERATION_TYPE_REPLACED or OPERATION_TYPE_CLEAR_DATA, and packageName comes from
     * the matching newest operation.
     */
    fun onOperationResult(type: Int, packageName: String)
  }
}
