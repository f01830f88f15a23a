/*
 * Declares three lookups that return FileLabelMappingRecycleEntity lists: by one path, by a list
 * of paths, and by a path pattern.
 */
package app.filelabel;

import java.util.List;

import app.db.entity.FileLabelMappingRecycleEntity;
import id.resolver.ItemIdResolver;

public interface FileLabelPathDao extends ItemIdResolver<FileLabelMappingRecycleEntity> {

    List<FileLabelMappingRecycleEntity> findByPath(String oldPath);

    List<FileLabelMappingRecycleEntity> findByPaths(List<String> ids);

    List<FileLabelMappingRecycleEntity> findByPathPattern(String pathPattern);
}
