package drive

import android.content.Context

/**
 * WeChat as the cloud-docs part reaches it: whether it is installed, registering this app with it,
 * authorising through its mini program, opening a document there, and letting it go again.
 */
interface DriveRepository {
    fun isInstalled(context: Context): Boolean

    fun register(context: Context)

    fun authorize(authUrl: String)

    fun openFile(fileUrl: String)

    fun openWeChat(context: Context)
}
