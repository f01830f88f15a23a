/*
 * Exposes one File to callers through its single getter.
 */
package app.http;

import java.io.File;

public interface FileSource {

    File getFile();
}
