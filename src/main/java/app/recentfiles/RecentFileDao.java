/*
 * Declares reads of recent file entities by type list and time range, or by time range alone. It
 * adds deletion by an array of paths and a nine-value update that selects rows by path. The id,
 * delete and update operations for RecentFilesEntity are inherited from ItemIdResolver.
 */
package app.recentfiles;

import java.util.List;

import app.db.entity.RecentFilesEntity;
import id.resolver.ItemIdResolver;

public interface RecentFileDao extends ItemIdResolver<RecentFilesEntity> {
    List<RecentFilesEntity> queryByTypesAndTime(long startTime, long endTime, List<Integer> mInitType);

    int deleteByPaths(String[] pathsList);

    List<RecentFilesEntity> queryByTimeRange(long startTime, long endTime);

    int updateByPath(String path, String sourceAbsolutePath, String sourceName, String sourceType, long sourceLastModified, String targetAbsolutePath, long targetSize, int stat, String targetName);
}
