package app.thumbnail3

import imageloader.PathThumbnailModel

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/** Opens a [PathThumbnailModel] model's file as the stream Glide decodes. */
class InputStreamLoaderFactory : ModelLoaderFactory<PathThumbnailModel, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<PathThumbnailModel, InputStream> =
        object : ModelLoader<PathThumbnailModel, InputStream> {
            override fun handles(model: PathThumbnailModel): Boolean = true

            override fun buildLoadData(model: PathThumbnailModel, width: Int, height: Int, options: Options) =
                ModelLoader.LoadData(ObjectKey(model), FileStreamFetcher(File(model.path)))
        }

    override fun teardown() {
        // nothing shared to release
    }

    private class FileStreamFetcher(private val file: File) : DataFetcher<InputStream> {
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            runCatching { FileInputStream(file) }
                .onSuccess { stream = it; callback.onDataReady(it) }
                .onFailure { callback.onLoadFailed(Exception(it)) }
        }

        override fun cleanup() {
            runCatching { stream?.close() }
        }

        override fun cancel() {
            // a file read is not interrupted
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.LOCAL
    }
}
