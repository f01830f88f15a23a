package com.oplus.filemanager

import android.content.Context
import android.net.Uri
import com.oplus.filemanager.provider.MyFileProvider
import java.io.File
import share.ShareUriProvider

object FileUriProvider : ShareUriProvider {
    override fun getShareUri(context: Context, authority: String, file: File): Uri {
        // Share URIs come from MyFileProvider under the given authority, not from raw file paths.
        return MyFileProvider.getUriForFile(context, authority, file)
    }
}
