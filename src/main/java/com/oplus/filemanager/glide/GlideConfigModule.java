/*
 * Configures the app-wide Glide instance: applyOptions sizes the disk cache, memory cache and
 * bitmap pool and adds a global request listener, and registerComponents adds loaders, decoders,
 * encoders and a transcoder for several custom thumbnail model types. Glide calls applyOptions
 * while building its instance and then registerComponents to fill the registry, so the caches and
 * listener exist before any request runs. Audio thumbnails take several steps: a model loads to an
 * AudioThumbnailResultByteArray, which can be written to the disk cache by an encoder, and is then
 * decoded or transcoded into an AudioThumbnailResult.
 */
package com.oplus.filemanager.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.velvatra.thumbnail.SourceBitmapEncoder;
import com.velvatra.thumbnail.appicon.AppIconThumbnail;
import com.velvatra.thumbnail.appicon.AppIconThumbnailLoaderFactory;
import com.velvatra.thumbnail.audio.AudioThumbnailLoaderFactory;
import com.velvatra.thumbnail.audio.AudioThumbnailNew;
import com.velvatra.thumbnail.audio.AudioThumbnailResult;
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArray;
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArrayEncoder;
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArrayFactory;
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArrayResource;
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArrayResourceDecoder;
import com.velvatra.thumbnail.audio.AudioThumbnailResultByteArrayResourceEncoder;
import com.velvatra.thumbnail.audio.AudioThumbnailResultTranscoder;
import com.velvatra.thumbnail.doc.DocThumbnail;
import com.velvatra.thumbnail.doc.DocThumbnailLoaderFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import imageloader.PathThumbnailModel;
import app.thumbnail3.ComponentListener;
import app.thumbnail3.InputStreamLoaderFactory;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

public class GlideConfigModule extends AppGlideModule {
    private static final int diskCacheSize = 209715200;
    private static final double memoryRatio = 0.7d;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 200 MB disk cache; memory cache and bitmap pool get 70% of the calculated sizes
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 209715200L));
        // Setting memory-cache screens to 1 sizes the base memory figure for one screen of
        // bitmaps, and the next two lines keep 70% of each figure. For example, a calculated
        // 20,000,000-byte cache becomes (long)(20,000,000 × 0.7) = 14,000,000 bytes, and the cast
        // drops any fraction.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(1.0f).build();
        builder.setMemoryCache(new LruResourceCache((long) (((double) calculator.getMemoryCacheSize()) * 0.7d)));
        // The bitmap pool is scaled the same way as the memory cache, from the pool size the same
        // calculator computed.
        builder.setBitmapPool(new LruBitmapPool((long) (((double) calculator.getBitmapPoolSize()) * 0.7d)));
        // A global listener is attached to every request Glide runs, so per-request code does not
        // need to add it.
        builder.addGlobalRequestListener(new ComponentListener());
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Path thumbnail models load to an InputStream, so Glide's stream decoders turn the data
        // into images.
        registry.append(PathThumbnailModel.class, InputStream.class, new InputStreamLoaderFactory());
        registry.append(DocThumbnail.class, Bitmap.class, new DocThumbnailLoaderFactory(context));
        // Sets the order of decoder buckets: the three built-in buckets come first and the custom
        // audio bucket last, so decoders in the built-in buckets are tried before the audio one.
        List<String> asList = Arrays.asList("Animation", "Bitmap", "BitmapDrawable", "bucket_audio_file_result");
        registry.setResourceDecoderBucketPriorityList(asList);
        // Decodes the byte-array result into an AudioThumbnailResult inside the lowest-priority
        // audio bucket named above.
        registry.append("bucket_audio_file_result", AudioThumbnailResultByteArray.class, AudioThumbnailResult.class, new AudioThumbnailResultByteArrayResourceDecoder());
        // Lets Glide write decoded audio result resources to the disk cache.
        registry.append(AudioThumbnailResultByteArrayResource.class, new AudioThumbnailResultByteArrayResourceEncoder());
        // Lets a File model load straight to the audio byte-array result, without going through an
        // audio model.
        registry.append(File.class, AudioThumbnailResultByteArray.class, new AudioThumbnailResultByteArrayFactory());
        // Lets Glide cache the raw byte-array result as source data on disk.
        registry.append(AudioThumbnailResultByteArray.class, new AudioThumbnailResultByteArrayEncoder());
        registry.append(AudioThumbnailNew.class, AudioThumbnailResultByteArray.class, new AudioThumbnailLoaderFactory());
        // register is used here for a transcoder, which converts a decoded byte-array resource
        // into an AudioThumbnailResult.
        registry.register(AudioThumbnailResultByteArray.class, AudioThumbnailResult.class, new AudioThumbnailResultTranscoder());
        registry.append(AppIconThumbnail.class, Bitmap.class, new AppIconThumbnailLoaderFactory());
        // Appended encoders have the lowest priority, so any Bitmap encoder registered earlier is
        // matched before this one.
        registry.append(Bitmap.class, new SourceBitmapEncoder());
    }
}
