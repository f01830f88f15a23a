/*
 * Receives an app's path, name and version once known.
 */
package app.thumbnail2;

import com.velvatra.common.imageloader.application.ApplicationInfoDetail;

public interface OnInfoLoadedListener {

    void onInfoLoaded(ApplicationInfoDetail applicationInfoDetail);
}
