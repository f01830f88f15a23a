package listener

import com.oplus.filemanager.dfm.DFMFileDisconnectReason

/** Told by DFMManager when the other device's files changed. */
fun interface DfmFileChangeListener {
    fun onFileChanged()
}

/** Told by DFMManager once the other device's files can be read. */
fun interface DfmRemoteFileReadListener {
    fun onRemoteFileReady()
}

/** Told by DFMManager when the other device's files were disconnected, and why. */
fun interface DfmFileDisconnectListener {
    fun onFileDisconnect(reason: DFMFileDisconnectReason?)
}
