package app.evsatix

/**
 * Told whether restoring (installing) a removed app succeeded, once the restore service answers.
 */
interface RestoreCallback {
    fun onRestoreResult(success: Boolean)
}
