package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.observable.Observable
import java.io.File

/* Stand-in for the cloud-config SDK's generic file service: any type-2 config by its id. */
interface FileService {
    fun observeFile(configId: String): Observable<File>
}
