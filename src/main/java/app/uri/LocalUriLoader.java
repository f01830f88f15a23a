/*
 * Loads Uris whose scheme is file, content or android.resource by pairing a ModelKey for the Uri
 * with a DataFetcher produced by a UriFetcherFactory. Each nested factory is both an Action and a
 * UriFetcherFactory and passes itself into a new LocalUriLoader, so the factory chosen at
 * registration fixes the fetcher type. ContentUriFactory yields asset-file-descriptor fetchers,
 * AssetUriFactory file-descriptor fetchers and MediaStoreUriFactory stream fetchers, all reading
 * through the ContentResolver they were given.
 */
package app.uri;

import android.content.ContentResolver;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.key.ModelKey;
import app.load.LoadOptions;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

public class LocalUriLoader implements ScanData<Uri> {
  public static final Set<String> LOCAL_SCHEMES = Collections.unmodifiableSet(
      new HashSet<>(
          Arrays.asList(
              "file",
              "content",
              "android.resource"
          )
      )
  );
  /**
   * Supplies one fetcher per request; the loader holds no other state.
   */
  public final UriFetcherFactory factory;

  public interface UriFetcherFactory {
    DataFetcher createFetcher(Uri uri);
  }

  public LocalUriLoader(UriFetcherFactory factory) {
    this.factory = factory;
  }

  // ScanData.handles 判断承载对象类型
  @Override
  public boolean handles(Uri model) {
    return isLocalUri(model);
  }
  // ScanData.buildLoadData 构造核心数据 ld
  @Override
  public LoadData buildLoadData(Uri model, int width, int height, LoadOptions options) {
    // Width, height and options are ignored, so the key depends only on the Uri and requests for
    // the same Uri at different sizes share it.
    return new LoadData(new ModelKey(model), factory.createFetcher(model));
  }

  private boolean isLocalUri(Uri uri) {
    // Matching is exact on the scheme string; a Uri with no scheme is never treated as local.
    return LOCAL_SCHEMES.contains(uri.getScheme());
  }

  public static final class ContentUriFactory implements Action, LocalUriLoader.UriFetcherFactory {
    public final ContentResolver resolver;

    public ContentUriFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public DataFetcher createFetcher(Uri uri) {
      return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
    }

    @Override
    public ScanData build(LoaderFactory factory) {
      // The LoaderFactory argument goes unused; the new loader draws its fetchers from this
      // factory and its resolver.
      return new LocalUriLoader(this);
    }
  }

  public static class AssetUriFactory implements Action, LocalUriLoader.UriFetcherFactory {
    public final ContentResolver contentResolver;

    public AssetUriFactory(ContentResolver resolver) {
      this.contentResolver = resolver;
    }

    @Override
    public DataFetcher createFetcher(Uri uri) {
      return new FileDescriptorLocalUriFetcher(contentResolver, uri);
    }

    @Override
    public ScanData build(LoaderFactory factory) {
      // Same wiring as above, but fetchers from this factory open a file descriptor.
      return new LocalUriLoader(this);
    }
  }

  public static class MediaStoreUriFactory implements Action, LocalUriLoader.UriFetcherFactory {
    public final ContentResolver contentResolver;

    public MediaStoreUriFactory(ContentResolver resolver) {
      this.contentResolver = resolver;
    }

    @Override
    public DataFetcher createFetcher(Uri uri) {
      return new StreamLocalUriFetcher(contentResolver, uri);
    }

    @Override
    public ScanData build(LoaderFactory factory) {
      // Same wiring again, with fetchers that open a stream.
      return new LocalUriLoader(this);
    }
  }

}
