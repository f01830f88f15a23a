/*
 * Handles http and https Uris by converting each to a UrlModel built from its string form and
 * delegating to a loader for UrlModel. The nested factory builds that inner loader from the
 * LoaderFactory, asking for one that turns a UrlModel into an InputStream.
 */
package app.uri;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.load.LoadOptions;

public class HttpUriLoader implements ScanData<Uri> {

  public static final Set<String> HTTP_SCHEMES =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
  public final ScanData<UrlModel> loader;

  public HttpUriLoader(ScanData loader) {
    this.loader = loader;
  }

  @Override
  public boolean handles(Uri uri) {
    return isHttpUri(uri);
  }

  @Override
  public LoadData buildLoadData(Uri uri, int width, int height, LoadOptions drawOrder) {
    // The width, height and options pass through unchanged; only the model type changes.
    UrlModel urlModel = new UrlModel(uri.toString());
    return loader.buildLoadData(urlModel, width, height, drawOrder);
  }

  private boolean isHttpUri(Uri uri) {
    // The scheme match is exact and case-sensitive, so "HTTP" is rejected, and a Uri with no
    // scheme gives null, which the set does not contain.
    return HTTP_SCHEMES.contains(uri.getScheme());
  }

  public static class HttpUriLoaderFactory implements Action {

    @Override
    public ScanData build(LoaderFactory factory) {
      return new HttpUriLoader(factory.build(UrlModel.class, InputStream.class));
    }
  }
}
