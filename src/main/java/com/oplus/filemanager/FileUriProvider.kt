/*
 * Implements the sharing interface by handing URI creation for a file, with the caller's
 * authority, to the app's FilePathProvider.
 */
package com.oplus.filemanager

import android.content.Context
import android.net.Uri
import app.fileprovider.FileUriProvider as ShareUriProvider
import com.oplus.filemanager.provider.FilePathProvider as MyFileProvider
import java.io.File

object FileUriProvider : ShareUriProvider {
    override fun getShareUri(context: Context, authority: String, file: File): Uri {
        return MyFileProvider.getUriForFile(context, authority, file)
    }
}
