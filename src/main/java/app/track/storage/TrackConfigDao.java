/*
 * Declares storage for app configurations and the list of known app IDs: listing the stored IDs,
 * saving a new ID set, and reading, inserting or updating one config by its numeric ID.
 */
package app.track.storage;

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig;
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds;

public interface TrackConfigDao {
    Long[] getAllAppIds();

    AppConfig getAppConfig(long appConfigId);

    void insertAppConfig(AppConfig appConfig);

    void saveAppIds(AppIds appIds);

    void updateAppConfig(AppConfig appConfig);
}
